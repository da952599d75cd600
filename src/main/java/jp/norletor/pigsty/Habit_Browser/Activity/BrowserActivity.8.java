package jp.norletor.pigsty.Habit_Browser.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class BrowserActivity extends AbstractActivity implements
        GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut {

    /**
     * This field can stay null, and the long-press handler checks for null before it vibrates.
     */
    private Vibrator vibrator = null;

    /**
     * ☆★☆★☆マウスカーソル操作用☆★☆★☆
     */
    private int MouseStartX = 0;
    private int MouseStartY = 0;
    private int MouseBeforeX = 0;
    private int MouseBeforeY = 0;
    private int MouseMargionLeft = 0;
    private int MouseMarginTop = 0;
    private boolean isMouseMove = false;
    private MotionEvent MouseDownEvent = null;
    private boolean isMouseDownDispatch = false;
    private boolean isMouseUpDispatch = false;
    private long MouseCursorId = 0;
    private boolean isAddressBarAction = false;

    /**
     * ☆★☆★☆ ツールバー用 ☆★☆★☆
     */
    private ViewGroup toolbarButton1 = null;
    private ViewGroup toolbarButton2 = null;
    private ViewGroup toolbarButton3 = null;
    private ViewGroup toolbarButton4 = null;
    private ViewGroup toolbarButton5 = null;
    private ViewGroup toolbarButton6 = null;

    /**
     * ON/OFF系のOptionMenuIconに対して有効無効の状態でICONの色を変更します。
     */
    private void setTabLongclickInfo(ImageView viewImage, int id, int color) {
        // A tag of "0" selects icon state 1 when drawing below. Ids 1 and 2 always get it. The
        // other listed ids get it only while their preference is on. Ids not listed here keep
        // whatever tag the view already had.
        if (id == 1) {
            viewImage.setTag(R.id.KEY_ENABLE, "0");
        } else if (id == 2) {
            viewImage.setTag(R.id.KEY_ENABLE, "0");
        } else if (id == 16) {
            if (App.getBoolean("conf_other_nightmode", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 19) {
            if (App.getBoolean("conf_fullscreen", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 44) {
            if (App.getBoolean("conf_privacy_javascript", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 48) {
            if (App.getBoolean("conf_general_privatemode", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 55) {
            if (App.getBoolean("conf_general_enable_image_load", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 57) {
            if (App.getBoolean("conf_general_no_sleep", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 59) {
            if (App.getBoolean("conf_general_adblock", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 60) {
            if (App.getBoolean("conf_privacy_cookie", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 64) {
            if (App.getBoolean("conf_quickmenu_line_no_draw", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 65) {
            if (App.getBoolean("conf_general_use_inlinepdf_hook", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 70) {
            if (App.getBoolean("conf_operation_flick_disable", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 71) {
            if (App.getBoolean("conf_general_proxysetting_enable", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        }

        viewImage.setImageBitmap(null);
        viewImage.setImageDrawable(null);
        // Read the tag after the branches above, so the state just set decides which colored icon
        // is drawn.
        boolean isDisable = "0".equals(viewImage.getTag(R.id.KEY_ENABLE));
        viewImage.setImageBitmap(QuickMenuUtil.getColorQuickmenuInfoIcon(id, isDisable ? 1 : 0, color));
    }

    private void setTabAddSmallButtonStatus() {
        // The small new-tab icons are refreshed only while long-press icons are visible. Any
        // exception, such as a missing view or a failed cast, skips the refresh for both icons.
        if (App.getBoolean("ConfToolbarLongpressVisible", true)) {
            try {
                ImageView imageTabtoolbar = (ImageView) findViewByIdExt(R.id.TabbarAddTabSmallImage);
                // Both icons use the same long-press setting, which defaults to 31. Kind 4 is the
                // tab toolbar icon and kind 5 is the tab list icon.
                setTabAddSmallButtonIconStatus(imageTabtoolbar, App.getInt(
                        "conf_operation_newtabbutton_longpress", 31), 4);

                ImageView imageTablist = (ImageView) findViewByIdExt(R.id.TabAddSmallButton);
                setTabAddSmallButtonIconStatus(imageTablist, App.getInt(
                        "conf_operation_newtabbutton_longpress", 31), 5);
            } catch (Exception e) {
            }
        }
    }

    private void setTabAddSmallButtonIconStatus(ImageView viewImage, int id, int kind) {
        boolean isDisable;
        Bitmap res;
        try {
            isDisable = "0".equals(viewImage.getTag(R.id.KEY_ENABLE));
            res = reflectStatusIcon(id, isDisable, kind);
            if (res == null) {
                return;
            }

            viewImage.setImageBitmap(null);
            viewImage.setImageDrawable(null);
            viewImage.setImageBitmap(res);
            // Each successful call flips the tag: "0" becomes "1", and anything else, including
            // the empty tag, becomes "0". A null icon returns early and leaves both the image and
            // the tag as they were.
            viewImage.setTag(R.id.KEY_ENABLE, isDisable ? "1" : "0");
        } catch (Exception e) {
            // Ignore exception.
        }
    }

    /*★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
     * ツールバー
     *★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★*/
    private void initToolbar() {
        int id = App.getInt("ConfToolbarTap1", -1);
        // -1 means the tap slot has never been saved. All twelve tap and long-press slots are then
        // seeded together. Swipe slots are not seeded and read as 0. The getInt fallbacks below
        // repeat the same seeded ids, so both paths give the same layout.
        if (id == -1) {
            id = 1;
            App.setInt("ConfToolbarTap1",id);

            id = 2;
            App.setInt("ConfToolbarTap2",id);

            id = 3;
            App.setInt("ConfToolbarTap3", id);

            id = 11;
            App.setInt("ConfToolbarTap4", id);

            id = 10;
            App.setInt("ConfToolbarTap5", id);

            id = 20;
            App.setInt("ConfToolbarTap6", id);

            id = 4;
            App.setInt("ConfToolbarLongpress1",id);

            id = 5;
            App.setInt("ConfToolbarLongpress2",id);

            id = 21;
            App.setInt("ConfToolbarLongpress3",id);

            id = 22;
            App.setInt("ConfToolbarLongpress4",id);

            id = 6;
            App.setInt("ConfToolbarLongpress5",id);

            id = 13;
            App.setInt("ConfToolbarLongpress6",id);
        }

        saveToolbarButton();
        // Clear the registered tab-count labels before the buttons are rebuilt. setToolbarInfo
        // adds a label for every button bound to menu id 10, so without this clear a second
        // initToolbar would keep labels from earlier builds.
        AppStatus.getTabManager().getTabCountTexts().clear();

        setToolbarInfo(toolbarButton1,
                App.getInt("ConfToolbarTap1", 1),
                App.getInt("ConfToolbarLongpress1", 4),
                App.getInt("ConfToolbarVSwipe1", 0),
                App.getInt("ConfToolbarHSwipe1", 0));

        setToolbarInfo(toolbarButton2,
                App.getInt("ConfToolbarTap2", 2),
                App.getInt("ConfToolbarLongpress2", 5),
                App.getInt("ConfToolbarVSwipe2", 0),
                App.getInt("ConfToolbarHSwipe2", 0));

        setToolbarInfo(toolbarButton3,
                App.getInt("ConfToolbarTap3", 3),
                App.getInt("ConfToolbarLongpress3", 21),
                App.getInt("ConfToolbarVSwipe3", 0),
                App.getInt("ConfToolbarHSwipe3", 0));

        setToolbarInfo(toolbarButton4,
                App.getInt("ConfToolbarTap4", 11),
                App.getInt("ConfToolbarLongpress4", 22),
                App.getInt("ConfToolbarVSwipe4", 0),
                App.getInt("ConfToolbarHSwipe4", 0));

        setToolbarInfo(toolbarButton5,
                App.getInt("ConfToolbarTap5", 10),
                App.getInt("ConfToolbarLongpress5", 6),
                App.getInt("ConfToolbarVSwipe5", 0),
                App.getInt("ConfToolbarHSwipe5", 0));

        setToolbarInfo(toolbarButton6,
                App.getInt("ConfToolbarTap6", 20),
                App.getInt("ConfToolbarLongpress6", 13),
                App.getInt("ConfToolbarVSwipe6", 0),
                App.getInt("ConfToolbarHSwipe6", 0));

        // This runs only after all six buttons are configured, so every label registered above
        // gets the current tab count.
        AppStatus.getTabManager().setTabCountTextValue();
    }

    private void setToolbarInfo(ViewGroup viewGroup, final int tapId, final int longId,
            final int vId, final int hId) {
        ImageView viewImage = (ImageView)viewGroup.getChildAt(0);
        // Reset both tags to "" so that a tag left from an earlier binding does not carry over.
        // Only the branches below set "0".
        viewImage.setTag(R.id.KEY_ENABLE, "");

        TextView viewText = (TextView)viewGroup.getChildAt(1);
        // The button layout is fixed by child position: 0 is the main icon, 1 is the count label
        // and 2 is the small long-press icon. Any other order fails the casts.
        ImageView viewImageSmall = (ImageView)viewGroup.getChildAt(2);
        viewImageSmall.setTag(R.id.KEY_ENABLE, "");

        QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(tapId, false);
        info.setMenuIcon(QuickMenuUtil.getColorIcon(info.getMenuId(), 0));

        // Ids 1 and 2 always get the state-1 colored icon and the "0" tag. The other listed ids
        // change only the tag and keep the state-0 icon.
        if (info.getMenuId() == 1) {
            info.setMenuIcon(QuickMenuUtil.getColorIcon(info.getMenuId(), 1));
            viewImage.setTag(R.id.KEY_ENABLE, "0");
        } else if (info.getMenuId() == 2) {
            info.setMenuIcon(QuickMenuUtil.getColorIcon(info.getMenuId(), 1));
            viewImage.setTag(R.id.KEY_ENABLE, "0");
        } else if (info.getMenuId() == 16) {
            if (App.getBoolean("conf_other_nightmode", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 19) {
            if (App.getBoolean("conf_fullscreen", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 44) {
            if (App.getBoolean("conf_privacy_javascript", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 48) {
            if (App.getBoolean("conf_general_privatemode", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 55) {
            if (App.getBoolean("conf_general_enable_image_load", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 57) {
            if (App.getBoolean("conf_general_no_sleep", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 59) {
            if (App.getBoolean("conf_general_adblock", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 60) {
            if (App.getBoolean("conf_privacy_cookie", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 64) {
            if (App.getBoolean("conf_quickmenu_line_no_draw", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 65) {
            if (App.getBoolean("conf_general_use_inlinepdf_hook", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 70) {
            if (App.getBoolean("conf_operation_flick_disable", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 71) {
            if (App.getBoolean("conf_general_proxysetting_enable", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        }

        QuickMenuUtil.QuickMenuInfo infoLong = QuickMenuUtil.getQuickMenuInfoById(longId, false);
        infoLong.setMenuIcon(QuickMenuUtil.getColorIcon(infoLong.getMenuId(), 0));

        if (infoLong.getMenuId() == 1) {
            infoLong.setMenuIcon(QuickMenuUtil.getColorIcon(infoLong.getMenuId(), 1));
            viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
        } else if (infoLong.getMenuId() == 2) {
            infoLong.setMenuIcon(QuickMenuUtil.getColorIcon(infoLong.getMenuId(), 1));
            viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
        } else if (infoLong.getMenuId() == 16) {
            if (App.getBoolean("conf_other_nightmode", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 19) {
            if (App.getBoolean("conf_fullscreen", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 44) {
            if (App.getBoolean("conf_privacy_javascript", true)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 48) {
            if (App.getBoolean("conf_general_privatemode", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 55) {
            if (App.getBoolean("conf_general_enable_image_load", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 57) {
            if (App.getBoolean("conf_general_no_sleep", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 59) {
            if (App.getBoolean("conf_general_adblock", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 60) {
            if (App.getBoolean("conf_privacy_cookie", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 64) {
            if (App.getBoolean("conf_quickmenu_line_no_draw", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 65) {
            if (App.getBoolean("conf_general_use_inlinepdf_hook", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 70) {
            if (App.getBoolean("conf_operation_flick_disable", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 71) {
            if (!App.getBoolean("conf_general_proxysetting_enable", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        }

        boolean isVisivleLongPress = App.getBoolean("ConfToolbarLongpressVisible", true);

        viewImage.setImageBitmap(null);
        viewImage.setImageDrawable(null);
        viewImageSmall.setImageBitmap(null);
        viewImageSmall.setImageDrawable(null);

        // Only a button whose tap action is menu id 10 shows the count label. On every other
        // button the label is hidden.
        if (info.getMenuId() == 10) {
            AppStatus.getTabManager().getTabCountTexts().add(viewText);
        } else {
            viewText.setVisibility(View.GONE);
        }

        // Menu id 0 means no action is assigned, so the image stays empty after the clear above.
        if (info.getMenuId() != 0) {
            viewImage.setImageBitmap(info.getMenuIcon());
        }

        // The long-press icon is drawn only when its id is nonzero and the long-press icons are
        // set to be visible.
        if (infoLong.getMenuId() != 0 && isVisivleLongPress) {
            viewImageSmall.setImageBitmap(infoLong.getMenuIcon());
        }

        final ViewGroup panel = viewGroup;
        final ImageView image = viewImage;
        viewGroup.setOnTouchListener(new ToolbarTouchListener(this) {
            @Override
            public void onSingleTap() {
                BrowserActivity.this.doQuickMenuItem(tapId);
            }

            @Override
            public void onLongTap() {
                // Vibration needs three things: the action reports true, the preference is on, and
                // a vibrator exists. The pulse lasts 60 ms, and any failure from vibrate is
                // ignored.
                if (BrowserActivity.this.doQuickMenuItem(longId)) {
                    if (App.getBoolean("conf_toolbar_longpress_vibration", false)) {
                        if (BrowserActivity.this.vibrator != null) {
                            try {
                                BrowserActivity.this.vibrator.vibrate(60);
                            } catch (Exception e) {
                                // なにもしない．
                            }
                        }
                    }
                }
            }

            @Override
            public void onHorizontalSwipe() {
                BrowserActivity.this.doQuickMenuItem(hId);
            }

            @Override
            public void onVerticalSwipe() {
                BrowserActivity.this.doQuickMenuItem(vId);
            }

            @Override
            public void onStateChange(int state) {
                Bitmap bitmap = null;
                // State 1 previews the vertical-swipe action and state 2 the horizontal one. Any
                // other state shows the tap action again. A slot id of 0 leaves the bitmap null.
                switch (state) {
                case 1:
                    if (vId != 0) {
                        bitmap = QuickMenuUtil.getColorIcon(vId, BrowserActivity.this.getIconStatus(vId, AppStatus.getTabManager().getNowTab()));
                    }
                    break;
                case 2:
                    if (hId != 0) {
                        bitmap = QuickMenuUtil.getColorIcon(hId, BrowserActivity.this.getIconStatus(hId, AppStatus.getTabManager().getNowTab()));
                    }
                    break;
                default:
                    if (tapId != 0) {
                        bitmap = QuickMenuUtil.getColorIcon(tapId, BrowserActivity.this.getIconStatus(tapId,
                                AppStatus.getTabManager() == null ? null : AppStatus.getTabManager().getNowTab()));
                    }
                    break;
                }

                // Clear the image before setting the new one. With a null bitmap the button stays
                // blank until the next state change.
                image.setImageBitmap(null);
                image.setImageDrawable(null);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBackgroundStateChange(boolean isPressed) {
                if (isPressed) {
                    // The highlight color comes from the current theme while the button is
                    // pressed. Release restores a transparent background.
                    panel.setBackgroundColor(BrowserActivity.this.theme.getToolbarHightlight());
                } else {
                    panel.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /*★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
     * Mouse Cursor
     *★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★*/
    private void showMouseCursor() {
        FrameLayout panel = (FrameLayout) findViewByIdExt(R.id.MouseCursorPanel);
        panel.setVisibility(View.VISIBLE);
    }

    private void hideMouseCursor() {
        FrameLayout panel = (FrameLayout) findViewByIdExt(R.id.MouseCursorPanel);
        panel.setVisibility(View.GONE);
    }

    private void initMouseCursor() {
        final ImageView mouseImage = (ImageView) findViewByIdExt(R.id.MouseCursorImage);
        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) mouseImage
                .getLayoutParams();
        // Zero margins put the cursor image back at the panel's top-left corner.
        params.setMargins(0, 0, 0, 0);

        // Reset all cursor tracking so a new session cannot reuse an old down event, start point
        // or dispatch flags.
        MouseStartX = 0;
        MouseStartY = 0;
        MouseBeforeX = 0;
        MouseBeforeY = 0;
        MouseMargionLeft = 0;
        MouseMarginTop = 0;
        isMouseMove = false;
        MouseDownEvent = null;
        isMouseDownDispatch = false;
        isMouseUpDispatch = false;
        MouseCursorId = 0;
    }

    /**
     * ActionMaskの有効時にTouchを除去します。
     */
    private boolean ActionMaskTouch(MotionEvent event) {
        // Only the exact ACTION_DOWN of the first finger is checked, so extra-pointer downs and
        // moves pass through. At most one overlay closes per touch, in this order: action list,
        // then tab bar, then address bar. Returning true consumes the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())) {
                AppStatus.getTabManager().showToggleActionListPanel();
                hideLinkBar();
                return true;
            }

            if (UIUtil.isVisible(AppStatus.getTabManager().getTabBar())) {
                AppStatus.getTabManager().showToggleTabBar();
                return true;
            }

            // The address bar is closed here only when it is not pinned visible.
            if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
                if (UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())) {
                    AppStatus.getTabManager().showToggleAddressBar(0);
                    return true;
                }
            }
        }
        return false;
    }

    public void hideLinkBar() {
        if (!App.getBoolean("conf_general_addressbar_always_visible", false)) {
            EditText text1 = AppStatus.getTabManager().getAddressText();
            EditText text2 = AppStatus.getTabManager().getAddressSearchText();
            EditText text3 = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
            EditText text4 = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
            // While any of the four address or search fields has focus, the address bar stays open
            // so typing is not interrupted.
            if (!text1.hasFocus() && !text2.hasFocus()
                    && !text3.hasFocus() && !text4.hasFocus()) {
                if (UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())) {
                    // isAddressBarAction works as a one-shot flag. It skips exactly one hide and
                    // then clears itself.
                    if (isAddressBarAction) {
                        isAddressBarAction = false;
                    } else {
                        AppStatus.getTabManager().showToggleAddressBar(0);
                    }
                }
            }
        }

        // This method only hides the bars and never shows them. The toolbar hides when it is
        // turned off, or in fullscreen when fullscreen hiding is enabled.
        if (!App.getBoolean("conf_toolbar", true)
                || (isVisibleFullscreen && App
                        .getBoolean("conf_general_disable_fullscreen_toolbar", false))) {
            visibleToolbar(false);
        }

        // The tab bar preference defaults to false, so the tab bar panel is hidden unless the tab
        // bar is turned on.
        if (!App.getBoolean("conf_tabbar", false)
                || (isVisibleFullscreen && App
                        .getBoolean("conf_general_disable_fullscreen_tabtoolbar", false))) {
            ((ViewGroup) findViewByIdExt(R.id.TabbarPanelHolder)).setVisibility(View.GONE);
        }
    }
}
