package jp.norletor.pigsty.Habit_Browser.Activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytaro.widget.radialmenu.menu.v2.RadialMenuItem;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.Dialog.MenuListSortDailog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.ActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut {

  private BrowserActivity self = this;
  private Handler mHandler = null;


  // ActionList表示有り無し
  private boolean isUseActionList = false;

  private ViewGroup toolbarButton1 = null;
  private ViewGroup toolbarButton2 = null;
  private ViewGroup toolbarButton3 = null;
  private ViewGroup toolbarButton4 = null;
  private ViewGroup toolbarButton5 = null;
  private ViewGroup toolbarButton6 = null;

  private ActionListAdapter allMenuAdapter = null;

  private boolean isUseQuickMenuLeft = true;
  private boolean isUseQuickMenuRight = true;
  private RadialMenuRenderer menuRendererLeft = null;
  private RadialMenuRenderer menuRendererRight = null;

  // ActionListのセット
  private void setActionListInfo() {
    // This runs off the UI thread, and all view work is posted through mHandler, which must
    // already be set. isUseActionList is written from this thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        String saveData = App.getString("conf_menulist_checks", MenuListSortDailog.DEFAULT_LIST);
        String[] checks = saveData.split(Pattern.quote(","));
        // An empty saved string still splits into one empty entry. Checking checks[0] is what
        // turns the list off in that case.
        if (checks.length == 0 || checks[0] == null || checks[0].isEmpty()) {
          // なにもない
          isUseActionList = false;
          return;
        }
        isUseActionList = true;

        final List<ActionInfo> list = new ArrayList<>();
        try {
          String maxText = "";
          for (String check : checks) {
            // A non-numeric entry throws here. The outer catch then abandons the whole list, and
            // no adapter is ever posted.
            int id = Integer.parseInt(check);
            // Ids 0 and 20 are never added to the action list.
            if (id != 0 && id != 20) {
              final QuickMenuUtil.QuickMenuInfo menu = QuickMenuUtil.getQuickMenuInfoById(id, false);

              ActionInfo actionInfo = new ActionInfo();
              // Entries whose matching setting is currently on start disabled. JavaScript is
              // treated as on when it is unset, and every other setting as off.
              if (menu.getMenuId() == 16 && App.getBoolean("conf_other_nightmode", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 19 && App.getBoolean("conf_fullscreen", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 44 && App.getBoolean("conf_privacy_javascript", true)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 48 && App.getBoolean("conf_general_privatemode", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 55 && App.getBoolean("conf_general_enable_image_load", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 57 && App.getBoolean("conf_general_no_sleep", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 59 && App.getBoolean("conf_general_adblock", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 60 && App.getBoolean("conf_privacy_cookie", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 64 && App.getBoolean("conf_quickmenu_line_no_draw", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 65 && App.getBoolean("conf_general_use_inlinepdf_hook", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 70 && App.getBoolean("conf_operation_flick_disable", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 71 && App.getBoolean("conf_general_proxysetting_enable", false)) {
                actionInfo.setDisable(true);
              }
              actionInfo.setId(menu.getMenuId());
              actionInfo.setTitle(menu.getMenuName());
              actionInfo.setIcon(QuickMenuUtil.getColorIcon(menu.getMenuId(), 0));
              actionInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  try {
                    // Ignores taps while the panel is marked in use, so a double tap runs the
                    // action only once.
                    if (UIUtil.isUsing(AppStatus.getTabManager().getActionListPanel())) {
                      return;
                    }
                    // flagctrl
                    UIUtil.setUsing(AppStatus.getTabManager().getActionListPanel(), true);
                    // Menu 17 leaves the panel open and clears the in-use flag at once, so the
                    // list can be tapped again. Every other action closes the panel first.
                    if (menu.getMenuId() != 17) {
                      AppStatus.getTabManager().cleanPanel();
                    } else {
                      UIUtil.setUsing(AppStatus.getTabManager().getActionListPanel(), false);
                    }

                    doQuickMenuItem(menu);
                  } catch (final Exception e) {
                    //nop
                  }
                }
              });
              list.add(actionInfo);

              // The longest title is picked by character count, not by drawn width.
              if (actionInfo.getTitle() != null && maxText.length() < actionInfo.getTitle().length()) {
                maxText = actionInfo.getTitle();
              }
            }
          }
          final String mtext = maxText;
          mHandler.post(new Runnable() {
            @Override
            public void run() {
              ActionListAdapter adapter = new ActionListAdapter(self, list);
              // エレメントの横幅を最大に
              // 最長タイトルの文字幅を取得
              float len = UIUtil.getTextWidth(mtext + "    ", 14);

              // アイコンサイズとpaddingしめて57dp
              float iconWidth = UIUtil.convertDpPx(47) + UIUtil.convertDpPx(10);
              float width = len + iconWidth;

              // スクリーンサイズ
              Point size = getWindowSize();
              // 0.9倍を上限
              if (width > size.x * 0.9f) {
                width = size.x * 0.9f;
              } else if (width < UIUtil.convertDpPx(150)) {
                // 下限
                width = UIUtil.convertDpPx(150);
              }


              final ListView listView = (ListView) findViewByIdExt(R.id.ActionListView);

              FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
              params.width = (int) width;
              listView.setLayoutParams(params);

              // リストにアイテムを追加
              listView.setAdapter(adapter);
            }
          });
        } catch (Exception e) {
          Log.e(App.getAppName(), "", e);
        }
      }
    }).start();

  }

  private void saveToolbarButton() {
    // Views are looked up once. toolbarButton1 stands in for all six.
    if (toolbarButton1 == null) {
      toolbarButton1 = (ViewGroup) findViewByIdExt(R.id.MenuBackButton);
      toolbarButton2 = (ViewGroup) findViewByIdExt(R.id.MenuForwardButton);
      toolbarButton3 = (ViewGroup) findViewByIdExt(R.id.MenuReloadButton);
      toolbarButton4 = (ViewGroup) findViewByIdExt(R.id.MenuBookmarkButton);
      toolbarButton5 = (ViewGroup) findViewByIdExt(R.id.MenuTabsButton);
      toolbarButton6 = (ViewGroup) findViewByIdExt(R.id.MenuActionsButton);
    }
  }

  // toolbarの更新
  private void setToolbarStatus() {
    // ステータスを付け直す
    if (App.getBoolean("conf_toolbar", true)) {
      saveToolbarButton();
      boolean isLongPressImage = App.getBoolean("ConfToolbarLongpressVisible", true);
      // ステータスを付け直す
      setToolbarStatus(toolbarButton1, (ImageView) toolbarButton1.getChildAt(0), App.getInt("ConfToolbarTap1", 1));
      if (isLongPressImage) {
        setToolbarStatus(toolbarButton1, (ImageView) toolbarButton1.getChildAt(2), App.getInt("ConfToolbarLongpress1", 4));
      }
      setToolbarStatus(toolbarButton2, (ImageView) toolbarButton2.getChildAt(0), App.getInt("ConfToolbarTap2", 2));
      if (isLongPressImage) {
        setToolbarStatus(toolbarButton2, (ImageView) toolbarButton2.getChildAt(2), App.getInt("ConfToolbarLongpress2", 5));
      }
      setToolbarStatus(toolbarButton3, (ImageView) toolbarButton3.getChildAt(0), App.getInt("ConfToolbarTap3", 3));
      if (isLongPressImage) {
        setToolbarStatus(toolbarButton3, (ImageView) toolbarButton3.getChildAt(2), App.getInt("ConfToolbarLongpress3", 21));
      }
      setToolbarStatus(toolbarButton4, (ImageView) toolbarButton4.getChildAt(0), App.getInt("ConfToolbarTap4", 11));
      if (isLongPressImage) {
        setToolbarStatus(toolbarButton4, (ImageView) toolbarButton4.getChildAt(2), App.getInt("ConfToolbarLongpress4", 22));
      }
      setToolbarStatus(toolbarButton5, (ImageView) toolbarButton5.getChildAt(0), App.getInt("ConfToolbarTap5", 10));
      if (isLongPressImage) {
        setToolbarStatus(toolbarButton5, (ImageView) toolbarButton5.getChildAt(2), App.getInt("ConfToolbarLongpress5", 6));
      }
      setToolbarStatus(toolbarButton6, (ImageView) toolbarButton6.getChildAt(0), App.getInt("ConfToolbarTap6", 20));
      if (isLongPressImage) {
        setToolbarStatus(toolbarButton6, (ImageView) toolbarButton6.getChildAt(2), App.getInt("ConfToolbarLongpress6", 13));
      }
    }
  }

  // toolbarの更新1つずつ
  private void setToolbarStatus(ViewGroup viewGroup, ImageView viewImage, final int tag) {
    try {
      // The KEY_ENABLE tag is a toggle: "0" reads as disabled, while "1" or no tag at all reads as
      // enabled. After a new icon is applied the tag is flipped, so enabled becomes "0" and
      // disabled becomes "1".
      boolean isDisable = "0".equals(viewImage.getTag(R.id.KEY_ENABLE));

      Bitmap res = reflectStatusIcon(tag, isDisable, 2);
      // A null bitmap means this action has no on/off state. The icon and the tag are then left as
      // they were.
      if (res == null) {
        return;
      }

      viewImage.setImageBitmap(null);
      viewImage.setImageDrawable(null);
      viewImage.setImageBitmap(res);
      viewImage.setTag(R.id.KEY_ENABLE, isDisable ? "1" : "0");
    } catch (final Exception e) {
      //nop
    }
  }

  // quickmenuを整える
  private void setQuickmenuStatus() {
    // ステータスを付け直す
    if (isUseQuickMenuRight && menuRendererRight != null) {
      for (RadialMenuItem topItem : menuRendererRight.getRadialMenuContent()) {
        try {
          Bitmap res = reflectStatusIcon(topItem.getId(), topItem.isDisable(), 1);
          if (res == null) {
            continue;
          }
          topItem.setIcon(res);
          // The disabled flag is flipped only when an icon came back, so it stays in step with the
          // icon just drawn.
          topItem.setDisable(!topItem.isDisable());
        } catch (final Exception e) {
          //nop
        }
      }
    }
    // ステータスを付け直す
    if (isUseQuickMenuLeft && menuRendererLeft != null) {
      for (RadialMenuItem bottomItem : menuRendererLeft.getRadialMenuContent()) {
        try {
          Bitmap res = reflectStatusIcon(bottomItem.getId(), bottomItem.isDisable(), 1);
          if (res == null) {
            continue;
          }
          bottomItem.setIcon(res);
          bottomItem.setDisable(!bottomItem.isDisable());
        } catch (final Exception e) {
          //nop
        }
      }
    }
  }

  // ActionListの状態を整える
  private void setActionListStatus() {
    if (isUseActionList) {
      try {
        // Adapter取得
        ListView listView = (ListView) findViewByIdExt(R.id.ActionListView);
        // Until the background build posts its adapter, this is null. The outer catch then makes
        // the method do nothing.
        ActionListAdapter adapter = (ActionListAdapter) listView.getAdapter();
        // ここでループを回して全てのステータスを再取得してセットする
        boolean isChange = false;
        for (ActionInfo actionInfo : adapter.getActions()) {
          try {
            Bitmap res = reflectStatusIcon(actionInfo.getId(), actionInfo.isDisable(), 2);
            if (res == null) {
              continue;
            }
            actionInfo.setIcon(res);
            actionInfo.setDisable(!actionInfo.isDisable());
            isChange = true;
          } catch (final Exception e) {
            //nop
          }
        }
        // The list is refreshed only if at least one item actually changed.
        if (isChange) {
          adapter.notifyDataSetChanged();
        }
      } catch (final Exception e) {
        //nop
      }
    }
  }

  // AllActionListの状態を整える
  private void setAllActionListStatus() {
    try {
      // ここでループを回して全てのステータスを再取得してセットする
      boolean isChange = false;
      // If allMenuAdapter is still null, the outer catch skips the whole refresh.
      for (ActionInfo actionInfo : allMenuAdapter.getActions()) {
        try {
          Bitmap res = reflectStatusIcon(actionInfo.getId(), actionInfo.isDisable(), 3);
          if (res == null) {
            continue;
          }
          actionInfo.setIcon(res);
          actionInfo.setDisable(!actionInfo.isDisable());
          isChange = true;
        } catch (final Exception e) {
          //nop
        }
      }
      if (isChange) {
        allMenuAdapter.notifyDataSetChanged();
      }
    } catch (final Exception e) {
      //nop
    }
  }

}
