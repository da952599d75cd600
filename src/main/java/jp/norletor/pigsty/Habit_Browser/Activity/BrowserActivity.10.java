package jp.norletor.pigsty.Habit_Browser.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut{

	private boolean isForwardSelf = false;

	private Handler mHandler = null;
	
	
	private boolean isAddressBarAction = false;
	
	private boolean isUseActionList = false;
	
	private boolean isTabMoveAnimation = false;
	
	
	/**
	 * 選択状態のアイコンをキャッシュからピックアップ
	 * type : 0=キャッシュ, 1=クイックメニュー, 2=カラー, 3=テーマカラー, 4=タブツールバー前景色, 5=ツールバー前景色
	 * 状態の変化が無い場合は null を返す
	 */
	private Bitmap reflectStatusIcon(int id, boolean isCache, int type){
		Bitmap ret = null;
		// Any exception yields null. This includes a null current tab for ids that call tc
		// directly, such as 1, 2, 3, 15, 23 and 37.
		try{
			int status = 0;
			boolean isSet = false;
			TabClient tc = AppStatus.getTabManager().getNowTab();
			switch (id){
				case 1 :
					if(isCache){
						if(tc.getBrowserClient().canGoBack()){
							isSet = true;
							status = 0;
						}
					}else{
						if(!tc.getBrowserClient().canGoBack()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 2 :
					if(isCache){
						if(tc.getBrowserClient().canGoForward()){
							isSet = true;
							status = 0;
						}
					}else{
						if(!tc.getBrowserClient().canGoForward()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 3 :
					if(isCache){
						if(tc.getBrowserClient().isLoading()){
							isSet = true;
							status = 1;
						}
					}else{
						if(!tc.getBrowserClient().isLoading()){
							isSet = true;
							status = 0;
						}
					}
					break;

				case 7 :
					if(isCache){
						if(AppStatus.getTabManager().getTabs().size() > 1){
							isSet = true;
							status = 0;
						}
					}else{
						if(AppStatus.getTabManager().getTabs().size() == 1){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 8 :
					if(isCache){
						if(AppStatus.getTabManager().getTabs().size() > 1){
							isSet = true;
							status = 0;
						}
					}else{
						if(AppStatus.getTabManager().getTabs().size() == 1){
							isSet = true;
							status = 1;
						}
					}
					break;

				// Unlike the other tab cases, this one rereads and null-checks the current tab, so
				// a missing tab gives null without an exception.
				case 12 :
					if(AppStatus.getTabManager().getNowTab() != null){
						if(isCache){
							if(!AppStatus.getTabManager().getNowTab().getBrowserClient().isAlreadyBookmark){
								isSet = true;
								status = 0;
							}
						}else{
							if(AppStatus.getTabManager().getNowTab().getBrowserClient().isAlreadyBookmark){
								isSet = true;
								status = 1;
							}
						}
					}
					break;

				case 15 :
					if(isCache){
						if(!tc.isHomelink()){
							isSet = true;
							status = 0;
						}
					}else{
						if(tc.isHomelink()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 16 :
					if(isCache){
						if(App.getBoolean("conf_other_nightmode", false)){
							isSet = true;
							status = 1;
						}
					}else{
						if(!App.getBoolean("conf_other_nightmode", false)){
							isSet = true;
							status = 0;
						}
					}
					break;

				case 19 :
					if(isCache){
						if(App.getBoolean("conf_fullscreen", false)){
							isSet = true;
							status = 1;
						}
					}else{
						if(!App.getBoolean("conf_fullscreen", false)){
							isSet = true;
							status = 0;
						}
					}
					break;

				case 23 :
					if(isCache){
						if(!tc.isHomelink()){
							isSet = true;
							status = 0;
						}
					}else{
						if(tc.isHomelink()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 28 :
					if(isCache){
						if(AppStatus.getTabManager().getTabs().size() > 1){
							isSet = true;
							status = 0;
						}
					}else{
						if(AppStatus.getTabManager().getTabs().size() == 1){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 31 :
					if(isCache){
						if(AppStatus.getTabHistorys().size() > 0){
							isSet = true;
							status = 0;
						}
					}else{
						if(AppStatus.getTabHistorys().size() == 0){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 37 :
					if(isCache){
						if(!tc.isHomelink()){
							isSet = true;
							status = 0;
						}
					}else{
						if(tc.isHomelink()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 44 :
					if(isCache){
						if(App.getBoolean("conf_privacy_javascript", true)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_privacy_javascript", true)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 48 :
					if(isCache){
						if(App.getBoolean("conf_general_privatemode", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_privatemode", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 55 :
					if(isCache){
						if(App.getBoolean("conf_general_enable_image_load", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_enable_image_load", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 57 :
					if(isCache){
						if(App.getBoolean("conf_general_no_sleep", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_no_sleep", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 59 :
					if(isCache){
						if(App.getBoolean("conf_general_adblock", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_adblock", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 60 :
					if(isCache){
						if(App.getBoolean("conf_privacy_cookie", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_privacy_cookie", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 64 :
					if(isCache){
						if(App.getBoolean("conf_quickmenu_line_no_draw", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_quickmenu_line_no_draw", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 65 :
					if(isCache){
						if(App.getBoolean("conf_general_use_inlinepdf_hook", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_use_inlinepdf_hook", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 67 :
					if(isCache){
						if(AppStatus.getTabManager().canMoveRightTab()){
							isSet = true;
							status = 0;
						}
					}else{
						if(!AppStatus.getTabManager().canMoveRightTab()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 68 :
					if(isCache){
						if(AppStatus.getTabManager().canMoveLeftTab()){
							isSet = true;
							status = 0;
						}
					}else{
						if(!AppStatus.getTabManager().canMoveLeftTab()){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 70 :
					if(isCache){
						if(App.getBoolean("conf_operation_flick_disable", true)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_operation_flick_disable", true)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 71 :
					if(isCache){
						if(App.getBoolean("conf_general_proxysetting_enable", true)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_proxysetting_enable", true)){
							isSet = true;
							status = 1;
						}
					}
					break;

			}

			// A type outside 0 to 5 also leaves ret null, even when the state changed.
			if(isSet){
				if(type == 0){
					ret = QuickMenuUtil.getIconCache(id, status);
				}else if(type == 1){
					ret = QuickMenuUtil.getQuickMenuIcon(id, status);
				}else if(type == 2){
					ret = QuickMenuUtil.getColorIcon(id, status);
				}else if(type == 3){
					ret = QuickMenuUtil.getThemeColorIcon(id, status);
				}else if(type == 4){
					ret = QuickMenuUtil.getColorQuickmenuInfoIcon(id, status, theme.getTabtoolbarForeground());
				}else if(type == 5){
					ret = QuickMenuUtil.getColorQuickmenuInfoIcon(id, status, theme.getToolbarForeground());
				}
			}

		}catch(Exception e){
		}

		return ret;
	}

	/**
	 * Returns 0 or 1 for the icon variant of id; ids with no case give 0. With a null tc, ids 1,
	 * 2, 12, 15 and 37 give 1, while ids 3 and 23 give 0.
	 */
	private int getIconStatus(int id, TabClient tc){
		int ret = 0;

		switch (id){
			case 1 :
				if(tc != null && tc.getBrowserClient().canGoBack()){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 2 :
				if(tc != null && tc.getBrowserClient().canGoForward()){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 3 :
				if(tc != null && tc.getBrowserClient().isLoading()){
					ret = 1;
				}else{
					ret = 0;
				}
				break;

			case 7 :
				if(AppStatus.getTabManager().getTabs().size() > 1){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 8 :
				if(AppStatus.getTabManager().getTabs().size() > 1){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 12 :
				if(tc != null && !tc.getBrowserClient().isAlreadyBookmark){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 15 :
				if(tc != null && !tc.isHomelink()){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 16 :
				if(App.getBoolean("conf_other_nightmode", false)){
					ret = 1;
				}else{
					ret = 0;
				}
				break;

			case 19 :
				if(App.getBoolean("conf_fullscreen", false)){
					ret = 1;
				}else{
					ret = 0;
				}
				break;

			case 23 :
				if(tc != null && tc.isHomelink()){
					ret = 1;
				}else{
					ret = 0;
				}
				break;

			case 28 :
				if(AppStatus.getTabManager().getTabs().size() > 1){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 31 :
				// An empty tab history gives 1 and any entry gives 0, e.g. 3 entries give 0.
				if(AppStatus.getTabHistorys().size() == 0){
					ret = 1;
				}else{
					ret = 0;
				}
				break;

			case 37 :
				if(tc != null && !tc.isHomelink()){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 44 :
				if(App.getBoolean("conf_privacy_javascript", true)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 48 :
				if(App.getBoolean("conf_general_privatemode", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 55 :
				if(App.getBoolean("conf_general_enable_image_load", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 57 :
				if(App.getBoolean("conf_general_no_sleep", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 59 :
				if(App.getBoolean("conf_general_adblock", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 60 :
				if(App.getBoolean("conf_privacy_cookie", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 64 :
				if(App.getBoolean("conf_quickmenu_line_no_draw", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 65 :
				if(App.getBoolean("conf_general_use_inlinepdf_hook", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 67 :
				if(AppStatus.getTabManager().canMoveRightTab()){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 68 :
				if(AppStatus.getTabManager().canMoveLeftTab()){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 70 :
				if(App.getBoolean("conf_operation_flick_disable", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 71 :
				if(App.getBoolean("conf_general_proxysetting_enable", false)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

		}

		return ret;
	}

	/**
	 * 各アイコンの状態を更新する
	 */
	public void setIconStatus(){
		// The refresh runs 10 ms later on mHandler, not inline, so mHandler must already be set
		// when this is called. An exception in one step skips the steps after it; it is only
		// logged.
		mHandler.postDelayed(new Runnable(){
			public void run() {
				try{
					// アクションバーの状態変更
					setToolbarStatus();
					// クイックメニューの状態変更
					setQuickmenuStatus();

					// アクションリストの状態変更
					setActionListStatus();

					// アクションリストの状態変更
					setAllActionListStatus();

					setTabAddSmallButtonStatus();

				} catch (Exception e) {
					Util.LogError(e);
				}
			};
		},10);
	}

	/**
	 * アクション : Back
	 */
	private void ActionBack() {
		TabClient tab = AppStatus.getTabManager().getNowTab();
		if(tab != null){
			// Going back takes priority. The tab is closed only when there is no back history,
			// more than one tab is open and the option is on, so the last tab is never closed
			// here.
			if (tab.getBrowserClient().canGoBack()) {
				tab.getBrowserClient().goBack();
			} else if(AppStatus.getTabManager().getTabs().size() > 1 && App.getBoolean("conf_operation_backmenu_notabclose", false)){
				AppStatus.getTabManager().removeTab(tab);
			}
		}
	}

	/**
	 * アクション : Forward
	 */
	private void ActionForward() {
		TabClient tab = AppStatus.getTabManager().getNowTab();
		if(tab != null){
			tab.getBrowserClient().getBrowser();
			if (tab.getBrowserClient().canGoForward()) {
				tab.getBrowserClient().goForward();
			}
		}
	}

	/**
	 * アクション : Reload
	 */
	private void ActionReload() {
		TabClient tab = AppStatus.getTabManager().getNowTab();
		if(tab != null){
			WebView web = tab.getBrowserClient().getBrowser();
			if(web != null){
				// The same action toggles: it reloads when idle and stops when loading. Nothing
				// happens if the tab has no WebView.
				if (!tab.getBrowserClient().isLoading()) {
					tab.getBrowserClient().reload();
				} else {
					tab.getBrowserClient().stop();
				}
			}
		}
	}

	/**
	 * アクション : アドレスバー表示
	 */
	private void ActionAddressBar(){
		// The flag is set before any focus or IME change so that it is already true while those
		// run.
		isAddressBarAction = true;

		cleanSuggestPanel();

		// With the bar always visible, its own field gets focus. Otherwise a missing tab or a home
		// link page uses the home link field, and a normal page toggles the hidden bar.
		if(App.getBoolean("conf_general_addressbar_always_visible", false)){
			EditText edit = AppStatus.getTabManager().getAddressText();
			edit.requestFocus();
			App.showIME(edit);
		}else{
			if(AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()){
				EditText edit = (EditText)findViewByIdExt(R.id.HomeLinkAddressBar);
				edit.requestFocus();
				App.showIME(edit);
			}else{
				AppStatus.getTabManager().showToggleAddressBar(1);
			}
		}
	}


	/**
	 * アクション : 検索バー表示
	 */
	private void ActionSearchBar(){
		isAddressBarAction = true;

		cleanSuggestPanel();

		if(App.getBoolean("conf_general_addressbar_always_visible", false)){
			EditText edit = AppStatus.getTabManager().getAddressSearchText();
			edit.requestFocus();
			App.showIME(edit);
		}else{
			if(AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()){
				// The home link search field is looked up and focused 300 ms later on the handler,
				// not at the moment of the action.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EditText edit = (EditText) BrowserActivity.this.findViewByIdExt(R.id.HomeLinkAddressSearchBar);
						edit.requestFocus();
						App.showIME(edit);
					}
				}, 300);
 			}else{
 				AppStatus.getTabManager().showToggleAddressBar(2);
 			}
		}
	}


	/**
	 * アクション : ブックマーク表示
	 */
	private void ActionBookmark(){
		AppStatus.getTabManager().cleanPanel();

		// This is set before startActivity so it is already true when this activity is paused by
		// the launch.
		isForwardSelf = true;

		Intent cl = new Intent(BrowserActivity.this, BookmarkListActivity.class);
		startActivity(cl);
	}

	/**
	 * アクション : 履歴表示
	 */
	private void ActionHistoryList(){
		AppStatus.getTabManager().cleanPanel();

		isForwardSelf = true;

		Intent cl = new Intent(BrowserActivity.this, HistoryListCursorActivity.class);
		startActivity(cl);
	}

	/**
	 * アクション : 開いているタブ表示
	 */
	private void ActionTabs(){
		// タブバーのトグル
		AppStatus.getTabManager().showToggleTabBar();
	}


	/**
	 * アクション : 動作リスト表示
	 */
	private void ActionActions(){
		// Without the action list, the full menu is shown instead.
		if(!isUseActionList){
			ActionAllMenu();
		}else{
			try{
				// Closing path: hide again the address bar, toolbar and tab bar that the settings
				// keep hidden, including under fullscreen, then toggle the panel shut.
				if(UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())){
					if(!App.getBoolean("conf_general_addressbar_always_visible", false) && UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())){
						cleanSuggestPanel();
						AppStatus.getTabManager().showToggleAddressBar(0);
					}

					if(App.getBoolean("conf_toolbar", true) == false){
						visibleToolbar(false);
					}else{
						if(isVisibleFullscreen && App.getBoolean("conf_general_disable_fullscreen_toolbar", false)){
							visibleToolbar(false);
						}
					}

					if(App.getBoolean("conf_tabbar", false) == false){
						ViewGroup tp = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
						tp.setVisibility(ViewGroup.GONE);
					}else{
						if(isVisibleFullscreen && App.getBoolean("conf_general_disable_fullscreen_tabtoolbar", false)){
							ViewGroup tp = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
							tp.setVisibility(ViewGroup.GONE);
						}
					}

					AppStatus.getTabManager().showToggleActionListPanel();
				}else{
					// Opening path: temporarily show the bars that are linked to the menu by
					// setting, then toggle the panel open.
					if(App.getBoolean("conf_view_menu_link_addressbar", true) == true){
						if(AppStatus.getTabManager().getNowTab() != null && !AppStatus.getTabManager().getNowTab().isHomelink() && !App.getBoolean("conf_general_addressbar_always_visible", false) && !UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())){
							cleanSuggestPanel();
							AppStatus.getTabManager().showToggleAddressBar(0);
						}
					}

					if(App.getBoolean("conf_view_menu_link_toolbar", false) == true){
						if(App.getBoolean("conf_toolbar", true) == false){
							// The toolbar icons are refreshed before it is made visible, so it
							// does not appear with stale states.
							setToolbarStatus();

							ViewGroup vg = (ViewGroup)findViewByIdExt(R.id.ToolBar);
							vg.setVisibility(ViewGroup.VISIBLE);
						}else{
							if(isVisibleFullscreen && App.getBoolean("conf_general_disable_fullscreen_toolbar", false)){
								setToolbarStatus();

								ViewGroup vg = (ViewGroup)findViewByIdExt(R.id.ToolBar);
								vg.setVisibility(ViewGroup.VISIBLE);
							}
						}
					}

					if(App.getBoolean("conf_view_menu_link_tabtoolbar", false) == true){
						if(App.getBoolean("conf_tabbar", false) == false){
							ViewGroup vg = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
							vg.setVisibility(ViewGroup.VISIBLE);
						}else{
							if(isVisibleFullscreen && App.getBoolean("conf_general_disable_fullscreen_tabtoolbar", false)){
								ViewGroup vg = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
								vg.setVisibility(ViewGroup.VISIBLE);
							}
						}
					}

					AppStatus.getTabManager().showToggleActionListPanel();
				}
			}catch(Exception e){}
		}
	}

	/**
	 * アクション : タブ追加
	 */
	private void ActionTabAdd() {
		// The built-in home page is used unless the custom home option is "1" and the stored URL
		// is not empty. An empty URL falls back to it.
		String homeUrl = "habit:home";
		if("1".equals(App.getString("conf_general_home", "0")) && !App.getString("conf_general_home_url", "http://www.google.com").isEmpty()){
			homeUrl = App.getString("conf_general_home_url", "http://www.google.com");
		}
		AppStatus.getTabManager().addTab(homeUrl, false, false, false, App.getBoolean("conf_general_enable_animation", true), false);
	}

	/**
	 * アクション : タブ前へ移動
	 */
	private void ActionTabBack() {

		if(AppStatus.getTabManager().getNowTab() != null){
			// タブ移動中はロックをかけるようにする
				int tc = AppStatus.getTabManager().getTabs().size();
				// With fewer than 2 tabs there is nowhere to move, so nothing happens.
				if(tc >= 2){
					// Guard against overlapping tab moves. Every exit that does not hand off to
					// the animation must clear the flag again, as at the loop check and the
					// non-animated branch.
					if(!isTabMoveAnimation){
						isTabMoveAnimation = true;
						TabClient back;

						// 現在のタブIDを検索する
						int nowTab = 0;
						for (int i = 0; i < tc; i++) {
							TabClient client = AppStatus.getTabManager().getTabs().get(i);
							if(client.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()){
								nowTab = i;
								break;
							}
						}

						// Moving back from the first tab wraps only when looping is enabled
						// (default true).
						if(nowTab == 0 && !App.getBoolean("conf_tab_move_loop", true)){
							isTabMoveAnimation = false;
							return;
						}

						final TabClient now = AppStatus.getTabManager().getNowTab();
						// Wrap around, e.g. with 4 tabs index 0 goes to index 3, and index 2 goes
						// to index 1.
						if(nowTab == 0){
							back = AppStatus.getTabManager().getTabs().get(tc - 1);
						}else{
							back = AppStatus.getTabManager().getTabs().get(nowTab - 1);
						}

						if (App.getBoolean("conf_general_enable_animation", true)) {
							// This branch leaves isTabMoveAnimation set.
							doBackTabAnimation(now, back);
						} else {
							AppStatus.getTabManager().selectTab(back);
							isTabMoveAnimation = false;
						}
					}
				}
		}
	}

}
