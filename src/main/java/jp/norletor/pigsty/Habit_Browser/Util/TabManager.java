/*
 * Holds the ordered list of browser tabs and the selected tab, and drives the view groups the main
 * screen hands in through the setters. New tabs go into tabs, tabPanel and tabbarPanel at one
 * shared index from getAddTabIndex, then selectTab swaps WebViews in panel and pauses or resumes
 * tabs. removeTab picks the next tab by a setting, saves the closing tab's WebView state for
 * reopening, and removes it either at once or after a slide animation guarded by isRemoving. The
 * rest toggles the tab bar, address bar and action list with animators, clears browser data,
 * builds search URLs and posts UI work through one Handler.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHistoryInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeTabData;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;
import jp.norletor.pigsty.Habit_Browser.view.ToastManager;

public class TabManager {
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates this manager. Every post and postDelayed in this class runs there, and the worker
     * thread in setTabbarScroll uses it to get back to that thread before touching the scroll
     * view.
     */
    private Handler mHandler = new Handler();
    /**
     * The selected tab, or null before any tab is selected and while a current-tab removal
     * animation finishes, because doRemoveTabAnimation clears it. Setting it through setNowTab
     * alone swaps no views; selectTab is what attaches the WebView and runs the select and
     * unselect hooks.
     */
    private TabClient nowTab = null;
    public TabClient getNowTab() {
        return nowTab;
    }

    public void setNowTab(TabClient nowTab) {
        this.nowTab = nowTab;
    }

    /**
     * Left-to-right tab order. Index i in this list matches child i of tabPanel and of
     * tabbarPanel, because every insert and move below applies the same index to all three.
     * getTabs hands out the live list, so callers that change it must keep the two panels in step
     * themselves.
     */
    private List<TabClient> tabs = new ArrayList<TabClient>();
    public List<TabClient> getTabs() {
        return tabs;
    }

    private ProgressBar progressBar = null;
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    private ViewGroup panel = null;
    public ViewGroup getPanel() {
        return panel;
    }

    public void setPanel(ViewGroup panel) {
        this.panel = panel;
    }

    private ViewGroup panelBack = null;
    public ViewGroup getPanelBack() {
        return panelBack;
    }

    public void setPanelBack(ViewGroup panelBack) {
        this.panelBack = panelBack;
    }

    private ViewGroup actionListPanel = null;
    public ViewGroup getActionListPanel() {
        return actionListPanel;
    }

    public void setActionListPanel(ViewGroup actionListPanel) {
        this.actionListPanel = actionListPanel;
    }

    private ListView actionListView = null;
    public ListView getActionListView() {
        return actionListView;
    }

    public void setActionListView(ListView actionListView) {
        this.actionListView = actionListView;
    }

    /**
     * Every TextView in this list shows the tab count and is updated together by
     * setTabCountTextValue; callers register a label by adding it to the list returned here.
     */
    private List<TextView> tabCountTexts = new ArrayList<TextView>();
    public List<TextView> getTabCountTexts() {
        if (tabCountTexts == null) {
            tabCountTexts = new ArrayList<TextView>();
        }
        return tabCountTexts;
    }

    private ViewGroup browserContentView = null;
    public ViewGroup getBrowserContentView() {
        return browserContentView;
    }

    public void setBrowserContentView(ViewGroup browserContentView) {
        this.browserContentView = browserContentView;
    }

    private HorizontalScrollView tabScrollView = null;
    public HorizontalScrollView getTabScrollView() {
        return tabScrollView;
    }

    public void setTabScrollView(HorizontalScrollView tabScrollView) {
        this.tabScrollView = tabScrollView;
    }

    private ViewGroup tabBar = null;
    public ViewGroup getTabBar() {
        return tabBar;
    }

    public void setTabBar(ViewGroup tabBar) {
        this.tabBar = tabBar;
    }

    private ViewGroup tabPanel = null;
    public ViewGroup getTabPanel() {
        return tabPanel;
    }

    public void setTabPanel(ViewGroup tabPanel) {
        this.tabPanel = tabPanel;
    }

    private ViewGroup tabbarPanelHolder = null;
    public ViewGroup getTabbarPanelHolder() {
        return tabbarPanelHolder;
    }

    public void setTabbarPanelHolder(ViewGroup tabbarPanelHolder) {
        this.tabbarPanelHolder = tabbarPanelHolder;
    }

    private HorizontalScrollView tabbarScrollView = null;
    public HorizontalScrollView getTabbarScrollView() {
        return tabbarScrollView;
    }

    public void setTabbarScrollView(HorizontalScrollView tabbarScrollView) {
        this.tabbarScrollView = tabbarScrollView;
    }

    private ViewGroup tabbarPanel = null;
    public ViewGroup getTabbarPanel() {
        return tabbarPanel;
    }

    public void setTabbarPanel(ViewGroup tabbarPanel) {
        this.tabbarPanel = tabbarPanel;
    }

    private ViewGroup homelinkView = null;
    public ViewGroup getHomelinkView() {
        return homelinkView;
    }

    public void setHomelinkView(ViewGroup homelinkView) {
        this.homelinkView = homelinkView;
    }

    private GridView homeLinkListView = null;
    public GridView getHomeLinkListView() {
        return homeLinkListView;
    }

    public void setHomeLinkListView(GridView homeLinkListView) {
        this.homeLinkListView = homeLinkListView;
    }

    /**
     * Returns null when the grid is not set, has no adapter, or holds an adapter of another type,
     * since the failed cast is caught. Callers that use the result directly depend on the grid
     * having been given a HomeLinkAdapter.
     */
    public HomeLinkAdapter getHomeLinkAdapter() {
        HomeLinkAdapter res = null;
        if (getHomeLinkListView() == null) {
            return res;
        }
        if (getHomeLinkListView().getAdapter() == null) {
            return res;
        }
        try {
            res = (HomeLinkAdapter) getHomeLinkListView().getAdapter();
        } catch (Exception ex) {
            res = null;
        }
        return res;
    }

    /**
     * Fallback target for clearFocus when neither a web tab nor the home grid can take focus;
     * clearFocus also passes this view to App.hideIME in every case.
     */
    private View focusView = null;
    public View getFocusView() {
        return focusView;
    }

    public void setFocusView(View focusView) {
        this.focusView = focusView;
    }

    private ViewGroup videoPanel = null;
    public ViewGroup getVideoPanel() {
        return videoPanel;
    }

    public void setVideoPanel(ViewGroup videoPanel) {
        this.videoPanel = videoPanel;
    }

    private ViewGroup addressBar = null;
    public ViewGroup getAddressBar() {
        return addressBar;
    }

    public void setAddressBar(ViewGroup addressBar) {
        this.addressBar = addressBar;
    }

    private EditText addressText = null;
    public EditText getAddressText() {
        return addressText;
    }

    public void setAddressText(EditText addressText) {
        this.addressText = addressText;
    }

    private EditText addressSearchText = null;
    public EditText getAddressSearchText() {
        return addressSearchText;
    }

    public void setAddressSearchText(EditText addressSearchText) {
        this.addressSearchText = addressSearchText;
    }

    private ListView suggestListView = null;
    public ListView getSuggestListView() {
        return suggestListView;
    }

    public void setSuggestListView(ListView suggestListView) {
        this.suggestListView = suggestListView;
    }

    private ViewGroup suggestPanel = null;
    public ViewGroup getSuggestPanel() {
        return suggestPanel;
    }

    public void setSuggestPanel(ViewGroup suggestPanel) {
        this.suggestPanel = suggestPanel;
    }

    /**
     * Browser-wide switches refreshed from the settings by setBrowserSettings. The starting values
     * match that method's defaults except useAdblock, which starts false here but defaults to true
     * when the settings are read.
     */
    public boolean useAdblock = false;
    public boolean usePdfDonwload = false;
    public boolean useShowAllProgress = false;
    public int useCacheSettings = 2;

    /**
     * Runs in two passes, first collecting deleted tabs and then removing them, because removing
     * from tabs inside the for-each over it would throw ConcurrentModificationException. Each
     * removal detaches the tab's strip view, tab-bar view and WebView; an exception stops the rest
     * of the removals and is only logged.
     */
    public void cleanTabs() {
        try {
            List<TabClient> removes = new ArrayList<TabClient>();
            for (TabClient t : getTabs()) {
                if (t.isDeleted()) {
                    removes.add(t);
                }
            }
            for (TabClient t : removes) {
                getTabs().remove(t);
                getTabPanel().removeView(t.getTabPanel());
                getTabbarPanel().removeView(t.getTabbarPanel());
                removeBrowserPanel( t.getBrowserClient().getBrowser());
            }
        } catch (Exception e) {
            Util.LogError(e);
        }
    }

    /**
     * Slides the tab bar down by 150 dp to hide it, or back to translationY 0 to show it. The
     * visible flag is updated through UIUtil before the animation starts, so a second call during
     * the slide already sees the new state and reverses it.
     */
    public void showToggleTabBar() {
        if (UIUtil.isVisible(getTabBar())) {
            UIUtil.setVisible(getTabBar(), false);
            // Scrolls the strip to its current x with y 0, leaving the horizontal position where
            // it is before the bar slides away.
            getTabScrollView().smoothScrollTo(getTabScrollView().getScrollX(), 0);
            // Any animator still stored for the bar is cancelled first, so an unfinished show and
            // a new hide do not both drive translationY.
            ObjectAnimator anim = UIUtil.getObjectAnimator(getTabBar());
            if (anim != null) {
                if (anim.isRunning()) {
                    anim.cancel();
                }
            }
            anim = ObjectAnimator.ofFloat(getTabBar(), "translationY", UIUtil.convertDpPx(150));
            anim.setDuration(UIUtil.UI_PARTS_ANIMATE_DULATION);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // GONE is applied only once the slide has ended; setting it earlier would
                        // make the bar vanish before the animation could be seen.
                        getTabBar().setVisibility(View.GONE);
                    } catch (Exception ex) {
                        // NO-OP
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            UIUtil.setObjectAnimator(getTabBar(), anim);
            anim.start();
        } else {
            // Closes the action list and, unless it is pinned, the address bar; the tab bar is
            // passed as the one view to keep so it is not toggled back.
            cleanPanel(getTabBar());
            UIUtil.setVisible(getTabBar(), true);
            ObjectAnimator anim = UIUtil.getObjectAnimator(getTabBar());
            if (anim != null) {
                if (anim.isRunning()) {
                    anim.cancel();
                }
            }
            anim = ObjectAnimator.ofFloat(getTabBar(), "translationY", 0);
            anim.setDuration(UIUtil.UI_PARTS_ANIMATE_DULATION);
            // The bar must be VISIBLE before the animator starts, otherwise the slide back to 0
            // would not be drawn.
            getTabBar().setVisibility(View.VISIBLE);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        getTabBar().invalidate();
                        // Both strips are scrolled to the current tab after the slide, when the
                        // bar is laid out again and its children have positions.
                        setTabbarScroll();
                        setTabScroll();
                    } catch (Exception ex) {
                        // NO-OP
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            UIUtil.setObjectAnimator(getTabBar(), anim);
            anim.start();
        }
    }

    /**
     * With no current tab the URL opens in a new foreground tab, animated when the animation
     * setting is on; otherwise it replaces the page in the current tab.
     */
    public void loadUrl(String url) {
        if (getNowTab() == null) {
            addTab(url, false, false, false, App.getBoolean("conf_general_enable_animation", true), false);
        } else {
            getNowTab().getBrowserClient().loadUrl(url);
        }
    }

    /**
     * Same choice as loadUrl, but a new tab is added without animation and gets isIntent as its
     * intent flag; an existing tab just loads the URL and its flag is left alone.
     */
    public void loadIntentUrl(String url, boolean isIntent) {
        if (getNowTab() == null) {
            addTab(url, false, false, isIntent, false, false);
        } else {
            getNowTab().getBrowserClient().loadUrl(url);
        }
    }

    public void setTabCountTextValue() {
        if (getTabCountTexts() == null || getTabs() == null) {
            return;
        }
        // The label update runs 10 ms later on the handler's thread, so it reads tabs.size() at
        // that moment rather than at the call. Example: with 1 tab the labels go GONE, with 3 tabs
        // they show "3"; the text is written even while hidden.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String text = "" + getTabs().size();
                boolean isTextVisible = true;
                if (getTabs().size() <= 1) {
                    isTextVisible = false;
                }

                for (TextView t : getTabCountTexts()) {
                    if (isTextVisible) {
                        t.setVisibility(View.VISIBLE);
                    } else {
                        t.setVisibility(View.GONE);
                    }

                    t.setText(text);
                }
            }
        }, 10);
    }

    /**
     * Returns true only after the state has been written; any exception is logged and gives false,
     * and then addTabHistorys records nothing.
     */
    public boolean saveTabHistory(TabClient now) {
        boolean res = false;
            try {
                Bundle stateBundle = new Bundle();
                // WebView.saveState fills stateBundle with the back/forward list and returns it,
                // or returns null if saving fails.
                WebBackForwardList backForwardList = now.getBrowserClient().getBrowser().saveState(stateBundle);
                // When saveState failed, backForwardList is null and this call throws, so the
                // method returns false without writing a file.
                backForwardList.getCurrentItem();

                SerializeTabData data = new SerializeTabData();
                // The older "history", "index", "scale", "textwrapScale" and "overview" keys are
                // copied into separate fields, and restoreTabHistory puts them back under the same
                // keys.
                data.setHistory(stateBundle.getParcelableArrayList("history"));
                data.setIndex(stateBundle.getInt("index"));
                data.setTabId(now.getTabId());
                data.setParentId(now.getParentTabId());
                data.setUserAgent(now.getBrowserClient().getBrowser().getSettings().getUserAgentString());

                data.setScale(stateBundle.getFloat("scale"));
                data.setTextwrapScale(stateBundle.getFloat("textwrapScale"));
                data.setOverview(stateBundle.getBoolean("overview"));
                // A WebView of API 19+ keeps its state under its own keys, not "history", so the
                // whole bundle is kept too.
                Parcel parcel = Parcel.obtain();
                // Parcel.obtain and recycle take a pooled parcel and return it; marshall turns the
                // whole bundle into bytes that restoreTabHistory unmarshalls again.
                parcel.writeBundle(stateBundle);
                data.setState(parcel.marshall());
                parcel.recycle();

                // The file name is the tab id in decimal, the same name restoreTabHistory reads
                // and addTabHistorys pushes onto the reopen list.
                Util.save("" + now.getTabId(), data, false);
                res = true;
            } catch (Exception ex) {
                Log.d("Habit Browser", "Bundle:" + now.getUrl(), ex);
            }
        return res;
    }

    /**
     * Loads the state saved under the tab's id and applies it to the tab's WebView. Any failure,
     * such as no saved file or an object of another type, is swallowed, and the tab keeps whatever
     * was applied before the failing step.
     */
    public void restoreTabHistory(TabClient now) {
        try {
            SerializeTabData data = (SerializeTabData) Util.read( String.valueOf(now.getTabId()));
            // The saved user agent is applied to the WebView settings before restoreState runs.
            now.getBrowserClient().getBrowser().getSettings().setUserAgentString(data.getUserAgent());

            Bundle stateBundle = new Bundle();
            if (data.getState() != null) {
                Parcel parcel = Parcel.obtain();
                // unmarshall leaves the read position at the end of the data, so it has to be
                // reset to 0 before readBundle can read the bundle back.
                parcel.unmarshall(data.getState(), 0, data.getState().length);
                parcel.setDataPosition(0);
                stateBundle = parcel.readBundle();
                parcel.recycle();
            }

            // The separately saved fields are written over the same keys in the restored bundle,
            // so one bundle holds both the full saved state and the older keys.
            stateBundle.putParcelableArrayList("history", data.getHistory());
            stateBundle.putInt("index", data.getIndex());
            stateBundle.putFloat("scale", data.getScale());
            stateBundle.putFloat("textwrapScale", data.getTextwrapScale());
            stateBundle.putBoolean("overview", data.isOverview());

            now.getBrowserClient().getBrowser().restoreState(stateBundle);
            // The id is set back to the saved one; addTabClient and addCloneTabClient set the same
            // id before calling this.
            now.setTabId(data.getTabId());
            now.setParentTabId(data.getParentId());

            // The saved file is deleted after a successful restore, so each saved state is
            // restored once; on failure the file stays.
            Util.remove("" + now.getTabId());
        } catch (Exception ex) {
        }
    }

    /**
     * Picks the insert position from the conf_operation_newtab_add_position setting. Values 0, 1
     * and 2 are handled; any other value leaves res at 0 and the tab goes to the far left.
     */
    private int getAddTabIndex(long nowTabId) {
        int res = 0;

        int conf = App.getInt("conf_operation_newtab_add_position", 0);
        // Setting 0 always appends, giving index tabs.size().
        if (conf == 0) {
            // 右端に
            res = getTabs().size();
        } else if (conf == 1) {
            // 現在タブの右へ
            if (getNowTab() != null) {
                // Setting 1 ignores nowTabId: res counts up to and including the current tab, so a
                // current tab at index 2 gives 3, just to its right. With no current tab, an empty
                // list, or a current tab not in the list, res ends as tabs.size().
                for (TabClient t : getTabs()) {
                    res++;
                    if (t.getTabId() == getNowTab().getTabId()) {
                        break;
                    }
                }
            }

            if (res == 0) res = getTabs().size();
        } else if (conf == 2) {
            // 自由
            if (nowTab != null) {
                // Setting 2 keeps tabs that belong together side by side. The new tab goes after
                // the last tab that is nowTabId itself or a child of it. Example: [A(id 1),
                // B(parent 1), C] with nowTabId 1 gives 2, after B.
                int cnt = 0;
                for (TabClient t : getTabs()) {
                    // addTab passes -1 when the new tab is not tied to the current one, which
                    // matches no tab and falls through to the append below. This branch is entered
                    // only when the nowTab field is set, whatever nowTabId holds.
                    if (t.getTabId() == nowTabId || t.getParentTabId() == nowTabId) {
                        res = cnt + 1;
                    }

                    cnt++;
                }
            }

            if (res == 0) res = getTabs().size();
        }

        return res;
    }

    /**
     * Tabs opened from the speed dial are tied to the current tab (addRelative true), so under
     * setting 2 they are placed beside it.
     */
    public TabClient addSpeeddialTab(String url) {
        return addTab(url, false, false, false, App.getBoolean("conf_general_enable_animation", true), true);
    }

    public TabClient addBookmarkTab(String url) {
        return addTab(url, false, false, false, App.getBoolean("conf_general_enable_animation", true), false);
    }

    public TabClient addIntentTab(String url) {
        return addTab(url, false, false, true, false, false);
    }

    public TabClient addIntentTab(String url, boolean isIntent) {
        return addTab(url, false, false, isIntent, false, false);
    }

    /**
     * Opened in the background when asked, with a toast when in the background, tied to the
     * current tab, and loaded with the given request headers.
     */
    public TabClient addChildTab(String url, boolean isBackground, Map<String, String> header) {
        return addTab(url, isBackground, true, false, App.getBoolean("conf_general_enable_animation", true), true, header);
    }

    public TabClient addContextmenuTab(String url, boolean isBackground) {
        // The current tab's URL, if there is a current tab, is sent as the Referer header of the
        // new tab's first request.
        Map<String, String> header = new HashMap<String, String>();
        TabClient referer = getNowTab();
        if (referer != null) header.put("Referer" , referer.getUrl());

        return addTab(url, isBackground, true, false, App.getBoolean("conf_general_enable_animation", true), true, header);
    }

    /**
     * Static, so one lock is shared by every TabManager instance. addTab also holds this
     * instance's monitor through synchronized, while addBlankTab, addTabClient and
     * addCloneTabClient take only this lock.
     */
    private static final Object addTabLock = new Object();
    public synchronized TabClient addTab(String url, boolean isBackground, boolean isShowToast, boolean isIntent, boolean isAnimation, boolean addRelative) {
        return addTab(url, isBackground, isShowToast, isIntent, isAnimation, addRelative, null);
    }

    /**
     * Returns the new tab, or null when the URL is handed to another app instead. The tab is
     * linked into the list and both panels before its URL is loaded, and is selected only when it
     * goes to the foreground or when there was no current tab.
     */
    public synchronized TabClient addTab(String url, boolean isBackground, boolean isShowToast, boolean isIntent, boolean isAnimation, boolean addRelative, Map<String, String> header) {
        synchronized (addTabLock) {
            TabClient res = null;

            // When IntentSendUtil.doIntent reports that it handled the URL, no tab is created and
            // null is returned, so callers must allow for a null result.
            if (IntentSendUtil.doIntent(AppStatus.getMainActivity(), url, true)) return res;

            // The current tab is read once at the start, so the parent id, the index and the
            // background check below all refer to the same tab even though selecting the new tab
            // changes nowTab.
            TabClient now = nowTab;

            long addParentId = -1;
            // -1 makes getAddTabIndex fall back to appending under setting 2.
            if (addRelative && now != null) addParentId = now.getTabId();
            int index = getAddTabIndex(addParentId);

            res = new TabClient();
            res.setIntent(isIntent);
            // The list insert comes before init, and the two panels get init's views at the same
            // index, keeping list position and child position equal.
            tabs.add(index, res);
            res.init();
            AppStatus.getTabManager().getTabPanel().addView(res.getTabPanel(), index);
            AppStatus.getTabManager().getTabbarPanel().addView(res.getTabbarPanel(), index);

            if (header == null) {
                res.getBrowserClient().loadUrl(url);
            } else {
                res.getBrowserClient().loadUrl(url, header);
            }
            if (addRelative) {
                if (now != null) res.setParentTabId(now.getTabId());
            }

            // The internal home address shows the home grid and stores that address and a fixed
            // title on the tab, in addition to passing the address to the client's loadUrl.
            if ("habit:home".equals(url)) {
                showHomeLinkPanel();
                res.setUrl("habit:home");
                res.setTitle("Экспресс-панель");
            }

            // Even when isBackground is set, the first tab (no current tab) is selected, because
            // the screen would otherwise show no browser.
            if (now == null || !isBackground) {
                if (isAnimation) {
                    doNewTabAnimation(res, null);
                } else {
                    selectTab(res);
                }
            }

            // A background tab is not passed to selectTab, which is what normally refreshes the
            // count, so the count label and the activity's icon status are refreshed here.
            if (isBackground) {
                setTabCountTextValue();
                AppStatus.getMainActivity().setIconStatus();
            }
            if (isBackground && isShowToast) {
                ToastManager.show(AppStatus.getMainActivity(), App.getStrings(R.string.toast_newtab_background));
            }
            return res;
        }
    }

    /**
     * Adds a tab with no URL loaded, always tied to the current tab, and selects it with animation
     * when the animation setting is on. The listener runs after the tab is in the list and both
     * panels, but before its parent id is set and before it is selected.
     */
    public TabClient addBlankTab(OnAddBlankTabListener addTabListener) {
        synchronized (addTabLock) {
            TabClient now = nowTab;

            long addParentId = -1;
            if (now != null) addParentId = now.getTabId();
            TabClient res = new TabClient();

            int index = getAddTabIndex(addParentId);
            tabs.add(index, res);
            res.init();
            AppStatus.getTabManager().getTabPanel().addView(res.getTabPanel(), index);
            AppStatus.getTabManager().getTabbarPanel().addView(res.getTabbarPanel(), index);

            if (addTabListener != null) {
                addTabListener.onAddTab(res);
            }
            if (now != null) res.setParentTabId(now.getTabId());
            if (App.getBoolean("conf_general_enable_animation", true)) {
                doNewTabAnimation(res, null);
            } else {
                selectTab(res);
            }
            return res;
        }
    }

    public interface OnAddBlankTabListener {
        void onAddTab(TabClient newTab);
    }

    /**
     * Reopens a closed tab from the state saved under nowTabId and selects it without animation.
     * The index is computed after restoreTabHistory so that, under setting 2, the tab returns
     * beside its restored parent and siblings.
     */
    public TabClient addTabClient(long nowTabId) {
        synchronized (addTabLock) {
            TabClient res = new TabClient();
            // The id has to be set before restoreTabHistory, which looks up the saved file by this
            // id.
            res.setTabId(nowTabId);
            res.init();
            AppStatus.getTabManager().restoreTabHistory(res);

            int index = getAddTabIndex(res.getParentTabId());

            AppStatus.getTabManager().getTabs().add(index, res);
            AppStatus.getTabManager().getTabPanel().addView(res.getTabPanel(), index);
            AppStatus.getTabManager().getTabbarPanel().addView(res.getTabbarPanel(), index);
            selectTab(res);
            return res;
        }
    }

    /**
     * Rebuilds a tab from the state saved under nowTabId in the same way as addTabClient but does
     * not select it, so it stays in the background until a caller selects it.
     */
    public TabClient addCloneTabClient(long nowTabId) {
        synchronized (addTabLock) {
            TabClient res = new TabClient();
            res.setTabId(nowTabId);
            res.init();
            AppStatus.getTabManager().restoreTabHistory(res);

            // タブの順番を修正
            int index = getAddTabIndex(res.getParentTabId());

            AppStatus.getTabManager().getTabs().add(index, res);
            AppStatus.getTabManager().getTabPanel().addView(res.getTabPanel(), index);
            AppStatus.getTabManager().getTabbarPanel().addView(res.getTabbarPanel(), index);

            return res;
        }
    }

    /**
     * Grows the new tab's WebView from 30% scale and alpha 0 to full size over 300 ms, then
     * selects the tab. Every call in this class passes null for the listener.
     */
    private void doNewTabAnimation(final TabClient now, final OnTabAddedListener onTabAddedListener) {

        final WebView view = now.getBrowserClient().getBrowser();
        view.setAlpha(0);
        view.setScaleX(0.3f);
        view.setScaleY(0.3f);

        // view.animate() returns the same animator object each time, so the duration and listener
        // set here apply to the alpha and scale animation started at the end.
        view.animate().setDuration(300);
        view.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is removed at the end because the view's animator keeps it, and
                // otherwise later animations of this WebView would select the tab again.
                now.getBrowserClient().getBrowser().animate().setListener(null);
                // A tab closed during the 300 ms is not selected.
                if (!now.isDeleted()) {
                    selectTab(now);
                    if (onTabAddedListener != null) {
                        try {
                            onTabAddedListener.onTabAdded(now);
                        } catch (Exception ex) {
                            Util.LogError(ex);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The WebView is moved into panel before the animation so it can be seen growing;
        // removeView does nothing if the view is not a child of panelBack.
        if (getPanel().indexOfChild(view) == -1) {
            getPanelBack().removeView(view);
            getPanel().addView(view);
        }

        // アニメーション開始
        view.animate().alpha(1).scaleX(1).scaleY(1);
    }

    public interface OnTabAddedListener {
        void onTabAdded(TabClient nowTab);
    }

    /**
     * A view has at most one parent, so detaching from both containers clears it from whichever
     * one holds it; the other call has no effect.
     */
    public void removeBrowserPanel(View view) {
        try {
            getPanel().removeView(view);
            getPanelBack().removeView(view);
        } catch (Exception ex) {
            Util.LogError(ex);
        }
    }

    /**
     * Makes next the current tab and shows its WebView. The new WebView is attached to panel
     * before the previous tab's WebView is detached, so panel holds a browser throughout the
     * switch. Exceptions are logged and leave the switch part-done.
     */
    public void selectTab(TabClient next) {
        try {
            if (next == null || getPanel() == null || getPanelBack() == null) return;
            // 閉じるはずのタブを閉じておく
            cleanTabs();

            // Selecting the tab that is already current only reattaches its WebView if it is
            // missing from panel. The count, the pause and resume pass and the select hooks are
            // skipped.
            if (getNowTab() != null && getNowTab().getTabId() == next.getTabId()) {
                if (getPanel().indexOfChild(next.getBrowserClient().getBrowser()) == -1) {
                    removeBrowserPanel(next.getBrowserClient().getBrowser());

                    getPanel().addView(next.getBrowserClient().getBrowser());
                }
                return;
            };
            setTabCountTextValue();

            // save last tab.
            TabClient last = nowTab;

            setNowTab(next);
            // Pause and resume are decided from next before the views move; see setPauseBrowser
            // for the settings involved.
            setPauseBrowser(next);

            if (getPanel() != null) {
                try {
                    removeBrowserPanel(next.getBrowserClient().getBrowser());

                    getPanel().addView(next.getBrowserClient().getBrowser());
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            }

            if (last != null && last.getTabId() != nowTab.getTabId()) {
                last.doUnselectTab();
            }

            next.doSelectTab();

            // 参照されるURLをチェック
            if ("habit:home".equals(next.getUrl())) {
                showHomeLinkPanel();
            } else {
                hideHomeLinkPanel();
            }

            if (last != null && last.getTabId() != nowTab.getTabId()) {
                removeBrowserPanel(last.getBrowserClient().getBrowser());
            }
            // The address field and both tab strips are refreshed last, once nowTab and the panels
            // show the new tab.
            setAddressText();
            setTabScroll();
            setTabbarScroll();
        } catch (Exception ex) {
            // ignore;
            Util.LogError(ex);
        }
    }

    /**
     * With null, all tabs are paused when conf_general_disable_backgroundtab is on (default true).
     * With a tab, and conf_general_disable_hidetab on (default true), that tab is resumed and the
     * others paused; with it off, all tabs are resumed.
     */
    public void setPauseBrowser(TabClient now) {
        if (now == null) {
            if (App.getBoolean("conf_general_disable_backgroundtab", true)) {
                try {
                    for (TabClient t : getTabs()) {
                        t.onPauseTab();
                    }
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            }
        } else {
            if (App.getBoolean("conf_general_disable_hidetab", true)) {
                try {
                    // Resuming and pausing sit in separate try blocks so a failure resuming the
                    // selected tab does not stop the others from being paused; an exception inside
                    // a loop does stop the rest of that loop.
                    now.onResumeTab();
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
                try {
                    for (TabClient t : getTabs()) {
                        if (now.getTabId() != t.getTabId()) {
                            t.onPauseTab();
                        }
                    }
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            } else {
                try {
                    for (TabClient t : getTabs()) {
                        t.onResumeTab();
                    }
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            }
        }
    }

    /**
     * Chooses the tab to show after closing now. In order: its first child in tab order; then a
     * neighbouring sibling sharing its nonzero parent; then the parent itself; then the tab to its
     * right, or left at the end. Callers make sure at least two tabs exist.
     */
    private TabClient getDeleteRelativeTab(TabClient now) {
        TabClient res = null;

        List<TabClient> rels = new ArrayList<TabClient>();
        for (TabClient t : getTabs()) {
            if (t.getParentTabId() == now.getTabId()) {
                rels.add(t);
            }
        }
        if (rels.size() > 0) {
            return rels.get(0);
        }

        int index = 0;
        int count = 0;
        TabClient parent = null;
        rels.clear();
        for (TabClient t : getTabs()) {
            if (t.getTabId() == now.getParentTabId()) {
                parent = t;
            }

            // Siblings are collected in tab order with now's own position among them. Example:
            // siblings [S1, S2, S3]: closing S3 (last, index 2) gives index 1, S2; closing S1
            // gives index 1, S2. A parent id of 0 skips this step.
            if (now.getParentTabId() != 0 && t.getParentTabId() == now.getParentTabId()) {
                rels.add(t);
                if (now.getTabId() == t.getTabId()) {
                    index = count;
                }
                count++;
            }
        }
        // More than one entry means at least one sibling besides now itself, since now always
        // matches its own parent id.
        if (rels.size() > 1) {
            if (index == rels.size() - 1) {
                index--;
            } else {
                index++;
            }

            return rels.get(index);
        } else if (parent != null) {
            return parent;
        }

        res = getDeleteRightTab(now);
        return res;
    }

    /**
     * Used for close-focus setting 1: returns the parent tab if it is still open, otherwise uses
     * the same order as getDeleteRelativeTab.
     */
    private TabClient getDeleteParentTab(TabClient now) {
        TabClient res = null;
        for (TabClient t : getTabs()) {
            if (t.getTabId() ==  now.getParentTabId()) {
                res = t;
                break;
            }
        }

        if (res == null) {
            res = getDeleteRelativeTab(now);
        }

        return res;
    }

    /**
     * Returns the right neighbour, or the left one when now is the last tab. Example with 4 tabs:
     * closing index 3 gives index 2, closing index 1 gives index 2. If now is not found, index
     * stays 0 and the tab at index 1 is returned.
     */
    private TabClient getDeleteRightTab(TabClient now) {
        TabClient res = null;
        int index = 0;
        int count = 0;
        for (TabClient t : getTabs()) {
            if (t.getTabId() ==  now.getTabId()) {
                index = count;
            }
            count++;
        }

        if (index == getTabs().size() - 1) {
            index--;
        } else {
            index++;
        }

        res = getTabs().get(index);
        return res;
    }

    public boolean removeTab(TabClient now) {
        return removeTab(now, App.getBoolean("conf_general_enable_animation", true));
    }

    public boolean removeTab(TabClient now, boolean isAnimation) {
        return removeTab(now, isAnimation, null);
    }

    /**
     * Returns false when another removal is still running or an exception is caught, and true
     * otherwise. A tab that is not current is removed at once in the finally block. The current
     * tab is removed by doRemoveTabAnimation, which selects the chosen next tab, or opens a new
     * home tab when none was chosen.
     */
    public boolean removeTab(TabClient now, boolean isAnimation, OnTabRemovedListener onTabRemovedListener) {
        boolean res = true;

        // isRemoving is cleared only when the removal has finished, which for the current tab is
        // after its animation, so taps during the slide are refused.
        if (isRemoving) return false;
        isRemoving = true;

        // 削除したためnowTabが変わったかどうか
        boolean nowTabRemove = true;

        TabClient addTab = null;
        try {
            // 最後のタブを削除しようとしている場合
            if (getTabs().size() <= 1) {
                return res;
            }
            // The deleted flag makes cleanTabs drop the tab and stops doNewTabAnimation from
            // selecting it.
            now.setDeleted(true);

            // 現在のタブの次回の選択先のタブIdを取得する
            if (getNowTab() == null || getNowTab().equals(now)) {
                // conf_operation_tab_close_focus: 0 uses the relative rule, 1 the parent, 2 the
                // right neighbour. Any other value leaves addTab null, and a home tab is opened
                // after the animation.
                int action = App.getInt("conf_operation_tab_close_focus", 0);
                if (action == 0) {
                    addTab = getDeleteRelativeTab(now);
                } else if (action == 1) {
                    addTab = getDeleteParentTab(now);
                } else if (action == 2) {
                    addTab = getDeleteRightTab(now);
                }
            } else {
                // Closing a tab that is not current keeps the selection as it is; the finally
                // block removes the tab immediately without animation.
                nowTabRemove = false;
                return res;
            }
        } catch (Exception ex) {
            Util.LogError(ex);
            return false;
        } finally {
            if (addTab != null) {
                try {
                    // The next tab's WebView is resumed before the slide starts, so it is running
                    // once it is uncovered.
                    addTab.getBrowserClient().getBrowser().onResume();
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            }
            if (res) {
                if (!nowTabRemove) {
                    // The state is saved before the tab is removed, so the tab can be reopened by
                    // its id later.
                    addTabHistorys(now);
                    getTabs().remove(now);
                    getTabPanel().removeView(now.getTabPanel());
                    getTabbarPanel().removeView(now.getTabbarPanel());
                    removeBrowserPanel(now.getBrowserClient().getBrowser());
                    now.doRemoveTab();
                    if (addTab != null) {
                        selectTab(addTab);
                    } else {
                        setTabCountTextValue();
                        AppStatus.getMainActivity().setIconStatus();
                        cleanTabs();
                    }
                    isRemoving = false;
                } else {
                    // Without animation a duration of 0 is used, so the same end listener still
                    // runs the cleanup and selection.
                    if (isAnimation) {
                        doRemoveTabAnimation(now, addTab, 200, onTabRemovedListener);
                    } else {
                        doRemoveTabAnimation(now, addTab, 0, onTabRemovedListener);
                    }
                }
            }
        }
        return res;
    }

    public interface OnTabRemovedListener {
        void  onTabRemoved();
    }

    /**
     * True from the start of removeTab until the removal completes. Public, so other code can
     * check it before starting actions that depend on the tab list.
     */
    public boolean isRemoving = false;
    // アニメーションをつけてタブを削除します。
    private void doRemoveTabAnimation(final TabClient now, final TabClient addTab, long milisecond, final OnTabRemovedListener onTabRemovedListener) {
        // Slides the closing tab's visible view down by its own measured height while the next
        // tab's view is placed under it. The tab leaves the list and both strips at once; state
        // saving, detaching the WebView, selecting the next tab and the listener wait for the
        // animation end.
        final View remove = now.getBrowserClient().getVisibleView();
        // タブが開く場合
        final View add = (addTab == null)?null:addTab.getBrowserClient().getVisibleView();
        // A next-tab WebView goes in at index 0 of panel, under the sliding one. Any other visible
        // view is moved within browserContentView to one below its last child and made visible.
        if (add != null) {
            removeBrowserPanel(addTab.getBrowserClient().getBrowser());
            if (add instanceof WebView) {
                getPanel().addView(add, 0);
            } else {
                AppStatus.getTabManager().getBrowserContentView().removeView(add);
                AppStatus.getTabManager().getBrowserContentView().addView(add, AppStatus.getTabManager().getBrowserContentView().getChildCount() - 1);
                add.setVisibility(View.VISIBLE);
            }
        }
        // When the closing tab's visible view is not its WebView, the WebView is detached now so
        // only that view slides.
        if (!(remove instanceof WebView)) {
            removeBrowserPanel( now.getBrowserClient().getBrowser());
        }

        // The tab is taken out of the list and both strips before the animation, so the strips
        // update immediately.
        getTabs().remove(now);
        getTabPanel().removeView(now.getTabPanel());
        getTabbarPanel().removeView(now.getTabbarPanel());

        remove.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (add != null) {
                        // The animators keep their listeners, so both are cleared to stop this
                        // cleanup running again on later animations of these views.
                        add.animate().setListener(null);
                    }
                    remove.animate().setListener(null);
                    // A non-WebView next view is moved from just below the top to the top position
                    // of browserContentView, since removeView first lowers the child count and the
                    // add at getChildCount() appends.
                    if (add != null && !(add instanceof WebView)) {
                        AppStatus.getTabManager().getBrowserContentView().removeView(add);
                        AppStatus.getTabManager().getBrowserContentView().addView(add, AppStatus.getTabManager().getBrowserContentView().getChildCount());
                    }
                    if (!(remove instanceof WebView)) {
                        // The translation is reset because the non-WebView view stays in use after
                        // the tab is gone; a WebView is detached instead.
                        remove.setTranslationY(0);
                    }

                    addTabHistorys(now);
                    removeBrowserPanel( now.getBrowserClient().getBrowser());
                    // nowTab is cleared before selectTab, so the next tab is not mistaken for the
                    // current one and the full switch runs.
                    setNowTab(null);
                    now.doRemoveTab();

                    if (addTab != null) {
                        selectTab(addTab);
                    } else {
                        openHome(true);
                        setTabCountTextValue();
                        AppStatus.getMainActivity().setIconStatus();
                        cleanTabs();
                    }
                    isRemoving = false;
                    if (onTabRemovedListener != null) {
                        try {
                            onTabRemovedListener.onTabRemoved();
                        } catch (Exception ex) {
                            Util.LogError(ex);
                        }
                    }
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Starting with translationY set to the measured height moves the view down by exactly its
        // own height; with a duration of 0 the move is immediate but the end listener still fires.
        remove.animate().setDuration(milisecond).translationY(remove.getMeasuredHeight());
    }

    /**
     * Records a closed tab for reopening only when its state was saved. The list holds at most 30
     * ids: pushing the 31st drops the entry at index 0 and deletes that id's saved state file.
     */
    private void addTabHistorys(TabClient now) {
        if (saveTabHistory(now)) {
            AppStatus.getTabHistorys().push("" + now.getTabId());

            if (AppStatus.getTabHistorys().size() > 30) {
                String id = AppStatus.getTabHistorys().get(0);
                AppStatus.getTabHistorys().remove(0);

                Util.remove(id);
            }
        }
    }

    /**
     * The internal home address is used unless conf_general_home is "1" and the home URL setting
     * is not empty. With includeNewTab the page opens in a new tab; otherwise loadUrl uses the
     * current tab, or a new one if there is none.
     */
    private void openHome(boolean includeNewTab) {
        String url = "habit:home";
        if ("1".equals(App.getString("conf_general_home", "0")) && !App.getString("conf_general_home_url", "http://www.google.com").isEmpty()) {
            url = App.getString("conf_general_home_url", "http://www.google.com");
        }
        if (includeNewTab) addTab(url, false, false, false, App.getBoolean("conf_general_enable_animation", true), false);
        else loadUrl(url);
    }

    /**
     * Closes every tab except now, saving each one for reopening, without animation and without
     * changing the selection. i moves forward only past the kept tab, because a removal shifts the
     * next tab into position i. Example: [A, B(kept), C]: A is removed giving [B, C], B moves i to
     * 1, C is removed, and the loop ends with [B].
     */
    public void removeOtherTab(TabClient now) {
        int i=0;
        while (getTabs().size() > 1){
            TabClient t = getTabs().get(i);
            if (t.getTabId() != now.getTabId()) {
                t.setDeleted(true);
                addTabHistorys(t);
                getTabs().remove(t);

                getTabPanel().removeView(t.getTabPanel());
                getTabbarPanel().removeView(t.getTabbarPanel());
                removeBrowserPanel( t.getBrowserClient().getBrowser());
                t.doRemoveTab();
            } else {
                i++;
            }
        };

        setTabCountTextValue();
        AppStatus.getMainActivity().setIconStatus();
    }

    /**
     * Time of the latest setTabbarScroll call. A worker thread stops waiting and skips its scroll
     * once this no longer equals its own id, so only the newest request scrolls.
     */
    private long setTabbarScrollId;
    /**
     * Scrolls the tab-bar strip to the current tab, or to the first tab when there is none. This
     * is skipped when the holder is hidden. The target x is the tab's left minus its width, so one
     * tab width of what lies to its left stays in view.
     */
    public void setTabbarScroll() {
        final HorizontalScrollView scrollView = getTabbarScrollView();
        if (scrollView == null || getTabbarPanelHolder().getVisibility() != View.VISIBLE) return;
        final long id = System.currentTimeMillis();
        setTabbarScrollId = id;

        final  int nowBarX = scrollView.getScrollX();

        int cnt = 0;
        // With no current tab the id is 0, which matches the first tab in the loop, so the strip
        // returns to the start.
        final long nowTabId = getNowTab() == null?0:getNowTab().getTabId();
        for (final TabClient t : getTabs()) {
            if (nowTabId == 0 || t.getTabId() == nowTabId) {
                // A tab at position 0 just scrolls back to 0 if the strip is scrolled; it needs no
                // width.
                if (cnt == 0) {
                    if (nowBarX > 0) {
                        try {
                            getTabbarScrollView().smoothScrollTo(0, 0);
                        } catch (Exception ex) {
                            Util.LogError(ex);
                        }
                    }
                } else {

                    // Any other tab may not be laid out yet, so a worker thread polls its width
                    // every 100 ms for up to 1 s, then posts the scroll to the handler's thread.
                    final long start = System.currentTimeMillis();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // タブの幅が決まるまで最大1秒待つ
                                while (id == setTabbarScrollId && t.getTabbarPanel().getWidth() <= 0) {
                                    if (System.currentTimeMillis() - start >= 1000) break;
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception ex2) {
                                        Log.d("TabManager", "スリープ失敗");
                                    }
                                }

                                if (id == setTabbarScrollId && t.getTabbarPanel().getWidth() > 0) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Example: a tab at left 600 with width 200 gives x
                                                // 400. The scroll is skipped when the strip is
                                                // already there.
                                                int nextBarX = t.getTabbarPanel().getLeft() - t.getTabbarPanel().getWidth();

                                                if (nextBarX != nowBarX) {
                                                    getTabbarScrollView().smoothScrollTo(nextBarX, 0);
                                                }
                                            } catch (Exception ex) {
                                                Util.LogError(ex);
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                Util.LogError(ex);
                            }
                        }
                    }).start();
                }
                break;
            }
            cnt++;
        }

    }

    /**
     * Scrolls the tab strip to the current tab synchronously, with the same left-minus-width
     * target as setTabbarScroll; with no current tab it returns to 0. A negative target, as for
     * the first tab, is clamped to 0 by HorizontalScrollView.
     */
    public void setTabScroll() {
        HorizontalScrollView scrollView = getTabScrollView();
        if (scrollView == null || !UIUtil.isVisible(getTabBar())) return;

        int nowBarX = scrollView.getScrollX();

        long nowTabId = getNowTab() == null?0:getNowTab().getTabId();
        if (nowTabId != 0) {
            for (TabClient t : getTabs()) {
                if (t.getTabId() == nowTabId) {
                    ViewGroup v = t.getTabPanel();
                    if (v.getMeasuredWidth() <= 0) {
                        // measure(0, 0) passes UNSPECIFIED specs, giving the view's natural width
                        // when it has not been measured yet; getLeft is still read from the last
                        // layout.
                        v.measure(0, 0);
                    }
                    if (v.getMeasuredWidth() > 0) {
                        try {
                            int nextX = t.getTabPanel().getLeft() - t.getTabPanel().getMeasuredWidth();

                            if (nextX != nowBarX) {
                                scrollView.smoothScrollTo(nextX, 0);
                            }
                        } catch (Exception ex) {
                            Util.LogError(ex);
                        }
                    }
                    break;
                }
            }
        } else {
            if (nowBarX > 0) {
                try {
                    scrollView.smoothScrollTo(0, 0);
                } catch (Exception ex) {
                    Util.LogError(ex);
                }
            }
        }
    }

    /**
     * Rereads the switches, then hands them to every tab. A tab with no client skips setSettings
     * but still gets setAdblockPage with its current value and applySettings.
     */
    public void setBrowserSettings() {
        useAdblock = App.getBoolean("conf_general_adblock", true);
        usePdfDonwload = App.getBoolean("conf_general_use_inlinepdf_hook", false);
        useShowAllProgress = App.getBoolean("conf_ui_progressbar_all", false);
        useCacheSettings = App.getInt("conf_contents_cache_priority", 2);

        for (TabClient tab : tabs) {
            if (tab.getBrowserClient() != null) tab.getBrowserClient().setSettings();
            tab.setAdblockPage(tab.isAdblockPage());

            tab.applySettings();
        }
    }

    /**
     * Decides whether tabs may load ahead and passes the result to every client. conf_preload_web:
     * 0 off, 1 only on the connection types below, 2 always; other values count as off. Example:
     * mobile data with setting 1 gives false.
     */
    public void setBrowserNetwork() {
        if (tabs == null || tabs.size() == 0) return;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();

            boolean isWifi = false;
            // No active network gives false; Bluetooth, Ethernet, WiMAX and Wi-Fi all count as the
            // unmetered case.
            if (info != null) {
                switch(info.getType()) {
                    case ConnectivityManager.TYPE_BLUETOOTH:
                    case ConnectivityManager.TYPE_ETHERNET:
                    case ConnectivityManager.TYPE_WIMAX:
                    case ConnectivityManager.TYPE_WIFI:
                        isWifi = true;
                        break;
                }
            }

            boolean isOn = false;
            switch (App.getInt("conf_preload_web", 0)) {
                case 0: // OFF
                    isOn = false;
                    break;
                case 1: // Wi-Fi
                    isOn = isWifi;
                    break;
                case 2: // 常時
                    isOn = true;
                    break;
            }

            for (TabClient tab : tabs) {
                if (tab.getBrowserClient() != null) tab.getBrowserClient().setNetwrok(isOn);
            }
        } catch (Exception ex) {
            Util.LogError(ex);
        }
    }

    public void clearHtml5DB() {
        try {
            // WebStorage is shared by all WebViews of the app, so one call covers every tab.
            WebStorage.getInstance().deleteAllData();
        } catch (Exception ex) {
            Log.d("TabManager", "HTML5データベースの削除に失敗しました。", ex);
        }
    }

    /**
     * Clears the cache through each open, not deleted tab, then once more through a temporary
     * WebView so the call also works with no tabs. clearCache(true) includes the files on disk.
     * Favicons stored in WebIconDatabase are cleared too.
     */
    public void clearCache() {
        try {
            for (TabClient tab : tabs) {
                if (tab.getBrowserClient() == null) continue;
                if (tab.getBrowserClient().getBrowser() == null) continue;
                if (tab.isDeleted()) continue;
                tab.getBrowserClient().getBrowser().clearCache(true);
            }
        } catch (Exception ex) {
            Log.d("TabManager", "キャッシュの削除に失敗しました。", ex);
        }
        try {
            WebView wv = new WebView(AppStatus.getNowActivity());
            wv.clearCache(true);
            wv.destroy();

            WebIconDatabase.getInstance().removeAllIcons();
        } catch (Exception ex) {
            Log.d("TabManager", "キャッシュの削除に失敗しました。", ex);
        }
    }

    /**
     * Form data is cleared through the first tab that has a WebView plus the app-wide
     * WebViewDatabase; with no such tab a temporary WebView is created and destroyed for the same
     * call.
     */
    public void clearFormdata() {
        try {
            boolean isClear = false;
            for (TabClient tab : tabs) {
                if (tab.getBrowserClient() == null) continue;
                if (tab.getBrowserClient().getBrowser() == null) continue;
                isClear = true;
                tab.getBrowserClient().getBrowser().clearFormData();

                WebViewDatabase.getInstance(AppStatus.getNowActivity()).clearFormData();
                break;
            }

            if (!isClear) {
                WebView wv = new WebView(AppStatus.getNowActivity());
                wv.clearFormData();
                wv.destroy();

                WebViewDatabase.getInstance(AppStatus.getNowActivity()).clearFormData();
            }
        } catch (Exception ex) {
            Log.d("TabManager", "フォームデータの削除に失敗しました。", ex);
        }
    }

    public void clearSearchHistory() {
        TableSearchHistory.deleteAll(App.getContext().getContentResolver());
    }

    /**
     * Deletes the stored history rows, resets the counter that addHistory increments, deletes all
     * saved closed-tab states, and clears a tab's back/forward list and find-in-page highlights.
     */
    public void clearHistory() {
        TableHistoryList.deleteAll(App.getContext().getContentResolver());
        App.setLong("history_add_counter", 0);
        clearTabhistorys();
        try {
            for (TabClient tab : tabs) {
                if (tab.getBrowserClient() == null) continue;
                if (tab.getBrowserClient().getBrowser() == null) continue;
                tab.getBrowserClient().getBrowser().clearHistory();
                tab.getBrowserClient().getBrowser().clearMatches();
                break;
            }
        } catch (Exception ex) {
            Log.d("TabManager", "履歴の削除に失敗しました。", ex);
        }
    }

    /**
     * Pops ids until the list is empty and deletes each one's saved state file, so the reopen list
     * and the saved files are cleared together.
     */
    public void clearTabhistorys() {
        String id;
        while (AppStatus.getTabHistorys().size() > 0) {
            id = AppStatus.getTabHistorys().pop();
            Util.remove(id);
        }
    }

    /**
     * Records a visited page unless private mode is on, the URL is null or empty, or it is the
     * internal home address; a null title becomes the URL. The database write runs on a new
     * thread, off the caller's thread.
     */
    public void addHistory(String url, String title) {
        if (App.getBoolean("conf_general_privatemode", false)) return;
        if (url == null || url.isEmpty()) return;
        if (title == null) title = url;
        if ("habit:home".equals(url)) return;

        final String u = url;
        final String t = title;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver cr = App.getContext().getContentResolver();

                    SerializeHistoryInfo info = new SerializeHistoryInfo();
                    info.setUrl(u);
                    info.setTitle(t);

                    // An existing URL is updated rather than inserted again, so each URL stays a
                    // single row.
                    if (TableHistoryList.existsUrl(cr, info)) {
                        TableHistoryList.update(cr, info);
                    } else {
                        TableHistoryList.insert(cr, info);
                    }

                    // history_add_counter counts additions and is reset to 0 by clearHistory.
                    long counter = 1;
                    counter += App.getLong("history_add_counter", 0);
                    App.setLong("history_add_counter", counter);
                } catch (Exception ex) {
                    Log.e(App.getAppName(), "addHistory",  ex);
                }
            }
        }).start();
    }

    public void clearCookie() {
        try {
            // removeAllCookie and removeSessionCookie are both called, so persistent and session
            // cookies are removed.
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeSessionCookie();
        } catch (Exception ex) {
            Log.d("TabManager", "クッキーの削除に失敗しました。", ex);
        }
    }

    public void clearGeolocationAccess() {
        try {
            // Failures are ignored without logging.
            GeolocationPermissions.getInstance().clearAll();
        } catch (Exception e) {}
    }

    public void clearPassword() {
        try {
            WebViewDatabase.getInstance(AppStatus.getNowActivity()).clearUsernamePassword();
            WebViewDatabase.getInstance(AppStatus.getNowActivity()).clearHttpAuthUsernamePassword();
        } catch (Exception ex) {
            Log.d("TabManager", "パスワードの削除に失敗しました。", ex);
        }
    }

    /**
     * Applies the device proxy first, then the app proxy. The app proxy is set only when the
     * feature is on, the host is not empty and the port is above 0; otherwise it is cleared with
     * null and 0. Example: host set but port 0 clears it.
     */
    public void setProxy() {
        ProxySettings.setDeviceProxy();

        boolean enabled = App.getBoolean("conf_general_proxysetting_enable", false);
        String url = App.getString("conf_general_proxysetting_host", "");
        int port = App.getInt("conf_general_proxysetting_port", 0);

        try {
            if (enabled && !url.isEmpty() && port > 0) {
                ProxySettings.setProxy(App.getContext(), url, port);
            } else {
                ProxySettings.setProxy(App.getContext(), null, 0);
            }
        } catch (Exception ex) {
            Log.d("TabManager", "プロキシ設定に失敗しました。", ex);
        }
    }

    /**
     * Undoes setProxy in reverse order: the app proxy first, then the device proxy, which is reset
     * even when the first step fails.
     */
    public void resetProxy() {
        try {
            ProxySettings.resetProxy(App.getContext());
        } catch (Exception ex) {
            Log.d("TabManager", "プロキシ設定の解除に失敗しました。", ex);
        }
        ProxySettings.resetDeviceProxy();
    }

    /**
     * type decides what happens after showing: 1 focuses the address field and opens the keyboard,
     * 2 does the same for the search field, and any other value only shows the bar. Hiding ignores
     * type.
     */
    public void showToggleAddressBar(final int type) {
        if (getAddressBar() == null) return;
        AppStatus.getMainActivity().cleanSuggestPanel();

        if (UIUtil.isVisible(getAddressBar())) {
            // The keyboard is hidden for whichever field has focus, and then both fields lose
            // focus before the bar slides away.
            if (getAddressText() != null) {
                if (getAddressText().isFocused()) {
                    App.hideIME(getAddressText());
                }
            }
            if (getAddressSearchText() != null) {
                if (getAddressSearchText().isFocused()) {
                    App.hideIME(getAddressSearchText());
                }
            }

            if (getAddressText() != null) {
                getAddressText().clearFocus();
            }
            if (getAddressSearchText() != null) {
                getAddressSearchText().clearFocus();
            }
            // A stored animator is cancelled. Address bar location "0" slides the bar up by 44 dp
            // and "1" slides it down by 44 dp; with any other location value the cancelled stored
            // animator, or one to translationY 0, is started again.
            ObjectAnimator anim = UIUtil.getObjectAnimator(getAddressBar());
            if (anim != null) {
                anim.cancel();
            } else {
                anim = ObjectAnimator.ofFloat(getAddressBar(), "translationY", 0);
            }
            if ("0".equals(App.getString("conf_general_addressbar_location", "0"))) {
                anim = ObjectAnimator.ofFloat(getAddressBar(), "translationY", -UIUtil.convertDpPx(44));
            } else if ("1".equals(App.getString("conf_general_addressbar_location", "0"))) {
                anim = ObjectAnimator.ofFloat(getAddressBar(), "translationY", UIUtil.convertDpPx(44));
            }
            anim.setDuration(UIUtil.UI_PARTS_ANIMATE_DULATION);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        getAddressBar().setVisibility(View.GONE);

                        if (getAddressText() != null) {
                            // At the end of hiding, the field is reset to the current tab's URL,
                            // so text that was typed but not submitted is discarded.
                            getAddressText().setText(getNowTab().getUrl());
                        }
                    } catch (Exception ex) {
                        // NO-OP
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            UIUtil.setObjectAnimator(getAddressBar(), anim);
            anim.start();
            UIUtil.setVisible(getAddressBar(), false);
        } else {
            // The address bar and the action list are both kept by cleanPanel, so opening the bar
            // closes only the tab bar and leaves home-link manage mode.
            cleanPanel(getAddressBar(), getActionListPanel());
            if (getAddressText() != null) {
                // An empty field is filled with the current URL before the bar appears.
                if (getAddressText().getText().length() == 0) setAddressText();
            }

            ObjectAnimator anim = UIUtil.getObjectAnimator(getAddressBar());
            if (anim != null) {
                anim.cancel();
            }
            anim = ObjectAnimator.ofFloat(getAddressBar(), "translationY", 0);
            anim.setDuration(UIUtil.UI_PARTS_ANIMATE_DULATION);
            // VISIBLE is set before the slide to 0 starts so the motion is drawn; focus and the
            // keyboard wait for the end, when the field is on screen.
            getAddressBar().setVisibility(View.VISIBLE);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        getAddressBar().invalidate();
                    } catch (Exception ex) {
                        // NO-OP
                    }

                    if (type == 1) {
                        if (getAddressText() != null) {
                            getAddressText().requestFocus();
                            App.showIME(getAddressText());
                        }
                    } else if (type == 2) {
                        if (getAddressSearchText() != null) {
                            getAddressSearchText().requestFocus();
                            App.showIME(getAddressSearchText());
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            UIUtil.setObjectAnimator(getAddressBar(), anim);
            anim.start();
            UIUtil.setVisible(getAddressBar(), true);
        }
    }

    /**
     * Moves focus away from the address fields: to the current tab's WebView, or to the home grid
     * when the current tab is the home page, or else to focusView. The keyboard is then hidden
     * through focusView.
     */
    public void clearFocus() {
        try {
            if (AppStatus.getTabManager().getNowTab() != null && !AppStatus.getTabManager().getNowTab().isHomelink()) {
                AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().requestFocus();
            } else if (AppStatus.getTabManager().getNowTab() != null && getHomeLinkListView() != null) {
                getHomeLinkListView().requestFocus();
            } else if (getFocusView() != null) {
                getFocusView().requestFocus();
            }

            App.hideIME(getFocusView());
        } catch (Exception ex) {
            Util.LogError(ex);
        }
    }

    public void setAddressText() {
        if (getAddressText() != null) {
            // After 10 ms the field shows the current URL, or nothing, through setTextKeepState,
            // which keeps the cursor state. The cursor then moves to 0 so the start of a long URL
            // is shown, and the field loses focus.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getNowTab() == null) {
                            getAddressText().setTextKeepState("");
                        } else {
                            getAddressText().setTextKeepState(getNowTab().getUrl());
                        }
                    } catch (Exception ex) {
                        Util.LogError(ex);
                    }
                    try {
                        clearFocus();
                        getAddressText().setSelection(0);

                        getAddressText().clearFocus();
                    } catch (Exception ex) {
                        Util.LogError(ex);
                    }
                }
            }, 10);
        }
    }

    /**
     * Same text update as setAddressText, but immediate and without changing focus or the cursor.
     */
    public void setAddressTextKeepState() {
        if (getAddressText() != null) {
            try {
                if (getNowTab() == null) {
                    getAddressText().setTextKeepState("");
                } else {
                    getAddressText().setTextKeepState(getNowTab().getUrl());
                }
            } catch (Exception ex) {
                Util.LogError(ex);
            }
        }
    }

    /**
     * Opens what was typed in the address field. It returns false only for null or empty input,
     * and true otherwise, including when another app takes the URL. The URL opens 30 ms later in a
     * new tab or the current one.
     */
    public boolean doAddress(String value) {
        boolean res = false;
        if (value == null || value.isEmpty()) return res;

        res = true;

        // Unless the bar is pinned visible, a shown bar is closed; either way cleanHomeLink and
        // cleanSuggestPanel then run.
        if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
            // アドレスバー自動表示の場合は閉じる
            if (UIUtil.isVisible(getAddressBar())) {
                AppStatus.getTabManager().showToggleAddressBar(0);
            } else {
                AppStatus.getMainActivity().cleanHomeLink();
            }
        }

        AppStatus.getMainActivity().cleanHomeLink();
        AppStatus.getMainActivity().cleanSuggestPanel();

        final String url = UrlUtil.trimUrl(value);

        if (IntentSendUtil.doIntent(AppStatus.getMainActivity(), url, true)) return res;

        // A new tab is used when conf_operation_newtab_address is on (default off), and always
        // when no tab is open. On the home page the speed-dial setting (default on) forces the
        // current tab instead.
        boolean conf =  App.getBoolean("conf_operation_newtab_address", false);
        if (getNowTab() == null) {
            conf = true;
        } else if (getNowTab().isHomelink()) {
            if (App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
                conf = false;
            }
        }

        final boolean isNew = conf;

        // 少し遅らせてから開く
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNew) {
                    addTab(url, false, false, false, App.getBoolean("conf_general_enable_animation", true), false);
                } else {
                    loadUrl(url);
                }
            }
        }, 30);
        return res;
    }

    /**
     * Turns the typed query into a search URL for the chosen provider and opens it 30 ms later. It
     * always returns true; errors are logged. An empty query opens the provider's front page.
     */
    public boolean doAddressSearch(String value) {
        try {
            if (value == null) value= "";
            if (!value.isEmpty()) {
                // The query is saved on a new thread only when it is not empty, private mode is
                // off and saving search history is on; insert failures are ignored.
                if (!App.getBoolean("conf_general_privatemode", false)) {
                    if (App.getBoolean("conf_save_search_history", false)) {
                        final String v = value;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TableSearchHistory.insert(App.getContext().getContentResolver(), v);
                                } catch (Exception ex2) { }
                            }
                        }).start();
                    }
                }
            }

            if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
                // アドレスバー自動表示の場合は閉じる
                if (UIUtil.isVisible(getAddressBar())) {
                    AppStatus.getTabManager().showToggleAddressBar(0);
                } else {
                    AppStatus.getMainActivity().cleanHomeLink();
                }
            }

            AppStatus.getMainActivity().cleanHomeLink();
            AppStatus.getMainActivity().clearSuggestText();
            AppStatus.getMainActivity().cleanSuggestPanel();

            // The same new-tab rule as doAddress, but conf_operation_newtab_search defaults to on.
            boolean conf = App.getBoolean("conf_operation_newtab_search", true);
            if (getNowTab() == null) {
                conf = true;
            } else if (getNowTab().isHomelink()) {
                if (App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
                    conf = false;
                }
            }


            // The UI language goes into the hl parameter. Example: language "en" and query "a b"
            // give ...search?hl=en&q=a+b, since URLEncoder writes a space as "+".
            String lang = URLEncoder.encode(LocaleUtil.getLanguage(), "UTF-8");

            // Provider 0 and any unknown value build the same URL with hl and q; provider 1 uses a
            // text parameter and no language.
            switch (App.getInt("conf_general_search_provider", 0)) {
                case 0: // Google
                    if (!value.isEmpty()) {
                        value = "http://www.google.com/search?hl=" + lang + "&q=" + URLEncoder.encode(value, "UTF-8");
                    } else {
                        value = "http://www.google.com/";
                    }
                    break;
                case 1: // Яndex
                    if (!value.isEmpty()) {
                        value = "http://yandex.ru/yandsearch?text=" + URLEncoder.encode(value, "UTF-8");
                    } else {
                        value = "http://www.yandex.ru/";
                    }
                    break;
                default: // Google
                    if (!value.isEmpty()) {
                        value = "http://www.google.com/search?hl=" + lang + "&q=" + URLEncoder.encode(value, "UTF-8");
                    } else {
                        value = "http://www.google.com/";
                    }
                    break;
            }
            final String url = value;
            final boolean isNew = conf;

            // 少し遅らせてから開く
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isNew) {
                        // trimUrl is applied as the URL is opened, the same step doAddress takes
                        // before its checks.
                        addTab(UrlUtil.trimUrl(url), false, false, false, App.getBoolean("conf_general_enable_animation", true), false);
                    } else {
                        loadUrl(UrlUtil.trimUrl(url));
                    }
                }
            }, 30);

        } catch(Exception ex) {
            Util.LogError(ex);
        }

        return true;
    }

    /**
     * Fades the action list out or in; hiding also calls hideLinkBar once the fade ends, and
     * showing resets the list to its top item. Errors anywhere are logged.
     */
    public void showToggleActionListPanel() {
        try {
            if (UIUtil.isVisible(getActionListPanel())) {
                UIUtil.setVisible(getActionListPanel(), false);

                ObjectAnimator anim = UIUtil.getObjectAnimator(getActionListPanel());
                if (anim != null) {
                    if (anim.isRunning()) {
                        anim.cancel();
                    }
                }
                // Like the other toggles, a running animator stored for the panel is cancelled so
                // the fade out and a fade in do not overlap.
                anim = ObjectAnimator.ofFloat(getActionListPanel(), "alpha", 0);
                anim.setDuration(UIUtil.UI_PARTS_ANIMATE_ALPHA_DULATION);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            getActionListPanel().setVisibility(View.GONE);
                            AppStatus.getMainActivity().hideLinkBar();
                        } catch (Exception ex) {
                            // NO-OP
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                UIUtil.setObjectAnimator(getActionListPanel(), anim);
                anim.start();
            } else {
                if (getActionListView() != null) {
                    getActionListView().setSelection(0);
                }

                // The action list and the address bar are kept, so only the tab bar closes when
                // the list opens.
                cleanPanel(getActionListPanel(), getAddressBar());
                UIUtil.setVisible(getActionListPanel(), true);

                ObjectAnimator anim = UIUtil.getObjectAnimator(getActionListPanel());
                if (anim != null) {
                    if (anim.isRunning()) {
                        anim.cancel();
                    }
                }
                anim = ObjectAnimator.ofFloat(getActionListPanel(), "alpha", 1);
                anim.setDuration(UIUtil.UI_PARTS_ANIMATE_ALPHA_DULATION);
                getActionListPanel().setVisibility(View.VISIBLE);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            getActionListPanel().invalidate();
                            // After the fade in completes, the panel's using flag is set to false
                            // through UIUtil.
                            UIUtil.setUsing(getActionListPanel(), false);
                        } catch (Exception ex) {
                            // NO-OP
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                UIUtil.setObjectAnimator(getActionListPanel(), anim);
                anim.start();
            }
        } catch (Exception ex) {
            Util.LogError(ex);
        }
    }

    /**
     * Closes each of the action list, tab bar and address bar that is visible and not in
     * noTargets, by calling its own toggle, and leaves home-link manage mode. The address bar is
     * left alone when it is pinned visible. With no arguments all three are closed.
     */
    public void cleanPanel(View...noTargets) {
        try {
            if (getActionListPanel() != null) {
                if (!exists(getActionListPanel(), noTargets)) {
                    if (UIUtil.isVisible(getActionListPanel()))  {
                        // The toggles' show paths call cleanPanel with their own panel excluded,
                        // and their hide paths do not call it, so these calls do not loop back
                        // into each other.
                        showToggleActionListPanel();
                    }
                }
            }

            if (getTabBar() != null) {
                if (!exists(getTabBar(), noTargets)) {
                    if (UIUtil.isVisible(getTabBar()))  {
                        showToggleTabBar();
                    }
                }
            }
            if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
                if (getAddressBar() != null) {
                    if (!exists(getAddressBar(), noTargets)) {
                        if (UIUtil.isVisible(getAddressBar()))  {
                            showToggleAddressBar(0);
                        }
                    }
                }
            }
            // An error here, such as the home grid having no HomeLinkAdapter, is caught and logged
            // like the other steps.
            if (getHomeLinkAdapter().isManageMode()) {
                getHomeLinkAdapter().setManageMode(false);
            }
        } catch (Exception ex) {
            Util.LogError(ex);
        }
    }

    /**
     * Returns true when any of views equals v; a null array gives false.
     */
    private boolean exists(View v, View...views) {
        boolean res = false;
        if (views == null) return false;

        for (View check : views) {
            if (check.equals(v)) {
                res = true;
                break;
            }
        }
        return  res;
    }

    public void trimPanel() {
        try {
            AppStatus.getMainActivity().cleanSuggestPanel();
        } catch (Exception ex) {

        }
    }

    /**
     * Kept from showVideo until hideVideo calls onCustomViewHidden on it and then drops it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback = null;
    public boolean isVideoVisible = false;
    /**
     * Puts the custom view supplied with the WebChromeClient callback into videoPanel and sets the
     * screen orientation: 0 unspecified, 1 landscape (the default), 2 portrait, others unchanged.
     * The fullscreen flags, the video sleep state and focus are set 200 ms later.
     */
    public void showVideo(View view, WebChromeClient.CustomViewCallback callback) {
        try {
            customViewCallback = callback;
            isVideoVisible = true;

            getVideoPanel().addView(view);
            getVideoPanel().setVisibility(View.VISIBLE);

            if (App.getInt("conf_ui_fullscreen_movie_orientation", 1) == 0) {
                AppStatus.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else if (App.getInt("conf_ui_fullscreen_movie_orientation", 1) == 1) {
                AppStatus.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (App.getInt("conf_ui_fullscreen_movie_orientation", 1) == 2) {
                AppStatus.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppStatus.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        AppStatus.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        AppStatus.getMainActivity().setVideoSleep();
                        getVideoPanel().requestFocus();
                    } catch (Exception ex) {
                        Util.LogError(ex);
                    }
                }
            }, 200);
        } catch (Exception ex) {
            Util.LogError(ex);
        }
    }

    /**
     * Removes the fullscreen video and restores the window. Fullscreen is left only when the app
     * is not in fullscreen mode, or fullscreen is disabled for the current orientation. Example:
     * conf_fullscreen on, portrait, and the vertical switch on, so fullscreen is left.
     */
    public void hideVideo() {
        try{
            getVideoPanel().removeAllViews();
            getVideoPanel().setVisibility(View.GONE);

            boolean isRetunFullscreen = false;
            if (!App.getBoolean("conf_fullscreen", false)) {
                isRetunFullscreen = true;
            } else if (AppStatus.getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (App.getBoolean("conf_general_disable_fullscreen_vertical", false)) {
                    isRetunFullscreen = true;
                }
            } else if (AppStatus.getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (App.getBoolean("conf_general_disable_fullscreen_horizon", false)) {
                    isRetunFullscreen = true;
                }
            }
            if (isRetunFullscreen) {
                AppStatus.getMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                AppStatus.getMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            AppStatus.getMainActivity().removeVideoSleep();
            AppStatus.getMainActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

            // The callback tells the WebView that its custom view is gone; it is dropped after
            // this try block whether or not these steps succeed.
            customViewCallback.onCustomViewHidden();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // isVideoVisible stays true for 500 ms after the video is hidden, while
                        // the locale setting is applied again.
                        isVideoVisible = false;
                        LocaleUtil.setLocale(App.getContext(), App.getInt("conf_language_locale", 0), true);
                    } catch (Exception ex) {
                        Util.LogError(ex);
                    }
                }
            }, 500);
        } catch (Exception ex) {
            Util.LogError(ex);
        }
        customViewCallback = null;
    }

    /**
     * Leaves manage mode, shows the home grid, and rebuilds its items only when the adapter's
     * isUpdateIcon flag is set, clearing that flag. clearFocus then runs, which moves focus to the
     * grid when the current tab is the home page.
     */
    public void showHomeLinkPanel() {
        if (getHomeLinkAdapter() != null) {
            getHomeLinkAdapter().setManageMode(false);
        }
        if (getHomelinkView() != null) {
            getHomelinkView().setVisibility(View.VISIBLE);
            if (getHomeLinkAdapter() != null && getHomeLinkAdapter().isUpdateIcon) {
                getHomeLinkAdapter().isUpdateIcon = false;
                getHomeLinkAdapter().notifyDataSetChanged();
            }
            clearFocus();
        }
    }

    /**
     * Hides the grid, leaves manage mode and calls cleanHomeLink; each step is skipped when its
     * target is null.
     */
    public void hideHomeLinkPanel() {
        if (getHomelinkView() != null) {
            getHomelinkView().setVisibility(View.GONE);
        }
        if (getHomeLinkAdapter() != null) {
            getHomeLinkAdapter().setManageMode(false);
        }

        if (AppStatus.getMainActivity() != null) {
            AppStatus.getMainActivity().cleanHomeLink();
        }
    }

    public void updateHomeLinkFavicon(final String url, final Bitmap fav) {
        if (getHomeLinkAdapter() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Uri u = Uri.parse(url);
                        String check = u.getHost() + u.getPath();
                        if (!check.endsWith("/")) {
                            check += "/";
                        }

                        byte[] bytes = null;
                        for (SerializeHomeLinkInfo info : getHomeLinkAdapter().getLinks()) {
                            if (info.getUrl() != null) {
                                try {
                                    u = Uri.parse(info.getUrl());
                                    String iconTarget = u.getHost() + u.getPath();
                                    if (!iconTarget.endsWith("/")) {
                                        iconTarget += "/";
                                    }
                                    if (iconTarget.equals(check)) {
                                        // The bitmap is converted to bytes once, on the first
                                        // match, and reused for later matches.
                                        if (bytes == null) {
                                            bytes = ConvertUtil.convertBitmapBytes(fav);
                                        }
                                        // A link is updated only when it has no favicon or its
                                        // stored bytes differ, so the same icon is not written
                                        // again.
                                        if (info.getFavicon() == null || !Is.isEqBytes(info.getFavicon(), bytes)) {
                                            info.setFavicon(bytes);

                                            getHomeLinkAdapter().updateIcon(info.getUrl(), fav);
                                        }
                                    }
                                } catch (Exception ex2) {
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Util.LogError(ex);
                    }
                }
            }).start();
        }
    }

    /**
     * False with a single tab, or when the current tab is the rightmost. Example: 3 tabs with the
     * current at index 2 gives false.
     */
    public boolean canMoveRightTab() {
        boolean res = true;
        if (getTabs().size() == 1) return false;

        TabClient now = getNowTab();
        int index = 0;
        for (TabClient t : getTabs()) {
            if (t.getTabId() == now.getTabId()) {
                break;
            }
            index++;
        }

        if (index >=  getTabs().size() - 1) return false;

        return  res;
    }

    /**
     * False with a single tab, or when the current tab is at index 0.
     */
    public boolean canMoveLeftTab() {
        boolean res = true;
        if (getTabs().size() == 1) return false;

        TabClient now = getNowTab();
        int index = 0;
        for (TabClient t : getTabs()) {
            if (t.getTabId() == now.getTabId()) {
                break;
            }
            index++;
        }

        if (index <=  0) return false;

        return  res;
    }

    /**
     * Moves the current tab one step right in the list and both strips. After the removal,
     * inserting at index + 1 puts it after its old right neighbour. Example: [A, B, C] with B
     * current becomes [A, C, B].
     */
    public synchronized void moveRightTab() {
        if (getTabs().size() == 1) return;
        TabClient now = getNowTab();
        int index = 0;
        for (TabClient t : getTabs()) {
            if (t.getTabId() == now.getTabId()) {
                break;
            }
            index++;
        }

        if (index >=  getTabs().size() - 1) return;
        // The list and both panels are changed the same way, keeping list positions and child
        // positions equal.
        tabs.remove(now);
        AppStatus.getTabManager().getTabPanel().removeView(now.getTabPanel());
        AppStatus.getTabManager().getTabbarPanel().removeView(now.getTabbarPanel());

        tabs.add(index + 1, now);
        AppStatus.getTabManager().getTabPanel().addView(now.getTabPanel(), index + 1);
        AppStatus.getTabManager().getTabbarPanel().addView(now.getTabbarPanel(), index + 1);

        // The strips are scrolled after the move so the moved tab stays in view.
        setTabScroll();
        setTabbarScroll();
    }

    /**
     * Moves the current tab one step left. Example: [A, B, C] with B current: removal gives [A, C]
     * and inserting at index 0 gives [B, A, C].
     */
    public synchronized void moveLeftTab() {
        if (getTabs().size() == 1) return;
        TabClient now = getNowTab();
        int index = 0;
        for (TabClient t : getTabs()) {
            if (t.getTabId() == now.getTabId()) {
                break;
            }
            index++;
        }

        if (index <=  0) return;
        tabs.remove(now);
        AppStatus.getTabManager().getTabPanel().removeView(now.getTabPanel());
        AppStatus.getTabManager().getTabbarPanel().removeView(now.getTabbarPanel());

        tabs.add(index - 1, now);
        AppStatus.getTabManager().getTabPanel().addView(now.getTabPanel(), index - 1);
        AppStatus.getTabManager().getTabbarPanel().addView(now.getTabbarPanel(), index - 1);

        setTabScroll();
        setTabbarScroll();
    }
}
