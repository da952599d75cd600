package jp.norletor.pigsty.Habit_Browser.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import jp.norletor.pigsty.Habit_Browser.Dialog.UrlPatternEditDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentResolverInfo;
import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ブラウザ画面.
 * 
 * <p>
 * アプリのメイン画面.
 */
public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener,
        QuickMenuUtil.OnSelectShortcut {

    private BrowserActivity self = this;

    private boolean isForwardSelf = false;

    private Handler mHandler = null;

    private boolean isVisibleToolbar = false;

    private boolean isCapturing = false;

    private boolean isUseQuickMenuLeft = true;

    private boolean isUseQuickMenuRight = true;

    private void ActionHome() {
        // Defaults to the built-in home page. A custom URL is used only when conf_general_home is
        // "1" and the saved URL is not empty.
        String url = "habit:home";
        if ("1".equals(App.getString("conf_general_home", "0"))
                && !App.getString("conf_general_home_url", "http://www.google.com").isEmpty()) {
            url = App.getString("conf_general_home_url", "http://www.google.com");
        }
        boolean isNewTab = App.getBoolean("conf_operation_newtab_homepage", false);
        // With no current tab there is nothing to load into, so a new tab is forced. A tab showing
        // the home link is reused when conf_operation_newtab_speeddial_disable is set.
        if (AppStatus.getTabManager().getNowTab() == null) {
            isNewTab = true;
        } else if (AppStatus.getTabManager().getNowTab().isHomelink()
                && App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
            isNewTab = false;
        }
        if (isNewTab) {
            AppStatus.getTabManager().addTab(url, false, false, false, false, false);
        } else {
            AppStatus.getTabManager().loadUrl(url);
        }
    }

    private void ActionDownloadList() {
        // ポップアップやアクションリストは非表示にする
        AppStatus.getTabManager().cleanPanel();
        // Set before starting the activity, so this screen knows the next leave is an internal
        // move.
        isForwardSelf = true;
        // ダウンロードリスト
        startActivity(new Intent(self, DownloadListActivity.class));
    }

    private void ActionMouseCursor() {
        FrameLayout panel = (FrameLayout) findViewByIdExt(R.id.MouseCursorPanel);
        if (panel.getVisibility() == View.VISIBLE) {
            hideMouseCursor();
        } else {
            showMouseCursor();
        }
    }

    private void ActionToolbar() {
        // Flips the stored flag first, so setToolbar reads the new value.
        App.setBoolean("conf_toolbar", !App.getBoolean("conf_toolbar", true));
        setToolbar();
        // Bar order is recomputed because the set of visible bars has changed.
        setBarSort();
    }

    private void setToolbar() {
        boolean isToolbar = App.getBoolean("conf_toolbar", true);
        visibleToolbar(isToolbar);
    }

    private void visibleToolbar(boolean isToolbar) {
        LinearLayout toolbar = (LinearLayout) findViewByIdExt(R.id.ToolBar);
        if (isToolbar) {
            // In fullscreen the toolbar can be suppressed on its own, even when it is enabled.
            if (isVisibleFullscreen) {
                if (App.getBoolean("conf_general_disable_fullscreen_toolbar", false)) {
                    toolbar.setVisibility(View.GONE);
                    this.isVisibleToolbar = false;
                } else {
                    setToolbarStatus();
                    toolbar.setVisibility(View.VISIBLE);
                    this.isVisibleToolbar = true;
                }
            } else {
                setToolbarStatus();
                toolbar.setVisibility(View.VISIBLE);
                this.isVisibleToolbar = true;
            }
        } else {
            // While the action list is open and linked to the toolbar, a visible toolbar stays on
            // screen. isVisibleToolbar is still set to false, so the menu icon check treats it as
            // hidden.
            if (App.getBoolean("conf_view_menu_link_toolbar", false) && toolbar.getVisibility() == View.VISIBLE
                    && UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())) {
                //アクションリスト表示中はツールバーを残す
            } else {
                toolbar.setVisibility(View.GONE);
            }
            this.isVisibleToolbar = false;
        }
        // Must run after isVisibleToolbar is updated, because isNeedToolbarIcon reads it.
        View view = (View) findViewByIdExt(R.id.FullscreenIconPanel);
        if (isNeedToolbarIcon()) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * メニューアイコンが必要か判断.
     *
     * @return true:必要
     */
    private boolean isNeedToolbarIcon() {
        /**
         * 0 の指定の場合は必要と判断
         */
        if (App.getInt("pref_ui_nouse_menuicon_visible", 1) == 0) {
            return true;
        }
        /**
         * 隠す指定の場合は不要と判断
         */
        if (App.getInt("pref_ui_nouse_menuicon_visible", 1) == 2) {
            return false;
        }
        /**
         * クイックメニュー使用時は隠す
         */
        if (isUseQuickMenuLeft || isUseQuickMenuRight) {
            return false;
        }
        /**
         * ツールバーが表示であればその設定も見る
         */
        if (isVisibleToolbar) {
            // Checks toolbar slots 1 to 6, both tap and long press. If any slot holds action code
            // 20, 41 or 18, the icon is not needed.
            for (int i = 1; i <= 6; i++) {
                int state = App.getInt("ConfToolbarTap" + i, 0);
                if (state == 20 || state == 41 || state == 18) {
                    //他に誘導できる状態が存在　隠す
                    return false;
                }
                state = App.getInt("ConfToolbarLongpress" + i, 0);
                if (state == 20 || state == 41 || state == 18) {
                    //他に誘導できる状態が存在　隠す
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * メニュー用アイコン設定.
     */
    private void setMenuIcon() {
        ViewGroup panel = (ViewGroup) findViewByIdExt(R.id.FullscreenIconPanel);
        ImageView icon = (ImageView) findViewByIdExt(R.id.MenuIconImageView);
        FrameLayout.LayoutParams paramPanel = (FrameLayout.LayoutParams) panel.getLayoutParams();
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // The size setting is in dp, converted to pixels. The default 28 dp applies to both width
        // and height.
        int size = UIUtil.convertDpPx(App.getInt("pref_ui_menuicon_size", 28));
        param.width = size;
        param.height = size;
        // 0 puts the icon bottom-left, any other value bottom-right. The -7 dp margins push the
        // panel slightly past the screen edge.
        if (App.getInt("pref_ui_menuicon_location", 1) == 0) {
            paramPanel.gravity = Gravity.LEFT | Gravity.BOTTOM;
            paramPanel.setMargins(UIUtil.convertDpPx(-7), 0, 0, UIUtil.convertDpPx(-7));
        } else {
            paramPanel.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            paramPanel.setMargins(0, 0, UIUtil.convertDpPx(-7), UIUtil.convertDpPx(-7));
        }
        panel.setLayoutParams(paramPanel);
        icon.setLayoutParams(param);
    }

    private void ActionCloseOtherTab() {
        // Does nothing when there is no current tab.
        if (AppStatus.getTabManager().getNowTab() != null) {
            AppStatus.getTabManager().removeOtherTab(AppStatus.getTabManager().getNowTab());
        }
    }

    private void ActionTabbar() {
        App.setBoolean("conf_tabbar", !App.getBoolean("conf_tabbar", false));
        setTabbar();
        setBarSort();
    }

    /**
     * Captures the current tab on a background thread; isCapturing drops repeat requests until the
     * running capture has finished.
     */
    private void ActionScreenshot() {
        if (isCapturing) {
            return;
        }
        isCapturing = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    TabClient tab = AppStatus.getTabManager().getNowTab();
                    Bitmap bitmap;
                    // A WebView is drawn in full through capturePicture, so the image covers the
                    // whole page, not just the visible part; any other view falls back to its
                    // drawing cache.
                    if (tab.getBrowserClient().getVisibleView() instanceof WebView) {
                        Picture picture = AppStatus.getTabManager().getNowTab().getBrowserClient()
                                .getBrowser().capturePicture();
                        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, which matters because
                        // a full page capture can be very tall.
                        bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
                                Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        picture.draw(canvas);
                    } else {
                        tab.getBrowserClient().getVisibleView().buildDrawingCache();
                        bitmap = tab.getBrowserClient().getVisibleView().getDrawingCache();
                    }
                    File dir = Util.getDownloadFolder();
                    // The name has one-second resolution, for example 2024_01_31_13_05_09.jpg.
                    File dFile = new File(dir, new SimpleDateFormat(
                            "yyyy_MM_dd_HH_mm_ss").format(new Date())
                            + ".jpg");
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(dFile));
                        // JPEG at quality 60. A write failure is swallowed here, so the completion
                        // toast still shows.
                        bitmap.compress(Bitmap.CompressFormat.JPEG,
                                60, bos);
                        bos.flush();
                    } catch (Exception e) {
                        // 例外処理なし
                    } finally {
                        Util.close(bos);
                    }
                    // The bitmap is released only after it has been written and the stream closed.
                    bitmap.recycle();
                    // MediaScannerConnection.scanFile起動
                    try {
                        // Registers the new file with the media scanner so gallery apps can see
                        // it.
                        MediaScannerConnection.scanFile(self, new String[]{dFile.getAbsolutePath()},
                                new String[]{"image/png"}, null);
                    } catch (Exception e) {
                        // 例外処理なし
                    }
                    // Toasts must be shown on the UI thread, so they are posted through mHandler
                    // from this worker thread.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(BrowserActivity.this.self, R.string.toast_screenshot_completed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(BrowserActivity.this.self, R.string.toast_screenshot_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Reached on both the success and the error path, so the next capture can start.
                isCapturing = false;
            }
        }).start();
    }

    private void ActionRestoreTab() {
        if (AppStatus.getTabHistorys() != null && AppStatus.getTabHistorys().size() > 0) {
            // Takes the most recently pushed tab id. The history holds ids as strings, so they are
            // parsed back to long.
            String id = AppStatus.getTabHistorys().pop();
            AppStatus.getTabManager().addTabClient(Util.parseLong(id));
        }
    }

    private void ActionUserAgent() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null) {
            long select = App.getLong("conf_general_useragent", 0);
            // If the saved agent id is not in the list, the first entry stays preselected.
            int index = 0;
            String[] uaList = new String[AppStatus.getUserAgentInfoList().size()];
            for (int i = 0; i < AppStatus.getUserAgentInfoList().size(); i++) {
                UserAgentInfo info = AppStatus.getUserAgentInfoList().get(i);
                uaList[i] = info.getName();
                if (info.getId() == select) {
                    index = i;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(App.getStrings(R.string.conf_general_useragent));
            builder.setSingleChoiceItems(uaList, index, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Saved as a string holding the id, which is read back with getLong. The
                        // current tab reloads so the new agent takes effect.
                        App.setString("conf_general_useragent",
                                String.valueOf(AppStatus.getUserAgentInfoList().get(which).getId()));
                        AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
                    } catch (Exception e) {
                        // 例外処理なし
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

    private void ActionTextSize() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(App.getStrings(R.string.conf_general_textsize));
        // Preselects the preset closest to the stored zoom (0, 5, 10, 20, 30). A strict ">" keeps
        // the earlier index on a tie. For example, zoom 15 gives diffs {15, 10, 5, 5, 15}, so
        // index 2 (10) is chosen, not 20.
        int zoom = App.getInt("conf_view_textzoom", 10);
        // "zoom + 0" is the distance to the 0 preset, written that way to match the other entries.
        int[] diffs = {Math.abs(zoom + 0),
                Math.abs(zoom - 5),
                Math.abs(zoom - 10),
                Math.abs(zoom - 20),
                Math.abs(zoom - 30)};
        int diff = diffs[0];
        int select = 0;
        for (int i = 1; i < diffs.length; i++) {
            if (diff > diffs[i]) {
                select = i;
                diff = diffs[i];
            }
        }
        builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_array_textsize), select,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The index is stored first and then read back to set the zoom value,
                            // so the order of conf_array_textsize must match the cases 0 to 4
                            // below.
                            App.setString("conf_general_textsize", String.valueOf(which));
                            switch (App.getInt("conf_general_textsize",
                                    2)) {
                                case 0:
                                    App.setInt("conf_view_textzoom", 0);
                                    break;
                                case 1:
                                    App.setInt("conf_view_textzoom", 5);
                                    break;
                                case 2:
                                    App.setInt("conf_view_textzoom", 10);
                                    break;
                                case 3:
                                    App.setInt("conf_view_textzoom", 20);
                                    break;
                                case 4:
                                    App.setInt("conf_view_textzoom", 30);
                                    break;
                            }
                            // Pushes the new zoom to the open tabs.
                            AppStatus.getTabManager().setBrowserSettings();
                        } catch (Exception e) {
                            // 例外処理なし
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

    private void ActionVolumeKey() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(App.getStrings(R.string.conf_operation_volume_key));
        builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_array_volume),
                App.getInt("conf_operation_volume_key", 0), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            App.setString("conf_operation_volume_key", String.valueOf(which));
                        } catch (Exception e) {
                            // 例外処理なし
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

    private void ActionAddUrlPattern() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null
                && !AppStatus.getTabManager().getNowTab().isHomelink()) {
            try {
                Uri uri = Uri.parse(AppStatus.getTabManager().getNowTab().getUrl());
                String pattern = "*" + uri.getHost() + uri.getPath() + "*";
                List<IntentResolverInfo> appList = new ArrayList<IntentResolverInfo>();
                PackageManager pm = App.getContext().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Lists the apps that can open this URL, which the dialog offers as targets.
                List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo resolveInfo : apps) {
                    IntentResolverInfo info = new IntentResolverInfo();
                    info.setPackageManage(pm);
                    info.setInfo(resolveInfo);
                    appList.add(info);
                }
                UrlPatternEditDialog dialog = new UrlPatternEditDialog(this, null, appList, null);
                dialog.setCompleteListener(new UrlPatternEditDialog.OnCompleteListener() {
                    public void OnComplete(IntentInfo info, boolean isCreate) {
                        // Edits of existing entries are ignored here; only a new entry is added
                        // and saved.
                        if (isCreate) {
                            //新規のみ対応
                            AppStatus.getIntentInfoList().add(info);
                            Util.save("intent_info", AppStatus.getIntentInfoList());
                            Toast.makeText(self, App.getStrings(R.string.menu_action_toast_35),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.setPattern(pattern);
                dialog.show();
            } catch (Exception e) {
                // 例外処理なし
            }
        }
    }

    private void ActionMoveBackApp() {
        try {
            //すべてのアプリ戻り時も通常のアクションに変更
            for (TabClient client : AppStatus.getTabManager().getTabs()) {
                client.setIntent(false);
            }
        } catch (Exception e) {
            // 例外処理なし
        }
        try {
            //アプリ全体退避
            moveTaskToBack(true);
        } catch (Exception e) {
            // 例外処理なし
        }
    }

    private void ActionOpenOtherApp() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null
                && !AppStatus.getTabManager().getNowTab().isHomelink()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppStatus.getTabManager().getNowTab().getUrl()));
                // Always shows the chooser, so no default app can take over the page.
                AppStatus.getNowActivity().startActivity(Intent.createChooser(intent,
                        App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
            } catch (Exception e) {
                // 例外処理なし
            }
        }
    }

    private void ActionPageUp() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null
                && !AppStatus.getTabManager().getNowTab().isHomelink()) {
            // false scrolls one page, not to the top; page down below works the same way.
            AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().pageUp(false);
        }
    }

    private void ActionPageDown() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null
                && !AppStatus.getTabManager().getNowTab().isHomelink()) {
            AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().pageDown(false);
        }
    }

    private void ActionTranslation() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null
                && !AppStatus.getTabManager().getNowTab().isHomelink()) {
            final List<Locale> locales = LocaleUtil.getLocaleList();
            String[] items = new String[locales.size()];
            for (int i = 0; i < locales.size(); i++) {
                items[i] = locales.get(i).getDisplayName();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(self);
            builder.setTitle(App.getStrings(R.string.dialog_translation_title));
            builder.setCancelable(true);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Locale select = locales.get(which);
                        // Builds a language tag from the chosen locale. For example, Japanese
                        // (Japan) gives "ja-JP" and English with no country gives "en".
                        String lang = select.getLanguage() + (select.getCountry().isEmpty() ? "" : "-" + select.getCountry());
                        // The page URL is percent-encoded as UTF-8 so it fits inside the u
                        // parameter.
                        String url = String.format("http://translate.google.co.jp/translate?sl=auto&tl=%s&u=%s", lang,
                                URLEncoder.encode(AppStatus.getTabManager().getNowTab().getUrl(), "UTF-8"));
                        // Same tab choice as the home action: a new tab when configured or when no
                        // tab is open, and reuse when the tab shows the home link and
                        // conf_operation_newtab_speeddial_disable is set.
                        boolean bool = App.getBoolean("conf_operation_newtab_translation", false);
                        if (AppStatus.getTabManager().getNowTab() == null) {
                            bool = true;
                        } else if (AppStatus.getTabManager().getNowTab().isHomelink()
                                && App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
                            bool = false;
                        }
                        if (bool) {
                            AppStatus.getTabManager().addTab(url, false, false, false,
                                    App.getBoolean("conf_general_enable_animation", true), true);
                        } else {
                            AppStatus.getTabManager().loadUrl(url);
                        }
                    } catch (Exception e) {
                        // 例外処理なし
                    }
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
}
