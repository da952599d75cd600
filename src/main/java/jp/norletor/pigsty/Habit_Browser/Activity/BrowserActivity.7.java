package jp.norletor.pigsty.Habit_Browser.Activity;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import jp.norletor.pigsty.Habit_Browser.Status.LayoutStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.suggest.listener.ISuggestListener;
import jp.norletor.pigsty.Habit_Browser.Util.suggest.plugin.GoogleSuggestPlugin;
import jp.norletor.pigsty.Habit_Browser.view.SizeChangeFrameLayout;

public class BrowserActivity extends AbstractActivity
    implements
        GestureDetector.OnGestureListener,
        QuickMenuUtil.OnSelectShortcut {

  private BrowserActivity self = this;

  private boolean isShowKeyboard = false;
  private LayoutStatus layoutStatus = null;

  private Handler mHandler = null;
  private GoogleSuggestPlugin suggestPlugin = null;
  private SuggestAdapter suggestAdapter = null;
  private long suggestId = 0;

  private void doSuggesstAddressSearch(final String value) {
    try {
      // Each call stamps its own token into suggestId, and every later check compares against it.
      // A callback from an older request sees a newer token and returns, so only the latest
      // input's results reach the list.
      final long localSuggestId =  System.currentTimeMillis();
      suggestId = localSuggestId;
      final boolean isHomeLink = AppStatus.getTabManager().getNowTab().isHomelink();

      if (suggestPlugin == null) suggestPlugin = new GoogleSuggestPlugin();
      suggestPlugin.suggest(value, new ISuggestListener() {
        @Override public void onCallback(final List<String> keywords) {
          // The plugin callback may arrive on another thread. All adapter and view work is posted
          // to mHandler.
          mHandler.post(new Runnable() {
            @Override public void run() {
              try {
                // search history and suggested keywords
                List<String> keywordList = new ArrayList<>();
                // With search history on, saved searches come first and suggested keywords are
                // appended only if not already present. With it off, the suggestions are used as
                // returned, duplicates included.
                if (App.getBoolean("conf_save_search_history", false)) {
                  List<String> historys = TableSearchHistory.select(getContentResolver(), value);
                  keywordList.addAll(historys);
                  for (String s: keywords) {
                    if (localSuggestId != suggestId) return;
                    if (!keywordList.contains(s))
                      keywordList.add(s);
                  }
                }else {
                  keywordList.addAll(keywords);
                }
                // A newer request may have started while the keyword list was built. Return before
                // clearing the adapter so the newer request's items are not wiped.
                if (localSuggestId != suggestId) return;
                suggestAdapter.setAddressbar(false);
                suggestAdapter.getKeywords().clear();

                // bookmark keyword
                if (App.getBoolean("conf_content_suggest_searchbar_bookmark", false)
                    && !value.isEmpty()) {
                  // Title and input are both lowercased, so the match ignores case. An empty input
                  // skips the bookmark and history sections entirely.
                  String v = value.toLowerCase();
                  for (SerializeBookmarkInfo info: AppStatus.getBookmarkList()) {
                    if (localSuggestId != suggestId) return;
                    if (!Is.isBlank(info.getTitle())
                        && info.getTitle().toLowerCase().contains(v)) {
                      SuggestItem item = new SuggestItem();
                      item.setItemType(1);
                      item.setTitle(info.getTitle());
                      item.setUrl(info.getUrl());
                      suggestAdapter.getKeywords().add(item);
                      // The keywords were cleared above, so this counts only bookmark items and
                      // caps them at 10. History items below have no cap.
                      if (suggestAdapter.getKeywords().size() >= 10) break;
                    }
                  }
                }
                if (localSuggestId != suggestId) return;

                // history
                if (App.getBoolean("conf_content_suggest_searchbar_history", false)
                    && !value.isEmpty()) {
                  List<SerializeHistoryInfo> historys = TableHistoryList.selectTitle(getContentResolver(), value);
                  for (SerializeHistoryInfo info: historys) {
                    if (localSuggestId != suggestId) return;
                    if (!Is.isBlank(info.getTitle())) {
                      SuggestItem item = new SuggestItem();
                      item.setItemType(2);
                      item.setTitle(info.getTitle());
                      item.setUrl(info.getUrl());
                      suggestAdapter.getKeywords().add(item);
                    }
                  }
                }
                if (localSuggestId != suggestId) return;

                // search
                for (String s: keywordList) {
                  SuggestItem item = new SuggestItem();
                  item.setItemType(0);
                  item.setTitle(s);
                  item.setUrl("");
                  suggestAdapter.getKeywords().add(item);
                }
                if (localSuggestId != suggestId) return;

                // suggest show
                ListView suggestListView = (ListView) findViewByIdExt(R.id.SuggestListView);
                // Detach the adapter from both lists first. The code below then attaches it to
                // just one of them, so one adapter is never bound to two lists at once.
                suggestListView.setAdapter(null);
                ListView homelinkListView = (ListView) findViewByIdExt(R.id.HomeLinkAddressSuggestList);
                homelinkListView.setAdapter(null);
                if (isHomeLink && !App.getBoolean("conf_general_addressbar_always_visible", false)) {
                  EditText text = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
                  // If the field lost focus meanwhile, stop without showing or hiding the panel.
                  if (!text.isFocused()) return;
                  ViewGroup viewGroup = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);
                  // isHomeLink was captured when the request began. Re-check the current tab,
                  // since the tab may have changed while the suggest request was running.
                  if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
                    viewGroup.setVisibility(View.GONE);
                    return;
                  }
                  homelinkListView.setAdapter(suggestAdapter);
                  if (suggestAdapter.getKeywords().size() == 0) {
                    viewGroup.setVisibility(View.GONE);
                  }else {
                    viewGroup.setVisibility(View.VISIBLE);
                  }
                }else {
                  EditText text = (EditText) findViewByIdExt(R.id.AddressSearchText);
                  if (!text.isFocused()) return;
                  ViewGroup addressBar = (ViewGroup) findViewByIdExt(R.id.AddressBar);
                  ViewGroup viewGroup = (ViewGroup) findViewByIdExt(R.id.SuggestPanel);
                  if (!UIUtil.isVisible(addressBar)) {
                    viewGroup.setVisibility(View.GONE);
                    return;
                  }
                  suggestListView.setAdapter(suggestAdapter);
                  if (suggestAdapter.getKeywords().size() == 0) {
                    viewGroup.setVisibility(View.GONE);
                  }else {
                    viewGroup.setVisibility(View.VISIBLE);
                  }
                }
                suggestAdapter.notifyDataSetChanged();
              }catch (Exception e) {}
            }
          });
        }
      });
    }catch (Exception e) {}
  }

  public void clearSuggestText() {
    final EditText addressSearchText = (EditText) findViewByIdExt(R.id.AddressSearchText);
    // Detach the listeners before clearing the text, so setText("") does not fire the watcher and
    // start a new suggest search or focus handling.
    addressSearchText.setOnFocusChangeListener(null);
    addressSearchText.setOnEditorActionListener(null);
    addressSearchText.removeTextChangedListener(addressSearchTextWatcher);
    addressSearchText.setText("");
    // The listeners are put back 300 ms later on mHandler, after the cleared text has been
    // processed. Both fields share the same listener instances.
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        addressSearchText.setOnFocusChangeListener(addressSearchTextOnFocusChangeListener);
        addressSearchText.setOnEditorActionListener(addressSearchTextOnEditorActionListener);
        addressSearchText.addTextChangedListener(addressSearchTextWatcher);
      }
    }, 300);

    final EditText homeLinkAddressSearchText = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
    homeLinkAddressSearchText.setOnFocusChangeListener(null);
    homeLinkAddressSearchText.setOnEditorActionListener(null);
    homeLinkAddressSearchText.removeTextChangedListener(addressSearchTextWatcher);
    homeLinkAddressSearchText.setText("");
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        homeLinkAddressSearchText.setOnFocusChangeListener(addressSearchTextOnFocusChangeListener);
        homeLinkAddressSearchText.setOnEditorActionListener(addressSearchTextOnEditorActionListener);
        homeLinkAddressSearchText.addTextChangedListener(addressSearchTextWatcher);
      }
    }, 300);
  }

  public void cleanSuggestPanel() {
    try {
      ViewGroup suggestPanel = (ViewGroup) findViewByIdExt(R.id.SuggestPanel);
      suggestPanel.setVisibility(View.GONE);

      ViewGroup homeLinkSuggestPanel = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);
      homeLinkSuggestPanel.setVisibility(View.GONE);
    }catch (Exception ignored) {}
  }

  private boolean isWindowFlag(int flag) {
    WindowManager.LayoutParams attr = self.getWindow().getAttributes();
    // True if any bit of flag is set, not only when all bits are.
    return ((attr.flags & flag) != 0);
  }

  private void setViewAction() {
    ViewGroup viewGroup = (ViewGroup) findViewByIdExt(R.id.MaskPanel);
    viewGroup.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return ActionMaskTouch(event);
      }
    });
    // address bar and tab bar swallow touches
    viewGroup = (ViewGroup) findViewByIdExt(R.id.AddressBar);
    viewGroup.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    viewGroup = (ViewGroup) findViewByIdExt(R.id.TabBar);
    viewGroup.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    final ImageView btn = (ImageView)findViewByIdExt(R.id.TabAddButton);
    btn.setOnTouchListener(new ToolbarTouchListener(this) {
      @Override public void onSingleTap() {
        ActionTabAdd();
      }
      @Override public void onLongTap() {
        // Both tab-add buttons read the same three operation preferences, so they always trigger
        // the same actions.
        doQuickMenuItem(App.getInt("conf_operation_newtabbutton_longpress", 31));
      }
      @Override public void onHorizontalSwipe() {
        doQuickMenuItem(App.getInt("conf_operation_newtabbutton_hswipe", 0));
      }
      @Override public void onVerticalSwipe() {
        doQuickMenuItem(App.getInt("conf_operation_newtabbutton_vswipe", 0));
      }

      @Override
      public void onStateChange(int state) {  }

      @Override
      public void onBackgroundStateChange(boolean isPressed) {
        if (isPressed) {
          btn.setBackgroundColor(theme.getToolbarHightlight());
        }else {
          btn.setBackgroundColor(0x00000000);
        }
      }
    });
    viewGroup = (ViewGroup) findViewByIdExt(R.id.FullscreenIconPanel);
    viewGroup.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActionActions();
      }
    });
    FrameLayout mousePanel = (FrameLayout) findViewByIdExt(R.id.MouseCursorPanel);
    mousePanel.setOnTouchListener(mouseCursorTouchListener);
    initMouseCursor();
    final ImageView tabbarImage = (ImageView) findViewByIdExt(R.id.TabbarAddTabImage);
    tabbarImage.setOnTouchListener(new ToolbarTouchListener(this) {
      @Override public void onSingleTap() {
        ActionTabAdd();
      }
      @Override public void onLongTap() {
        doQuickMenuItem(App.getInt("conf_operation_newtabbutton_longpress", 31));
      }
      @Override public void onHorizontalSwipe() {
        doQuickMenuItem(App.getInt("conf_operation_newtabbutton_hswipe", 0));
      }
      @Override public void onVerticalSwipe() {
        doQuickMenuItem(App.getInt("conf_operation_newtabbutton_vswipe", 0));
      }

      @Override
      public void onStateChange(int state) {  }

      @Override
      public void onBackgroundStateChange(boolean isPressed) {
        if (isPressed) {
          tabbarImage.setBackgroundColor(theme.getToolbarHightlight());
        }else {
          tabbarImage.setBackgroundColor(0x00000000);
        }
      }
    });
    ViewGroup videoPanel = (ViewGroup) findViewByIdExt(R.id.VideoPanel);
    // An empty click listener still makes the panel clickable, so taps on it are consumed.
    videoPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {}
    });
    SizeChangeFrameLayout browserContentPanel = (SizeChangeFrameLayout) findViewByIdExt(R.id.BrowserContentPanel);
    browserContentPanel.setListener(new SizeChangeFrameLayout.OnSizeChangeListener() {
      @Override
      public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Outside fullscreen only onSizeChanged acts, and in fullscreen only onMeasure acts. This
        // way each size change is handled once for the current mode.
        if (isVisibleFullscreen) return;
        setQuickMenuLinePosition(h);
      }
      @Override
      public void onMeasure(int w, int h, int oldw, int oldh) {
        if (!isVisibleFullscreen) return;
        setQuickMenuLinePosition(h);
      }
    });
    SizeChangeFrameLayout panel = (SizeChangeFrameLayout) findViewByIdExt(R.id.ParentPanel);
    panel.setListener(new SizeChangeFrameLayout.OnSizeChangeListener() {
      private boolean isShowTabbar = false;
      private boolean isShowToolbar = false;
      private boolean isShowAddressbar = false;
      private int keyboardHeight = 0;
      private ViewGroup tabbarPanel = null;
      private ViewGroup toolbarPanel = null;
      private ViewGroup addressBarPanel = null;
      // Detects the soft keyboard from the panel height and hides/restores the bars
      private void checkSize(int w, int h, int oldw, int oldh) {
        // A size change caused by the app's own layout change is consumed here once and not
        // treated as the keyboard.
        if (layoutStatus.isLayoutChanging) {
          layoutStatus.isLayoutChanging = false;
        }else {
          // The bar panels are looked up on the first keyboard check and then reused.
          if (tabbarPanel == null) {
            tabbarPanel = (ViewGroup) findViewByIdExt(R.id.TabbarPanelHolder);
            toolbarPanel = (ViewGroup) findViewByIdExt(R.id.ToolBar);
            addressBarPanel = (ViewGroup) findViewByIdExt(R.id.AddressBar);
          }
          Point size = getWindowSize();
          int maxHeight = size.y;
          // Outside fullscreen, maxHeight is the usable height. For a 1920 window with rect.top
          // 72, maxHeight is 1848, and a panel height of 1100 means the keyboard is shown. If
          // rect.top is 0, maxHeight reduces to rect.bottom. In fullscreen the full window height
          // is used.
          if (!isVisibleFullscreen) {
            Rect rect = new Rect();
            self.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.top != 0) {
              maxHeight = maxHeight - rect.top;
            }else {
              maxHeight = maxHeight - (maxHeight - rect.bottom);
            }
          }
          boolean isShowIme = false;
          if (h < maxHeight) isShowIme = true;
          // Only a change between shown and hidden acts; repeated sizes in the same state do
          // nothing.
          if (isShowKeyboard != isShowIme) {
            isShowKeyboard = isShowIme;
            if (isShowIme) {
              Log.d(App.getAppName(), "Show Keyboard");
              if (App.getBoolean("conf_ui_bar_visible_hide", true)) {
                // The bar changes are posted so they run outside the size callback.
                mHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Remember which bars were visible, so that hiding the keyboard restores
                    // exactly those and leaves the rest hidden.
                    isShowTabbar = tabbarPanel.getVisibility() == View.VISIBLE;
                    isShowToolbar = toolbarPanel.getVisibility() == View.VISIBLE;
                    isShowAddressbar = addressBarPanel.getVisibility() == View.VISIBLE;
                    // The address bar is hidden only when it is set always visible and neither
                    // address field has focus. This keeps the field being typed in on screen.
                    if (!App.getBoolean("conf_general_addressbar_always_visible", false))
                      isShowAddressbar = false;
                    if (AppStatus.getTabManager() != null &&
                        AppStatus.getTabManager().getAddressText() != null &&
                        AppStatus.getTabManager().getAddressText().hasFocus()) isShowAddressbar = false;
                    if (AppStatus.getTabManager() != null &&
                        AppStatus.getTabManager().getAddressSearchText() != null &&
                        AppStatus.getTabManager().getAddressSearchText().hasFocus()) isShowAddressbar = false;
                    if (isShowTabbar) tabbarPanel.setVisibility(View.GONE);
                    if (isShowToolbar) toolbarPanel.setVisibility(View.GONE);
                    if (isShowAddressbar) addressBarPanel.setVisibility(View.GONE);
                  }
                }, 1);
              }
            }else {
              Log.d(App.getAppName(), "Hide Keyboard");
              if (App.getBoolean("conf_ui_bar_visible_hide", true)) {
                mHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Restores only the bars recorded when the keyboard appeared.
                    if (isShowTabbar) tabbarPanel.setVisibility(View.VISIBLE);
                    if (isShowToolbar) toolbarPanel.setVisibility(View.VISIBLE);
                    if (isShowAddressbar) addressBarPanel.setVisibility(View.VISIBLE);
                  }
                }, 1);
              }
            }
          }
        }
      }
      @Override
      public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (isVisibleFullscreen) return;
        checkSize(w, h, oldw, oldh);
      }
      @Override
      public void onMeasure(int w, int h, int oldw, int oldh) {
        if (!isVisibleFullscreen) return;
        checkSize(w, h, oldw, oldh);
      }
    });
  }

  private void setTabAddSmallButton() {
    try {
      ImageView imageTabtoolbar = (ImageView) findViewByIdExt(R.id.TabbarAddTabSmallImage);
      // Clear the previous image before setTabLongclickInfo sets the long-press indicator for the
      // current action and theme colour.
      imageTabtoolbar.setImageBitmap(null);
      imageTabtoolbar.setImageDrawable(null);
      imageTabtoolbar.setVisibility(App.getBoolean("ConfToolbarLongpressVisible", true) ? View.VISIBLE : View.GONE);
      setTabLongclickInfo(imageTabtoolbar, App.getInt("conf_operation_newtabbutton_longpress", 31),
          theme.getTabtoolbarForeground());

      ImageView imageTablist = (ImageView) findViewByIdExt(R.id.TabAddSmallButton);
      imageTablist.setImageBitmap(null);
      imageTablist.setImageDrawable(null);
      imageTablist.setVisibility(App.getBoolean("ConfToolbarLongpressVisible", true) ? View.VISIBLE : View.GONE);
      setTabLongclickInfo(imageTablist, App.getInt("conf_operation_newtabbutton_longpress", 31),
          theme.getToolbarForeground());
    }catch (Exception ignored) {}
  }

}
