package jp.norletor.pigsty.Habit_Browser.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import jp.norletor.pigsty.Habit_Browser.Adapter.Bean.SuggestItem;
import jp.norletor.pigsty.Habit_Browser.Adapter.SuggestAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHistoryInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener,
		QuickMenuUtil.OnSelectShortcut {
	private Handler mHandler = null;
	private PowerManager.WakeLock wakeLock = null;

	private SuggestAdapter suggestAdapter = null;
	private long suggestId = 0;

	/**
	 * Returns the sort order of bar kind at the top edge, where 0 is the toolbar, 1 the tab
	 * toolbar and 2 the address bar. It returns -1 when that bar is not at the top. The address
	 * bar counts only while it is always visible. By default the toolbar is at the bottom and the
	 * tab toolbar at the top.
	 */
	private int getToolbarPriorityTop(int kind) {
		switch (kind) {
			case 0:
				if (App.getInt("conf_general_toolbar_location", 1) == 0) {
					return App.getInt("conf_view_sort_toolbar_top", 2);
				}
				return -1;
			case 1:
				if (App.getInt("conf_general_tab_location", 0) == 0) {
					return App.getInt("conf_view_sort_tabtoolbar_top", 0);
				}
				return -1;
			case 2:
				if (!"0".equals(App.getString("conf_general_addressbar_location", "0"))
						|| !App.getBoolean("conf_general_addressbar_always_visible", false)) {
					return -1;
				} else {
					return App.getInt("conf_view_sort_addressbar_top", 1);
				}
			default:
				return -1;
		}
	}

	/**
	 * Same as getToolbarPriorityTop but for the bottom edge. A location value of 1 means bottom.
	 */
	private int getToolbarPriorityBottom(int kind) {
		switch (kind) {
			case 0:
				if (App.getInt("conf_general_toolbar_location", 1) == 1) {
					return App.getInt("conf_view_sort_toolbar_bottom", 2);
				}
				return -1;
			case 1:
				if (App.getInt("conf_general_tab_location", 0) == 1) {
					return App.getInt("conf_view_sort_tabtoolbar_bottom", 0);
				}
				return -1;
			case 2:
				if ("1".equals(App.getString("conf_general_addressbar_location", "0"))) {
					if (App.getBoolean("conf_general_addressbar_always_visible", false)) {
						return App.getInt("conf_view_sort_addressbar_bottom", 1);
					}
				}
				return -1;
			default:
				return -1;
		}
	}

	/**
	 * The single wakeLock is created lazily by whichever of these four methods runs first. Its
	 * type, bright or full, depends on which method that was. Any failure is ignored.
	 */
	public void setVideoSleep() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HabitBrowser");
			}
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} catch (Exception e) {
		}
	}

	public void removeVideoSleep() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "HabitBrowser");
			}
			if (wakeLock.isHeld()) {
				// When the no-sleep setting is on, the lock is kept after the video ends.
				if (!App.getBoolean("conf_general_no_sleep", false)) {
					wakeLock.release();
				}
			}
		} catch (Exception e) {
		}
	}

	private void setSleep() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HabitBrowser");
			}
			// The lock follows the no-sleep setting: acquired when it is on, released when it is
			// off.
			if (App.getBoolean("conf_general_no_sleep", false)) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			} else {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		} catch (Exception e) {
		}
	}

	private void removeSleep() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "HabitBrowser");
			}
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
		}
	}

	private void setAddressBarPosition() {
		ViewGroup addressBarParent = (ViewGroup) findViewByIdExt(R.id.AddressBarParentPanel);
		ViewGroup addressBar = (ViewGroup) findViewByIdExt(R.id.AddressBar);
		ViewGroup addressSuggestPanel = (ViewGroup) findViewByIdExt(R.id.SuggestPanel);
		ViewGroup homeLinkAddressBarParent = (ViewGroup) findViewByIdExt(R.id.HomeLinkHolderPanel);
		ViewGroup homeLinkAddressBar = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressBarParentPanel);
		ViewGroup homeLinkAddressSuggestPanel = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);
		ViewGroup actionListView = (ViewGroup) findViewByIdExt(R.id.ActionListPanel);

		// The home-link bar is removed up front. Each branch below re-adds it at the top (index 0)
		// or the bottom (child count), on the same side as the address bar.
		homeLinkAddressBarParent.removeView(homeLinkAddressBar);

		if ("0".equals(App.getString("conf_general_addressbar_location", "0"))) {
			if (App.getBoolean("conf_general_addressbar_always_visible", false)) {
				if (!UIUtil.isVisible(addressBar)) {
					addressBar.setVisibility(View.VISIBLE);
					addressBar.setTranslationY(UIUtil.convertDpPx(0));
					UIUtil.setVisible(addressBar, true);
				}

				ViewGroup mainPanel = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanel);

				((ViewGroup) addressBar.getParent()).removeView(addressBar);

				if ("0".equals(App.getString("conf_general_tab_location", "0"))) {
					// With tabs at the top, the tab bar holds index 0, so the address bar goes
					// right below it at index 1.
					mainPanel.addView(addressBar, 1);
				} else {
					mainPanel.addView(addressBar, 0);
				}
				FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) addressSuggestPanel.getLayoutParams();
				fparams.gravity = Gravity.TOP;
				fparams.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(1), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				addressSuggestPanel.setLayoutParams(fparams);

				homeLinkAddressBarParent.addView(homeLinkAddressBar, 0);
				homeLinkAddressBar.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeLinkAddressSuggestPanel.getLayoutParams();
				params.gravity = Gravity.TOP;
				params.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(44), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				homeLinkAddressSuggestPanel.setLayoutParams(params);

				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) actionListView.getLayoutParams();
				params1.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				actionListView.setLayoutParams(params1);
			} else {
				if (!UIUtil.isVisible(addressBar)) {
					// A hidden bar is parked 44 dp above its slot, off the top edge, and slides in
					// from there.
					addressBar.setTranslationY(UIUtil.convertDpPx(-44));
				}

				((ViewGroup) addressBar.getParent()).removeView(addressBar);
				addressBarParent.addView(addressBar, 0);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addressBar.getLayoutParams();
				params.gravity = Gravity.TOP;
				addressBar.setLayoutParams(params);

				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) addressSuggestPanel.getLayoutParams();
				params1.gravity = Gravity.TOP;
				// The top margin of 44 dp keeps the suggestions below the 44 dp address bar.
				params1.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(44), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				addressSuggestPanel.setLayoutParams(params1);

				homeLinkAddressBarParent.addView(homeLinkAddressBar, 0);
				homeLinkAddressBar.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) homeLinkAddressSuggestPanel.getLayoutParams();
				params2.gravity = Gravity.TOP;
				params2.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(44), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				homeLinkAddressSuggestPanel.setLayoutParams(params2);

				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) actionListView.getLayoutParams();

				if (App.getBoolean("conf_view_menu_link_addressbar", true)) {
					// 45 dp is the 44 dp bar plus the usual 1 dp, so the menu opens just below the
					// bar.
					params3.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(45), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				} else {
					params3.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				}
				actionListView.setLayoutParams(params3);

				// Each getter is null-checked because the tab manager, current tab or its bar may
				// not exist yet.
				if (AppStatus.getTabManager() != null
						&& AppStatus.getTabManager().getNowTab() != null
						&& AppStatus.getTabManager().getNowTab().isHomelink()
						&& AppStatus.getTabManager().getAddressBar() != null) {
					if (UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())) {
						AppStatus.getTabManager().showToggleAddressBar(0);
					}
				}
			}
		} else if ("1".equals(App.getString("conf_general_addressbar_location", "0"))) {
			if (App.getBoolean("conf_general_addressbar_always_visible", false)) {
				if (!UIUtil.isVisible(addressBar)) {
					addressBar.setVisibility(View.VISIBLE);
					addressBar.setTranslationY(UIUtil.convertDpPx(0));
					UIUtil.setVisible(addressBar, true);
				}

				ViewGroup mainPanel = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanel);

				((ViewGroup) addressBar.getParent()).removeView(addressBar);
				if ("0".equals(App.getString("conf_general_tab_location", "0"))) {
					// The child count is read after the bar was removed. With tabs at the top, the
					// bar goes last. Otherwise it goes before the last child, which keeps the tab
					// bar at the very bottom.
					mainPanel.addView(addressBar, mainPanel.getChildCount());
				} else {
					mainPanel.addView(addressBar, mainPanel.getChildCount() - 1);
				}
				FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) addressSuggestPanel.getLayoutParams();
				fparams.gravity = Gravity.BOTTOM;
				fparams.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(1));
				addressSuggestPanel.setLayoutParams(fparams);

				homeLinkAddressBarParent.addView(homeLinkAddressBar, homeLinkAddressBarParent.getChildCount());
				homeLinkAddressBar.setVisibility(View.GONE);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeLinkAddressSuggestPanel.getLayoutParams();
				params.gravity = Gravity.BOTTOM;
				params.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(44));
				homeLinkAddressSuggestPanel.setLayoutParams(params);

				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) actionListView.getLayoutParams();
				params1.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				actionListView.setLayoutParams(params1);
			} else {
				if (!UIUtil.isVisible(addressBar)) {
					// A hidden bar is parked 44 dp below its slot, off the bottom edge.
					addressBar.setTranslationY(UIUtil.convertDpPx(44));
				}

				((ViewGroup) addressBar.getParent()).removeView(addressBar);
				addressBarParent.addView(addressBar, 0);
				FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) addressBar.getLayoutParams();
				lparams.gravity = Gravity.BOTTOM;
				addressBar.setLayoutParams(lparams);


				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addressSuggestPanel.getLayoutParams();
				params.gravity = Gravity.BOTTOM;
				params.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(44));
				addressSuggestPanel.setLayoutParams(params);

				homeLinkAddressBarParent.addView(homeLinkAddressBar, homeLinkAddressBarParent.getChildCount());
				homeLinkAddressBar.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) homeLinkAddressSuggestPanel.getLayoutParams();
				params1.gravity = Gravity.BOTTOM;
				params1.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2), UIUtil.convertDpPx(44));
				homeLinkAddressSuggestPanel.setLayoutParams(params1);

				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) actionListView.getLayoutParams();

				if (App.getBoolean("conf_view_menu_link_addressbar", true)) {
					// 45 dp of bottom margin keeps the menu above the 44 dp bar.
					params2.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1), UIUtil.convertDpPx(45));
				} else {
					params2.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				}
				actionListView.setLayoutParams(params2);

				if (AppStatus.getTabManager() != null
						&& AppStatus.getTabManager().getNowTab() != null
						&& AppStatus.getTabManager().getNowTab().isHomelink()
						&& AppStatus.getTabManager().getAddressBar() != null) {
					if (UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())) {
						AppStatus.getTabManager().showToggleAddressBar(0);
					}
				}
			}
		}
	}

	private void setAddressBarAction() {
		EditText text = (EditText) findViewByIdExt(R.id.AddressText);
		text.setOnFocusChangeListener(addressTextOnFocusChangeListener);
		text.setOnEditorActionListener(addressTextOnEditorActionListener);
		text.addTextChangedListener(addressTextWatcher);

		EditText text1 = (EditText) findViewByIdExt(R.id.AddressSearchText);
		text1.setOnFocusChangeListener(addressSearchTextOnFocusChangeListener);
		text1.setOnEditorActionListener(addressSearchTextOnEditorActionListener);
		text1.addTextChangedListener(addressSearchTextWatcher);


		ImageView imageMike = (ImageView) findViewByIdExt(R.id.AddressSearchMike);

		imageMike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, App.getStrings(R.string.conf_main_speech));
					// Request code 103 identifies the speech result when it comes back. The
					// exception is swallowed, for example when no recognizer can handle the
					// intent.
					startActivityForResult(intent, 103);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Looks up address-bar suggestions for value, first matching bookmarks and then history. Each
	 * call stamps suggestId with the current time, and any run that sees a different stamp stops,
	 * so only the latest keystroke fills the list. suggestAdapter and mHandler must already be
	 * set, and exceptions, such as having no current tab, are swallowed.
	 */
	private void doSuggesstAddress(final String value) {
		try {
			final long localSuggestId = System.currentTimeMillis();
			this.suggestId = localSuggestId;

			// Captured when the call is made. isHomelink() is checked again before the list is
			// shown, because the tab may change before the posted work runs.
			final boolean toggle = AppStatus.getTabManager().getNowTab().isHomelink();

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The worker thread only posts to the handler, so all matching, the database
					// query and the view changes run on the handler's thread. That keeps access to
					// suggestAdapter single-threaded.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// a newer request has replaced this one
								if (localSuggestId != suggestId) {
									return;
								}
								// With both sources off, this returns before the keyword list is
								// cleared, so the previous entries stay in the adapter.
								if (!App.getBoolean("conf_content_suggest_addressbar_bookmark", true)
										&& !App.getBoolean("conf_content_suggest_addressbar_history", true)) {
									return;
								}
								suggestAdapter.setAddressbar(true);
								suggestAdapter.getKeywords().clear();
								if (App.getBoolean("conf_content_suggest_addressbar_bookmark", true)) {
									// An empty value adds nothing, so the list is empty and the
									// panel below is hidden.
									if (!value.isEmpty()) {
										String v = value.toLowerCase();
										List<SerializeBookmarkInfo> bookmarks = AppStatus.getBookmarkList();
										for (SerializeBookmarkInfo tmp : bookmarks) {
											if (localSuggestId != suggestId) {
												return;
											}
											if (Is.isBlank(tmp.getUrl())) {
												continue;
											}
											if (tmp.getUrl().toLowerCase().contains(v)) {
												SuggestItem suggestItem = new SuggestItem();
												suggestItem.setItemType(1);
												suggestItem.setTitle(tmp.getTitle());
												suggestItem.setUrl(tmp.getUrl());
												suggestAdapter.getKeywords().add(suggestItem);
												// The cap of 10 applies only to bookmarks. History
												// rows are all added after them without a limit.
												if (suggestAdapter.getKeywords().size() >= 10) {
													break;
												}
											}
										}
									}
								}
								if (localSuggestId != suggestId) {
									return;
								}
								if (App.getBoolean("conf_content_suggest_addressbar_history", true)) {
									if (!value.isEmpty()) {
										List<SerializeHistoryInfo> historys = TableHistoryList.selectUrl(getContentResolver(), value);

										for (SerializeHistoryInfo tmp : historys) {

											if (localSuggestId != suggestId) {
												return;
											}

											if (Is.isBlank(tmp.getUrl())) {
												continue;
											}

											SuggestItem suggestItem = new SuggestItem();
											suggestItem.setItemType(2);
											suggestItem.setTitle(tmp.getTitle());
											suggestItem.setUrl(tmp.getUrl());
											suggestAdapter.getKeywords().add(suggestItem);
										}
									}
								}
								if (localSuggestId != suggestId) {
									return;
								}

								ListView suggestList = (ListView) findViewByIdExt(R.id.SuggestListView);
								// Both lists are detached first, so the adapter ends up attached
								// to at most one of them.
								suggestList.setAdapter(null);
								ListView urlList = (ListView) findViewByIdExt(R.id.HomeLinkAddressSuggestList);
								urlList.setAdapter(null);

								// The home-link bar is used only when the current tab is a
								// home-link tab and the main address bar is not pinned visible.
								if (toggle && !App.getBoolean("conf_general_addressbar_always_visible", false)) {

									EditText text = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
									// Nothing is shown unless the field still has focus, so
									// results arriving after the user left the field are dropped.
									if (!text.isFocused()) {
										return;
									}

									ViewGroup viewGroup = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);

									if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
										viewGroup.setVisibility(View.GONE);
										return;
									}

									urlList.setAdapter(suggestAdapter);

									if (suggestAdapter.getKeywords().size() == 0) {
										viewGroup.setVisibility(View.GONE);
									} else {
										viewGroup.setVisibility(View.VISIBLE);
									}
								} else {
									EditText text = (EditText) findViewByIdExt(R.id.AddressText);
									if (!text.isFocused()) {
										return;
									}

									ViewGroup addressBar = (ViewGroup) findViewByIdExt(R.id.AddressBar);
									ViewGroup viewGroup = (ViewGroup) findViewByIdExt(R.id.SuggestPanel);
									if (!UIUtil.isVisible(addressBar)) {
										viewGroup.setVisibility(View.GONE);
										return;
									}

									suggestList.setAdapter(suggestAdapter);

									if (suggestAdapter.getKeywords().size() == 0) {
										viewGroup.setVisibility(View.GONE);
									} else {
										viewGroup.setVisibility(View.VISIBLE);
									}
								}
								suggestAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					});
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Must run before doSuggesstAddress, which uses suggestAdapter without a null check.
	 */
	private void initSuggestAdapter() {
		suggestAdapter = new SuggestAdapter(this, new ArrayList<SuggestItem>());
	}

}
