package jp.norletor.pigsty.Habit_Browser.Activity;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializableNewTabInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.ConvertUtil;
import jp.norletor.pigsty.Habit_Browser.Util.ForwardInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UrlUtils;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * Main browser screen. It restores saved state, dispatches forwarded URLs, decides what the back
 * key closes, and orders the bars.
 */
public class BrowserActivity extends AbstractActivity
    implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut {

    //タブ復元フラグ
    private boolean isTabRestore = false;

    /**
     * 復元
     */
    private void restore() {
        //設定の読み込み
        App.readConf();

        //ブックマークの読み込み
        Object obj = Util.read("bookmark_infos");
        ArrayList<SerializeBookmarkInfo> bookmarkList = null;
        // With no saved file, the list comes from the save info, or is empty. It is then written
        // out so that later starts read the file.
        if (obj == null) {
            if (AppStatus.getSaveInfo().getBookmarkList() != null) {
                bookmarkList = AppStatus.getSaveInfo().getBookmarkList();
            } else {
                bookmarkList = new ArrayList<SerializeBookmarkInfo>();
            }
            Util.save("bookmark_infos", bookmarkList);
        } else {
            bookmarkList = (ArrayList<SerializeBookmarkInfo>)obj;
        }
        AppStatus.setBookmarkList(bookmarkList);
        AppStatus.createAlreadyBookmarks();

        //インテント情報の読み込み
        ArrayList<IntentInfo> intentList = null;
        // While the flag is unset, the list is read from the JSON key and the flag is set,
        // whatever the result. Every later start reads the serialized "intent_info" key instead.
        if (!App.getBoolean("app_intentinfo_convert_json", false)) {
            intentList = (ArrayList<IntentInfo>)Util.readJson("intent_info_json", ArrayList.class, IntentInfo.class);
            App.setBoolean("app_intentinfo_convert_json", true);
        } else {
        	obj = Util.read("intent_info");
            if (obj == null) {
                intentList = null;
            } else {
                intentList = (ArrayList<IntentInfo>)obj;
            }
        }
        // If either source yields nothing, the list starts with these four default entries.
        if (intentList == null) {
            intentList = new ArrayList<IntentInfo>();
            //初期登録
            intentList.add(new IntentInfo("*maps.google.com/maps*", new String[]{"", "maps.google.com/maps"}, true, "com.google.android.apps.maps", "com.google.android.maps.MapsActivity", "Map"));
            intentList.add(new IntentInfo("*youtube.com/watch*", new String[]{"", "youtube.com/watch"}, true, "com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$WatchActivity", "Youtube"));
            intentList.add(new IntentInfo("*youtube.com/embed/*", new String[]{"", "youtube.com/embed/"}, true, "com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$WatchActivity", "Youtube"));
            intentList.add(new IntentInfo("*play.google.com/store*", new String[]{"", "play.google.com/store"}, true, "com.android.vending", "com.google.android.finsky.activities.MainActivity", "Play Store"));
        }
        AppStatus.setIntentInfoList(intentList);

        //スクリプト情報の復元
        ArrayList<UserScriptInfo> scriptList = null;
        obj = Util.read("script_info");
        if (obj == null) {
            scriptList = new ArrayList<UserScriptInfo>();
        } else {
            scriptList = (ArrayList<UserScriptInfo>)obj;
        }
        AppStatus.setUserScriptInfoList(scriptList);

        //UserAgent情報の復元
        ArrayList<UserAgentInfo> userAgentList = null;
        obj = Util.read("useragent_info");
        if (obj == null) {
            userAgentList = new ArrayList<UserAgentInfo>();

            // Ids start at the current time and go up by one per entry, so the four defaults get
            // distinct, consecutive ids.
            long id = System.currentTimeMillis();
            userAgentList.add(new UserAgentInfo("Android", ""));
            userAgentList.get(userAgentList.size() - 1).setId(id++);
            userAgentList.add(new UserAgentInfo("iPhone", "Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_0 like Mac OS X; ru-ru) AppleWebKit/532.9 (KHTML, like Gecko) Version/4.0.5 Mobile/8A293 Safari/6531.22.7"));
            userAgentList.get(userAgentList.size() - 1).setId(id++);
            userAgentList.add(new UserAgentInfo("iPad", "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; ru-ru) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B367 Safari/531.21.10"));
            userAgentList.get(userAgentList.size() - 1).setId(id++);
            userAgentList.add(new UserAgentInfo("PC", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.75 Safari/535.7"));
            userAgentList.get(userAgentList.size() - 1).setId(id++);
        } else {
            userAgentList = (ArrayList<UserAgentInfo>)obj;
        }
        AppStatus.setUserAgentInfoList(userAgentList);

        //UserAgentパターン情報の復元
        ArrayList<UserAgentPatternInfo> userAgentPatternList = null;
        obj = Util.read("useragent_pattern_info");
        if (obj == null) {
            userAgentPatternList = new ArrayList<UserAgentPatternInfo>();
        } else {
            userAgentPatternList = (ArrayList<UserAgentPatternInfo>)obj;
        }
        AppStatus.setUserAgentPatternList(userAgentPatternList);

        //タブの復元
        ArrayList<SerializableNewTabInfo> tabRestoreList = (ArrayList<SerializableNewTabInfo>)Util.read("tab_restore", false);
        if (tabRestoreList == null) {
            tabRestoreList = new ArrayList<SerializableNewTabInfo>();
        }
        AppStatus.setTabRestoreList(tabRestoreList);
        // Tabs are rebuilt only when restoring is enabled and browser_start_flg is still unset.
        // Otherwise the per-tab data, stored under each tab id, is removed.
        if (isTabRestore && AppStatus.getTabRestoreList() != null) {
            if (!App.getBoolean("browser_start_flg", false)) {
                for (SerializableNewTabInfo client : AppStatus.getTabRestoreList()) {
                    TabClient tab = new TabClient();
            	    tab.setRestoreFlg(true);
            	    AppStatus.getTabManager().getTabs().add(tab);
                    tab.init();
                    tab.setTabId(client.getTabId());

                    tab.setUrl(client.getUrl());
                    tab.setTitle(client.getTitle());
                    tab.setForceUserAgent(client.getTabUserAgent());
                    tab.setBrowserSS(ConvertUtil.convertBytesBitmap(client.getSs()));
                    tab.setParentTabId(client.getParentId());

                    AppStatus.getTabManager().getTabPanel().addView(tab.getTabPanel());
                    AppStatus.getTabManager().getTabbarPanel().addView(tab.getTabbarPanel());

                    //履歴を復元
                    AppStatus.getTabManager().restoreTabHistory(tab);
                }
            } else {
                for (SerializableNewTabInfo client : AppStatus.getTabRestoreList()) {
                    Util.remove("" + client.getTabId());
                }
            }
        } else {
            if (AppStatus.getTabRestoreList() != null) {
                for (SerializableNewTabInfo client : AppStatus.getTabRestoreList()) {
                    Util.remove("" + client.getTabId());
                }
            }
        }
        // The restore list is emptied once it has been handled, so its entries are used only once.
        AppStatus.setTabRestoreList(new ArrayList<SerializableNewTabInfo>());

        //前回選択タブを選択状態に
        int intSelectTabIndex = App.getInt("conf_save_select_tab_index", 0);
        // A saved index past the end falls back to the first tab. With no tabs, nothing is
        // selected.
        if (intSelectTabIndex < AppStatus.getTabManager().getTabs().size()) {
            AppStatus.getTabManager().selectTab((TabClient)AppStatus.getTabManager().getTabs().get(intSelectTabIndex));
        } else if (AppStatus.getTabManager().getTabs().size() > 0) {
            AppStatus.getTabManager().selectTab((TabClient)AppStatus.getTabManager().getTabs().get(0));
        }

        //ホームリンク復元
        restoreHomeLInk();

        //ナイトモード復元
        if (App.getBoolean("conf_other_nightmode", false)) {
            ViewGroup layout = (ViewGroup)findViewByIdExt(R.id.NightModePanel);
            layout.setVisibility(View.VISIBLE);
        }

        //履歴清掃
        new Thread(new Runnable(){
            public void run(){
                ContentResolver contentResolver = getContentResolver();
                TableHistoryList.clean(contentResolver);
                TableSearchHistory.clean(contentResolver);
            }
        }).start();

        //履歴初期化
        Object tabHistory = Util.read("tab_historys", false);
        if (tabHistory == null) {
            tabHistory = new Stack<String>();
        }
        AppStatus.setTabHistorys((Stack<String>)tabHistory);

        //不要データーがある場合消す
        File tabDataDirectory = App.getContext().getFileStreamPath("tab_temp").getParentFile();
        if (tabDataDirectory.exists()) {
            for (File file : tabDataDirectory.listFiles()) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    long tabId = 0;
                    // "123.dat" loses 4 characters and "123.dat.bk" loses 7, leaving "123" in both
                    // cases. A ".dat.bk" name does not end in ".dat", so the two checks never
                    // overlap.
                    if (fileName.endsWith(".dat")) {
                        tabId = Util.parseLong(fileName.substring(0, fileName.length() - 4));
                    } else if (fileName.endsWith(".dat.bk")) {
                        tabId = Util.parseLong(fileName.substring(0, fileName.length() - 7));
                    }
                    // Names that give no positive id stay at 0 and are kept. A data file is
                    // deleted only when its id is absent from the tab history stack.
                    if (tabId > 0) {
                        if (!AppStatus.getTabHistorys().contains("" + tabId)) {
                            file.delete();
                        }
                    }
                }
            }
        }

        //初期起動
        App.setBoolean("browser_start_flg", true);

        //グローバル設定を大雑把にクリア
        Util.remove("global_conf");
    }

    /**
     * ホームリンク復元
     */
    private void restoreHomeLInk() {
        ArrayList<SerializeHomeLinkInfo> homeLinks = (ArrayList<SerializeHomeLinkInfo>)Util.read("homelink_infos");
        if (homeLinks == null) {
            try {
                if (AppStatus.getSaveInfo().getLinks() != null) {
                    homeLinks = (ArrayList<SerializeHomeLinkInfo>)AppStatus.getSaveInfo().getLinks();
                } else {
                    homeLinks = new ArrayList<SerializeHomeLinkInfo>();
                }
                // The save runs before the add slot below is appended, so the empty slot is never
                // stored.
                Util.save("homelink_infos", homeLinks);
            } catch (Exception e) {
                // If the save info or the save throws, an empty list is used unless one was
                // already assigned.
                if (homeLinks == null) {
                    homeLinks = new ArrayList<SerializeHomeLinkInfo>();
                }
            }
        }
        //追加枠
        homeLinks.add(new SerializeHomeLinkInfo());

        GridView gridView = (GridView)findViewByIdExt(R.id.HomePanel);

        HomeLinkAdapter adapter = new HomeLinkAdapter(this, homeLinks);
        gridView.setAdapter(adapter);
    }

    /**
     * 転送情報を処理する
     */
    private void doForwardInfo() {
        //転送情報の解析
        if (AppStatus.getForwardInfo() != null) {
            Log.d(App.getAppName(), "doForwardInfo:Single");
            ForwardInfo info = AppStatus.getForwardInfo();
            // Each forward slot is cleared before it is acted on, so one forward is handled only
            // once.
            AppStatus.setForwardInfo(null);
            boolean isNewTab = info.isNewTab();

            //選択タブ無しなら新規タブ
            if (!isNewTab) {
                if (AppStatus.getTabManager().getNowTab() == null) {
                    isNewTab = true;
                } else if (info.getKind() == 0 && App.getBoolean("conf_operation_newtab_bookmark", false)) {
                    //ブックマークで新しいタブ
                    isNewTab = true;
                } else if (info.getKind() == 1 && App.getBoolean("conf_operation_newtab_history", false)) {
                    //履歴で新しいタブ
                    isNewTab = true;
                }

                //スピードダイヤルは新しいタブを許可しない
                if (AppStatus.getTabManager().getNowTab() != null
                        && AppStatus.getTabManager().getNowTab().isHomelink()
                        && App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
                    // On the speed dial, this setting (on by default) overrides the bookmark and
                    // history new-tab options.
                    isNewTab = false;
                }
            }

            // javascriptならタブで開かない
            if (info.getUrl() != null && info.getUrl().startsWith("javascript:")) {
                // A javascript: URL always runs in the current tab, even when the forward asked
                // for a new tab.
                isNewTab = false;
            }

            String url = UrlUtils.smartUrlFilter(info.getUrl());
            if (isNewTab) {
                AppStatus.getTabManager().addBookmarkTab(url);
            } else {
                AppStatus.getTabManager().loadUrl(url);
            }
        }
        if (AppStatus.getForwardInfoList() != null) {
            //最後に作った(選択)するタブ決定用
            TabClient selectTab = null;
            List<ForwardInfo> list = AppStatus.getForwardInfoList();
            AppStatus.setForwardInfoList(null);

            //右に追加設定の場合は順番を逆に
            if (App.getBoolean("conf_operation_newtab_add_right", false)) {
                Collections.reverse(list);
            }

            for (ForwardInfo info : list) {
                String url = UrlUtils.smartUrlFilter(info.getUrl());
                TabClient tab = AppStatus.getTabManager().addTab(
                        url,
                        true,
                        false,
                        false,
                        false,
                        false);

                //右に追加設定なら最後に選択
                if (App.getBoolean("conf_operation_newtab_add_right", false)) {
                    if (tab != null) {
                        selectTab = tab;
                    }
                } else {
                    // Only the first non-null tab is kept here.
                    if (selectTab == null) {
                        selectTab = tab;
                    }
                }
            }
            //選択処理
            if (selectTab != null) {
                AppStatus.getTabManager().selectTab(selectTab);
            }
        }
        //インテント転送
        if (AppStatus.getIntentForwardInfo() != null) {
            Log.d(App.getAppName(), "doIntentForwardInfo:Single");
            ForwardInfo info = AppStatus.getIntentForwardInfo();
            AppStatus.setIntentForwardInfo(null);

            // Kind 2 passes true except for the listed click URL, while kinds 3 and 4 always pass
            // false.
            if (info.getKind() == 2) {
                if (info.isNewTab()) {
                    AppStatus.getTabManager().addIntentTab(info.getUrl(), info.getUrl().contains("c1.nend.net/click.php") ? false : true);
                } else {
                    AppStatus.getTabManager().loadIntentUrl(info.getUrl(), true);
                }
            }
            else if (info.getKind() == 3) {
                if (info.isNewTab()) {
                    AppStatus.getTabManager().addIntentTab(info.getUrl(), false);
                } else {
                    AppStatus.getTabManager().loadIntentUrl(info.getUrl(), false);
                }
            }
            else if (info.getKind() == 4) {
                if (info.isNewTab()) {
                    AppStatus.getTabManager().addIntentTab(info.getUrl(), false);
                } else {
                    AppStatus.getTabManager().loadIntentUrl(info.getUrl(), false);
                }
            }
        }
    }

    /**
     * バージョンアップ時処理
     */
    private void doVersion() {
        //初回起動時にクイックメニューの幅を画面幅(dp)の3.5分の1で設定する。
        int appVer = App.getInt("app_version", 0);
        if (appVer < 1) {
            Point size = getWindowSize();
            // Worked example: a 360dp-wide screen gives 360 / 3.5 = 102dp, and the width is capped
            // at 150dp before converting to pixels.
            int dp = (int)(UIUtil.convertPxDp(size.x) / 3.5d);

            //MAX150dp
            if (dp > 150) {
                dp = 150;
            }

            //Px計算
            dp = UIUtil.convertDpPx(dp);

            //MIN100Px 300Px超は250Px
            if (dp < 100) {
                dp = 100;
            }
            // Anything over 300px is set to 250px, not 300px. At 3x density, 102dp is 306px, so it
            // is stored as 250.
            if (dp > 300) {
                dp = 250;
            }

            App.setInt("conf_quickmenu_width", dp);

            if ("0".equals(App.getString("conf_quickmenu_trigger", "0"))) {
                App.setInt("conf_quickmenu_line_width", 12);
            } else {
                //Px計算
                dp = UIUtil.convertDpPx(12);

                //MIN30 MAX50
                if (dp < 30) {
                    dp = 30;
                }
                if (dp > 50) {
                    dp = 50;
                }

                App.setInt("conf_quickmenu_line_width", (int)UIUtil.convertPxDp(dp));
            }
        }
        // The version is written as 1 on every call, so the defaults above are computed only on
        // the first run.
        App.setInt("app_version", 1);
    }

    /**
     * BackKeyが有効か
     */
    private boolean isBackKeyEnable() {
        boolean isBackKeyEnable = false;

        ViewGroup layout = (ViewGroup)findViewByIdExt(R.id.ActionListPanel);
        //リストが表示されていたら非表示にさせる
        if (UIUtil.isVisible(layout)) {
            AppStatus.getTabManager().showToggleActionListPanel();
            if (!App.getBoolean("conf_general_addressbar_always_visible", false)
                    && UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())) {
                AppStatus.getTabManager().showToggleAddressBar(0);
            }
        } else if (AppStatus.getTabManager().getHomeLinkAdapter().isManageMode()) {
            //管理モードを解除
            AppStatus.getTabManager().getHomeLinkAdapter().setManageMode(false);
        } else {
            //ビデオ中
            layout = (ViewGroup)findViewByIdExt(R.id.VideoPanel);
            // Hiding the video consumes the press the same way the other branches do, since each
            // of them leaves false.
            if (layout.getVisibility() == View.VISIBLE)  {
                AppStatus.getTabManager().hideVideo();
                return false;
            } else {
                //アドレスバーにフォーカス中の場合
                EditText editText = (EditText)findViewByIdExt(R.id.AddressText);
                if (editText.hasFocus()) {
                    editText.clearFocus();
                    AppStatus.getTabManager().clearFocus();

                    //常に表示でないなら非表示に
                    if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
                        //アドレスバー非表示
                        AppStatus.getTabManager().showToggleAddressBar(0);
                    }
                } else {
                    //アドレス検索バーにフォーカス中の場合
                    editText = (EditText)findViewByIdExt(R.id.AddressSearchText);
                    if (editText.hasFocus()) {
                        editText.clearFocus();

                        //サジェスト非表示
                        AppStatus.getTabManager().getSuggestPanel().setVisibility(View.GONE);
                        AppStatus.getTabManager().clearFocus();

                        //アドレスバー非表示
                        if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
                            AppStatus.getTabManager().showToggleAddressBar(0);
                        }
                    } else {
                        //スピードダイヤルでアドレスバーにフォーカス中の場合
                        editText = (EditText)findViewByIdExt(R.id.HomeLinkAddressBar);
                        if (editText.hasFocus()) {
                            editText.clearFocus();
                            AppStatus.getTabManager().clearFocus();
                        } else {
                            //スピードダイヤルでアドレス検索バーにフォーカス中の場合
                            editText = (EditText)findViewByIdExt(R.id.HomeLinkAddressSearchBar);
                            if (editText.hasFocus()) {
                                editText.clearFocus();

                                //サジェスト非表示
                                View panel = (View)findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);
                                panel.setVisibility(View.GONE);
                                AppStatus.getTabManager().clearFocus();
                            } else {
                                //ここまで来て常に表示以外アドレスバーが表示されていたら
                                ViewGroup panel = (ViewGroup)findViewByIdExt(R.id.AddressBar);
                                if (!App.getBoolean("conf_general_addressbar_always_visible", false)
                                        && UIUtil.isVisible(panel)) {
                                    AppStatus.getTabManager().showToggleAddressBar(0);
                                    AppStatus.getTabManager().clearFocus();
                                } else {
                                    layout = (ViewGroup)findViewByIdExt(R.id.TabBar);
                                    if (UIUtil.isVisible(layout)) {
                                        AppStatus.getTabManager().showToggleTabBar();
                                        AppStatus.getTabManager().clearFocus();
                                    } else {
                                        FrameLayout mouse = (FrameLayout)findViewByIdExt(R.id.MouseCursorPanel);
                                        if (mouse.getVisibility() == View.VISIBLE) {
                                            hideMouseCursor();
                                        } else {
                                            //タブ削除中で無い場合終了
                                            if (!AppStatus.getTabManager().isRemoving) {
                                                isBackKeyEnable = true;
                                            } else {
                                                //タブ削除中
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return isBackKeyEnable;
    }

    /**
     * BrowserActivity内のツールバー設定値による順番設定処理
     * (BrowserActivityでしか使わない想定)
     */
    private void setBarSort() {
        boolean toolbarFlg = App.getBoolean("conf_ui_toolbar_vertical", false);
        // The vertical toolbar applies only in landscape. When it applies, the toolbar is left out
        // of both top and bottom ordering.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            toolbarFlg = false;
        }
        ViewGroup linear = (ViewGroup)findViewByIdExt(R.id.MainGlobalPanel);
        View table = (View)findViewByIdExt(R.id.ToolBar);
        View tabbar = (View)findViewByIdExt(R.id.TabbarPanelHolder);
        View addressbar = (View)findViewByIdExt(R.id.AddressBar);

        //優先度順に並べるためのマップ
        Map<Integer, View> map = new TreeMap<Integer, View>();

        //上部エリア番号の順番設定
        map.clear();
        int point = getToolbarPriorityTop(0);
        if (point > -1 && !toolbarFlg) {
            map.put(point, table);
        }
        point = getToolbarPriorityTop(1);
        if (point > -1) {
            map.put(point, tabbar);
        }
        point = getToolbarPriorityTop(2);
        if (point > -1) {
            map.put(point, addressbar);
        }
        int count = 0;
        for (Object key : map.keySet()) {
            int intKey = (Integer)key;
            View value = (View)map.get(intKey);
            // The view is removed before it is re-added, because addView throws for a view that
            // already has a parent.
            linear.removeView(value);
            linear.addView(value, count++);
        }

        //フッターエリア番号の順番設定
        map.clear();
        point = getToolbarPriorityBottom(0);
        if (point > -1 && !toolbarFlg) {
            map.put(point, table);
        }
        point = getToolbarPriorityBottom(1);
        if (point > -1) {
            map.put(point, tabbar);
        }
        point = getToolbarPriorityBottom(2);
        if (point > -1) {
            map.put(point, addressbar);
        }
        count = 0;
        for (Object key : map.keySet()) {
            int intKey = (Integer)key;
            View value = (View)map.get(intKey);
            linear.removeView(value);
            // Each bottom view goes in at childCount minus its rank, so the first, lowest key ends
            // up last. With priorities 0 and 1, the priority-0 view sits at the very bottom and
            // the priority-1 view just above it.
            linear.addView(value, linear.getChildCount() - count++);
        }
    }

}
