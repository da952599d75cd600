package jp.norletor.pigsty.Habit_Browser.Activity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Toast;
import java.io.File;
import java.util.Iterator;

import jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.ConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Status.LayoutStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.ContextMenuActionManager;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * Actions on the current tab. Most Action methods return without effect when no tab is selected.
 */
public class BrowserActivity extends AbstractActivity
    implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut {


    /**
     * Lets anonymous listeners pass the activity where `this` would be the listener.
     */
    private BrowserActivity self = this;

    private boolean isMenuExit = false;
    private boolean isForwardSelf = false;

    private LayoutStatus layoutStatus = null;
    private Handler mHandler = null;
    private boolean isTabMoveAnimation = false;

    private void ActionTabNext(){
        if(AppStatus.getTabManager().getNowTab() == null){
            return;
        }

        // Moving needs at least two tabs.
        if(AppStatus.getTabManager().getTabs().size() < 2){
            return;
        }

        // A request that arrives while a tab move is running starts no second animation. It only
        // clears the flag and returns, so the request after it is accepted again.
        if(isTabMoveAnimation){
            isTabMoveAnimation = false;
            return;
        }
        isTabMoveAnimation = true;

        int target = 0;
        // If the current tab is not found in the list, target stays 0 and the move goes to the
        // second tab.
        for(int i=0;i<AppStatus.getTabManager().getTabs().size();i++){
            TabClient t = AppStatus.getTabManager().getTabs().get(i);
            if(t.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()){
                target = i;
                break;
            }
        }
        if(target == AppStatus.getTabManager().getTabs().size()-1 && !App.getBoolean("conf_tab_move_loop",true)){
            //no next
            return;
        }

        final TabClient now = AppStatus.getTabManager().getNowTab();
        final TabClient next;
        // Wraps to the first tab when the current tab is the last. With 3 tabs at index 2, next is
        // index 0. This only happens when conf_tab_move_loop is on.
        if(target == AppStatus.getTabManager().getTabs().size()-1){
            next = AppStatus.getTabManager().getTabs().get(0);
        }else{
            next = AppStatus.getTabManager().getTabs().get(target+1);
        }
        if(App.getBoolean("conf_general_enable_animation",true)){
            doNextTabAnimation(now,next);
        }else{
            // With animation off, the switch is immediate, so the flag is released right away.
            AppStatus.getTabManager().selectTab(next);
            isTabMoveAnimation = false;
        }
    }
    /**
     * Mirror of doNextTabAnimation. The next view starts one width to the left (-width) and the
     * current view slides out to the right.
     */
    private void doBackTabAnimation(TabClient now,TabClient next) {
        final View nowView = now.getBrowserClient().getVisibleView();
        final View nextView = next.getBrowserClient().getVisibleView();

        //(1) take the target tab's browser off the panel
        AppStatus.getTabManager().removeBrowserPanel(next.getBrowserClient().getBrowser());
        //(2) show the target tab
        if (nextView instanceof WebView) {
            AppStatus.getTabManager().getPanel().addView(nextView, 0);
        }else{
            nextView.setVisibility(View.VISIBLE);
        }
        //(3) take the current tab's browser off the panel unless it is a WebView
        if (!(nowView instanceof WebView)) {
            AppStatus.getTabManager().removeBrowserPanel(now.getBrowserClient().getBrowser());
        }

        if(nextView instanceof WebView || nowView instanceof WebView){
            nextView.setTranslationX(nowView.getMeasuredWidth() * -1);
        }

        //(4) resume the target tab
        try{next.getBrowserClient().getBrowser().onResume();}catch(Exception e){}

        //(5) animation
        nowView.animate().setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                nextView.setTranslationX(nowView.getMeasuredWidth() * -1);
                nextView.animate().setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //(6) select the target tab
                        AppStatus.getTabManager().selectTab(next);
                        nowView.setTranslationX(0);
                        isTabMoveAnimation = false;
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                nextView.animate().translationX(0);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        nowView.animate().translationX(nowView.getMeasuredWidth());
    }

    /**
     * Slides the current view out to the left, then the next view in from the right, each over 200
     * ms, one after the other. With a width of 1080 the current view goes from 0 to -1080, then
     * the next view goes from 1080 to 0, about 400 ms in all. The tab is selected only after both
     * slides end.
     */
    private void doNextTabAnimation(TabClient now,TabClient next){
        final View nowView = now.getBrowserClient().getVisibleView();
        final View nextView = next.getBrowserClient().getVisibleView();

        //(1) take the target tab's browser off the panel
        AppStatus.getTabManager().removeBrowserPanel(next.getBrowserClient().getBrowser());
        //(2) show the target tab
        if (nextView instanceof WebView) {
            // Index 0 puts the incoming WebView first among the panel's children, so it is drawn
            // under the current view until that view slides away.
            AppStatus.getTabManager().getPanel().addView(nextView, 0);
        }else{
            nextView.setVisibility(View.VISIBLE);
        }
        //(3) take the current tab's browser off the panel unless it is a WebView
        if (!(nowView instanceof WebView)) {
            AppStatus.getTabManager().removeBrowserPanel(now.getBrowserClient().getBrowser());
        }

        if(nextView instanceof WebView || nowView instanceof WebView){
            nextView.setTranslationX(nowView.getMeasuredWidth());
        }

        //(4) resume the target tab
        try{next.getBrowserClient().getBrowser().onResume();}catch(Exception e){}

        //(5) animation
        nowView.animate().setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // The pre-offset above runs only when a WebView is involved, so this sets the
                // start position for every case just before the slide. Without it a non-WebView
                // would jump in from 0 instead of sliding.
                nextView.setTranslationX(nowView.getMeasuredWidth());
                nextView.animate().setDuration(200).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //(6) select the target tab
                        AppStatus.getTabManager().selectTab(next);
                        nowView.setTranslationX(0);
                        // This is the only place the flag is cleared on the animated path, so
                        // ActionTabNext stays blocked until this callback runs.
                        isTabMoveAnimation = false;
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                nextView.animate().translationX(0);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        nowView.animate().translationX(nowView.getMeasuredWidth()*-1);
    }
    private void ActionTabClose(){
        if(AppStatus.getTabManager().getNowTab() == null){
            return;
        }
        AppStatus.getTabManager().removeTab(AppStatus.getTabManager().getNowTab());
    }
    private void ActionScrollTop(){
        if(AppStatus.getTabManager().getNowTab() == null){
            return;
        }

        // On the home page, scrolling moves the speed dial grid instead of the page.
        if ("habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())) {
            GridView home = (GridView)findViewByIdExt(R.id.HomePanel);
            home.setSelection(0);
        }else{
            AppStatus.getTabManager().getNowTab().scrollTop();
        }
    }
    private void ActionScrollBottom(){
        if(AppStatus.getTabManager().getNowTab() == null){
            return;
        }
        if ("habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())) {
            GridView home = (GridView)findViewByIdExt(R.id.HomePanel);
            home.setSelection(home.getAdapter().getCount() - 1);
        }else{
            AppStatus.getTabManager().getNowTab().scrollBottom();
        }
    }
    private void ActionAddBookmark(){
        if(AppStatus.getTabManager().getNowTab() == null){
            return;
        }
        if(AppStatus.getTabManager().getNowTab().getBrowserClient().isAlreadyBookmark){
            String[] actions = App.getContext().getResources().getStringArray(R.array.conf_browser_bookmark_already_arrays);
            AlertDialog.Builder builder = new AlertDialog.Builder(AppStatus.getMainActivity());
            builder.setTitle(App.getStrings(R.string.conf_operation_newtab_bookmark));
            builder.setCancelable(true);
            builder.setItems(actions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 adds another bookmark for the page and item 1 deletes the existing
                    // ones. The order must match conf_browser_bookmark_already_arrays.
                    switch(which){
                        case 0:   //add
                            showBookmarkEditPanel(null,AppStatus.getTabManager().getNowTab().getUrl(),AppStatus.getTabManager().getNowTab().getTitle(),false);
                            break;
                        case 1:   //delete
                            // Any failure here, including a null URL from the browser, skips the
                            // whole delete, and no toast is shown.
                            try{
                                String url = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().getUrl().toLowerCase();
                                String origurl = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().getOriginalUrl().toLowerCase();
                                // Iterator.remove lets matching entries be dropped during the
                                // loop. Every bookmark whose URL matches the page URL or the
                                // original URL, ignoring case, is removed. Null entries,
                                // directories and entries without a URL are skipped.
                                for(Iterator<SerializeBookmarkInfo> it = AppStatus.getBookmarkList().iterator();it.hasNext();){
                                    SerializeBookmarkInfo mark = it.next();
                                    if(mark == null || mark.isDirectory() || mark.getUrl() == null)
                                        continue;
                                    if(mark.getUrl().toLowerCase().equals(url) || mark.getUrl().toLowerCase().equals(origurl)){
                                        it.remove();
                                    }
                                }
                                AppStatus.getAlreadyBookmarks().remove(url);
                                AppStatus.getAlreadyBookmarks().remove(origurl);
                                AppStatus.getTabManager().getNowTab().getBrowserClient().isAlreadyBookmark = false;
                                setIconStatus();
                                // The list is saved after every change so the stored bookmarks
                                // match memory.
                                Util.save("bookmark_infos",AppStatus.getBookmarkList());
                                Toast.makeText(self, App.getStrings(R.string.menu_action_toast_12_delete), Toast.LENGTH_SHORT).show();
                            }catch(Exception e){}
                            break;
                    }
                }
            });
            builder.show();
        }else{
            showBookmarkEditPanel(null,AppStatus.getTabManager().getNowTab().getUrl(),AppStatus.getTabManager().getNowTab().getTitle(),false);
        }
    }
    private void showBookmarkEditPanel(SerializeBookmarkInfo current,String url,String title,boolean isParent){
        AppStatus.getTabManager().cleanPanel();
        long parentid;
        // Parent id 0 is used when no existing entry is given.
        if(current == null)
            parentid = 0;
        else
            parentid = current.getParentId();
        BookmarkListEditDialog dialog = new BookmarkListEditDialog(BrowserActivity.this,current,parentid, title, url, isParent, false,null);
        dialog.setCompleteListener(new BookmarkListEditDialog.OnCompleteListener() {
            @Override
            public void OnComplete(SerializeBookmarkInfo current, String fromUrl, long beforeParentId, boolean isNew,boolean isAddTop) {
                // isAddTop puts the new entry at index 0 instead of the end.
                if(isAddTop){
                    AppStatus.getBookmarkList().add(0,current);
                }else{
                    AppStatus.getBookmarkList().add(current);
                }
                AppStatus.getTabManager().getNowTab().getBrowserClient().isAlreadyBookmark = true;
                if(!current.isDirectory() && !Is.isBlank(current.getUrl())){
                    AppStatus.getAlreadyBookmarks().add(current.getUrl());
                }
                setIconStatus();
                Util.save("bookmark_infos",AppStatus.getBookmarkList());
                Toast.makeText(self, App.getStrings(R.string.menu_action_toast_12), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }
    private void ActionPageInSearch(){
        // Find in page is not offered on home link tabs. The dialog opens with empty search text.
        if(AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()){
            return;
        }
        AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().showFindDialog("",true);
    }
    private void ActionAddSpeedDial(){
        if(AppStatus.getTabManager().getNowTab() == null || "habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())){
            return;
        }
        try{
        String url = AppStatus.getTabManager().getNowTab().getUrl();
        String title = AppStatus.getTabManager().getNowTab().getTitle();
        // Both URL and title must be non-empty, or nothing is added.
        if(url != null && !url.isEmpty() && title != null && !title.isEmpty()){
            AppStatus.isUpdateHomelinks = true;
            SerializeHomeLinkInfo homelink = new SerializeHomeLinkInfo();
            homelink.setTitle(title);
            homelink.setUrl(url);
            // Inserts at the adapter count minus one, so the adapter's last item stays last. With
            // 5 items the new link takes index 4 and the old last moves to 5.
            AppStatus.getTabManager().getHomeLinkAdapter().getLinks().add(AppStatus.getTabManager().getHomeLinkAdapter().getCount()-1, homelink);
            AppStatus.getTabManager().getHomeLinkAdapter().notifyDataSetChanged();
            Toast.makeText(this, App.getStrings(R.string.toast_add_speeddial), Toast.LENGTH_SHORT).show();
        }
        }catch(Exception e){}
    }
    private void ActionSharePage(){
        if(AppStatus.getTabManager().getNowTab() == null || "habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())){
            return;
        }
        String url = AppStatus.getTabManager().getNowTab().getUrl();
        String title = AppStatus.getTabManager().getNowTab().getTitle();
        if(url == null || url.isEmpty()){
            return;
        }
        ContextMenuActionManager.intent(url,title,"text/plain");
    }
    private void ActionNightmode(){
        ViewGroup NightModePanel = (ViewGroup)findViewByIdExt(R.id.NightModePanel);
        // The stored setting and the panel visibility are switched together so they stay in step.
        if(App.getBoolean("conf_other_nightmode",false)){
            App.setBoolean("conf_other_nightmode",false);
            NightModePanel.setVisibility(View.GONE);
        }else{
            App.setBoolean("conf_other_nightmode",true);
            NightModePanel.setVisibility(View.VISIBLE);
        }
        setIconStatus();
    }
    private void ActionSettings(){
        AppStatus.getTabManager().cleanPanel();
        // Set before startActivity, so it is already true when this activity leaves the foreground
        // for the settings screen.
        isForwardSelf = true;
        Intent intent = new Intent(this, ConfigrationFragmentActivity.class);
        startActivity(intent);
    }
    private void ActionExit(final boolean isTabClose){
        if(App.getBoolean("conf_exit_dialog",true)){
            // Each index must line up with the same index in mes and with the setBoolean calls
            // below. Index 0 is the box for this dialog itself. It starts unchecked, and checking
            // it saves conf_exit_dialog as false.
            final boolean[] clear = new boolean[]{
                    false,
                    App.getBoolean("conf_exit_moveback",false),
                    App.getBoolean("conf_exit_kill",false),
                    App.getBoolean("conf_exit_save_tab",false),
                    App.getBoolean("conf_exit_clear_geolocation",false),
                    App.getBoolean("conf_exit_clear_cache",false),
                    App.getBoolean("conf_exit_clear_history",false),
                    App.getBoolean("conf_exit_clear_searchhistory",false),
                    App.getBoolean("conf_exit_clear_cookie",false),
                    App.getBoolean("conf_exit_clear_formdata",false),
                    App.getBoolean("conf_exit_clear_password",false),
                    App.getBoolean("conf_privacy_delete_html5",false)
            };
            final String[] mes = new String[]{
                    App.getStrings(R.string.dialog_exit_message),
                    App.getStrings(R.string.conf_exit_moveback),
                    App.getStrings(R.string.conf_exit_kill),
                    App.getStrings(R.string.conf_exit_save_tab),
                    App.getStrings(R.string.conf_exit_clear_geolocation),
                    App.getStrings(R.string.conf_exit_clear_cache),
                    App.getStrings(R.string.conf_exit_clear_history),
                    App.getStrings(R.string.conf_exit_clear_searchhistory),
                    App.getStrings(R.string.conf_exit_clear_cookie),
                    App.getStrings(R.string.conf_exit_clear_formdata),
                    App.getStrings(R.string.conf_exit_clear_password),
                    App.getStrings(R.string.conf_privacy_delete_html5)
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(App.getStrings(R.string.dialog_exit_title));
            // The dialog and the listener share the same clear array, so the OK handler reads the
            // final checked state.
            builder.setMultiChoiceItems(mes, clear, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    clear[which] = isChecked;
                }
            });
            builder.setPositiveButton(App.getStrings(R.string.dialog_exit_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    App.setBoolean("conf_exit_dialog",!clear[0]);
                    App.setBoolean("conf_exit_moveback",clear[1]);
                    App.setBoolean("conf_exit_kill",clear[2]);
                    App.setBoolean("conf_exit_save_tab",clear[3]);
                    App.setBoolean("conf_exit_clear_geolocation",clear[4]);
                    App.setBoolean("conf_exit_clear_cache",clear[5]);
                    App.setBoolean("conf_exit_clear_history",clear[6]);
                    App.setBoolean("conf_exit_clear_searchhistory",clear[7]);
                    App.setBoolean("conf_exit_clear_cookie",clear[8]);
                    App.setBoolean("conf_exit_clear_formdata",clear[9]);
                    App.setBoolean("conf_exit_clear_password",clear[10]);
                    App.setBoolean("conf_privacy_delete_html5", clear[11]);
                    doExit(isTabClose);
                }
            });
            // Cancel saves nothing and does not exit.
            builder.setNegativeButton(App.getStrings(R.string.dialog_exit_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }else{
            doExit(isTabClose);
        }
    }
    private void doExit(boolean isTabClose){
        // Set before any clearing or teardown starts.
        isMenuExit = true;
        // Tab restore on next start mirrors conf_exit_save_tab as it stands now, including a value
        // just changed in the exit dialog.
        if(App.getBoolean("conf_exit_save_tab",false)){
            App.setBoolean("tab_restore_flg",true);
        }else{
            App.setBoolean("tab_restore_flg",false);
        }
        // Stored data is cleared first, before any tab is torn down.
        clearExitData();
        if(isTabClose){
            try{
                ViewGroup BrowserPanel = (ViewGroup)findViewByIdExt(R.id.BrowserPanel);
                BrowserPanel.removeAllViews();
                ViewGroup BrowserPanelBack = (ViewGroup)findViewByIdExt(R.id.BrowserPanelBack);
                BrowserPanelBack.removeAllViews();
                for(TabClient t :AppStatus.getTabManager().getTabs()){
                    // Each tab's unselect and remove are guarded separately, so one failing tab
                    // does not stop the others from being removed.
                    try{
                        t.doUnselectTab();
                    }catch(Exception e){}
                    try{
                        t.doRemoveTab();
                    }catch(Exception e){}
                }
            }catch(Exception e){}
            // The tab list is emptied even if the teardown above threw.
            AppStatus.getTabManager().getTabs().clear();
        }

        ExitForce();
    }
    private void clearExitData(){
        if(App.getBoolean("conf_exit_clear_history", false)){
            AppStatus.getTabManager().clearHistory();
            AppStatus.getTabManager().clearTabhistorys();
        }
        if(App.getBoolean("conf_exit_clear_searchhistory", false)){
            AppStatus.getTabManager().clearSearchHistory();
        }
        if(App.getBoolean("conf_exit_clear_cache", false)){
            AppStatus.getTabManager().clearCache();
        }
        if(App.getBoolean("conf_exit_clear_cookie", false)){
            AppStatus.getTabManager().clearCookie();
        }
        if(App.getBoolean("conf_exit_clear_formdata", false)){
            AppStatus.getTabManager().clearFormdata();
        }
        if(App.getBoolean("conf_exit_clear_password", false)){
            AppStatus.getTabManager().clearPassword();
        }
        if(App.getBoolean("conf_exit_clear_geolocation", false)){
            AppStatus.getTabManager().clearGeolocationAccess();
        }
        if(App.getBoolean("conf_privacy_delete_html5", false)){
            AppStatus.getTabManager().clearHtml5DB();
        }

        // Besides the tab manager's cache clear, every file under the app cache directory is
        // deleted.
        if(App.getBoolean("conf_exit_clear_cache", false)){
            File cacheDir = getCacheDir();
            for(File f : cacheDir.listFiles()){
                Util.deleteFile(f);
            }
        }
    }

    /**
     * Flips the stored fullscreen setting, then reapplies window flags, bars and icons from it.
     */
    private void ActionFullscreen(){
        App.setBoolean("conf_fullscreen",!App.getBoolean("conf_fullscreen",false));
        this.setFullscreen2();
        setToolbar();
        setTabbar();
        setBarSort();
        setIconStatus();
    }
    protected void setFullscreen2(){
        boolean setFullscreen = App.getBoolean("conf_fullscreen",false);

        // Per-orientation settings can override fullscreen for the current orientation only. The
        // stored conf_fullscreen value is left unchanged.
        if(getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_PORTRAIT){
            //disable_fullscreen_vertical
            if(App.getBoolean("conf_general_disable_fullscreen_vertical",false)){
                setFullscreen = false;
            }
        }else if(getResources().getConfiguration().orientation == getResources().getConfiguration().ORIENTATION_LANDSCAPE){
            //disable_fullscreen_horizon
            if(App.getBoolean("conf_general_disable_fullscreen_horizon",false)){
                setFullscreen = false;
            }
        }

        // Expects mHandler and layoutStatus to have been assigned, since both fields start as
        // null. isLayoutChanging is set only when the visible state actually flips.
        if(setFullscreen){
            if(!isVisibleFullscreen){
                layoutStatus.isLayoutChanging = true;
            }
            // The window flags are applied 10 ms later, but isVisibleFullscreen is updated at
            // once. FULLSCREEN and FORCE_NOT_FULLSCREEN are always switched as a pair, so only one
            // stays set.
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
            },10);
            isVisibleFullscreen = true;
        }else{
            if(isVisibleFullscreen){
                layoutStatus.isLayoutChanging = true;
            }
            mHandler.postDelayed(new Runnable(){
                @Override
                public void run() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            },10);
            isVisibleFullscreen = false;
        }
    }

}
