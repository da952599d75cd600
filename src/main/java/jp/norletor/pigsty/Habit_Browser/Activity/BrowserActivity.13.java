package jp.norletor.pigsty.Habit_Browser.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.TabHistoryAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.UserScriptExecuteAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.ActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class BrowserActivity extends AbstractActivity
		implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut {
	
	/** インスタンス */
	private BrowserActivity self = this;
	/** ViewLayoutInflater */
	private LayoutInflater inflater = null;

	/** ハンドラ */
	private Handler mHandler = null;

  /** 全メニューの表示用アダプタ */
	private ActionListAdapter allMenuAdapter = null;

	/**
	 * 全メニューリストの初期化
	 */
	private void initAllMenu() {
		// Builds the menu on a worker thread; allMenuAdapter stays null until the thread finishes,
		// and stays null if any step throws.
		new Thread(new Runnable(){
				@Override
				public void run() {
					List<ActionInfo> list = new ArrayList<ActionInfo>();
					try {
						int[] ids = QuickMenuUtil.getQuickMenuIdList(
							new int[]{0
							,20
							,54});
						// In each entry only the first matching branch can disable it, and each
						// menu id is tied to its own setting key.
						for (int i : ids) {
							final QuickMenuUtil.QuickMenuInfo menu = QuickMenuUtil.getQuickMenuInfoById(i,false);
							ActionInfo info = new ActionInfo();
							if (menu.getMenuId() == 16 && App.getBoolean("conf_other_nightmode", false)) {
								info.setDisable(true); //Nightmode non checking
							} else if (menu.getMenuId() == 19 && App.getBoolean("conf_fullscreen", false)) {
								info.setDisable(true); // Fullscreen non checking
							} else if (menu.getMenuId() == 44 && App.getBoolean("conf_privacy_javascript",true)) {
								info.setDisable(true); //Javascript checking
							} else if (menu.getMenuId()==48 && App.getBoolean("conf_general_privatemode", false)) {
								info.setDisable(true); //Private Mode checking
							} else if (menu.getMenuId()==55 && App.getBoolean("conf_general_enable_image_load", false)) {
								info.setDisable(true); //Image Non checking
							} else if (menu.getMenuId()==57 && App.getBoolean("conf_general_no_sleep",false)) {
								info.setDisable(true); //Sleep Mode checking
							} else if (menu.getMenuId()==59 && App.getBoolean("conf_general_adblock",false)) {
								info.setDisable(true); //AdBlock checking
							} else if (menu.getMenuId()==60 && App.getBoolean("conf_privacy_cookie",false)) {
								info.setDisable(true); //Cookie checking
							} else if (menu.getMenuId()==64 && App.getBoolean("conf_quickmenu_line_no_draw",false)) {
								info.setDisable(true); //LineDraw checking
							} else if (menu.getMenuId()==65 && App.getBoolean("conf_general_use_inlinepdf_hook",false)) {
								info.setDisable(true); //PDF Hook checking
							} else if (menu.getMenuId()==70 && App.getBoolean("conf_operation_flick_disable",false)) {
								info.setDisable(true); //Flick checking
							}
							info.setId(menu.getMenuId());
							info.setTitle(menu.getMenuName());
							info.setIcon(QuickMenuUtil.getThemeColorIcon(menu.getMenuId(),0));
						    info.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// Runs the item 200 ms later through mHandler instead
											// of inside the click; mHandler must be set before any
											// menu entry is tapped.
											mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														doQuickMenuItem(menu);
													}
												}, 200);
										} catch (Exception e) {	}
									}
								});
							list.add(info);
						}
					
						List<String> intentList = new ArrayList<String>();
						// Entries with the same intent string are listed once, keeping the first
						// in getIntentActionList order.
						for (final IntentActionInfo intent : AppStatus.getIntentActionList()) {
							if(!intentList.contains(intent.getIntent())) {
								final QuickMenuUtil.QuickMenuInfo menu = QuickMenuUtil.getQuickMenuInfoById(intent.getId());
								ActionInfo info = new ActionInfo();
								info.setId(menu.getMenuId());
								info.setTitle(menu.getMenuName());
								info.setIcon(menu.getMenuIcon());
								info.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												// Application entries run at once, with no delay.
												doQuickMenuItem(menu);
											} catch (Exception e) {}
										}
									});
								list.add(info);
								intentList.add(intent.getIntent());
							}
						}
						allMenuAdapter = new ActionListAdapter(self, list);
						allMenuAdapter.setDialog(true);

					} catch (Exception ex) {
						Log.e(App.getAppName(), "", ex);
					}

				}}).start();
	}

	/**
	 * 全メニューの表示
	 */
	private void ActionAllMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(App.getStrings(R.string.dialog_allmenu_title));
        builder.setCancelable(true);
        builder.setAdapter(allMenuAdapter, new DialogInterface.OnClickListener(){
        		@Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    try {
						// The tapped row is looked up in the adapter's action list, so the row
						// order must match the order the entries were added; the listener gets a
						// null view.
						allMenuAdapter.getActions().get(which).getOnClickListener().onClick(null);
        			} catch(Exception e) {	}
                }});
        builder.show();
    }

	/**
	 * ユーザースクリプトの表示
	 */
	private void ActionUserScript() {
		// Does nothing without a current tab, and offers no scripts on the home page.
		if (AppStatus.getTabManager() == null	|| AppStatus.getTabManager().getNowTab() == null) return;
		if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
			final UserScriptExecuteAdapter adapter = new UserScriptExecuteAdapter(this ,AppStatus.getUserScriptInfoList());
        
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(App.getStrings(R.string.dialog_userscript_title));
			builder.setCancelable(true);

			builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						try {
							// The row index is used against a fresh read of the script list, so it
							// must have the same order and size as the list given to the adapter.
							UserScriptUtil.executeUserScript(AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser(),AppStatus.getUserScriptInfoList().get(which));
							Toast.makeText(self, App.getStrings(R.string.menu_action_toast_42), Toast.LENGTH_SHORT).show();
						} catch(Exception e) {
						}
					}
				});
			builder.show();
		}    
	}

	/**
	 * 画面の反転
	 */
	private void ActionInvertedRendering() {		
		if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null) {
			// Toggles the inverted setting, applies it to the browser settings, then redraws the
			// home page, which those settings do not cover.
			App.setBoolean("conf_view_inverted", !App.getBoolean("conf_view_inverted", false) ? true : false);
			AppStatus.getTabManager().setBrowserSettings();
			setRenderingHomelink();
		}
	}

	/**
	 * JavaScriptの切り替え
	 */
	private void ActionJavaScript() {
		// flg holds the value before the toggle, so !flg means JavaScript was just turned on and
		// picks the matching toast.
		final boolean flg = App.getBoolean("conf_privacy_javascript", true);
		App.setBoolean("conf_privacy_javascript", !flg);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!flg) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_44), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_44_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ブラウザの拡大
	 */
	private void ActionZoomIn() {
		// Zoom is not used on the home page, and a step is taken only when the WebView allows it.
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()) return;

		if (AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().canZoomIn()) {
			AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().zoomIn();
		}
	}

	/**
	 * ブラウザの縮小
	 */
	private void ActionZoomOut() {
		// Zoom is not used on the home page, and a step is taken only when the WebView allows it.
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()) return;

		if (AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().canZoomOut()) {
			AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().zoomOut();
		}
	}

	/**
	 * スピードダイヤルの表示
	 */
	private void ActionSpeedDial() {
		boolean isNewTab = App.getBoolean("conf_operation_newtab_speeddial", false);
		// No current tab always forces a new tab.
		if (AppStatus.getTabManager().getNowTab() == null) {
			isNewTab = true;
		} else if (AppStatus.getTabManager().getNowTab().isHomelink() && App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
			isNewTab = false;
		}
		if (isNewTab) {
			AppStatus.getTabManager().addTab("habit:home", false, false, false,
					App.getBoolean("conf_general_enable_animation", true), false);
		} else {
			AppStatus.getTabManager().loadUrl("habit:home");
		}
	}

	/**
	 * プライベートモードの切り替え
	 */
	private void ActionPrivateMode() {
		// flg is the old value; !flg means private mode was just turned on.
		final boolean flg = App.getBoolean("conf_general_privatemode", false);
		App.setBoolean("conf_general_privatemode", !flg);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!flg) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_48), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_48_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * UAパターンの登録(現在のURLから)
	 */
	private void ActionAddUaPattern() {		
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null) return;
		if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
			try {
				final Uri uri = Uri.parse(AppStatus.getTabManager().getNowTab().getUrl());
				String pattern = "*" + uri.getHost() + uri.getPath() + "*";
				
				ViewGroup view = (ViewGroup)inflater.inflate(R.layout.useragent_pattern_list_edit, null, false);

				final TextView nameText = (TextView)view.findViewById(R.id.UserAgentPatternListEditPatternText);
				nameText.setText(pattern);

				final List<Long> uaIdList = new ArrayList<Long>();
				ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item); 
				folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
				folderAdapter.add(App.getStrings(R.string.useragent_pattern_list_default));
				// Position 0 is the default entry with id 0, which keeps uaIdList in step with the
				// spinner rows.
				uaIdList.add((long)0);
				for (UserAgentInfo i : AppStatus.getUserAgentInfoList()) {
					folderAdapter.add(i.getName());
					uaIdList.add(i.getId());
				}
				final Spinner uaSpinner = (Spinner) view.findViewById(R.id.UserAgentPatternListEditUASpinner);
				uaSpinner.setAdapter(folderAdapter);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setView(view);
				builder.setTitle(App.getStrings(R.string.useragent_pattern_list_info));
				builder.setCancelable(true);
		
				builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String src = nameText.getText().toString();
								// An empty pattern adds nothing and shows no toast.
								if (!src.isEmpty()) {
									UserAgentPatternInfo info = new UserAgentPatternInfo();
									info.setSrc(src);
									// Splits on a literal star; "*example.com/a*" gives ["",
									// "example.com/a"], because split drops the trailing empty
									// part.
									info.setRules(src.toLowerCase().split(Pattern.quote("*")));
									// A trailing star leaves no part in the rules after the split,
									// so a separate flag keeps it.
									info.setEndWildcard(src.toLowerCase().endsWith("*"));
									info.setUaId(uaIdList.get(uaSpinner.getSelectedItemPosition()));
									AppStatus.getUserAgentPatternList().add(info);
									// The pattern list is saved as soon as an entry is added.
									Util.save("useragent_pattern_info",AppStatus.getUserAgentPatternList());
									Toast.makeText(self, App.getStrings(R.string.menu_action_toast_49), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {}

						}
					});
				builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});						
			
				builder.show();
			} catch (Exception ex) {}
		}
	}

  /**
   * テキストエンコードの選択
   */  
	private void ActionTextEncode() {		
		// Counts up to the entry equal to the stored encoding; if none matches, select ends equal
		// to the array length, past the last index.
		int select = 0;
		for(String s : App.getResourceArrayStringsValue(R.array.conf_general_textencode)) {
			// The stored encoding falls back to the default-encoding setting, then to ISO-8859-1.
			if(s.equals(App.getString("conf_general_textencode", App.getString("pref_default_text_encoding_default","ISO-8859-1")))) {
				break;
			}
			select++;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(App.getStrings(R.string.conf_general_textencode));
		builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_general_textencode),select,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					try {
						App.setString("conf_general_textencode",App.getResourceArrayStringsValue(R.array.conf_general_textencode)[which]);
						AppStatus.getTabManager().setBrowserSettings();
						// Reloads so the new encoding applies to the current page; the dialog
						// closes even when this throws.
						AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
					} catch(Exception e) { }
	        		dialog.dismiss();
        		}
	        });
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    	builder.show();
	}

  /**
   * プラグインの切り替え
   */
	private void ActionPlugin() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(App.getStrings(R.string.conf_general_enableplugin));
		builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_array_settings_plugin),App.getInt("conf_general_enableplugin",1),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					try {
						// The checked index itself is stored, so the array order defines the
						// setting's values.
						App.setString("conf_general_enableplugin",String.valueOf(which));
						AppStatus.getTabManager().setBrowserSettings();
						AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
					} catch(Exception e) { }
	        		dialog.dismiss();
        		}
			});
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.show();
    }

	/**
	 * 履歴の表示
	 */
	private void ActionTabHistory() {
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null) return;
		try {
			WebBackForwardList list = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().copyBackForwardList();
			List<WebHistoryItem> histList = new ArrayList<WebHistoryItem>();
			// Copies the history newest first, so row 0 is the latest page and the rows run
			// opposite to the WebView's own indexes.
			for (int i = list.getSize() - 1; i >= 0; i--) { histList.add(list.getItemAtIndex(i)); }
			// Converts the current index to a row in the reversed list; with 5 entries and current
			// index 3, the checked row is 5 - 3 - 1 = 1.
			final int select = list.getSize()- list.getCurrentIndex() - 1;
			
			TabHistoryAdapter adapter = new TabHistoryAdapter(this,histList,select);
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(App.getStrings(R.string.dialog_tab_history_title));
			builder.setSingleChoiceItems(adapter,select,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						if (which!=select) {
							// Row distance becomes a step count: checked row 1, tapped row 3 gives
							// 1 - 3 = -2, two pages back; a smaller row number moves forward.
							AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().goBackOrForward(select - which);
						}
						dialog.dismiss();
					}
				});
			builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			builder.show();
        } catch (Exception e) { }
	}

  /**
   * フィードバックの送信
   */
    private void ActionSendFeedBack() {
		App.sendFeedback();
    }

  /**
   * アプリ連携の実行
   */
	private void ActionApplication(int id) {
		final IntentActionInfo info = QuickMenuUtil.readIntentAction(id);
		try {
			final Intent intent = Intent.parseUri(info.getIntent(),0);
			// Kinds 0 and 1 start the intent unchanged; kind 2 shares the page, kind 3 opens it as
			// data; other kinds do nothing.
			switch (info.getKind()) {
			case 0:
				startActivity(intent);
				break;
			case 1:
				startActivity(intent);
				break;
			case 2:
				// Sharing is skipped on the home page or when the URL is null or empty; the title
				// is added only when it is not empty.
				if (AppStatus.getTabManager().getNowTab() != null && !"habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())) {
					final String url = AppStatus.getTabManager().getNowTab().getUrl();
					final String title = AppStatus.getTabManager().getNowTab().getTitle();
					if (url != null && !url.isEmpty()) {
						intent.putExtra(Intent.EXTRA_TEXT,url);
						if (title != null && !title.isEmpty()) {
							intent.putExtra(Intent.EXTRA_SUBJECT,title);
						}
						startActivity(intent);
					}
				}
				break;
			case 3:
				// Kind 3 needs a current tab that is not the home page.
				if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null && !AppStatus.getTabManager().getNowTab().isHomelink()) {
					intent.setData(Uri.parse(AppStatus.getTabManager().getNowTab().getUrl()));
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		} catch(Exception e) { }
	}

  /**
   * 画像表示の切り替え
   */
	private void ActionImageLoad() {
		// res is the old value; !res means image loading was just turned on.
		final boolean res = App.getBoolean("conf_general_enable_image_load", true);
		App.setBoolean("conf_general_enable_image_load", !res);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_55), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_55_1), Toast.LENGTH_SHORT).show();
		}		
	}

  /**
   * テキストの選択
   */
	private void ActionSelectText() {
		if (AppStatus.getTabManager() == null ||AppStatus.getTabManager().getNowTab() == null) return;

		if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
			AppStatus.getTabManager().getNowTab().getBrowserClient().selectTextMethod();
		}
	}
   
  /**
   * スリープ機能の切り替え(スリープしない)
   */
	private void ActionSwitchSleep() {
		// res is the old value; setSleep applies the new value before the icons update.
		final boolean res = App.getBoolean("conf_general_no_sleep",false);
		App.setBoolean("conf_general_no_sleep", !res);
		setSleep();
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_57), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_57_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ホームに追加
	 */
	public void ActionAddHome() {
		TabClient tab = AppStatus.getTabManager().getNowTab();
		// Nothing is added and no toast shows when there is no current tab.
		if (tab != null) {
			Util.createShortCut(tab.getTitle(), tab.getUrl());
			Toast.makeText(this, App.getStrings(R.string.toast_add_home), Toast.LENGTH_SHORT).show();
		}
	}

  /**
   * AdBlockの切り替え
   */
	private void ActionSwitchAdblock() {
		// The tab manager keeps its own ad-blocking flag, so it is reloaded from the stored value;
		// the page reload that applies it is skipped when there is no tab.
		final boolean res = App.getBoolean("conf_general_adblock",true);
		App.setBoolean("conf_general_adblock", !res);
		AppStatus.getTabManager().useAdblock = App.getBoolean("conf_general_adblock", true);
		try {
			AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
		} catch(Exception e) {	}
		
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_59), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_59_1), Toast.LENGTH_SHORT).show();
		}
	}

  /**
   * Cookieの切り替え
   */
	private void ActionSwitchCookie() {
		// res is the old value; !res means cookies were just turned on.
		final boolean res = App.getBoolean("conf_privacy_cookie",true);
		App.setBoolean("conf_privacy_cookie", !res);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_60), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_60_1), Toast.LENGTH_SHORT).show();
		}
	}

}
