package jp.norletor.pigsty.Habit_Browser.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.SuggestAdapter;
import jp.norletor.pigsty.Habit_Browser.Dialog.ThemeSelectDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializableNewTabInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/*
 * This file is an excerpt of BrowserActivity. It holds the action handlers for the
 * menu and quick menu, the home link panel rendering and editing, and the quick
 * menu line layout and item defaults.
 *
 * Members used here but declared elsewhere in the class:
 *   private View.OnFocusChangeListener addressTextOnFocusChangeListener
 *   private View.OnFocusChangeListener addressSearchTextOnFocusChangeListener
 *   private TextView.OnEditorActionListener addressTextOnEditorActionListener
 *   private TextView.OnEditorActionListener addressSearchTextOnEditorActionListener
 *   private TextWatcher addressTextWatcher
 *   private TextWatcher addressSearchTextWatcher
 *   private void setColor()
 *   private void setBarSort()
 *   public void cleanSuggestPanel()
 *   private void setTabAddSmallButton()
 *   private void initToolbar()
 *   private void setActionListInfo()
 *   public void setIconStatus()
 *   private void setToolbar()
 *   private void initAllMenu()
 *   private void setQuickLineDrawRect()
 *   private void setQuickMenu()
 *   private void setTabbar()
 *   private void setTouchGesture()
 */
public class BrowserActivity extends AbstractActivity implements
		GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut {
	/**
	 * This holds the activity so anonymous listeners can reach it, since this there refers to the
	 * listener.
	 */
	private BrowserActivity self = this;

	// 左クイックメニュー
	private RadialMenuRenderer quickMenuLeft = null;
	// 右クイックメニュー
	private RadialMenuRenderer quickMenuRight = null;

	private boolean isForwardSelf = false;

	private Handler mHandler = null;

	// 左クイックメニュー-線の開始位置
	private int quickMenuLeftStartY = 0;
	// 左クイックメニュー-線の終了位置
	private int quickMenuLeftEndY = 0;
	// 右クイックメニュー-線の開始位置
	private int quickMenuRightStartY = 0;
	// 右クイックメニュー-線の終了位置
	private int quickMenuRightEndY = 0;

	private void ActionTabUserAgent() {
		if ((AppStatus.getTabManager() != null)
				&& (AppStatus.getTabManager().getNowTab() != null)) {
			String[] uaList = new String[AppStatus.getUserAgentInfoList().size() + 1];
			int i;

			for (i = 0; i < AppStatus.getUserAgentInfoList().size(); i++) {
				UserAgentInfo info = (UserAgentInfo) AppStatus.getUserAgentInfoList().get(i);
				// The labels are shifted by one because slot 0 holds the "not selected" entry.
				// This matches uas, where "" sits at 0, so which maps straight to a UA string.
				uaList[i + 1] = info.getName();
			}
			uaList[0] = App.getStrings(R.string.conf_ua_not_select);

			// The selection stays 0 when the tab has no forced UA or its UA matches no entry in
			// the list.
			int index = 0;
			String nowUa = AppStatus.getTabManager().getNowTab()
					.getForceUserAgent();
			final List<String> uas = new ArrayList<String>();
			uas.add("");
			for (i = 0; i < AppStatus.getUserAgentInfoList().size(); i++) {
				UserAgentInfo info = (UserAgentInfo) AppStatus.getUserAgentInfoList().get(i);
				uas.add(info.getUa());
				if (!Is.isBlank(nowUa) && nowUa.equals(info.getUa())) {
					index = i + 1;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(App.getStrings(R.string.conf_general_tab_useragent));
			builder.setSingleChoiceItems(uaList, index,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								AppStatus.getTabManager().getNowTab()
										.setForceUserAgent(uas.get(which));
								AppStatus.getTabManager().getNowTab()
										.getBrowserClient().reload();
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(App.getStrings(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	private void ActionCloneTab() {
		if ((AppStatus.getTabManager() != null)
				&& (AppStatus.getTabManager().getNowTab() != null)) {
			TabClient tab = AppStatus.getTabManager().getNowTab();
			SerializableNewTabInfo info = new SerializableNewTabInfo();
			info.setTabId(tab.getTabId());
			info.setUrl(tab.getUrl());
			info.setTitle(tab.getTitle());
			info.setSs(tab.getBrowserSSbytes());
			info.setParentId(tab.getParentTabId());
			info.setTabUserAgent(tab.getForceUserAgent());

			// The clone starts from the source tab's id so it can pick up that tab's saved
			// history, then gets its own id from the clock. If saving fails, a plain new tab with
			// the same URL is opened instead.
			if (AppStatus.getTabManager().saveTabHistory(tab) == true) {
				TabClient newTab = AppStatus.getTabManager().addCloneTabClient(
						info.getTabId());
				newTab.setRestoreFlg(true);
				newTab.setUrl(info.getUrl());
				newTab.setTitle(info.getTitle());
				newTab.setForceUserAgent(info.getTabUserAgent());
				newTab.setParentTabId(info.getParentId());
				newTab.setTabId(System.currentTimeMillis());
				AppStatus.getTabManager().selectTab(newTab);
			} else {
				AppStatus.getTabManager().addTab(tab.getUrl(), false, false,
						false, false, false);
			}
		}
	}

	private void ActionTheme() {
		// The dialog is offered only when at least one theme exists.
		if (AppStatus.getThemeList().size() != 0) {
			ThemeSelectDialog dialog = new ThemeSelectDialog(this,
					new ThemeSelectDialog.OnSelectThemeListener() {
						@Override
						public void onSelectTheme(ThemeInfo theme) {
							// A null selection leaves the current theme untouched. Otherwise the
							// theme list is saved and every themed part of the screen is rebuilt.
							if (theme == null) {
								return;
							}
							self.theme = theme;
							Util.save("theme_info",
									AppStatus.getThemeList());
							setQuickMenu();
							setActionListInfo();
							initAllMenu();
							setToolbar();
							setTabbar();
							initToolbar();
							setTabAddSmallButton();
							setColor();
							setBarSort();
						}
					});
			dialog.show();
		}
	}

	private void ActionSwitchDrawRect() {
		// The preference is flipped first, then the line drawing and the icons are re-applied.
		App.setBoolean("conf_quickmenu_line_no_draw",
				!App.getBoolean("conf_quickmenu_line_no_draw", false));

		setQuickLineDrawRect();
		setIconStatus();
	}

	private void ActionSwitchInlinePdfDownload() {
		// flg is the value before the toggle. The tab manager field is set to the new value, and
		// the toast is chosen from the old one: 65 when the hook is now on.
		boolean flg = App.getBoolean("conf_general_use_inlinepdf_hook", false);
		App.setBoolean("conf_general_use_inlinepdf_hook", !flg);

		AppStatus.getTabManager().usePdfDonwload = !flg;

		setIconStatus();

		if (flg == false) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_65),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self,
					App.getStrings(R.string.menu_action_toast_65_1),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void ActionStatusBar() {
		try {
			Object statusbarservice = this.getSystemService("statusbar");
			// StatusBarManager is not part of the public SDK, so it is reached by reflection. Any
			// failure leaves the status bar as it is.
			Class<?> statusbarmanager = Class
					.forName("android.app.StatusBarManager");
			Method expandmethod = statusbarmanager.getMethod("expand");
			expandmethod.invoke(statusbarservice);
		} catch (Exception e) {
		}
	}

	private void ActionTabRightMove() {
		if ((AppStatus.getTabManager() != null)
				&& (AppStatus.getTabManager().getNowTab() != null)) {
			AppStatus.getTabManager().moveRightTab();
			setIconStatus();
		}
	}

	private void ActionTabLeftMove() {
		if ((AppStatus.getTabManager() != null)
				&& (AppStatus.getTabManager().getNowTab() != null)) {
			AppStatus.getTabManager().moveLeftTab();
			setIconStatus();
		}
	}

	/** 現在のURLをコピー */
	private void ActionCopyPageUrl() {
		if ((AppStatus.getTabManager().getNowTab() != null)
				&& (AppStatus.getTabManager().getNowTab().isHomelink() == false)) {
			try {
				ClipboardManager cm = (ClipboardManager) App.getContext()
						.getSystemService(CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText(null, AppStatus
						.getTabManager().getNowTab().getUrl()));
				Toast.makeText(
						App.getContext(),
						App.getContext().getResources()
								.getString(R.string.toast_clipboard_copy_url),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	}

	private void ActionSwitchFlick() {
		// The key is a disable flag with a default of true, so isFlick holds the old value of that
		// flag. Gestures are re-applied after the flip.
		boolean isFlick = App.getBoolean("conf_operation_flick_disable", true);
		App.setBoolean("conf_operation_flick_disable", !isFlick);
		setTouchGesture();

		setIconStatus();

		if (isFlick == false) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_70),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self,
					App.getStrings(R.string.menu_action_toast_70_1),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void ActionSwitchProxy() {
		// The preference is flipped before setProxy runs, and the toast is chosen from the old
		// value.
		boolean enable = App.getBoolean("conf_general_proxysetting_enable", false);

		App.setBoolean("conf_general_proxysetting_enable", !enable);
		AppStatus.getTabManager().setProxy();

		setIconStatus();

		if (enable == false) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_71),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self,
					App.getStrings(R.string.menu_action_toast_71_1),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 左右のクイックメニューの線の配置
	 */
	private void setQuickMenuLinePosition(int newHeight) {
		ThemeInfo theme = AppStatus.getSelectTheme();
		int color = theme.getQuickmenuBackground();
		ViewGroup quickMenuPanel = (ViewGroup) findViewByIdExt(R.id.QuickMenuRootPanel);
		int height = newHeight;
		// A newHeight of 0 means the caller has no new size, so the panel's current height is
		// used.
		if (height == 0) {
			height = quickMenuPanel.getHeight();
		}
		// The line is a quarter of the panel height, using integer division. With height 800,
		// lineHeight is 200: centre covers 300 to 500 and bottom covers 600 to 800. Any position
		// other than "0" to "3" leaves the layout params and the start/end fields as they were.
		int lineHeight = height / 4;
		ViewGroup lineView = null;
		FrameLayout.LayoutParams params = null;
		String pos = "";

		lineView = (ViewGroup) findViewByIdExt(R.id.QuickMenuLeftLine);
		params = (FrameLayout.LayoutParams) lineView.getLayoutParams();
		lineView.setBackgroundColor(color);
		pos = App.getString("conf_quickmenu_left_line_position", "0");
		if (pos.equals("0")) {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			quickMenuLeftStartY = 0;
			quickMenuLeftEndY = height;
		} else if (pos.equals("1")) {
			params.height = lineHeight;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			quickMenuLeftStartY = 0;
			quickMenuLeftEndY = lineHeight;
		} else if (pos.equals("2")) {
			params.height = lineHeight;
			params.gravity = Gravity.LEFT | Gravity.CENTER;
			quickMenuLeftStartY = (int) (lineHeight * 1.5);
			quickMenuLeftEndY = quickMenuLeftStartY + lineHeight;
		} else if (pos.equals("3")) {
			params.height = lineHeight;
			params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			quickMenuLeftStartY = height - (lineHeight);
			quickMenuLeftEndY = height;
		}
		lineView.setLayoutParams(params);

		lineView = (ViewGroup) findViewByIdExt(R.id.QuickMenuRightLine);
		params = (FrameLayout.LayoutParams) lineView.getLayoutParams();
		lineView.setBackgroundColor(color);
		pos = App.getString("conf_quickmenu_right_line_position", "0");
		if (pos.equals("0")) {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			quickMenuRightStartY = 0;
			quickMenuRightEndY = height;
		} else if (pos.equals("1")) {
			params.height = lineHeight;
			params.gravity = Gravity.RIGHT | Gravity.TOP;
			quickMenuRightStartY = 0;
			quickMenuRightEndY = lineHeight;
		} else if (pos.equals("2")) {
			params.height = lineHeight;
			params.gravity = Gravity.RIGHT | Gravity.CENTER;
			quickMenuRightStartY = (int) (lineHeight * 1.5);
			quickMenuRightEndY = quickMenuRightStartY + lineHeight;
		} else if (pos.equals("3")) {
			params.height = lineHeight;
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			quickMenuRightStartY = height - (lineHeight);
			quickMenuRightEndY = height;
		}
		lineView.setLayoutParams(params);
	}

	private void resetQuickMenu() {
		// A menu may not have been created yet, so each is hidden only if it exists.
		if (quickMenuLeft != null) {
			quickMenuLeft.hide();
		}
		if (quickMenuRight != null) {
			quickMenuRight.hide();
		}
	}

	private void setRenderingHomelink() {
		try {
			View panel = (View) findViewByIdExt(R.id.HomeLinkPanel);
			TextView text = (TextView) findViewByIdExt(R.id.HomeLinkAppVersion);
			EditText text1 = (EditText) findViewByIdExt(R.id.AddressText);
			EditText text2 = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
			EditText text3 = (EditText) findViewByIdExt(R.id.AddressSearchText);
			EditText text4 = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
			ListView listView1 = (ListView) findViewByIdExt(R.id.HomeLinkAddressSuggestList);
			ListView listView2 = (ListView) findViewByIdExt(R.id.SuggestListView);

			int pad = UIUtil.convertDpPx(10);

			// With the inverted setting, all four address and search fields get the dark shapes
			// and light text. Otherwise they get the light ones.
			if (App.getBoolean("conf_view_inverted", false)) {
				panel.setBackgroundColor(0xff666666);
				text.setTextColor(0xffaaaaaa);
				text1.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background_dark));
				text2.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background_dark));
				text3.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background_dark));
				text4.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background_dark));

				text1.setTextColor(0xffeeeeee);
				text2.setTextColor(0xffeeeeee);
				text3.setTextColor(0xffeeeeee);
				text4.setTextColor(0xffeeeeee);
			} else {
				panel.setBackgroundColor(0xfff8f8f8);
				text.setTextColor(0xff222222);
				text1.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background));
				text2.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background));
				text3.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background));
				text4.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background));

				text1.setTextColor(0xff111111);
				text2.setTextColor(0xff111111);
				text3.setTextColor(0xff111111);
				text4.setTextColor(0xff111111);
			}
			// Padding is set after the backgrounds, because setting a background drawable can
			// replace the view's padding with the drawable's own.
			text1.setPadding(pad, 0, 0, 0);
			text2.setPadding(pad, 0, 0, 0);
			text3.setPadding(pad, 0, 0, 0);
			text4.setPadding(pad, 0, 0, 0);

			// Each adapter is refreshed in its own try so that a missing or different adapter does
			// not skip the rest. The outer try covers views that are not found.
			try {
				((SuggestAdapter) listView1.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {}
			try {
				((SuggestAdapter) listView2.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {}

			AppStatus.getTabManager().getHomeLinkAdapter()
					.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	private void setHomeLinkAction() {
		// HomeLink用のURLEditView
		EditText addressText = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
		// The home link bars reuse the listeners of the main address and search bars.
		addressText.setOnFocusChangeListener(addressTextOnFocusChangeListener);
		addressText.setOnEditorActionListener(addressTextOnEditorActionListener);
		addressText.addTextChangedListener(addressTextWatcher);

		// HomeLink用のテキスト検索用のView
		EditText addressSearchText = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
		addressSearchText
				.setOnFocusChangeListener(addressSearchTextOnFocusChangeListener);
		addressSearchText
				.setOnEditorActionListener(addressSearchTextOnEditorActionListener);
		addressSearchText.addTextChangedListener(addressSearchTextWatcher);

		ViewGroup homeLinkPanel = (ViewGroup) findViewByIdExt(R.id.HomeLinkPanel);
		homeLinkPanel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				cleanHomeLink();
				// It returns false so the touch still reaches other handlers after the fields are
				// cleared.
				return false;
			}
		});

		// マイクボタンの設定
		ImageView imageMike = (ImageView) findViewByIdExt(R.id.HomeLinkAddressSearchMike);
		imageMike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(
							"android.speech.action.RECOGNIZE_SPEECH");
					intent.putExtra("android.speech.extra.LANGUAGE_MODEL",
							"free_form");
					intent.putExtra("android.speech.extra.PROMPT",
							App.getStrings(R.string.conf_main_speech));
					// The result comes back with request code 103. When no app handles the speech
					// intent, the tap does nothing.
					startActivityForResult(intent, 103);
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}

	private void homeLinkEditComplete(EditText titleText, EditText urlText) {
		// Both fields are required. If either is empty, the method returns and the edit panel
		// stays open.
		if ((titleText.getText().length() == 0)
				|| (urlText.getText().length() == 0)) {
			return;
		}

		AppStatus.isUpdateHomelinks = true;

		GridView grid = (GridView) findViewByIdExt(R.id.HomePanel);
		final HomeLinkAdapter homeLinkAdapter = (HomeLinkAdapter) grid
				.getAdapter();

		ViewGroup panel = (ViewGroup) findViewByIdExt(R.id.HomeLinkEditPanel);

		Object obj = panel.getTag(R.id.KEY_HOMELINKEDIT_ITEM);
		SerializeHomeLinkInfo info;
		boolean isScroll = false;

		// A panel with no tagged item means a new link is being added. A tagged item is edited in
		// place.
		if (obj == null) {
			isScroll = true;

			info = new SerializeHomeLinkInfo();
			// A new link is inserted before the last entry, so the final slot keeps its place.
			// This needs the list to hold at least one entry, or the index is -1.
			homeLinkAdapter.getLinks().add(homeLinkAdapter.getLinks().size() - 1,
					info);
		} else {
			info = (SerializeHomeLinkInfo) obj;
		}

		info.setTitle(titleText.getText().toString());
		info.setUrl(urlText.getText().toString());
		// The icon is cleared because the URL may have changed.
		info.setFavicon(null);

		homeLinkAdapter.notifyDataSetChanged();

		if (isScroll == true) {
			// 少し遅らせて一番下までスクロールさせる
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					homeLinkAdapter.scrollBottom();
				}
			}, 200);
		}

		titleText.clearFocus();
		urlText.clearFocus();

		App.hideIME(panel);
		panel.setVisibility(View.GONE);
		cleanSuggestPanel();
	}

	public void showHomeLinkEdit(SerializeHomeLinkInfo info) {
		AppStatus.setHomeLinkInfo(info);

		// This is set before leaving for the edit screen, and the link is handed over through
		// AppStatus.
		isForwardSelf = true;
		startActivity(new Intent(this, HomeLinkEditActivity.class));
	}

	private void setHomelinkColumn(Configuration config) {
		GridView view = (GridView) findViewByIdExt(R.id.HomePanel);
		// The defaults are 3 columns in landscape and 2 in portrait.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view.setNumColumns(App.getInt("conf_ui_speeddial_h_count", 3) );
		} else {
			view.setNumColumns(App.getInt("conf_ui_speeddial_v_count", 2) );
		}
	}

	public void hideHomeLinkSuggestPanel() {
		((View) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel))
				.setVisibility(View.GONE);
	}

	// HomeLinkモードをクリーンする
	public void cleanHomeLink() {
		((View) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel))
				.setVisibility(View.GONE);
		EditText addressText = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
		// Focus is cleared and the keyboard hidden only for the field that actually has focus.
		if (addressText.hasFocus()) {
			addressText.clearFocus();
			App.hideIME(addressText);
		}
		EditText addressSearchText = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
		if (addressSearchText.hasFocus()) {
			addressSearchText.clearFocus();
			App.hideIME(addressSearchText);
		}
	}

	private void initQuickMenuItem() {
		// A stored value of -1 marks that the defaults were never written, and only left_0 is
		// checked. The values themselves are stored as strings, and slots 8 to 11 are set to "0".
		int id = App.getInt("conf_quickmenu_left_0", -1);
		if (id == -1) {
			App.setString("conf_quickmenu_right_0", "14");
			App.setString("conf_quickmenu_right_1", "7");
			App.setString("conf_quickmenu_right_2", "9");
			App.setString("conf_quickmenu_right_3", "8");
			App.setString("conf_quickmenu_right_4", "15");
			App.setString("conf_quickmenu_right_5", "2");
			App.setString("conf_quickmenu_right_6", "11");
			App.setString("conf_quickmenu_right_7", "1");
			App.setString("conf_quickmenu_right_8", "0");
			App.setString("conf_quickmenu_right_9", "0");
			App.setString("conf_quickmenu_right_10", "0");
			App.setString("conf_quickmenu_right_11", "0");

			App.setString("conf_quickmenu_left_0", "4");
			App.setString("conf_quickmenu_left_1", "6");
			App.setString("conf_quickmenu_left_2", "10");
			App.setString("conf_quickmenu_left_3", "13");
			App.setString("conf_quickmenu_left_4", "5");
			App.setString("conf_quickmenu_left_5", "18");
			App.setString("conf_quickmenu_left_6", "3");
			App.setString("conf_quickmenu_left_7", "12");
			App.setString("conf_quickmenu_left_8", "0");
			App.setString("conf_quickmenu_left_9", "0");
			App.setString("conf_quickmenu_left_10", "0");
			App.setString("conf_quickmenu_left_11", "0");
		}
	}

}
