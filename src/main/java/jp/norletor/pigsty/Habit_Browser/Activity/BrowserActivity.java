/*
 * Runs the main browser screen. It restores stored data and tabs, binds the layout's panels to the
 * shared TabManager held in AppStatus, and turns forwarded URLs and incoming intents into tab
 * loads. Toolbar buttons, the action list, the all-menu dialog, the radial quick menus, flick
 * gestures and the volume and search keys all end in doQuickMenuItem, which maps a numbered id to
 * one Action method. Much state is shared through the static AppStatus and the App settings store,
 * so call order matters: onCreate runs uninit, cleanField, init and restore, the first onResume
 * applies every layout setting, and onPause saves tabs and home links. On/off icons are refreshed
 * by setIconStatus, which flips an item only when reflectStatusIcon reports that its state
 * changed.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuItem;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Pattern;
import jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.ConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.Bean.SuggestItem;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.SuggestAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.TabHistoryAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.UserScriptExecuteAdapter;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.Dialog.MenuListSortDailog;
import jp.norletor.pigsty.Habit_Browser.Dialog.ThemeSelectDialog;
import jp.norletor.pigsty.Habit_Browser.Dialog.UrlPatternEditDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializableNewTabInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHistoryInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Status.LayoutStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.ActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Browser.WebStorageSizeManager;
import jp.norletor.pigsty.Habit_Browser.Util.BrowserClient;
import jp.norletor.pigsty.Habit_Browser.Util.ContextMenuActionManager;
import jp.norletor.pigsty.Habit_Browser.Util.ConvertUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadService;
import jp.norletor.pigsty.Habit_Browser.Util.ForwardInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentResolverInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Network.NetworkStateHandler;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;
import jp.norletor.pigsty.Habit_Browser.Util.SW;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.TabManager;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UrlUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UrlUtils;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.encrypt.EncryptUtil;
import jp.norletor.pigsty.Habit_Browser.Util.suggest.listener.ISuggestListener;
import jp.norletor.pigsty.Habit_Browser.Util.suggest.plugin.GoogleSuggestPlugin;
import jp.norletor.pigsty.Habit_Browser.view.SizeChangeFrameLayout;

/**
 * This is the main browser screen. It wires the address and search fields, suggestions, the
 * virtual mouse cursor, the scroll button panel and the quick menus.
 * <p>
 * Main browser screen. It restores saved state, dispatches forwarded URLs, decides what the back
 * key closes, and orders the bars.
 * <p>
 * Actions on the current tab. Most Action methods return without effect when no tab is selected.
 * <p>
 * Activity that routes gestures and quick-menu shortcuts to numbered actions through
 * doQuickMenuItem.
 */
@SuppressWarnings("deprecation")
public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener,QuickMenuUtil.OnSelectShortcut
{
	/**
	 * Alias for this activity, so the anonymous listener classes below can reach its members
	 * directly. It is assigned once at construction and never changes.
	 */
	private BrowserActivity self = this;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult. The
	 * image-share reply deletes the share folder, the file-select reply goes to the waiting upload
	 * handler, and the speech reply searches the first recognized phrase. They must stay distinct
	 * from QuickMenuUtil.REQUEST_CREATE_SHORTCUT, which onActivityResult checks in the same chain.
	 */
	public static final int              INTENT_RESULT_IMAGE_SHARE                  = 100;
	public static final int              INTENT_RESULT_BRWOSER_SELECT_FILE          = 101;
	public static final int              INTENT_RESULT_BRWOSER_PRODUCT_ACTIVATION   = 102;
	public static final int              INTENT_RESULT_BRWOSER_PRODUCT_SPEECH       = 103;
	/**
	 * Opened on the app-private icons directory and emptied in onCreate, then closed in doDestroy.
	 * Failures on either side are swallowed, so the field may still be null at close time.
	 */
	private WebIconDatabase              webIconDatabase                            = null;
	// 左クイックメニュー
	private RadialMenuRenderer           quickMenuLeft                              = null;
	// 右クイックメニュー
	private RadialMenuRenderer           quickMenuRight                             = null;
	/**
	 * Set only by doExit. Once true, doPause runs the exit clearing and tears down every tab,
	 * doStop may schedule a process kill, and doDestroy may move the task back or kill the
	 * process, each depending on the exit settings.
	 */
	private boolean                      isMenuExit                                 = false; // メニューを閉じるとtrue
	/**
	 * Raised just before this activity opens one of the app's own screens: bookmarks, history,
	 * settings, downloads or home-link editing. While it is up, doPause keeps WebView timers
	 * running and onResume takes the full refresh path instead of only updating icons. The forward
	 * handling in onResume lowers it again.
	 */
	private boolean                      isForwardSelf                              = false;
	/** ViewLayoutInflater */
	private LayoutInflater               inflater                                   = null;
	/**
	 * Created in cleanField and dropped in uninit. onResume and doPause forward lifecycle calls to
	 * it only while it is non-null, and onResume resumes it only when conf_preload_web is above 0.
	 */
	private NetworkStateHandler          networkHandler                             = null;
	private int                          beforeScreenHeight                         = 0; // キーボード有無判断用
	/**
	 * True while the ParentPanel size listener in setViewAction judges the soft keyboard to be
	 * open. Both quick-menu touch handlers ignore every touch while it is set, so touches near the
	 * screen edge cannot open a radial menu while the keyboard is up.
	 */
	private boolean                      isShowKeyboard                             = false; // キーボードが表示されている場合はtrue
	//タブ復元フラグ
	private boolean                      isTabRestore                               = false;
	/**
	 * Holds isLayoutChanging, which setFullscreen2 raises whenever the fullscreen state flips. The
	 * ParentPanel size check then skips exactly one size change, so the height jump caused by
	 * entering or leaving fullscreen is not read as the keyboard opening or closing.
	 */
	private LayoutStatus                 layoutStatus                               = null; // レイアウト保管用
	/**
	 * Public pause marker. doPause sets it when background tabs are to be paused, and the next
	 * onResume clears it and resumes the WebView timers, so timers are resumed only after a pause
	 * in which this flag was set.
	 */
	public boolean                       isActivityInPause                          = false; // 今一時停止中かどうか？
	/** ハンドラ */
	private Handler                      mHandler                                   = null;
	/**
	 * True from onCreate until the end of the first onResume. It selects the start-up branch of
	 * onResume, where forwards are handled at once and a home tab opens if nothing else does, and
	 * there browser_start_flg is set only after that first doForwardInfo.
	 */
	private boolean                      isCreate                                   = true;
	/**
	 * Looked up once in onCreate and used only for the optional long-press vibration of toolbar
	 * buttons. It stays null if the lookup throws, and that case is checked before use.
	 */
	private Vibrator                     vibrator                                   = null;

	// カラーの保持
	private int                          colorMenuIcon                              = 0;
	/**
	 * Each color field caches the theme value that setColor last applied, and a group of views is
	 * repainted only when the theme's current value differs from its cache. All start at 0, so the
	 * first setColor paints every group whose theme color is non-zero, while a theme value that is
	 * exactly 0 is never pushed to its views.
	 */
	private int                          colorScrollBar                             = 0;
	private int                          colorToolbarForeground                     = 0;
	private int                          colorToolbarBackground                     = 0;
	private int                          colorToolbarHighlight                      = 0;
	private int                          colorTabtoolbarForeground                  = 0;
	private int                          colorTabtoolbarBackground                  = 0;
	private int                          colorQuickmenuBackground                   = 0;
	private int                          colorQuickmenuIcon                         = 0;
	private int                          colorProgressBackground                    = 0;
	private int                          colorProgressForeground                    = 0;
	/**
	 * Screen wake lock, created lazily by whichever of setSleep, removeSleep, setVideoSleep or
	 * removeVideoSleep runs first. Its lock type depends on which of them created it, and the same
	 * object is reused for the rest of the activity's life.
	 */
	private PowerManager.WakeLock        wakeLock                                   = null;
	private ObjectAnimator addressTextAnimator                               = null;

	/**
	 * Focus listener shared by the top address field and the home-link address field. Gaining
	 * focus closes an open action list and shows suggestions for the text already in the field;
	 * losing focus hides both suggestion panels. Every exception, including the one thrown when no
	 * tab is selected, is swallowed.
	 */
	private View.OnFocusChangeListener   addressTextOnFocusChangeListener           = new View.OnFocusChangeListener()
	{

		public void onFocusChange(final View v,final boolean hasFocus)
		{
			try
			{
				// The field is chosen the same way in every listener here: the top address text
				// when the bar is always visible or the current tab is not the home link, and the
				// home-link address bar otherwise.
				final EditText text = (App.getBoolean("conf_general_addressbar_always_visible",false) ? (EditText) self.findViewByIdExt(R.id.AddressText) : (AppStatus.getTabManager().getNowTab().isHomelink() ? (EditText) self.findViewByIdExt(R.id.HomeLinkAddressBar) : (EditText) self.findViewByIdExt(R.id.AddressText)));


				if( hasFocus )
				{
					if (UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())) AppStatus.getTabManager().showToggleActionListPanel();
					// The suggestion build is asynchronous and re-checks both focus and the
					// request token before showing anything, so blurring quickly after focusing
					// leaves no panel open.
					if( text.getText() != null ) self.doSuggesstAddress(text.getText().toString());
				}
				else
				{
					self.cleanSuggestPanel();
				}
			}
			catch( Exception e){}
		}
	};

	/**
	 * Focus listener for both search fields. It swaps widths between the address and search
	 * fields: the focused search field takes all leftover weight while the address field shrinks
	 * to a fixed 80 dp, and on blur the search field returns to 80 dp while the address field
	 * takes the weight again.
	 */
	private View.OnFocusChangeListener   addressSearchTextOnFocusChangeListener     = new View.OnFocusChangeListener()
	{

		public void onFocusChange(final View v,final boolean hasFocus)
		{
			try
			{
				LinearLayout.LayoutParams layoutparam;

				final EditText text        = (App.getBoolean("conf_general_addressbar_always_visible",false) ? (EditText) self.findViewByIdExt(R.id.AddressText) : (AppStatus.getTabManager().getNowTab().isHomelink() ? (EditText) self.findViewByIdExt(R.id.HomeLinkAddressBar) : (EditText) self.findViewByIdExt(R.id.AddressText)));
				final EditText searchtext  = (App.getBoolean("conf_general_addressbar_always_visible",false) ? (EditText) self.findViewByIdExt(R.id.AddressSearchText) : (AppStatus.getTabManager().getNowTab().isHomelink() ? (EditText) self.findViewByIdExt(R.id.HomeLinkAddressSearchBar) : (EditText) self.findViewByIdExt(R.id.AddressSearchText)));
				final ImageView mike       = (App.getBoolean("conf_general_addressbar_always_visible",false) ? (ImageView) self.findViewByIdExt(R.id.AddressSearchMike) : (AppStatus.getTabManager().getNowTab().isHomelink() ? (ImageView) self.findViewByIdExt(R.id.HomeLinkAddressSearchMike) : (ImageView) self.findViewByIdExt(R.id.AddressSearchMike)));

				if( hasFocus )
				{
					if (UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())) AppStatus.getTabManager().showToggleActionListPanel();

					// A fixed width with weight 0 on one child and width 0 with weight 1 on the
					// other is how a LinearLayout gives the second child all remaining space; each
					// params object must be written back with setLayoutParams to take effect.
					layoutparam = (LinearLayout.LayoutParams) text.getLayoutParams();
					layoutparam.width  = UIUtil.convertDpPx(80);
					layoutparam.weight = 0;
					text.setLayoutParams(layoutparam);

					layoutparam = (LinearLayout.LayoutParams) searchtext.getLayoutParams();
					layoutparam.width  = 0;
					layoutparam.weight = 1;

					searchtext.setLayoutParams(layoutparam);
					// The mic button appears only while a search field is focused and only when
					// conf_ui_nospeak is true, its default. setColor applies the same setting on
					// every pass to hide both mic icons.
					if( App.getBoolean("conf_ui_nospeak",true ) )
					{
						mike.setVisibility(View.VISIBLE);
					}
					else
					{
						mike.setVisibility(View.GONE);
					}
					// Suggestions are requested at once for any text already present, so
					// refocusing a filled search field shows its list again without further
					// typing.
					if( searchtext.getText() != null ) self.doSuggesstAddressSearch(searchtext.getText().toString());
				}
				else
				{
					layoutparam = (LinearLayout.LayoutParams) searchtext.getLayoutParams();
					layoutparam.width  = UIUtil.convertDpPx(80);
					layoutparam.weight = 0;
					searchtext.setLayoutParams(layoutparam);

					layoutparam = (LinearLayout.LayoutParams) text.getLayoutParams();
					layoutparam.width  = 0;
					layoutparam.weight = 1;
					text.setLayoutParams(layoutparam);

					mike.setVisibility(View.GONE);

					self.cleanSuggestPanel();
 					((View) self.findViewByIdExt(R.id.HomeLinkAddressSuggestPanel)).setVisibility(View.GONE);
				}
			}
			catch( Exception e){}
		}


	};
	/**
	 * Handles the address field's IME Go action or Enter key. The text is trimmed, the home-link
	 * overlay is closed when the home link is showing, focus leaves the field so the focus
	 * listener hides the suggestions, and TabManager.doAddress loads the text. doAddress's result
	 * is returned as the consumed flag; any exception leaves it false.
	 */
	private TextView.OnEditorActionListener addressTextOnEditorActionListener       = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(final TextView v,final int actionId,final KeyEvent event)
		{
			boolean result = false;
			try
			{
				// The IME "Go" action, or the Enter key. Anything else returns false, so the default
				// handling runs.
				if( actionId == EditorInfo.IME_ACTION_GO || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) )
				{
					final String url = v.getText().toString().trim();
					// The home-link overlay is closed first, hiding its suggestion panel and
					// keyboard before the load starts.
					if( AppStatus.getTabManager().getNowTab() != null && AppStatus.getTabManager().getNowTab().isHomelink() ) self.cleanHomeLink();
					v.clearFocus();
					AppStatus.getTabManager().clearFocus();
					result = AppStatus.getTabManager().doAddress(url);
				}
			}
			catch (Exception e){}

			return result;
		}
	};
	/**
	 * Same flow as the address field, for the search fields, triggered by the IME Search action or
	 * Enter. The main suggestion panel is hidden explicitly, and the trimmed words go to
	 * TabManager.doAddressSearch, whose result is returned as the consumed flag.
	 */
	private TextView.OnEditorActionListener addressSearchTextOnEditorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(final TextView v,final int actionId,final KeyEvent event)
		{
			boolean result = false;
			try
			{
				if( actionId == EditorInfo.IME_ACTION_SEARCH || ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) )
				{
					final String word = v.getText().toString().trim();
					if( AppStatus.getTabManager().getNowTab() != null && AppStatus.getTabManager().getNowTab().isHomelink() ) self.cleanHomeLink();
					v.clearFocus();
					AppStatus.getTabManager().getSuggestPanel().setVisibility(View.GONE);
					AppStatus.getTabManager().clearFocus();
					result = AppStatus.getTabManager().doAddressSearch(word);
				}
			}
			catch (Exception e){}

			return result;
		}
	};
	/**
	 * Feeds address suggestions while typing. It picks the active field (the home-link bar when
	 * the current tab is the home link and the bar is not always visible, the top address text
	 * otherwise) and returns when that field lacks focus, so text written into an unfocused field
	 * never opens the list.
	 */
	private TextWatcher                  addressTextWatcher                         = new TextWatcher()
	{
		public void afterTextChanged(final Editable arg0)
		{
			try
			{
				if( AppStatus.getTabManager().getNowTab().isHomelink() && ! App.getBoolean("conf_general_addressbar_always_visible",false) )
				{
					final EditText text = (EditText) self.findViewByIdExt(R.id.HomeLinkAddressBar);
					if( !text.hasFocus() ) return;
				} else {
					final EditText text = (EditText) self.findViewByIdExt(R.id.AddressText);
					if( !text.hasFocus() ) return;
				}
				self.doSuggesstAddress( arg0.toString() );
			}
			catch( Exception e){}
		}


		// Left empty; suggestions are driven only from afterTextChanged, once the edit is in
		// place.
		public void beforeTextChanged(final CharSequence s,final int start,final int count,final int after)
		{

		}


		public void onTextChanged(final CharSequence s,final int start,final int before,final int count)
		{

		}
	};
	// SuggestPanel
	private GoogleSuggestPlugin          suggestPlugin                              = null;
	/**
	 * One adapter serves both suggestion lists. doSuggesstAddress and doSuggesstAddressSearch
	 * clear and refill its keyword list, call setAddressbar to mark which kind of rows it now
	 * holds, and attach it to exactly one ListView after detaching it from both.
	 */
	private SuggestAdapter               suggestAdapter                             = null;
	/**
	 * Search-field counterpart of addressTextWatcher: it checks focus on the home-link search bar
	 * or the top search field, chosen by the same rule, and only then asks for search suggestions.
	 */
	private TextWatcher                  addressSearchTextWatcher                   = new TextWatcher()
	{
		public void afterTextChanged(final Editable arg0)
		{
			try
			{
				if( AppStatus.getTabManager().getNowTab().isHomelink() && ! App.getBoolean("conf_general_addressbar_always_visible",false) )
				{
					final EditText text = (EditText) self.findViewByIdExt(R.id.HomeLinkAddressSearchBar);
					if( !text.hasFocus() ) return;
				} else {
					final EditText text = (EditText) self.findViewByIdExt(R.id.AddressSearchText);
					if( !text.hasFocus() ) return;
				}
				self.doSuggesstAddressSearch(arg0.toString());
			}
			catch (Exception e)
			{

			}
		}


		public void beforeTextChanged(final CharSequence s,final int start,final int count,final int after)
		{

		}


		public void onTextChanged(final CharSequence s,final int start,final int before,final int count)
		{

		}
	};
	/**
	 * Token of the newest suggestion request. Each doSuggesst call stores System.currentTimeMillis
	 * here and keeps the same value; the posted work returns as soon as its kept value no longer
	 * matches, so only the latest keystroke updates the lists. Two requests in the same
	 * millisecond share one token and are not told apart.
	 */
	private long                         suggestId                                  = 0;

	/**
	 * ☆★☆★☆マウスカーソル操作用☆★☆★☆
	 */
	private int                          MouseStartX                                = 0;
	/**
	 * Virtual mouse state: MouseStartX/Y hold where the finger went down, MouseBeforeX/Y the last
	 * finger position already applied, and MouseMargionLeft/MouseMarginTop the cursor image's
	 * offset inside MouseCursorPanel. initMouseCursor resets all of them to zero.
	 */
	private int                          MouseStartY                                = 0;
	private int                          MouseBeforeX                               = 0;
	private int                          MouseBeforeY                               = 0;
	private int                          MouseMargionLeft                           = 0;
	private int                          MouseMarginTop                             = 0;
	private boolean                      isMouseMove                                = false;
	/**
	 * Copy of the finger's down event, kept so it can later be replayed at the cursor position as
	 * a tap or long press; set to null once dispatched.
	 */
	private MotionEvent                  MouseDownEvent                             = null;
	/**
	 * These two flags mark events this activity injects through dispatchTouchEvent. An injected
	 * event travels back through the panel's own listener, so the flag lets that one event pass
	 * (the listener clears it and returns false) instead of restarting the cursor logic.
	 */
	private boolean                      isMouseDownDispatch                        = false;
	private boolean                      isMouseUpDispatch                          = false;
	/**
	 * Token for the pending long press. It is renewed on every down, on every move past the slop
	 * and on a tap release; the delayed long-press Runnable acts only if the token it kept is
	 * still current, so any renewal cancels it.
	 */
	private long                         MouseCursorId                              = 0;
	/**
	 * Turns the cursor panel into a touchpad. Dragging moves the cursor image by the finger's
	 * travel, a short touch without movement replays a down and an up at the cursor tip, and
	 * holding still for 750 ms replays only the down there so the page gets a long press. A move
	 * with two fingers hands the stored down to the page unchanged.
	 */
	private View.OnTouchListener         mouseCursorTouchListener                   = new View.OnTouchListener()
	{
		public boolean onTouch(final View v,final MotionEvent event)
		{
			boolean result = false;
			// On a real down the start and last positions are recorded and the long-press timer is
			// armed; the event is consumed so nothing under the panel sees the raw finger.
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				if( self.isMouseDownDispatch )
				{
					self.isMouseDownDispatch = false;
				}
				else
				{
					self.MouseBeforeX = (int) event.getX();
					self.MouseBeforeY = (int) event.getY();

					self.MouseStartX = self.MouseBeforeX;
					self.MouseStartY = self.MouseBeforeY;

					self.isMouseMove = false;
					// MotionEvent.obtain makes a private copy, because the framework may recycle
					// the original once this callback returns.
					self.MouseDownEvent = MotionEvent.obtain(event);
					self.MouseCursorId = System.currentTimeMillis();
					final long id = self.MouseCursorId;
					// Long press: dispatch the down event at the cursor position
					self.mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if( id == self.MouseCursorId && self.MouseDownEvent != null )
							{
								final ImageView mouseImage = (ImageView) self.findViewByIdExt(R.id.MouseCursorImage);
								// The replay point is the cursor image's left edge at its bottom:
								// the left margin, and the top margin plus the measured image
								// height. Example: margins 200 and 300 with a 48 px tall image
								// give the point (200, 348).
								self.MouseDownEvent.setLocation(self.MouseMargionLeft,self.MouseMarginTop + mouseImage.getMeasuredHeight());
								self.isMouseDownDispatch = true;
								self.dispatchTouchEvent(self.MouseDownEvent);
								self.MouseDownEvent = null;
							}
						}
					},750);
					// Consuming the down keeps the following moves and the up coming to this
					// listener.
					result = true;
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				// Only a move beyond the slop marks the gesture as moved. After that,
				// ACTION_UP no longer produces a tap.
				// Moves within 15 dp of the start leave the cursor still and keep the long press
				// pending.
				if(Math.abs(self.MouseStartX -  event.getX()) > UIUtil.convertDpPx(15) || Math.abs(self.MouseStartY - event.getY()) > UIUtil.convertDpPx(15) )
				{
					// Once the finger leaves the 15 dp slop the gesture counts as a drag for good:
					// ACTION_UP will not replay a tap, and renewing the token cancels the pending
					// long press.
					self.isMouseMove = true;
					self.MouseCursorId = System.currentTimeMillis();
					// With a second finger down, the stored down is dispatched at the spot where
					// it was recorded, not at the cursor, and then dropped, so the page takes over
					// the multi-finger gesture. isMouseDownDispatch lets that injected down pass
					// back through this listener.
					if( event.getPointerCount() > 1 )
					{
						self.MouseCursorId = System.currentTimeMillis();
						self.isMouseDownDispatch = true;
						self.dispatchTouchEvent(self.MouseDownEvent);
						self.MouseDownEvent = null;
					}
					else
					{
						final ImageView mouseImage = (ImageView) self.findViewByIdExt(R.id.MouseCursorImage);
						final FrameLayout mousePanel = (FrameLayout) self.findViewByIdExt(R.id.MouseCursorPanel);

						// The cursor moves by the finger's change since the last move, not to the
						// finger's spot. Example: cursor left at 100 and finger x going from 300
						// to 340 give a new left of 140, and MouseBeforeX becomes 340.
						self.MouseMargionLeft = self.MouseMargionLeft + (int) event.getX() - self.MouseBeforeX;
						self.MouseMarginTop = self.MouseMarginTop + (int) event.getY() - self.MouseBeforeY;

						self.MouseBeforeX = (int) event.getX();
						self.MouseBeforeY = (int) event.getY();

						// Clamps keep the cursor inside the panel: never negative, and at most 20
						// px short of the panel's measured width and height. Example: a 1080 px
						// wide panel caps the left margin at 1060.
						if( self.MouseMargionLeft < 0  )  self.MouseMargionLeft = 0;
						if( self.MouseMarginTop < 0  ) self.MouseMarginTop = 0;
						if( self.MouseMargionLeft > mousePanel.getMeasuredWidth() - 20 ) self.MouseMargionLeft = mousePanel.getMeasuredWidth() - 20;
						if( self.MouseMarginTop > mousePanel.getMeasuredHeight() - 20  ) self.MouseMarginTop = mousePanel.getMeasuredHeight() - 20;

						final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mouseImage.getLayoutParams();
						params.setMargins(self.MouseMargionLeft,self.MouseMarginTop,0,0);
						mouseImage.setLayoutParams(params);
						result = true;
					}
				}
				else
				{
					// Small movement inside the slop is consumed and leaves both the cursor and
					// the long-press timer untouched.
					result = true;
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				// The up half of an injected tap comes back through here; it is let through once
				// and the flag is cleared.
				if( self.isMouseUpDispatch )
				{
					self.isMouseUpDispatch = false;
				}
				else
				{
					// A tap is replayed only if the finger never left the slop and the long press
					// has not already used the down, which it does by nulling MouseDownEvent.
					if( self.isMouseMove == false && self.MouseDownEvent != null )
					{
						final ImageView mouseImage = (ImageView) self.findViewByIdExt(R.id.MouseCursorImage);

						// Both flags go up before dispatch so the two injected events pass back
						// through this listener untouched, and the token renewal below stops the
						// long-press timer from firing afterwards.
						self.isMouseDownDispatch = true;
						self.isMouseUpDispatch = true;
						self.MouseCursorId = System.currentTimeMillis();
						final MotionEvent MouseUpEvent = MotionEvent.obtain(event);

						// Down and up are both moved to the cursor tip and dispatched in that
						// order, which the page receives as a tap at the cursor.
						self.MouseDownEvent.setLocation(self.MouseMargionLeft,self.MouseMarginTop + mouseImage.getMeasuredHeight());
						MouseUpEvent.setLocation(self.MouseMargionLeft,self.MouseMarginTop + mouseImage.getMeasuredHeight());

						self.dispatchTouchEvent(self.MouseDownEvent);
						self.dispatchTouchEvent(MouseUpEvent);
						result = true;
					}
				}
			}
			else
			{
				// Any other action, such as a cancel or an extra pointer going down, is consumed
				// without effect.
				result = true;
			}
			return result;
		}
	};

	// Toolbar
	private boolean                      isAddressBarAction                         = false;
	// ActionList表示有り無し
	private boolean                      isUseActionList                            = false;
	// ツールバーボタン保持
	private ViewGroup toolbarButton1                             = null;
	/**
	 * The six toolbar buttons, found once by saveToolbarButton and nulled by uninit. Each is a
	 * ViewGroup whose child 0 is the tap icon, child 1 a text view used for the tab count, and
	 * child 2 the small long-press icon; setColor, setToolbarHeight and setToolbarInfo rely on
	 * that order.
	 */
	private ViewGroup toolbarButton2                             = null;
	private ViewGroup toolbarButton3                             = null;
	private ViewGroup toolbarButton4                             = null;
	private ViewGroup toolbarButton5                             = null;
	private ViewGroup toolbarButton6                             = null;

	/**
	 * Guard against overlapping tab switches: ActionTabBack and ActionTabNext raise it before
	 * switching, and it is lowered when the switch completes, either at once or in the final
	 * animation callback.
	 */
	private boolean                      isTabMoveAnimation                         = false;
	/**
	 * Whether the toolbar is currently shown, kept by visibleToolbar; isNeedToolbarIcon reads it
	 * to decide whether toolbar slots make the floating menu icon unnecessary.
	 */
	private boolean                      isVisibleToolbar                           = false;

	/**
	 * Set while a screenshot is being drawn and saved. ActionScreenshot returns at once while it
	 * is set, and the worker thread clears it when done.
	 */
	private boolean                      isCapturing                                = false;

	/** 全メニューの表示用アダプタ */
	private ActionListAdapter allMenuAdapter                                 = null;

	// Quick Menu
	private List<QuickMenuUtil.QuickMenuInfo> quickMenuLeftItems                    = null;
	/**
	 * Entries of each radial menu, rebuilt on a background thread by setQuickMenuItemLeft and
	 * setQuickMenuItemRight. The renderer click callbacks index into these lists by position, so
	 * their order must match the items handed to each renderer.
	 */
	private List<QuickMenuUtil.QuickMenuInfo> quickMenuRightItems                   = null;
	/**
	 * True only when that side is enabled in settings and at least one of its slots holds a
	 * non-zero menu id. These flags decide whether edge touches can start a menu, whether the
	 * browser panel gets edge padding, and whether the floating menu icon is needed.
	 */
	private boolean                      isUseQuickMenuLeft                         = true;
	private boolean                      isUseQuickMenuRight                        = true;
	/**
	 * Where the current edge touch went down; the move thresholds of 10, 50 and 80 dp are measured
	 * from here.
	 */
	private float                        quickMenuX                                 = 0.0f;
	private float                        quickMenuY                                 = 0.0f;
	/**
	 * Token for the quick menu's long press: the 750 ms Runnable acts only while its kept id still
	 * matches, and a move past 10 dp or a release renews it.
	 */
	private long                         startQuickMenuId                           = 0;
	/**
	 * isStartQuickMenu holds while a touch that began on an edge strip may still become a menu.
	 * isStartedQuickMenu records that such a touch began at all, so after the menu is abandoned
	 * the remaining moves keep going to the page.
	 */
	private boolean                      isStartQuickMenu                           = false;
	private boolean                      isStartedQuickMenu                         = false;
	/**
	 * Copy of the edge touch's down event, withheld from the page until the gesture is classified.
	 * It is replayed when the touch turns out to be a tap, a scroll or a long press, and nulled
	 * once used or once the visible menu takes the gesture.
	 */
	private MotionEvent touchDownEvent                             = null;
	/**
	 * Renderer of the side touched last; the shared tail of each touch handler routes events to it
	 * whenever its menu is visible.
	 */
	private com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer nowQuickMenuRenderer                     = null;
	/**
	 * Renderers built in setQuickMenu; setQuickmenuStatus walks their items to refresh on/off
	 * icons.
	 */
	private com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer menuRendererLeft                         = null;
	private com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer menuRendererRight                        = null;
	// 左クイックメニュー-線の開始位置
	private int                          quickMenuLeftStartY                        = 0;
	// 左クイックメニュー-線の終了位置
	private int                          quickMenuLeftEndY                          = 0;
	// 右クイックメニュー-線の開始位置
	private int                          quickMenuRightStartY                       = 0;
	// 右クイックメニュー-線の終了位置
	private int                          quickMenuRightEndY                         = 0;
	/**
	 * Re-entrancy guard for doQuickMenuItem: while one action runs, a nested request returns false
	 * without running. It is cleared in a finally block on every path, so an action that throws
	 * does not lock out later ones.
	 */
	private boolean                      isDoingAction                              = false;

	// Scroll
	private long                         ScrollId                                   = 0;
	/**
	 * Handler used by the scroll watcher thread to post the panel hide back to the thread that
	 * constructed the activity.
	 */
	private Handler                      scrollHandler                              = new Handler();
	/**
	 * The single watcher thread that hides the scroll button panel once scrolling stops; a new one
	 * is started only when none is alive.
	 */
	private Thread                       ScrollThread                               = null;
	/**
	 * Installed on the current tab's WebView by setScrollBarButton. Each scroll renews ScrollId,
	 * shows the scroll button panel and moves it along the side in step with the page position; a
	 * watcher thread hides the panel again once scrolling pauses. Nothing happens unless
	 * conf_general_use_scroll is on.
	 */
	public BrowserClient.OnScrollChangedListener scrollListener                     = new BrowserClient.OnScrollChangedListener()
	{
		public void onScrollChanged(final BrowserClient.HWebView webView,final int l,final int t,final int oldl,final int oldt)
		{
			if( App.getBoolean("conf_general_use_scroll",false) )
			{
				// スクロールボタンの表示開始
				self.ScrollId = System.currentTimeMillis();
				self.mHandler.postDelayed(new Runnable()
				{

					public void run()
					{
						if( self.ScrollThread == null || !self.ScrollThread.isAlive() )
						{
							self.ScrollThread = new Thread(new Runnable()
							{
								private long sid = 0L;


								public void run()
								{
									// The watcher adopts the newest token, sleeps 800 ms, and
									// hides the panel only if no scroll renewed the token
									// meanwhile; otherwise it adopts the newer token and waits
									// again. The panel therefore disappears between 800 and 1600
									// ms after the last scroll.
									sid = self.ScrollId;
									while( true )
									{
										try
										{
											Thread.sleep(800);
										}catch (Exception e) {}

										if( sid == self.ScrollId )
										{
											self.scrollHandler.post(new Runnable()
											{

												public void run()
												{
													((FrameLayout) self.findViewByIdExt(R.id.MainScrollBarButtonPanel)).setVisibility(View.GONE);
												}
											});
											break;
										}
										else
										{
											sid = self.ScrollId;
										}
									}
								}
							});
							self.ScrollThread.start();
						}

						final FrameLayout panel = (FrameLayout) self.findViewByIdExt(R.id.MainScrollBarButtonPanel);
						if( panel.getVisibility() != View.VISIBLE )
						{
							panel.setVisibility(View.VISIBLE);
						}

						final int buttonSize = UIUtil.convertDpPx(48);
						// The panel's top margin maps the scroll fraction onto the free height.
						// Example: offset 500 with range 3000 and extent 1000 is 500 / 2000 = 0.25
						// of the way; a 1000 px tall view minus a 144 px button leaves 856 px, so
						// the margin is 214 px.
						final int topMargin = (int) ( ( 1.0 * webView.computeVerticalScrollOffsetMethod() / ( webView.computeVerticalScrollRangeMethod() - webView.computeVerticalScrollExtentMethod() ) ) * ( webView.getHeight() - buttonSize ) );
						final android.widget.FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) panel.getLayoutParams();

						param.setMargins(0,topMargin,0,0);
						panel.setLayoutParams(param);
					}
				},10);
			}
		}
	};

	/**
	 * Master switch for flicks, filled by setTouchGesture from settings and read by the
	 * GestureDetector callbacks.
	 */
	private boolean isFlickUse = false;

	/**
	 * Minimum horizontal travel for a flick, replaced in initTouchGesture by one eighth of the
	 * shorter screen side.
	 */
	private int flingThresHoldPixel = 100;
	/**
	 * Menu ids run on left and right flicks. setTouchGesture loads them with defaults 8 and 7,
	 * which doQuickMenuItem maps to ActionTabNext and ActionTabBack.
	 */
	private int flickLeftId = 0;
	private int flickRightId = 0;
	/**
	 * When true, a flick on a horizontally scrollable page counts only when the page is already at
	 * the matching edge.
	 */
	private boolean isDisableFlickHScrolling = true;
	/**
	 * When true, flicks are ignored while the page can still zoom out.
	 */
	private boolean isDisableFlickZooming = true;
	/**
	 * Horizontal scroll offset captured in onDown and compared in onFling against the page's
	 * scroll range.
	 */
	private int flickScrollOffset = 0;
	/**
	 * Set in onDown when a flick may follow, cleared by a mostly vertical scroll or by onFling
	 * itself, so one gesture runs at most one flick action.
	 */
	private boolean isFlickDown = false;
	/**
	 * Handler supplied through onSelectShortcut; onActivityResult passes the shortcut-creation
	 * result to it once and then drops it.
	 */
	private Handler shortcutHandler = null;

	/**
	 * Rebuilds the screen from nothing. It decides whether saved tabs may come back, tears down
	 * views the shared TabManager may still hold from an earlier instance, binds the new layout
	 * and listeners, reads stored data through restore, and records a launch intent for onResume
	 * to act on. Layout settings themselves are applied in the first onResume.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		SW.S();

		// Tab restore is decided in priority order: any saved instance state restores; otherwise a
		// session saved in private mode does not; otherwise an exit that asked to keep tabs does;
		// otherwise deleting history on exit prevents it; in every other case tabs come back.
		// Example: conf_save_private_tab true with tab_restore_flg also true still gives no
		// restore.
		isTabRestore = true;
		if(savedInstanceState != null){
			isTabRestore = true;
		}else if(App.getBoolean("conf_save_private_tab", false)){
			isTabRestore = false;
		}else if(App.getBoolean("tab_restore_flg", false)){
			//タブ情報を連携して復元タブがあるので、アプリ履歴の削除を設定している場合でも復帰させる。
			isTabRestore = true;
		}else if(App.getBoolean("conf_save_history_delete", false)){
			//アプリ履歴の削除を設定している場合は、タブの復帰をさせない。
			isTabRestore = false;
		}else{
			isTabRestore = true;
		}
		// The exit flag is consumed here, so a later start without a new save-tabs exit follows
		// the normal rules again.
		App.setBoolean("tab_restore_flg", false);

		// The theme must be in place before super.onCreate and setContentView create any views.
		setThemeNotitleResource();
		super.onCreate(savedInstanceState);
		// The edge-padding toggle always starts off when the screen is created.
		App.setBoolean("conf_quickmenu_line_no_draw", false);

		isCreate = true;

		// uninit runs before the new layout is bound: the static TabManager may still point at
		// views and tabs of a destroyed instance, and those are emptied and released first.
		uninit();

		setContentView(R.layout.main);

		cleanField();

		AppStatus.getTabManager().setProxy();

		try{
			// A throwaway WebView is created only to resume the shared WebView timers.
			WebView webview = new WebView(this);
		    webview.resumeTimers();
		    webview.destroy();
		}catch(Exception ex){
		}

		// The app cache directory is created if missing; the web storage size manager is then
		// built over the path App.getWebcacheDir returns.
		File cacheDir = App.getContext().getCacheDir();
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		String appCachePath = App.getWebcacheDir().getAbsolutePath();
        AppStatus.setWebStorageSizeManager(new WebStorageSizeManager(
                new WebStorageSizeManager.StatFsDiskInfo(appCachePath),
                new WebStorageSizeManager.WebKitAppCacheInfo(appCachePath)));

        ReplaceUtil.init();

		// The shared manager, main-activity and current-activity slots are reset and pointed at
		// this instance before init binds any view to the manager.
		AppStatus.setTabManager(null);
		AppStatus.setMainActivity(this);
		AppStatus.setNowActivity(this);

		try{
			// The icon database is opened in the app-private icons folder and emptied on every
			// create; a failure here is ignored.
			webIconDatabase = WebIconDatabase.getInstance();
			webIconDatabase.open(getDir("icons", MODE_PRIVATE).getPath());
			webIconDatabase.removeAllIcons();
		}catch (Exception ex){}

        // Order matters here: the suggestion adapter exists before the listeners that fill it are
        // attached, and init runs before restore, which adds restored tabs to the tab panels init
        // hands to the TabManager.
        initSuggestAdapter();
        initTouchGesture();

        setViewAction();

		setAddressBarAction();
		setHomeLinkAction();

		init();

		// doVersion sizes the quick menu on first install and initQuickMenuItem seeds the default
		// slots, both before onResume's setQuickMenu reads them.
		doVersion();

		initQuickMenuItem();

		TextView versionText = (TextView)findViewByIdExt(R.id.HomeLinkAppVersion);
		versionText.setText(App.getAppVersionName());

		// restore loads settings and stored lists and re-creates tabs; it comes after init because
		// restored tabs are attached to the TabManager's tab panels.
		restore();

		// The launch intent is parsed only on a fresh create and skipped with saved state.
		// doIntent only stores a ForwardInfo, which doForwardInfo consumes during onResume.
		if(savedInstanceState == null){
			doIntent(getIntent());
		}

		// The download service is started only when App.getDownloadService returns null.
		if(App.getDownloadService() == null) DownloadService.startDownloadService(self, 0L);

		try{
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}catch(Exception e){}

	}

	/**
	 * Puts a marker bundle in the saved state only when the restore list is non-empty. onCreate
	 * restores tabs whenever any saved state is passed, without reading the marker's content.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if(AppStatus.getTabRestoreList() != null && AppStatus.getTabRestoreList().isEmpty() == false){
			Log.d(App.getAppName(), "onSaveInstanceState:Save tab");
			Bundle b = new Bundle();
			b.putBoolean("restore", true);
			outState.putBundle("habit", b);
		}else{
			Log.d(App.getAppName(), "onSaveInstanceState:Not save tab");
		}
	}

	@Override
	protected void onStart() {
		Log.d(App.getAppName(), "onStart");
		super.onStart();
		AppStatus.setMainActivity(this);
	}

    /**
     * Two paths: returning from another app after the first start only refreshes icon states,
     * while the first start and returns from this app's own screens re-read every layout and theme
     * setting. Later resumes also schedule forward handling 200 ms after the rest of the work.
     */
    @Override
	protected void onResume() {
		super.onResume();

		AppStatus.setMainActivity(this);

		// On later resumes browser_start_flg is set straight away; on the first resume it is set
		// only after the forwards have been handled.
		if(!isCreate){
			App.setBoolean("browser_start_flg", true);
		}

		AppStatus.getTabManager().setProxy();

		// Timers are resumed only when doPause marked the activity as paused with background tabs
		// stopped.
		if(isActivityInPause){
			isActivityInPause = false;
			resumeWebViewTimers(false);
		}

		AppStatus.getTabManager().setPauseBrowser(AppStatus.getTabManager().getNowTab());

		if(networkHandler != null){
			if(App.getInt("conf_preload_web", 0) > 0) networkHandler.onResume();

			AppStatus.getTabManager().setBrowserNetwork();
		}
		setSleep();

		// Outside start-up and self-forwarding only icons are refreshed, after the bookmark check
		// for the current page completes, so the bookmark icon matches the page.
		if(!isForwardSelf && !isCreate){
			if(AppStatus.getTabManager().getNowTab() != null){
				AppStatus.getTabManager().getNowTab().getBrowserClient().checkAlreadyBookmark(new BrowserClient.OnCheckAlreadyBookmarkListener(){
					@Override
					public void onOnCheckAlreadyBookmark() {
						setIconStatus();
					}
				});
			}else{
				setIconStatus();
			}
		}else{
			if(isCreate){
				// On the first resume forwards are handled right away, and when nothing was
				// forwarded and no tab was restored a home tab is opened, so a start with nothing
				// to show still gets a tab.
				doForwardInfo();
				isForwardSelf = false;
				if(AppStatus.getForwardInfo() == null && AppStatus.getTabManager().getTabs().size() == 0){
					Log.d(App.getAppName(), "onCreate:AddHome");
					ActionHome();
				}
			}
			App.setBoolean("browser_start_flg", true);
			// These setters re-read settings in a fixed order: the address bar is moved into place
			// before setBarSort reorders the bars, setColor looks up the toolbar buttons that
			// initToolbar then fills, and setTouchGesture reloads the flick settings near the end.
			AppStatus.getTabManager().setAddressText();
			AppStatus.getTabManager().trimPanel();

			setQuickMenu();
			setActionListInfo();
			initAllMenu();
			setTabbar();
			setFullscreen2();
			setToolbar();
			setMenuIcon();
			setAddressBarPosition();
			setProgressBar();
			setColor();
			initToolbar();
			setBarSort();
			setScrollBarButton();
			setTabAddSmallButton();
			setToolbarHeight();
			setTouchGesture();
			AppStatus.getTabManager().setBrowserSettings();
			setRenderingHomelink();

			if(AppStatus.getTabManager().getNowTab() != null){
				AppStatus.getTabManager().getNowTab().getBrowserClient().checkAlreadyBookmark(new BrowserClient.OnCheckAlreadyBookmarkListener() {
					@Override
					public void onOnCheckAlreadyBookmark() {
						setIconStatus();
					}
				});
			}else{
				setIconStatus();
			}

			// After a settings import the home grid is rebuilt from storage once and the flag
			// cleared.
			if(AppStatus.isImportSetting()){
				AppStatus.setImportSetting(false);
				restoreHomeLInk();
			}

			// Grid column count follows the current orientation, and TabManager rescrolls its tab
			// strip.
			setHomelinkColumn(App.getContext().getResources().getConfiguration());
			AppStatus.getTabManager().setTabScroll();

			// Insert a pending home link just before the last entry of the home panel.
			if(AppStatus.getHomeLinkInfo() != null){
				AppStatus.isUpdateHomelinks = true;
				GridView grid = (GridView)findViewByIdExt(R.id.HomePanel);
				HomeLinkAdapter adapter = (HomeLinkAdapter)grid.getAdapter();
				// Example: links [A, B, add slot] have size 3, so the pending link goes to index
				// 2, giving [A, B, new, add slot]; isUpdateHomelinks makes the next save write it.
				adapter.getLinks().add(adapter.getLinks().size() - 1, AppStatus.getHomeLinkInfo());
				adapter.notifyDataSetChanged();
				AppStatus.setHomeLinkInfo(null);
			}
		}

		if(!isCreate){
			// On later resumes forwards are handled 200 ms after resume, and isForwardSelf is
			// lowered at that point; the first resume handled them already above.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doForwardInfo();
					isForwardSelf = false;
				}
			}, 200);
		}

		// From here on onResume takes the non-start paths.
		isCreate = false;
		SW.E("onCreate-onResume");
	}

	@Override
    protected void onPause() {
		Log.d(App.getAppName(), "onPause");
		super.onPause();
		doPause();
	}

	/**
	 * Runs on every pause: releases the screen lock, saves tabs and data, clears the
	 * paused-browser reference, pauses background WebView timers when configured and the pause is
	 * not a self-forward, stops network listening, drops the proxy and hides a playing video.
	 * After an exit from the menu it also clears exit data and tears every tab down.
	 */
	private void doPause(){
		removeSleep();
		save();
		AppStatus.getTabManager().setPauseBrowser(null);

		if(App.getBoolean("conf_general_disable_backgroundtab", true)){
			isActivityInPause = true;
			if(!isForwardSelf) pauseWebViewTimers();
		}

		if(networkHandler != null) networkHandler.onPause();

		AppStatus.getTabManager().resetProxy();

		ViewGroup videoPanel = (ViewGroup)findViewByIdExt(R.id.VideoPanel);
		if(videoPanel.getVisibility() == View.VISIBLE) AppStatus.getTabManager().hideVideo();

		// Tabs lose their opened-by-another-app mark when the screen is left, so after a later
		// return the back key in doKeyPress no longer sends the user back to the calling app from
		// them.
		for(final TabClient t : AppStatus.getTabManager().getTabs()){
			t.setIntent(false);
		}
		
		// Marks the browser as not running; restore reads this flag to tell whether tabs should be
		// rebuilt from the restore list.
		App.setBoolean("browser_start_flg", false);


		// After an exit from the menu the exit-clearing options run, both browser panels are
		// emptied and every tab is unselected and removed. Each call is guarded on its own, so one
		// failing tab does not stop the others.
		if(isMenuExit){
			clearExitData();

			try{
			ViewGroup browserGroup = (ViewGroup)findViewByIdExt(R.id.BrowserPanel);
			browserGroup.removeAllViews();
			ViewGroup browserBackGroup = (ViewGroup)findViewByIdExt(R.id.BrowserPanelBack);
			browserBackGroup.removeAllViews();

			for(final TabClient tab : AppStatus.getTabManager().getTabs()){
				try{
					tab.doUnselectTab();
				}catch(Exception ex){
				}
				try{
					tab.doRemoveTab();
				}catch(Exception ex){
				}
			}
			AppStatus.getTabManager().getTabs().clear();
			}catch(Exception e){}
			clearExitData();
		}
	}

	@Override
	protected void onStop() {
		Log.d(App.getAppName(), "onStop");
		super.onStop();
		doStop();
	}

	/**
	 * With exit-kill enabled after a menu exit, the process is killed one second after onStop;
	 * doDestroy kills it directly if it runs first.
	 */
	private void doStop(){
		if(isMenuExit && App.getBoolean("conf_exit_kill", false)){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
					android.os.Process.killProcess(android.os.Process.myPid());
					}catch(Exception ex){
					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(App.getAppName(), "onDestroy");
		super.onDestroy();
		doDestroy();
	}

	/**
	 * Releases the shared TabManager's views and AppStatus references through uninit and closes
	 * the icon database; after a menu exit it also moves the task back and/or kills the process
	 * according to the exit settings.
	 */
	private void doDestroy(){
		Log.d(App.getAppName(), "doDestroy");
		try {
			uninit();
		} catch (Exception ex) {
			Util.LogError(ex);
		}

		try{
			webIconDatabase.close();
		}catch(Exception ex){
		}
		if(isMenuExit && App.getBoolean("conf_exit_moveback", false)){
			moveTaskToBack(true);
		}

		if(isMenuExit && App.getBoolean("conf_exit_kill", false)){
			try{
				android.os.Process.killProcess(android.os.Process.myPid());
			}catch(Exception ex){
			}
		}

	}

	/**
	 * A new intent while running is only recorded; the forward is handled by the delayed
	 * doForwardInfo in the onResume that follows.
	 */
	@Override
    protected void onNewIntent(final Intent intent) {
		doIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Dispatches results by request code: share cleanup, file upload, speech search and shortcut
	 * creation. Each branch swallows its own errors.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == INTENT_RESULT_IMAGE_SHARE){
			// Files go first, because File.delete removes only an empty directory. A null listFiles
			// falls to the outer catch.
			if(resultCode == RESULT_OK){
				// Clean up the shared files folder.
				try{
					File dir = Util.getDownloadFolder();
					File shareDir = new File(dir.getPath() + "/share/");
					if(shareDir.exists()){
						File[] files = shareDir.listFiles();
						for(File f : files){
							try{
								f.delete();
							}catch(Exception e){}
						}
					}
					shareDir.delete();
				}catch(Exception e){}
			}
		}else if(requestCode == INTENT_RESULT_BRWOSER_SELECT_FILE){
			try{
				// The upload handler is static and single-use: the result, including a cancel, is
				// handed over and the reference cleared, so the next file chooser starts fresh.
				BrowserClient.uploadHandler.onResult(resultCode, data);
				BrowserClient.uploadHandler = null;
		   }catch(Exception ex){
		   }
		}else if(requestCode == INTENT_RESULT_BRWOSER_PRODUCT_SPEECH){
			// Voice search result
			try{
				String value = null;
				// A cancelled recognition returns null data; the resulting exception is caught and
				// no search runs. Otherwise the first candidate, the recognizer's most confident,
				// is searched when it passes the Is.isBlank check.
				ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if(candidates.size() > 0) value = candidates.get(0);
				if(!Is.isBlank(value)) AppStatus.getTabManager().doAddressSearch(value);
			   }catch(Exception ex){
			   }
		}else if(requestCode == QuickMenuUtil.REQUEST_CREATE_SHORTCUT){
			try{
				// The handler is read once and cleared so a shortcut result is delivered at most
				// once; if a message with the same code is already queued, this one is dropped.
				final Handler handler = shortcutHandler;
				shortcutHandler = null;
				if(handler != null && !handler.hasMessages(requestCode)){
					Message msg = new Message();
					msg.what = requestCode;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}catch(Exception ex){
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Passing 0 makes setQuickMenuLinePosition use the panel's current height.
		if(hasFocus) setQuickMenuLinePosition(0);
	}

	/**
	 * Counts starts against a stored limit: while conf_browser_activate holds and the count stays
	 * within conf_browser_activate_limit (default 10) only the count rises; otherwise the flag and
	 * count are reset, a fresh timestamp is encrypted and broadcast to the companion package, and
	 * doIntent later compares the reply with App.activation. Example: limit 10 and count 10 give
	 * 11 > 10, so a full check runs. Any failure clears the flag.
	 */
	private void doActivation(){
		try {
			ApplicationInfo app = App.getContext().getPackageManager().getApplicationInfo("jp.norletor.pigsty.habit_browser_license", 0);
			if(app == null) throw new Exception("ライセンスアプリが存在しません。");

			int limit = App.getInt("conf_browser_activate_limit", 10);
			boolean isLightCheck = false;
			if(App.getBoolean("conf_browser_activate", false)){
				int count = App.getInt("conf_browser_activate_count", 0) + 1;
				if(count > limit){
					App.setBoolean("conf_browser_activate", false);
					App.setInt("conf_browser_activate_count", 0);
				}else{
					App.setInt("conf_browser_activate_count", count);
					isLightCheck = true;
				}
			}

			if(!isLightCheck){
				App.activation = String.valueOf(System.currentTimeMillis());
				String key = Build.MODEL + Build.DEVICE + android.os.Build.VERSION.RELEASE;
				EncryptUtil.EncryptArgs args = new EncryptUtil.EncryptArgs();
				args.setKeyString(key);
				args.setInputString(App.activation);
				args.setType(EncryptUtil.EncryptType.AES);

				EncryptUtil.enrypt(args);

				Intent i = new Intent("jp.norletor.pigsty.Habit_Browser.PRODUCT_ACTIVATION");
				i.setComponent(new ComponentName("jp.norletor.pigsty.habit_browser_license", "jp.norletor.pigsty.habit_browser_license.LicenseReceiver"));
				i.putExtra(Intent.EXTRA_TEXT, args.getOutputHexString());

				sendOrderedBroadcast(i, null);
			}
		} catch (Exception e) {
			App.setBoolean("conf_browser_activate", false);
		}
	}

	/**
	 * After rotation or another handled configuration change, home grid columns, quick menus, edge
	 * strips, fullscreen state, toolbar, tab bar and bar order are re-applied, since the activity
	 * takes the change itself instead of being re-created.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setHomelinkColumn(newConfig);
		// Open radial menus are hidden before the edge strips are repositioned for the new size.
		resetQuickMenu();
		setQuickMenuLinePosition(0);
		setFullscreen2();
		setToolbar();
		setTabbar();
		setToolbarHeight();
		setBarSort();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Pushes theme colors onto the screen's views one group at a time, each only when the theme
	 * value differs from its cached color field. saveToolbarButton runs first because several
	 * groups need the toolbar panels. Any exception ends the pass quietly, leaving the later
	 * groups as they were.
	 */
	private void setColor() {
		try {

			saveToolbarButton();

			if (colorToolbarBackground != theme.getToolbarBackground()) {
				colorToolbarBackground = theme.getToolbarBackground();

				UIUtil.setBackgroundThemeColor(
						findViewById(R.id.ToolBar),
						colorToolbarBackground
				);

				UIUtil.setForegroundThemeColor((TextView) (toolbarButton1.getChildAt(1)), colorToolbarBackground);
				UIUtil.setForegroundThemeColor((TextView) (toolbarButton2.getChildAt(1)), colorToolbarBackground);
				UIUtil.setForegroundThemeColor((TextView) (toolbarButton3.getChildAt(1)), colorToolbarBackground);
				UIUtil.setForegroundThemeColor((TextView) (toolbarButton4.getChildAt(1)), colorToolbarBackground);
				UIUtil.setForegroundThemeColor((TextView) (toolbarButton5.getChildAt(1)), colorToolbarBackground);
				UIUtil.setForegroundThemeColor((TextView) (toolbarButton6.getChildAt(1)), colorToolbarBackground);

				UIUtil.setBackgroundThemeColor(
						findViewById(R.id.ActionListView),
						colorToolbarBackground
				);

				// アドレスパネル
				UIUtil.setBackgroundThemeColor(
						findViewById(R.id.AddressBar),
						colorToolbarBackground
				);

				// ホーム画面検索パネル
				UIUtil.setBackgroundThemeColor(
						findViewById(R.id.HomeLinkAddressBarParentPanel),
						colorToolbarBackground
				);

				// タブバー
				UIUtil.setBackgroundThemeColor(
						findViewById(R.id.TabBar),
						colorToolbarBackground
				);

			}

			// ハイライト色を設定
			boolean isChangeHighlight = false;
			// isChangeHighlight records that the highlight changed in this pass; the mic and
			// tab-add icons below take the new highlight background only when their own foreground
			// group is repainted in the same pass.
			if (colorToolbarHighlight != theme.getToolbarHightlight()) {
				colorToolbarHighlight = theme.getToolbarHightlight();
				isChangeHighlight = true;

				// ハイライト色設定
				toolbarButton1.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				toolbarButton2.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				toolbarButton3.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				toolbarButton4.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				toolbarButton5.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				toolbarButton6.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			}

			// タブツールバーの背景色を設定
			if (colorTabtoolbarBackground != theme.getTabtoolbarBackground()) {
				colorTabtoolbarBackground = theme.getTabtoolbarBackground();

				// タブツールバーパネル
				UIUtil.setBackgroundThemeColor(
						findViewById(R.id.TabbarPanelHolder),
						colorTabtoolbarBackground
				);
			}

			// クイックメニュー色の設定
			if (colorQuickmenuBackground != theme.getQuickmenuBackground() || colorQuickmenuIcon != theme.getQuickmenuIcon()) {
				colorQuickmenuBackground = theme.getQuickmenuBackground();
				colorQuickmenuIcon = theme.getQuickmenuIcon();

				// クイックメニュー色適用
				TextView quickLabelTop = (TextView) findViewByIdExt(R.id.QuickMenuLabelTop);
				UIUtil.setBackgroundThemeColor(quickLabelTop, colorQuickmenuBackground);
				UIUtil.setForegroundThemeColor(quickLabelTop, colorQuickmenuIcon);

				TextView quickLabelBottom = (TextView) findViewByIdExt(R.id.QuickMenuLabelBottom);
				UIUtil.setBackgroundThemeColor(quickLabelBottom, colorQuickmenuBackground);
				UIUtil.setForegroundThemeColor(quickLabelBottom, colorQuickmenuIcon);

			}

			// プログレスバー色の設定
			if (colorProgressBackground != theme.getProgressbarBackground() || colorProgressForeground != theme.getProgressbarForeground()) {
				colorProgressBackground = theme.getProgressbarBackground();
				colorProgressForeground = theme.getProgressbarForeground();

				// プログレスバー色適用
				ProgressBar progressBar = (ProgressBar)findViewByIdExt(R.id.BrowserProgressBar);
				progressBar.setProgressDrawable(theme.createProgressDrawable());
				progressBar.setBackgroundColor(theme.getProgressbarBackground());

			}

			// メニューアイコンの色を設定
			if (colorMenuIcon != theme.getMenuIconColor()) {
				colorMenuIcon = theme.getMenuIconColor();

				// メニューアイコン
				ImageView imageMenuIcon = (ImageView)findViewByIdExt(R.id.MenuIconImageView);
				// Image views are cleared before the recolored bitmap is set, so no reference to
				// the previous bitmap remains.
				imageMenuIcon.setImageDrawable(null);
				imageMenuIcon.setImageBitmap(null);
				imageMenuIcon.setImageBitmap(QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_menu_actions, colorMenuIcon));

			}

			// スクロールバー色を設定
			if (colorScrollBar != theme.getScrollBarColor()) {
				colorScrollBar = theme.getScrollBarColor();

				// スクロールバーアイコン
				ImageView imageScrollbar = (ImageView)findViewByIdExt(R.id.MainScrollBarButton);
				imageScrollbar.setImageDrawable(null);
				imageScrollbar.setImageBitmap(null);
				imageScrollbar.setImageBitmap(QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_scrollbar, colorScrollBar));

			}


			// Both mic icons are looked up outside the foreground check because the visibility
			// rule at the end of the pass applies to them every time.
			ImageView imageMike = (ImageView)findViewByIdExt(R.id.AddressSearchMike);
			ImageView imageHomeMike = (ImageView)findViewByIdExt(R.id.HomeLinkAddressSearchMike);

			if (colorToolbarForeground != theme.getToolbarForeground()) {
				colorToolbarForeground = theme.getToolbarForeground();

				// リストビュー
				ListView menuList = (ListView)findViewByIdExt(R.id.ActionListView);
				menuList.setDivider(new ColorDrawable(colorToolbarForeground));
				menuList.setDividerHeight(UIUtil.convertDpPx(1));

				// マイクアイコン
				Bitmap bitmapMike = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_mike, colorToolbarForeground);
				imageMike.setImageDrawable(null);
				imageMike.setImageBitmap(null);
				imageMike.setImageBitmap(bitmapMike);
				if (isChangeHighlight) {
					imageMike.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				}

				// マイクアイコン2
				imageHomeMike.setImageDrawable(null);
				imageHomeMike.setImageBitmap(null);
				imageHomeMike.setImageBitmap(bitmapMike);
				if (isChangeHighlight) {
					imageHomeMike.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				}


				// タブ追加アイコン(前面)
				ImageView imageTabadd = (ImageView)findViewByIdExt(R.id.TabAddButton);
				imageTabadd.setImageDrawable(null);
				imageTabadd.setImageBitmap(null);
				imageTabadd.setImageBitmap(QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_tab_add, colorToolbarForeground));
				if (isChangeHighlight) {
					imageTabadd.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				}

			}

			// タブツールバーの前景色設定
			if (colorTabtoolbarForeground != theme.getTabtoolbarForeground()) {
				colorTabtoolbarForeground = theme.getTabtoolbarForeground();

				// タブ追加アイコン(タブ側)
				ImageView imageTabbarAdd = (ImageView)findViewByIdExt(R.id.TabbarAddTabImage);
				imageTabbarAdd.setImageDrawable(null);
				imageTabbarAdd.setImageBitmap(null);
				imageTabbarAdd.setImageBitmap(QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_tab_add, colorTabtoolbarForeground));
				if (isChangeHighlight) {
					imageTabbarAdd.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
				}

			}

			// マイクボタンは必要がなければ非表示
			if (!App.getBoolean("conf_ui_nospeak", true)) {
				// Mic icons are hidden whenever conf_ui_nospeak is false, on every call regardless
				// of color changes.
				imageMike.setVisibility(View.GONE);
				imageHomeMike.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * ツールバーサイズをもとに調整
	 */
	private void setToolbarHeight() {
		// Sizes the toolbar and its icons from conf_general_toolbar_height, then places the
		// toolbar either as a vertical column beside the content (landscape with the vertical
		// option) or as a horizontal row, and moves the action menu to the matching bottom corner.
		try {
			int toolbarHeight = UIUtil.convertDpPx(App.getInt("conf_general_toolbar_height", 42));
			LinearLayout toolBar = (LinearLayout) findViewByIdExt(R.id.ToolBar);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)toolBar.getLayoutParams();
			param.height = toolbarHeight;
			toolBar.setLayoutParams(param);

			Point size = this.getWindowSize();

			// Icon sizes scale from the bar height and are capped by what six buttons can fit
			// across the window. Example at 3x density on a 1080 px window: 42 dp is 126 px,
			// giving a 78 px icon and a 35 px small icon; the cap is (1080 / 6 × 0.25) × 2 = 90
			// px, under the 39 dp (117 px) limit, and the small cap is 40 px, so neither is
			// reduced.
			int iconWidth = (int)((double) toolbarHeight * 0.62);
			int smallIconWidth = (int)((double) iconWidth * 0.45);

			int maxIconWidth = (int)((size.x / 6 * 0.25) * 2.0);
			if (maxIconWidth > UIUtil.convertDpPx(39)) maxIconWidth = UIUtil.convertDpPx(39);
			int maxSmallIconWidth = (int)((double)maxIconWidth * 0.45);

			if (iconWidth > maxIconWidth) iconWidth = maxIconWidth;
			if (smallIconWidth > maxSmallIconWidth) smallIconWidth = maxSmallIconWidth;


			// //////////////////////////////////////
			// テキスト調整
			double textMargin = 1.0 * iconWidth / UIUtil.convertDpPx(42);
			// Text offset grows with the icon relative to a 42 dp reference. Continuing the
			// example: 78 / 126 ≈ 0.62, and 1.5 dp (4.5 px) × 0.62 × 1.5 ≈ 4.2, so the text sits
			// about 4 px in from the top-left.
			textMargin = UIUtil.convertDpPxDouble(1.5) * textMargin * 1.5;
			ViewGroup buttonPanel = null;
			ImageView iconView = null;
			ImageView smallIconView = null;
			FrameLayout.LayoutParams fparam;
			int i = 0;
			// Every toolbar child is treated as a button panel whose children 0, 1 and 2 are the
			// large icon, the text and the small icon, in that order.
			for (i = 0; i < toolBar.getChildCount(); i++) {
				buttonPanel = (ViewGroup) toolBar.getChildAt(i);

				// 中心のアイコン
				iconView = (ImageView) buttonPanel.getChildAt(0);
				fparam = (FrameLayout.LayoutParams) iconView.getLayoutParams();
				fparam.width = iconWidth;
				fparam.height = iconWidth;
				iconView.setLayoutParams(fparam);

				// テキスト
				TextView textView = (TextView) buttonPanel.getChildAt(1);
				// Text size follows the small icon: 35 px × 0.923 ≈ 32 px, converted through
				// convertPxDp before setTextSize.
				textView.setTextSize(UIUtil.convertPxDp((int) ((float) smallIconWidth * 0.923f)));
				fparam = (FrameLayout.LayoutParams) textView.getLayoutParams();
				fparam.setMargins((int) textMargin, (int) textMargin, 0, 0);
				textView.setLayoutParams(fparam);

				// 小さいアイコン
				smallIconView = (ImageView) buttonPanel.getChildAt(2);
				fparam = (FrameLayout.LayoutParams) smallIconView.getLayoutParams();
				fparam.width = smallIconWidth;
				fparam.height = smallIconWidth;
				smallIconView.setLayoutParams(fparam);
			}

			// //////////////////////////////////////
			// 位置調整

			boolean toolbarFlg = App.getBoolean("conf_ui_toolbar_vertical", false);
			// The vertical layout is allowed only in landscape; in portrait the horizontal row is
			// always used.
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				toolbarFlg = false;

			boolean isActionMenuLeft = false;

			ViewGroup mainGlobalPanel = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanel);
			ViewGroup mainGlobalPanelHorizontal = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanelHorizontal);

			if (toolbarFlg) {

				// 移動
				mainGlobalPanel.removeView(toolBar);
				// Removing from both possible parents leaves the toolbar without a parent, which
				// addView requires; removeView does nothing where it is not a child.
				mainGlobalPanelHorizontal.removeView(toolBar);

				// Location 0 puts the column at the left edge and sends the action menu to the
				// bottom-left; any other value appends the column at the right.
				if (App.getInt("conf_ui_toolbar_vertical_location", 1) == 0) {
					mainGlobalPanelHorizontal.addView(toolBar, 0);
					isActionMenuLeft = true;
				} else {
					mainGlobalPanelHorizontal.addView(toolBar, mainGlobalPanelHorizontal.getChildCount());
				}

				// In the column every button gets weight 1 with match-parent sizes, so the six
				// share the height evenly; the row branch below does the same across the width.
				toolBar.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolBar.getLayoutParams();
				params.width = toolbarHeight;
				params.height = LinearLayout.LayoutParams.MATCH_PARENT;
				toolBar.setLayoutParams(params);

				for (i = 0; i < toolBar.getChildCount(); i++) {
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)toolBar.getChildAt(i).getLayoutParams();
					params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
					params1.height = LinearLayout.LayoutParams.MATCH_PARENT;
					params1.weight = 1.0f;
					toolBar.getChildAt(i).setLayoutParams(params1);
				}

			} else {
				//元に戻す
				mainGlobalPanel.removeView(toolBar);
				mainGlobalPanelHorizontal.removeView(toolBar);

				mainGlobalPanel.addView(toolBar);

				toolBar.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolBar.getLayoutParams();
				params.width = LinearLayout.LayoutParams.MATCH_PARENT;
				params.height = toolbarHeight;
				toolBar.setLayoutParams(params);

				for (i = 0; i < toolBar.getChildCount(); i++) {
					LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)toolBar.getChildAt(i).getLayoutParams();
					params1.width = LinearLayout.LayoutParams.MATCH_PARENT;
					params1.height = LinearLayout.LayoutParams.MATCH_PARENT;
					params1.weight = 1.0f;
					toolBar.getChildAt(i).setLayoutParams(params1);
				}

				// Back in the horizontal row, setBarSort restores the toolbar's priority position
				// among the bars.
				setBarSort();

			}

			// メインメニュー
			ViewGroup actionMenu = (ViewGroup)this.findViewByIdExt(R.id.ActionListPanel);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)actionMenu.getLayoutParams();
			if (isActionMenuLeft) {
				params.gravity = Gravity.BOTTOM |
						Gravity.LEFT;
			} else {
				params.gravity = Gravity.BOTTOM |
						Gravity.RIGHT;
			}
			actionMenu.setLayoutParams(params);

		} catch (Exception ex) {
		}

	}

	/** フィールドをクリーンな状態にする */
	private void cleanField() {
		// フィールドをクリーンな状態にする
		mHandler = new Handler();
		// cleanField gives this instance its own Handler, layout status, inflater and network
		// handler and resets the pause, exit and keyboard flags, so nothing carries over from an
		// earlier instance.
		isActivityInPause = false;
		isMenuExit = false;

		layoutStatus = new LayoutStatus();
		beforeScreenHeight = 0;

		inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		networkHandler = new NetworkStateHandler(this);

		isShowKeyboard = false;
		isActivityInPause = false;

	}

	/** 初期状態を設定する */
	private void init() {

		// mainActivityのセット
		AppStatus.setMainActivity(this);

		// nowActivityのセット
		AppStatus.setNowActivity(this);

		// TabManagerの準備
		ProgressBar progressBar = (ProgressBar) findViewByIdExt(R.id.BrowserProgressBar);
		// Hands each panel of the freshly inflated layout to the shared TabManager. Where the
		// manager still holds a different view from before, that view is emptied first so tab
		// views can be attached to the new one; the tab list is cleared because restore and the
		// forward handling add tabs afresh.
		AppStatus.getTabManager().setProgressBar(progressBar);

		ViewGroup browserGroup = (ViewGroup) findViewByIdExt(R.id.BrowserPanel);
		// 基準の場所が違う場合はリセット
		if (AppStatus.getTabManager().getPanel() != null) {
			if (!AppStatus.getTabManager().getPanel().equals(browserGroup)) {
				AppStatus.getTabManager().getPanel().removeAllViews();
			}
		}
		AppStatus.getTabManager().setPanel(browserGroup);

		ViewGroup browserBackGroup = (ViewGroup) findViewByIdExt(R.id.BrowserPanelBack);
		// 基準の場所が違う場合はリセット
		if (AppStatus.getTabManager().getPanelBack() != null) {
			if (!AppStatus.getTabManager().getPanelBack().equals(browserBackGroup)) {
				AppStatus.getTabManager().getPanelBack().removeAllViews();
			}
		}
		AppStatus.getTabManager().setPanelBack(browserBackGroup);

		ViewGroup addressBar = (ViewGroup) findViewByIdExt(R.id.AddressBar);
		AppStatus.getTabManager().setAddressBar(addressBar);

		EditText addressText = (EditText) findViewByIdExt(R.id.AddressText);
		AppStatus.getTabManager().setAddressText(addressText);

		EditText addressSeacrhText = (EditText) findViewByIdExt(R.id.AddressSearchText);
		AppStatus.getTabManager().setAddressSearchText(addressSeacrhText);

		ViewGroup suggestPanel = (ViewGroup) findViewByIdExt(R.id.SuggestPanel);
		AppStatus.getTabManager().setSuggestPanel(suggestPanel);

		ListView suggestListView = (ListView) findViewByIdExt(R.id.SuggestListView);
		AppStatus.getTabManager().setSuggestListView(suggestListView);

		HorizontalScrollView tabScrollGroup = (HorizontalScrollView) findViewByIdExt(R.id.TabScrollView);
		AppStatus.getTabManager().setTabScrollView(tabScrollGroup);

		ViewGroup tabBarGroup = (ViewGroup) findViewByIdExt(R.id.TabBar);
		AppStatus.getTabManager().setTabBar(tabBarGroup);

		ViewGroup tabGroup = (ViewGroup) findViewByIdExt(R.id.TabPanel);
		// 基準の場所が違う場合はリセット
		if (AppStatus.getTabManager().getTabPanel() != null) {
			if (!AppStatus.getTabManager().getTabPanel().equals(tabGroup)) {
				AppStatus.getTabManager().getTabPanel().removeAllViews();
			}
		}
		AppStatus.getTabManager().setTabPanel(tabGroup);
		AppStatus.getTabManager().getTabs().clear();

		ViewGroup videoPanel = (ViewGroup) findViewByIdExt(R.id.VideoPanel);
		AppStatus.getTabManager().setVideoPanel(videoPanel);

		ViewGroup homelinkPanel = (ViewGroup) findViewByIdExt(R.id.HomeLinkPanel);
		AppStatus.getTabManager().setHomelinkView(homelinkPanel);

		GridView homelinkList = (GridView) findViewByIdExt(R.id.HomePanel);
		AppStatus.getTabManager().setHomeLinkListView(homelinkList);

		ViewGroup actionListPanel = (ViewGroup) findViewByIdExt(R.id.ActionListPanel);
		AppStatus.getTabManager().setActionListPanel(actionListPanel);

		ListView actionListView = (ListView) findViewByIdExt(R.id.ActionListView);
		AppStatus.getTabManager().setActionListView(actionListView);

		ViewGroup browserContentView = (ViewGroup) findViewByIdExt(R.id.BrowserContentPanel);
		AppStatus.getTabManager().setBrowserContentView(browserContentView);

		ViewGroup tabbarPanelHolder = (ViewGroup) findViewByIdExt(R.id.TabbarPanelHolder);
		AppStatus.getTabManager().setTabbarPanelHolder(tabbarPanelHolder);

		HorizontalScrollView tabbarScroll = (HorizontalScrollView) findViewByIdExt(R.id.TabbarScrollView);
		AppStatus.getTabManager().setTabbarScrollView(tabbarScroll);

		ViewGroup tabbarHolder = (ViewGroup) findViewByIdExt(R.id.TabbarPanel);
		// 基準の場所が違う場合はリセット
		if (AppStatus.getTabManager().getTabbarPanel() != null) {
			if (!AppStatus.getTabManager().getTabbarPanel().equals(tabGroup)) {
				AppStatus.getTabManager().getTabbarPanel().removeAllViews();
			}
		}
		AppStatus.getTabManager().setTabbarPanel(tabbarHolder);


		View focusView = (View) findViewByIdExt(R.id.MainFocusView);
		AppStatus.getTabManager().setFocusView(focusView);


	}

	/**
	 * Reverse of init: empties the panels the TabManager holds, removes every tab, nulls each view
	 * reference and the AppStatus activity, save, manager and single-forward slots, so nothing
	 * from this activity outlives it. onCreate calls it before binding new views and doDestroy
	 * after the screen ends.
	 */
	private void uninit()
	{
		ViewGroup panel = AppStatus.getTabManager().getPanel();
		if(panel != null) panel.removeAllViews();
		ViewGroup tabPanel = AppStatus.getTabManager().getTabPanel();
		if(tabPanel != null) tabPanel.removeAllViews();
		ViewGroup tabbarPanel = AppStatus.getTabManager().getTabbarPanel();
		if(tabbarPanel != null) tabbarPanel.removeAllViews();
		
		try
		{
			ViewGroup panelBack = AppStatus.getTabManager().getPanelBack();
			if(panelBack != null) panelBack.removeAllViews();
			// If removing one tab throws, the remaining tabs are skipped, but the list is still
			// cleared just below.
			for(TabClient tc : AppStatus.getTabManager().getTabs())
			{
				tc.doRemoveTab();
			}
		}catch(Exception e){};
		if(AppStatus.getTabManager().getTabs() != null)
		{
			AppStatus.getTabManager().getTabs().clear();
		}		
		AppStatus.getTabManager().setTabScrollView(null);
		AppStatus.getTabManager().setTabPanel(null);
		AppStatus.getTabManager().setTabBar(null);
		AppStatus.getTabManager().setProgressBar(null);
		AppStatus.getTabManager().setPanel(null);
		AppStatus.getTabManager().setPanelBack(null);
		AppStatus.getTabManager().setAddressBar(null);
		AppStatus.getTabManager().setAddressText(null);
		AppStatus.getTabManager().setAddressSearchText(null);
		AppStatus.getTabManager().setSuggestPanel(null);
		AppStatus.getTabManager().setSuggestListView(null);
		AppStatus.getTabManager().setVideoPanel(null);
		AppStatus.getTabManager().setHomelinkView(null);
		AppStatus.getTabManager().setHomeLinkListView(null);
		AppStatus.getTabManager().setActionListPanel(null);
		AppStatus.getTabManager().setActionListView(null);
		AppStatus.getTabManager().setBrowserContentView(null);
		AppStatus.getTabManager().setTabbarPanelHolder(null);
		AppStatus.getTabManager().setTabbarScrollView(null);
		AppStatus.getTabManager().setTabbarPanel(null);
		AppStatus.getTabManager().setFocusView(null);
		AppStatus.getTabManager().getTabCountTexts().clear();
		
		// Nulling the single-forward slot means a ForwardInfo stored before onCreate's own uninit
		// call does not survive it; intent forwards are stored afterwards by doIntent.
		AppStatus.setNowActivity(null);
		AppStatus.setMainActivity(null);
		AppStatus.setSaveInfo(null);
		AppStatus.setTabManager(null);
		AppStatus.setForwardInfo(null);
		this.networkHandler = null;
		
		// Toolbar button references are dropped so saveToolbarButton looks them up again in the
		// next layout.
		this.toolbarButton1 = null;
		this.toolbarButton2 = null;
		this.toolbarButton3 = null;
		this.toolbarButton4 = null;
		this.toolbarButton5 = null;
		this.toolbarButton6 = null;
	}
	
	
	/**
	 * Parses launch and new intents into a ForwardInfo stored in AppStatus for doForwardInfo;
	 * nothing is loaded here. Kinds are 2 for a view intent, 3 for a web search and 4 for a voice
	 * search. Returns true only when a forward was stored.
	 */
	private boolean doIntent(Intent intent)
	{
		boolean isStart = false;
		
		try
		{
			if(intent != null)
			{
				// Intents replayed from the recent-apps list carry
				// FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and are ignored, so reopening from recents
				// does not load the old URL again.
				if((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
				{
					String act = intent.getAction();
					if(act != null)
					{
						// Reply from the companion package: activation is stored only when the
						// returned text equals the value doActivation sent; a missing extra throws
						// and is logged.
						if("jp.norletor.pigsty.Habit_Browser.PRODUCT_ACTIVATION_RESULT".equals(act))
						{
							//activation
							try
							{
								String activationKey = intent.getStringExtra(Intent.EXTRA_TEXT);
								if(activationKey.equals(App.activation))
								{
									App.setBoolean("conf_browser_activate", true);
								}
							}catch(Exception e){Log.d(App.getAppName(), "", e);};
						}
						else if(Intent.ACTION_VIEW.equals(act))
						{
							// New-tab rule for links from other apps: the setting decides, but a
							// new tab is forced when no tab exists and suppressed while the home
							// link is showing with speed-dial reuse on. Example: home link showing
							// and conf_operation_newtab_speeddial_disable true, so the link loads
							// in the home tab.
							boolean isNewTab =  App.getBoolean("conf_operation_newtab_otherapp", true);
							if(AppStatus.getTabManager().getTabs().size() == 0 || AppStatus.getTabManager().getNowTab() == null)
							{
								isNewTab = true;
							}
							else
							{
								if(AppStatus.getTabManager().getNowTab().isHomelink())
								{
									if(App.getBoolean("conf_operation_newtab_speeddial_disable", true))
									{
										isNewTab = false;
									}
								}
							}
							// The URL comes from the intent data, else the data string, else
							// EXTRA_TEXT when those fail the Is.isBlank check, and is passed
							// through UrlUtils.smartUrlFilter before use.
							String url = null;
							if(intent.getData() != null)
							{
								url = intent.getData().toString();
							}
							else
							{
								url = intent.getDataString();
							}
							if(Is.isBlank(url))
							{
								url = intent.getStringExtra(Intent.EXTRA_TEXT);
							}					
							url = UrlUtils.smartUrlFilter(url);
							Log.d(App.getAppName(), "Intent:" + url);
							if(!Is.isBlank(url))
							{
								// The internal home address is kept as it is; anything else goes
								// through UrlUtil.trimUrl.
								if(!url.equals("habit:home"))
								{
									url = UrlUtil.trimUrl(url);
								}
								
								// Kind 2 marks a view intent; doForwardInfo reads kinds 2, 3 and 4
								// from this slot.
								ForwardInfo fwd = new ForwardInfo();
								fwd.setKind(2);
								fwd.setUrl(url);
								fwd.setNewTab(isNewTab);
								AppStatus.setIntentForwardInfo(fwd);
								isStart = true;
							}
						}
						else if(Intent.ACTION_WEB_SEARCH.equals(act))
						{
							// Web search uses its own new-tab setting with the same home-link
							// rule, but only a missing current tab forces a new tab here; an empty
							// tab list is not checked separately.
							boolean isNewTab =  App.getBoolean("conf_operation_newtab_websearch", true);
							if(AppStatus.getTabManager().getNowTab() == null)
							{
								isNewTab = true;
							}
							else
							{
								if(AppStatus.getTabManager().getNowTab().isHomelink())
								{
									if(App.getBoolean("conf_operation_newtab_speeddial_disable", true))
									{
										isNewTab = false;
									}
								}
							}
							// The query is placed into a search URL template at the %s
							// placeholder; a null result skips the forward.
							String url = URLUtil.composeSearchUrl(intent.getStringExtra(SearchManager.QUERY), "http://www.google.com/search?q=%s", "%s");
							if(url != null)
							{
								ForwardInfo fwd = new ForwardInfo();
								fwd.setKind(3);
								fwd.setUrl(UrlUtil.trimUrl(url));
								fwd.setNewTab(isNewTab);
								AppStatus.setIntentForwardInfo(fwd);
								isStart = true;							
							}
						}
						else if("android.speech.action.VOICE_SEARCH_RESULTS".equals(act))
						{
							boolean isNewTab =  App.getBoolean("conf_operation_newtab_websearch", true);
							if(AppStatus.getTabManager().getNowTab() == null)
							{
								isNewTab = true;
							}
							else
							{
								if(AppStatus.getTabManager().getNowTab().isHomelink())
								{
									if(App.getBoolean("conf_operation_newtab_speeddial_disable", true))
									{
										isNewTab = false;
									}
								}
							}
							
							// Voice search results carry candidate URLs; only the first is used,
							// stored as kind 4.
							ArrayList<String> uris = intent.getStringArrayListExtra("android.speech.extras.VOICE_SEARCH_RESULT_URLS");
							if(uris != null && uris.size() > 0)
							{
								String url = uris.get(0);
								if(url != null)
								{
									ForwardInfo fwd = new ForwardInfo();
									fwd.setKind(4);
									fwd.setUrl(UrlUtil.trimUrl(url));
									fwd.setNewTab(isNewTab);
									AppStatus.setIntentForwardInfo(fwd);
									isStart = true;					
								}
							}
						}
					}
				}
			}
		}catch(Exception e){Log.d(App.getAppName(), "", e);}
		return isStart;
	}
	

	/**
	 * Volume keys follow conf_operation_volume_key: 0 keeps normal volume handling, 1 pages up or
	 * down, 2 moves to the previous or next tab, 3 swallows the key, and any other value falls
	 * back to normal handling. All other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			int idx = App.getInt("conf_operation_volume_key", 0);
			if(idx == 0)
			{
				ret = super.onKeyDown(keyCode, event);
			}
			else if(idx == 1)
			{
				ActionPageUp();
			}
			else if(idx == 2)
			{
				ActionTabBack();
			}
			else if(idx == 3)
			{
				// consume the key without any action
			}
			else
			{
				ret = super.onKeyDown(keyCode, event);
			}
		break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			idx = App.getInt("conf_operation_volume_key", 0);
			if(idx == 0)
			{
				ret = super.onKeyDown(keyCode, event);
			}
			else if(idx == 1)
			{
				ActionPageDown();
			}
			else if(idx == 2)
			{
				ActionTabNext();
			}
			else if(idx == 3)
			{
				// consume the key without any action
			}
			else
			{
				ret = super.onKeyDown(keyCode, event);
			}
		break;
		default:
			
			ret = super.onKeyDown(keyCode, event);
		break;
		}
		return ret;
	}
	
	
	/**
	 * Back key handling: a long press opens the exit flow; a short press first lets
	 * isBackKeyEnable close the top-most overlay, and only when nothing was open does it navigate:
	 * back in history, exit when this is the last tab, return to the calling app for a tab opened
	 * by another app, or close the tab. Other keys go to the superclass.
	 */
	@Override
	protected boolean doKeyPress(int keyCode, boolean isLong)
	{
		boolean ret = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			try
			{
				if(isLong)
				{
					ActionExit(false);
				}
				else
				{
					if(isBackKeyEnable())
					{
						TabClient tc = AppStatus.getTabManager().getNowTab();
						if(tc != null)
						{
							tc.getBrowserClient().getBrowser();
							if(tc.getBrowserClient().canGoBack())
							{
								tc.getBrowserClient().goBack();
							}
							//履歴終了タブで且つ戻るボタンでタブが消える設定の場合は終了する
							else if(AppStatus.getTabManager().getTabs().size() == 1)
							{
								// With no history left and only one tab, a short press exits with
								// tab close when conf_operation_backbutton_notabclose is on; with
								// it off nothing happens.
								if(App.getBoolean("conf_operation_backbutton_notabclose", true))
								{
									ActionExit(true);
								}
							}
							//intentで開かれたタブで且つ終了できる設定の場合は終了する
							else if(tc.isIntent() && App.getBoolean("conf_operation_backbutton_backintent", true))
							{
								// The tab loses its opened-by-another-app mark first, so the next
								// press behaves normally. Depending on the close setting the tab
								// is removed and the task moved back once removal finishes, or the
								// task is moved back after 10 ms with the tab kept.
								tc.setIntent(false);
								if(App.getBoolean("conf_operation_backbutton_backintent_close", true))
								{
									AppStatus.getTabManager().removeTab(tc, false, new TabManager.OnTabRemovedListener(){
										public void onTabRemoved()
										{
											BrowserActivity.this.moveTaskToBack(true);
										}});
								}
								else
								{
									mHandler.postDelayed(new Runnable(){
										public void run()
										{
											BrowserActivity.this.moveTaskToBack(true);
										}}, 10);
								}
							}
							//他のタブが存在し、設定が有効な場合はタブを消す
							else if(App.getBoolean("conf_operation_backbutton_notabclose", true))
							{
								// Otherwise, with other tabs open and the setting on, the current
								// tab is closed.
								AppStatus.getTabManager().removeTab(tc);
							}
						}
					}
				}
			}catch(Exception e){};
		break;
		default:
			ret = super.doKeyPress(keyCode, isLong);
		break;
		}
		return ret;
	}

	
	/**
	 * The search key can be mapped to a menu id: while conf_operation_search_key is non-zero the
	 * down is consumed and the action runs on the up, so it runs once per press. The up event is
	 * still passed to the superclass afterwards.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = false;
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_SEARCH:
			int idx = App.getInt("conf_operation_search_key", 0);
			if(idx != 0)
			{
				if(event.getAction() == KeyEvent.ACTION_DOWN)
				{
					ret = true;
				}
				else if(event.getAction() == KeyEvent.ACTION_UP)
				{
					doQuickMenuItem(idx);
				}
			}
		break;
		}
		if(!ret)
		{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * Writes what the next start needs: the open tabs unless the user exited without keeping them,
	 * the selected tab's position, the private-mode flag, bookmarks and home links when marked
	 * changed, and the closed-tab history stack. Any exception ends the save silently.
	 */
	private void save()
	{
		try
		{
			AppStatus.setTabRestoreList(new ArrayList<SerializableNewTabInfo>());
			// Tabs are written unless the user exited from the menu without the save-tab option;
			// in that case the restore list stays empty and the selected index is reset to 0.
			if(!this.isMenuExit || App.getBoolean("conf_exit_save_tab", false))
			{
				for(TabClient tc : AppStatus.getTabManager().getTabs())
				{
					if(!tc.isDeleted())
					{
						SerializableNewTabInfo ni = new SerializableNewTabInfo();
						ni.setTabId(tc.getTabId());
						ni.setUrl(tc.getUrl());
						ni.setTitle(tc.getTitle());
						ni.setSs(tc.getBrowserSSbytes());
						ni.setParentId(tc.getParentTabId());
						ni.setTabUserAgent(tc.getForceUserAgent());
						
						// A tab joins the restore list only when saveTabHistory reports success
						// for it, so only tabs with stored history are listed.
						if(AppStatus.getTabManager().saveTabHistory(tc))
						{
							AppStatus.getTabRestoreList().add(ni);
						}
					}
				}
				// The index is taken in the saved list, which restore() rebuilds the tabs from.
				App.setInt("conf_save_select_tab_index", 0);
				// Example: tabs A, B and C with B deleted and C selected give the list [A, C], so
				// index 1 is stored. If the selected tab was not saved, the index stays 0.
				for(int i = 0;i < AppStatus.getTabRestoreList().size();i++)
				{
					SerializableNewTabInfo tc = AppStatus.getTabRestoreList().get(i);
					if(tc.getTabId() == AppStatus.getTabManager().getNowTab().getTabId())
					{
						App.setInt("conf_save_select_tab_index", i);
						break;
					}
				}
			}
			else
			{
				App.setInt("conf_save_select_tab_index", 0);
			}
			
			// The private-mode state at save time is remembered; the next onCreate skips tab
			// restore when it was on.
			if(App.getBoolean("conf_general_privatemode", false))
			{
				App.setBoolean("conf_save_private_tab", true);
			}
			else
			{
				App.setBoolean("conf_save_private_tab", false);
			}
			Util.save("tab_restore", AppStatus.getTabRestoreList(), false);
		
			
			// Bookmarks and home links are written only when marked changed, and each flag is
			// cleared as its data is written.
			if(AppStatus.isUpdateBookmarks)
			{
				if(AppStatus.getBookmarkList() != null)
				{
					AppStatus.isUpdateBookmarks = false;
					Util.save("bookmark_infos", AppStatus.getBookmarkList());
				}
			}
			
			AppStatus.getSaveInfo().setBookmarkList(null);
			
			
			if(AppStatus.isUpdateHomelinks)
			{
				AppStatus.isUpdateHomelinks = false;
				
				ArrayList<SerializeHomeLinkInfo> ls = new ArrayList<SerializeHomeLinkInfo>();
				
				GridView gv = (GridView)findViewByIdExt(R.id.HomePanel);
				HomeLinkAdapter adapter = (HomeLinkAdapter)gv.getAdapter();
				for(SerializeHomeLinkInfo info : adapter.getLinks())
				{
					// Entries whose URL is null are left out of the stored list; restoreHomeLInk
					// appends a new add slot on every load.
					if(info.getUrl() != null)
					{
						ls.add(info);
					}
				}
				
				Util.save("homelink_infos", ls);
			}

			AppStatus.getSaveInfo().setLinks(null);
			
			// The closed-tab history stack is written last; ActionRestoreTab pops from it and
			// restore uses it to keep matching tab data files.
			Util.save("tab_historys", AppStatus.getTabHistorys(), false);
		}catch(Exception e){};
	}

    /**
     * 復元
     */
    private void restore() {
        //設定の読み込み
        App.readConf();

        //ブックマークの読み込み
        Object obj = Util.read("bookmark_infos");
        // restore reads settings and every stored list in turn (bookmarks, app links, scripts,
        // user agents and agent patterns), rebuilds tabs when allowed, selects the saved tab,
        // rebuilds the home grid and starts history cleanup. Each list falls back to defaults or
        // an empty list when nothing is stored.
        ArrayList<SerializeBookmarkInfo> bookmarkList = null;
        // With nothing stored, bookmarks come from the save info kept in AppStatus or start empty,
        // and are written back at once so the key exists next time.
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
        // createAlreadyBookmarks builds the lookup of bookmarked URLs that the add and delete
        // bookmark actions later update.
        AppStatus.createAlreadyBookmarks();

        //インテント情報の読み込み
        ArrayList<IntentInfo> intentList = null;
        // One-time migration: the JSON copy is read, re-saved under intent_info and the flag set,
        // so every later start reads intent_info directly.
        if (!App.getBoolean("app_intentinfo_convert_json", false)) {
            intentList = (ArrayList<IntentInfo>)Util.readJson("intent_info_json", ArrayList.class, IntentInfo.class);
            // the converted list is kept where later starts read it
            if (intentList != null) Util.save("intent_info", intentList);
            App.setBoolean("app_intentinfo_convert_json", true);
        } else {
        	obj = Util.read("intent_info");
            if (obj == null) {
                intentList = null;
            } else {
                intentList = (ArrayList<IntentInfo>)obj;
            }
        }
        // With no stored list four default patterns are registered, each mapping a URL pattern and
        // its match parts to a package and activity meant to open such pages.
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

            // Default user agents get consecutive ids starting at the current time, t to t+3, so
            // each is unique; the first entry has an empty UA string.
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
        // Tabs are rebuilt only when restore is allowed and browser_start_flg is false; otherwise
        // the stored data named by each saved tab id is removed. Each rebuilt tab is added to the
        // list, given its saved id, URL, title, user agent, thumbnail and parent, attached to both
        // tab panels, and its history restored.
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
                    // The stored thumbnail bytes are turned back into a bitmap through
                    // ConvertUtil.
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
        // The restore list is emptied after use; save fills it again on the next pause.
        AppStatus.setTabRestoreList(new ArrayList<SerializableNewTabInfo>());

        //前回選択タブを選択状態に
        int intSelectTabIndex = App.getInt("conf_save_select_tab_index", 0);
        // A saved index past the end, for example 3 with two tabs, falls back to the first tab;
        // with no tabs nothing is selected.
        if (intSelectTabIndex < AppStatus.getTabManager().getTabs().size()) {
            AppStatus.getTabManager().selectTab(AppStatus.getTabManager().getTabs().get(intSelectTabIndex));
        } else if (AppStatus.getTabManager().getTabs().size() > 0) {
            AppStatus.getTabManager().selectTab(AppStatus.getTabManager().getTabs().get(0));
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
            // Old rows in both history tables are cleaned on a background thread, so start-up does
            // not wait for the database.
            public void run(){
                ContentResolver contentResolver = getContentResolver();
                TableHistoryList.clean(contentResolver);
                TableSearchHistory.clean(contentResolver);
            }
        }).start();

        //履歴初期化
        Object tabHistory = Util.read("tab_historys", false);
        // The closed-tab stack is loaded before the file scan below, which keeps files by checking
        // ids against it.
        if (tabHistory == null) {
            tabHistory = new Stack<String>();
        }
        AppStatus.setTabHistorys((Stack<String>)tabHistory);

        //不要データーがある場合消す
        File tabDataDirectory = App.getContext().getFileStreamPath("tab_temp").getParentFile();
        // Stored tab data files are named after tab ids, as id.dat or id.dat.bk. A file whose
        // parsed id is above zero and absent from the closed-tab stack is deleted. Example:
        // 1700.dat is kept only if "1700" is in the stack.
        if (tabDataDirectory.exists()) {
            for (File file : tabDataDirectory.listFiles()) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    long tabId = 0;
                    if (fileName.endsWith(".dat")) {
                        tabId = Util.parseLong(fileName.substring(0, fileName.length() - 4));
                    } else if (fileName.endsWith(".dat.bk")) {
                        tabId = Util.parseLong(fileName.substring(0, fileName.length() - 7));
                    }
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
        // Loads home links, falling back to the save info in AppStatus or an empty list and
        // writing that back, then appends one empty entry as the add slot and installs a new
        // adapter on the home grid. Code that inserts links uses size minus one so new links stay
        // ahead of that slot.
        ArrayList<SerializeHomeLinkInfo> homeLinks = (ArrayList<SerializeHomeLinkInfo>)Util.read("homelink_infos");
        if (homeLinks == null) {
            try {
                if (AppStatus.getSaveInfo().getLinks() != null) {
                    homeLinks = (ArrayList<SerializeHomeLinkInfo>)AppStatus.getSaveInfo().getLinks();
                } else {
                    homeLinks = new ArrayList<SerializeHomeLinkInfo>();
                }
                Util.save("homelink_infos", homeLinks);
            } catch (Exception e) {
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
            // Consumes three queues in AppStatus: a single forward from other screens, a list of
            // URLs to open as tabs, and an intent forward from doIntent. Each is cleared before
            // use, so a second call does nothing with the same data.
            Log.d(App.getAppName(), "doForwardInfo:Single");
            ForwardInfo info = AppStatus.getForwardInfo();
            AppStatus.setForwardInfo(null);
            boolean isNewTab = info.isNewTab();

            //選択タブ無しなら新規タブ
            if (!isNewTab) {
                // A forward that did not ask for a new tab still gets one when no tab is selected,
                // or for bookmark (kind 0) and history (kind 1) opens when their new-tab setting
                // is on; the home link with speed-dial reuse on then overrides back to the same
                // tab. Example: kind 1 with the history setting on, but the home link showing with
                // reuse on, so it loads in place.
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
                    isNewTab = false;
                }
            }

            // javascriptならタブで開かない
            if (info.getUrl() != null && info.getUrl().startsWith("javascript:")) {
                // A javascript: URL runs in the current page, so it never opens a tab.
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
            // Queued tab opens: the list is taken and cleared, each URL added as a tab, and one of
            // them selected at the end. With conf_operation_newtab_add_right on the list is walked
            // in reverse and the last tab created is selected; otherwise the first created is.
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
            // Intent forwards from doIntent: kind 2 links may open in a new intent tab or load
            // into the current one; kinds 3 and 4 do the same with the second argument false.
            ForwardInfo info = AppStatus.getIntentForwardInfo();
            AppStatus.setIntentForwardInfo(null);

            if (info.getKind() == 2) {
                if (info.isNewTab()) {
                    // For kind 2 the second argument is false for URLs containing the path checked
                    // here and true for all others.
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
        // First-install defaults run once: app_version below 1 means they have not run, and it is
        // set to 1 at the end. The quick menu width is a 3.5th of the screen width in dp, at most
        // 150 dp, converted to px and kept at least 100 px, with anything over 300 px reset to
        // 250. Example: 1080 px at 3x is 360 dp, / 3.5 = 102 dp = 306 px, so 250 is stored.
        if (appVer < 1) {
            Point size = getWindowSize();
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
            if (dp > 300) {
                dp = 250;
            }

            App.setInt("conf_quickmenu_width", dp);

            // The edge line width is 12 for the swipe trigger; for the tap trigger 12 dp is
            // converted to px, held between 30 and 50 px and stored back in dp. Example: at 1x, 12
            // px rises to 30 px and is stored as 30.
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
        App.setInt("app_version", 1);
    }

    /**
     * BackKeyが有効か
     */
    private boolean isBackKeyEnable() {
        // Closes the top-most overlay, one per press, in this order: action list, home-link manage
        // mode, video, focused address or search fields, a visible floating address bar, the tab
        // bar, the mouse cursor. Returns true only when nothing was open and no tab removal is
        // running, which lets the caller navigate or close tabs.
        boolean isBackKeyEnable = false;

        ViewGroup layout = (ViewGroup)findViewByIdExt(R.id.ActionListPanel);
        //リストが表示されていたら非表示にさせる
        if (UIUtil.isVisible(layout)) {
            // An open action list is closed, and a floating address bar shown with it is hidden
            // too.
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
            // A playing video is closed and false returned at once.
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
                                                // Back passes through only when no tab removal is
                                                // running; during one the method returns false.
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
        // Orders the top and bottom bars in MainGlobalPanel by their priority settings. A toolbar
        // shown as a vertical column in landscape is left out of both groups.
        boolean toolbarFlg = App.getBoolean("conf_ui_toolbar_vertical", false);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            toolbarFlg = false;
        }
        ViewGroup mainGlobalPanel = (ViewGroup)findViewByIdExt(R.id.MainGlobalPanel);
        View toolbar = (View)findViewByIdExt(R.id.ToolBar);
        View tabbar = (View)findViewByIdExt(R.id.TabbarPanelHolder);
        View addressbar = (View)findViewByIdExt(R.id.AddressBar);

        //優先度順に並べるためのマップ
        Map<Integer, View> map = new TreeMap<Integer, View>();

        //上部エリア番号の順番設定
        map.clear();
        // Priorities map to bars in a TreeMap, so keys iterate in ascending order; a bar not
        // placed at this edge returns -1 and is left out. Two bars with equal priority share one
        // key and only the later one is moved.
        int point = getToolbarPriorityTop(0);
        if (point > -1 && !toolbarFlg) {
            map.put(point, toolbar);
        }
        point = getToolbarPriorityTop(1);
        if (point > -1) {
            map.put(point, tabbar);
        }
        point = getToolbarPriorityTop(2);
        if (point > -1) {
            map.put(point, addressbar);
        }
        // Top bars are inserted at index 0, 1, 2 in ascending priority, so priority 0 sits at the
        // very top. Example: tab bar 0, address bar 1, toolbar 2 gives that order from the top
        // down.
        int count = 0;
        for (Object key : map.keySet()) {
            int intKey = (Integer)key;
            View value = (View)map.get(intKey);
            mainGlobalPanel.removeView(value);
            mainGlobalPanel.addView(value, count++);
        }

        //フッターエリア番号の順番設定
        map.clear();
        point = getToolbarPriorityBottom(0);
        if (point > -1 && !toolbarFlg) {
            map.put(point, toolbar);
        }
        point = getToolbarPriorityBottom(1);
        if (point > -1) {
            map.put(point, tabbar);
        }
        point = getToolbarPriorityBottom(2);
        if (point > -1) {
            map.put(point, addressbar);
        }
        // Bottom bars are placed so the lowest priority ends up last: each goes to childCount
        // minus the number already placed, just above the bars placed before it. Example: tab bar
        // 0 then toolbar 2: the tab bar is appended at the end, then the toolbar is inserted above
        // it.
        count = 0;
        for (Object key : map.keySet()) {
            int intKey = (Integer)key;
            View value = (View)map.get(intKey);
            mainGlobalPanel.removeView(value);
            mainGlobalPanel.addView(value, mainGlobalPanel.getChildCount() - count++);
        }
    }

	/**
	 * Top priority for a bar kind (0 toolbar, 1 tab bar, 2 address bar), or -1 when that bar is
	 * not at the top. The address bar counts only when it is at the top and always visible,
	 * because the floating bar lives in its own holder and not in a row.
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
	 * Bottom counterpart: -1 unless the bar is configured at the bottom, and for the address bar
	 * only when it is also always visible.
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
	 * Keeps the screen on during video: creates a bright screen lock if none exists and acquires
	 * it unless already held.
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

	/**
	 * After video, the lock is released unless conf_general_no_sleep asks for it to stay held.
	 */
	public void removeVideoSleep() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "HabitBrowser");
			}
			if (wakeLock.isHeld()) {
				if (!App.getBoolean("conf_general_no_sleep", false)) {
					wakeLock.release();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Applies conf_general_no_sleep: holds the lock while the setting is on and releases it
	 * otherwise; the isHeld checks keep acquire and release balanced.
	 */
	private void setSleep() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "HabitBrowser");
			}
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

	/**
	 * Releases the lock on pause whatever the setting; setSleep in onResume takes it again if
	 * needed.
	 */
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

	/**
	 * Moves the address bar between two hosts: when always visible it becomes a row of
	 * MainGlobalPanel, otherwise it floats in AddressBarParentPanel and slides by 44 dp. The
	 * home-link copy of the bar is shown only in the floating mode, and suggestion panel and
	 * action list margins are set to clear whichever bar is used.
	 */
	private void setAddressBarPosition() {
		ViewGroup addressBarParent = (ViewGroup) findViewByIdExt(R.id.AddressBarParentPanel);
		ViewGroup addressBar = (ViewGroup) findViewByIdExt(R.id.AddressBar);
		ViewGroup addressSuggestPanel = (ViewGroup) findViewByIdExt(R.id.SuggestPanel);
		ViewGroup homeLinkAddressBarParent = (ViewGroup) findViewByIdExt(R.id.HomeLinkHolderPanel);
		ViewGroup homeLinkAddressBar = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressBarParentPanel);
		ViewGroup homeLinkAddressSuggestPanel = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);
		ViewGroup actionListView = (ViewGroup) findViewByIdExt(R.id.ActionListPanel);

		// The home-link bar is detached first and re-added at the top or bottom of its holder
		// below.
		homeLinkAddressBarParent.removeView(homeLinkAddressBar);

		if ("0".equals(App.getString("conf_general_addressbar_location", "0"))) {
			if (App.getBoolean("conf_general_addressbar_always_visible", false)) {
				if (!UIUtil.isVisible(addressBar)) {
					addressBar.setVisibility(View.VISIBLE);
					// An always-visible bar is forced visible with no vertical offset.
					addressBar.setTranslationY(UIUtil.convertDpPx(0));
					UIUtil.setVisible(addressBar, true);
				}

				ViewGroup mainPanel = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanel);

				((ViewGroup) addressBar.getParent()).removeView(addressBar);

				if ("0".equals(App.getString("conf_general_tab_location", "0"))) {
					// With the tab bar at the top (location "0") the bar goes in at index 1,
					// otherwise at index 0; setBarSort may reorder it afterwards.
					mainPanel.addView(addressBar, 1);
				} else {
					mainPanel.addView(addressBar, 0);
				}
				FrameLayout.LayoutParams fparams = (FrameLayout.LayoutParams) addressSuggestPanel.getLayoutParams();
				fparams.gravity = Gravity.TOP;
				fparams.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(1), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				addressSuggestPanel.setLayoutParams(fparams);

				homeLinkAddressBarParent.addView(homeLinkAddressBar, 0);
				// In always-visible mode the home page uses the main bar, so its own copy is
				// hidden.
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
					// A hidden floating bar is moved 44 dp up, out past its holder's top edge.
					addressBar.setTranslationY(UIUtil.convertDpPx(-44));
				}

				((ViewGroup) addressBar.getParent()).removeView(addressBar);
				addressBarParent.addView(addressBar, 0);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addressBar.getLayoutParams();
				params.gravity = Gravity.TOP;
				addressBar.setLayoutParams(params);

				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) addressSuggestPanel.getLayoutParams();
				params1.gravity = Gravity.TOP;
				// Suggestions start 44 dp down, clear of the floating bar's height.
				params1.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(44), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				addressSuggestPanel.setLayoutParams(params1);

				homeLinkAddressBarParent.addView(homeLinkAddressBar, 0);
				homeLinkAddressBar.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) homeLinkAddressSuggestPanel.getLayoutParams();
				params2.gravity = Gravity.TOP;
				params2.setMargins(UIUtil.convertDpPx(2), UIUtil.convertDpPx(44), UIUtil.convertDpPx(2), UIUtil.convertDpPx(2));
				homeLinkAddressSuggestPanel.setLayoutParams(params2);

				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) actionListView.getLayoutParams();

				// With the menu linked to the address bar, the action list starts 45 dp down,
				// below the bar that opens with it.
				if (App.getBoolean("conf_view_menu_link_addressbar", true)) {
					params3.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(45), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				} else {
					params3.setMargins(UIUtil.convertDpPx(0), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1), UIUtil.convertDpPx(1));
				}
				actionListView.setLayoutParams(params3);

				// When the home link is showing, a visible floating bar is hidden, since the home
				// page shows its own bar in this mode.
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
					// At the bottom: appended last with the tab bar at the top, otherwise inserted
					// just before the last child.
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
					// A hidden floating bar at the bottom is moved 44 dp down, out past its
					// holder's bottom edge.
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

	/**
	 * Attaches the shared focus, editor and text listeners to the top address and search fields;
	 * setHomeLinkAction attaches the same listener objects to the home-link copies.
	 */
	private void setAddressBarAction() {
		EditText addressText = (EditText) findViewByIdExt(R.id.AddressText);
		addressText.setOnFocusChangeListener(addressTextOnFocusChangeListener);
		addressText.setOnEditorActionListener(addressTextOnEditorActionListener);
		addressText.addTextChangedListener(addressTextWatcher);

		EditText addressSearchText = (EditText) findViewByIdExt(R.id.AddressSearchText);
		addressSearchText.setOnFocusChangeListener(addressSearchTextOnFocusChangeListener);
		addressSearchText.setOnEditorActionListener(addressSearchTextOnEditorActionListener);
		addressSearchText.addTextChangedListener(addressSearchTextWatcher);


		ImageView imageMike = (ImageView) findViewByIdExt(R.id.AddressSearchMike);

		imageMike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Starts free-form speech recognition; the recognized text arrives in
					// onActivityResult under INTENT_RESULT_BRWOSER_PRODUCT_SPEECH and is searched.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
							RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_PROMPT, App.getStrings(R.string.conf_main_speech));
					startActivityForResult(intent, INTENT_RESULT_BRWOSER_PRODUCT_SPEECH);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Builds the address-bar suggestions from bookmark URL matches and history URL matches, then
	 * shows them under whichever field is focused. The new thread only posts back to mHandler, so
	 * the reading and all view work run on the main thread; the token is checked between steps so
	 * a newer keystroke abandons an older build.
	 */
	private void doSuggesstAddress(final String value) {
		try {
			final long localSuggestId = System.currentTimeMillis();
			this.suggestId = localSuggestId;

			final boolean isHomeLink = AppStatus.getTabManager().getNowTab().isHomelink();

			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// a newer request has replaced this one
								if (localSuggestId != suggestId) {
									return;
								}
								// With both sources switched off the call returns early and the
								// panels keep whatever they showed.
								if (!App.getBoolean("conf_content_suggest_addressbar_bookmark", true)
										&& !App.getBoolean("conf_content_suggest_addressbar_history", true)) {
									return;
								}
								suggestAdapter.setAddressbar(true);
								suggestAdapter.getKeywords().clear();
								if (App.getBoolean("conf_content_suggest_addressbar_bookmark", true)) {
									// Bookmarks match by case-insensitive substring of the URL,
									// skipping URLs that pass the Is.isBlank check, and collection
									// stops once the list holds 10 items.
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
										// History rows come from TableHistoryList.selectUrl for
										// the typed text and are added without a count limit.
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

								// The adapter is detached from both lists before it is attached to
								// one, so it is never shown in two places at once.
								ListView suggestList = (ListView) findViewByIdExt(R.id.SuggestListView);
								suggestList.setAdapter(null);
								ListView urlList = (ListView) findViewByIdExt(R.id.HomeLinkAddressSuggestList);
								urlList.setAdapter(null);

								// Home-link branch: shown only while the home-link bar is focused
								// and the tab is still the home link; otherwise the top address
								// field must be focused and the floating bar visible. An empty
								// result hides the panel.
								if (isHomeLink && !App.getBoolean("conf_general_addressbar_always_visible", false)) {

									EditText text = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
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

	private void initSuggestAdapter() {
		suggestAdapter = new SuggestAdapter(this, new ArrayList<SuggestItem>());
	}

  /**
   * Asks suggestPlugin for keywords for the text, then on the main thread builds the list in this
   * order: bookmark titles, history titles, then search keywords. The same token check as in
   * doSuggesstAddress abandons the build when a newer request arrives.
   */
  private void doSuggesstAddressSearch(final String value) {
    try {
      final long localSuggestId =  System.currentTimeMillis();
      suggestId = localSuggestId;
      final boolean isHomeLink = AppStatus.getTabManager().getNowTab().isHomelink();

      if (suggestPlugin == null) suggestPlugin = new GoogleSuggestPlugin();
      suggestPlugin.suggest(value, new ISuggestListener() {
        @Override public void onCallback(final List<String> keywords) {
          mHandler.post(new Runnable() {
            @Override public void run() {
              try {
                // search history and suggested keywords
                List<String> keywordList = new ArrayList<>();
                // With search history saving on, past searches matching the text come first and
                // plugin keywords are added only if not already present. Example: history [cat,
                // car] and keywords [car, cart] give [cat, car, cart].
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
                if (localSuggestId != suggestId) return;
                suggestAdapter.setAddressbar(false);
                suggestAdapter.getKeywords().clear();

                // bookmark keyword
                if (App.getBoolean("conf_content_suggest_searchbar_bookmark", false)
                    && !value.isEmpty()) {
                  // Bookmark titles containing the text, case-insensitive, are added first, until
                  // the list holds 10 items.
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
                      if (suggestAdapter.getKeywords().size() >= 10) break;
                    }
                  }
                }
                if (localSuggestId != suggestId) return;

                // history
                if (App.getBoolean("conf_content_suggest_searchbar_history", false)
                    && !value.isEmpty()) {
                  // History title matches follow, uncapped, skipping titles that pass the
                  // Is.isBlank check.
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
                  // Keyword rows come last as item type 0 with an empty URL; bookmark rows use
                  // type 1 and history rows type 2.
                  SuggestItem item = new SuggestItem();
                  item.setItemType(0);
                  item.setTitle(s);
                  item.setUrl("");
                  suggestAdapter.getKeywords().add(item);
                }
                if (localSuggestId != suggestId) return;

                // suggest show
                ListView suggestListView = (ListView) findViewByIdExt(R.id.SuggestListView);
                suggestListView.setAdapter(null);
                ListView homelinkListView = (ListView) findViewByIdExt(R.id.HomeLinkAddressSuggestList);
                homelinkListView.setAdapter(null);
                // Shown under the home-link search bar or the top search field by the same focus
                // and visibility rules as doSuggesstAddress.
                if (isHomeLink && !App.getBoolean("conf_general_addressbar_always_visible", false)) {
                  EditText text = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
                  if (!text.isFocused()) return;
                  ViewGroup viewGroup = (ViewGroup) findViewByIdExt(R.id.HomeLinkAddressSuggestPanel);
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
    addressSearchText.setOnFocusChangeListener(null);
    addressSearchText.setOnEditorActionListener(null);
    addressSearchText.removeTextChangedListener(addressSearchTextWatcher);
    addressSearchText.setText("");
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
          btn.setBackgroundColor(Color.TRANSPARENT);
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
          tabbarImage.setBackgroundColor(Color.TRANSPARENT);
        }
      }
    });
    ViewGroup videoPanel = (ViewGroup) findViewByIdExt(R.id.VideoPanel);
    videoPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {}
    });
    SizeChangeFrameLayout browserContentPanel = (SizeChangeFrameLayout) findViewByIdExt(R.id.BrowserContentPanel);
    browserContentPanel.setListener(new SizeChangeFrameLayout.OnSizeChangeListener() {
      @Override
      public void onSizeChanged(int w, int h, int oldw, int oldh) {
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
        if (layoutStatus.isLayoutChanging) {
          layoutStatus.isLayoutChanging = false;
        }else {
          if (tabbarPanel == null) {
            tabbarPanel = (ViewGroup) findViewByIdExt(R.id.TabbarPanelHolder);
            toolbarPanel = (ViewGroup) findViewByIdExt(R.id.ToolBar);
            addressBarPanel = (ViewGroup) findViewByIdExt(R.id.AddressBar);
          }
          Point size = getWindowSize();
          int maxHeight = size.y;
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
          if (isShowKeyboard != isShowIme) {
            isShowKeyboard = isShowIme;
            if (isShowIme) {
              Log.d(App.getAppName(), "Show Keyboard");
              if (App.getBoolean("conf_ui_bar_visible_hide", true)) {
                mHandler.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    isShowTabbar = tabbarPanel.getVisibility() == View.VISIBLE;
                    isShowToolbar = toolbarPanel.getVisibility() == View.VISIBLE;
                    isShowAddressbar = addressBarPanel.getVisibility() == View.VISIBLE;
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

    /**
     * ON/OFF系のOptionMenuIconに対して有効無効の状態でICONの色を変更します。
     */
    private void setTabLongclickInfo(ImageView viewImage, int id, int color) {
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
            if (App.getBoolean("conf_general_enable_image_load", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 57) {
            if (App.getBoolean("conf_general_no_sleep", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 59) {
            if (App.getBoolean("conf_general_adblock", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 60) {
            if (App.getBoolean("conf_privacy_cookie", true)) {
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
            if (App.getBoolean("conf_operation_flick_disable", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (id == 71) {
            if (App.getBoolean("conf_general_proxysetting_enable", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        }

        viewImage.setImageBitmap(null);
        viewImage.setImageDrawable(null);
        boolean isDisable = "0".equals(viewImage.getTag(R.id.KEY_ENABLE));
        viewImage.setImageBitmap(QuickMenuUtil.getColorQuickmenuInfoIcon(id, isDisable ? 1 : 0, color));
    }

    private void setTabAddSmallButtonStatus() {
        if (App.getBoolean("ConfToolbarLongpressVisible", true)) {
            try {
                ImageView imageTabtoolbar = (ImageView) findViewByIdExt(R.id.TabbarAddTabSmallImage);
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

        AppStatus.getTabManager().setTabCountTextValue();
    }

    private void setToolbarInfo(ViewGroup viewGroup, final int tapId, final int longId,
            final int vId, final int hId) {
        ImageView viewImage = (ImageView)viewGroup.getChildAt(0);
        viewImage.setTag(R.id.KEY_ENABLE, "");

        TextView viewText = (TextView)viewGroup.getChildAt(1);
        ImageView viewImageSmall = (ImageView)viewGroup.getChildAt(2);
        viewImageSmall.setTag(R.id.KEY_ENABLE, "");

        QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(tapId, false);
        info.setMenuIcon(QuickMenuUtil.getColorIcon(info.getMenuId(), 0));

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
            if (App.getBoolean("conf_general_enable_image_load", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 57) {
            if (App.getBoolean("conf_general_no_sleep", false)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 59) {
            if (App.getBoolean("conf_general_adblock", true)) {
                viewImage.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (info.getMenuId() == 60) {
            if (App.getBoolean("conf_privacy_cookie", true)) {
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
            if (App.getBoolean("conf_operation_flick_disable", true)) {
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
            if (App.getBoolean("conf_general_enable_image_load", true)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 57) {
            if (App.getBoolean("conf_general_no_sleep", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 59) {
            if (App.getBoolean("conf_general_adblock", true)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 60) {
            if (App.getBoolean("conf_privacy_cookie", true)) {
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
            if (App.getBoolean("conf_operation_flick_disable", true)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        } else if (infoLong.getMenuId() == 71) {
            if (App.getBoolean("conf_general_proxysetting_enable", false)) {
                viewImageSmall.setTag(R.id.KEY_ENABLE, "0");
            }
        }

        boolean isVisivleLongPress = App.getBoolean("ConfToolbarLongpressVisible", true);

        viewImage.setImageBitmap(null);
        viewImage.setImageDrawable(null);
        viewImageSmall.setImageBitmap(null);
        viewImageSmall.setImageDrawable(null);

        if (info.getMenuId() == 10) {
            AppStatus.getTabManager().getTabCountTexts().add(viewText);
        } else {
            viewText.setVisibility(View.GONE);
        }

        if (info.getMenuId() != 0) {
            viewImage.setImageBitmap(info.getMenuIcon());
        }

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

                image.setImageBitmap(null);
                image.setImageDrawable(null);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBackgroundStateChange(boolean isPressed) {
                if (isPressed) {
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
        params.setMargins(0, 0, 0, 0);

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
            EditText addressText = AppStatus.getTabManager().getAddressText();
            EditText addressSearchText = AppStatus.getTabManager().getAddressSearchText();
            EditText homeLinkAddressText = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
            EditText homeLinkAddressSearchText = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
            if (!addressText.hasFocus() && !addressSearchText.hasFocus()
                    && !homeLinkAddressText.hasFocus() && !homeLinkAddressSearchText.hasFocus()) {
                if (UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())) {
                    if (isAddressBarAction) {
                        isAddressBarAction = false;
                    } else {
                        AppStatus.getTabManager().showToggleAddressBar(0);
                    }
                }
            }
        }

        if (!App.getBoolean("conf_toolbar", true)
                || (isVisibleFullscreen && App
                        .getBoolean("conf_general_disable_fullscreen_toolbar", false))) {
            visibleToolbar(false);
        }

        if (!App.getBoolean("conf_tabbar", false)
                || (isVisibleFullscreen && App
                        .getBoolean("conf_general_disable_fullscreen_tabtoolbar", false))) {
            ((ViewGroup) findViewByIdExt(R.id.TabbarPanelHolder)).setVisibility(View.GONE);
        }
    }

  // ActionListのセット
  private void setActionListInfo() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String saveData = App.getString("conf_menulist_checks", MenuListSortDailog.DEFAULT_LIST);
        String[] checks = saveData.split(Pattern.quote(","));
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
            int id = Integer.parseInt(check);
            if (id != 0 && id != 20) {
              final QuickMenuUtil.QuickMenuInfo menu = QuickMenuUtil.getQuickMenuInfoById(id, false);

              ActionInfo actionInfo = new ActionInfo();
              // Entries whose matching setting is currently on start disabled. An unset setting
              // reads with the default the tabs apply it with.
              if (menu.getMenuId() == 16 && App.getBoolean("conf_other_nightmode", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 19 && App.getBoolean("conf_fullscreen", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 44 && App.getBoolean("conf_privacy_javascript", true)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 48 && App.getBoolean("conf_general_privatemode", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 55 && App.getBoolean("conf_general_enable_image_load", true)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 57 && App.getBoolean("conf_general_no_sleep", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 59 && App.getBoolean("conf_general_adblock", true)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 60 && App.getBoolean("conf_privacy_cookie", true)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 64 && App.getBoolean("conf_quickmenu_line_no_draw", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 65 && App.getBoolean("conf_general_use_inlinepdf_hook", false)) {
                actionInfo.setDisable(true);
              } else if (menu.getMenuId() == 70 && App.getBoolean("conf_operation_flick_disable", true)) {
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
                    if (UIUtil.isUsing(AppStatus.getTabManager().getActionListPanel())) {
                      return;
                    }
                    // flagctrl
                    UIUtil.setUsing(AppStatus.getTabManager().getActionListPanel(), true);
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
  private void setToolbarStatus(ViewGroup viewGroup, ImageView viewImage, final int menuId) {
    try {
      boolean isDisable = "0".equals(viewImage.getTag(R.id.KEY_ENABLE));

      Bitmap res = reflectStatusIcon(menuId, isDisable, 2);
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
      for (RadialMenuItem rightItem : menuRendererRight.getRadialMenuContent()) {
        try {
          Bitmap res = reflectStatusIcon(rightItem.getId(), rightItem.isDisable(), 1);
          if (res == null) {
            continue;
          }
          rightItem.setIcon(res);
          rightItem.setDisable(!rightItem.isDisable());
        } catch (final Exception e) {
          //nop
        }
      }
    }
    // ステータスを付け直す
    if (isUseQuickMenuLeft && menuRendererLeft != null) {
      for (RadialMenuItem leftItem : menuRendererLeft.getRadialMenuContent()) {
        try {
          Bitmap res = reflectStatusIcon(leftItem.getId(), leftItem.isDisable(), 1);
          if (res == null) {
            continue;
          }
          leftItem.setIcon(res);
          leftItem.setDisable(!leftItem.isDisable());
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

	/**
	 * 選択状態のアイコンをキャッシュからピックアップ
	 * type : 0=キャッシュ, 1=クイックメニュー, 2=カラー, 3=テーマカラー, 4=タブツールバー前景色, 5=ツールバー前景色
	 * 状態の変化が無い場合は null を返す
	 */
	private Bitmap reflectStatusIcon(int id, boolean isDisable, int type){
		Bitmap ret = null;
		try{
			int status = 0;
			boolean isSet = false;
			TabClient tc = AppStatus.getTabManager().getNowTab();
			switch (id){
				case 1 :
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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

				case 12 :
					if(AppStatus.getTabManager().getNowTab() != null){
						if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
						if(App.getBoolean("conf_general_enable_image_load", true)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_enable_image_load", true)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 57 :
					if(isDisable){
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
					if(isDisable){
						if(App.getBoolean("conf_general_adblock", true)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_adblock", true)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 60 :
					if(isDisable){
						if(App.getBoolean("conf_privacy_cookie", true)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_privacy_cookie", true)){
							isSet = true;
							status = 1;
						}
					}
					break;

				case 64 :
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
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
					if(isDisable){
						if(App.getBoolean("conf_general_proxysetting_enable", false)){
							isSet = true;
							status = 0;
						}
					}else{
						if(!App.getBoolean("conf_general_proxysetting_enable", false)){
							isSet = true;
							status = 1;
						}
					}
					break;

			}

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
				if(App.getBoolean("conf_general_enable_image_load", true)){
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
				if(App.getBoolean("conf_general_adblock", true)){
					ret = 0;
				}else{
					ret = 1;
				}
				break;

			case 60 :
				if(App.getBoolean("conf_privacy_cookie", true)){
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
				if(App.getBoolean("conf_operation_flick_disable", true)){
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
		isAddressBarAction = true;

		cleanSuggestPanel();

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
		if(!isUseActionList){
			ActionAllMenu();
		}else{
			try{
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
					if(App.getBoolean("conf_view_menu_link_addressbar", true) == true){
						if(AppStatus.getTabManager().getNowTab() != null && !AppStatus.getTabManager().getNowTab().isHomelink() && !App.getBoolean("conf_general_addressbar_always_visible", false) && !UIUtil.isVisible(AppStatus.getTabManager().getAddressBar())){
							cleanSuggestPanel();
							AppStatus.getTabManager().showToggleAddressBar(0);
						}
					}

					if(App.getBoolean("conf_view_menu_link_toolbar", false) == true){
						if(App.getBoolean("conf_toolbar", true) == false){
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
				int tabCount = AppStatus.getTabManager().getTabs().size();
				if(tabCount >= 2){
					if(!isTabMoveAnimation){
						isTabMoveAnimation = true;
						TabClient back;

						// 現在のタブIDを検索する
						int nowIndex = 0;
						for (int i = 0; i < tabCount; i++) {
							TabClient client = AppStatus.getTabManager().getTabs().get(i);
							if(client.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()){
								nowIndex = i;
								break;
							}
						}

						if(nowIndex == 0 && !App.getBoolean("conf_tab_move_loop", true)){
							isTabMoveAnimation = false;
							return;
						}

						final TabClient now = AppStatus.getTabManager().getNowTab();
						if(nowIndex == 0){
							back = AppStatus.getTabManager().getTabs().get(tabCount - 1);
						}else{
							back = AppStatus.getTabManager().getTabs().get(nowIndex - 1);
						}

						if (App.getBoolean("conf_general_enable_animation", true)) {
							doBackTabAnimation(now, back);
						} else {
							AppStatus.getTabManager().selectTab(back);
							isTabMoveAnimation = false;
						}
					}
				}
		}
	}

    private void ActionTabNext(){
        if(AppStatus.getTabManager().getNowTab() == null){
            return;
        }

        if(AppStatus.getTabManager().getTabs().size() < 2){
            return;
        }

        if(isTabMoveAnimation){
            isTabMoveAnimation = false;
            return;
        }
        isTabMoveAnimation = true;

        int target = 0;
        for(int i=0;i<AppStatus.getTabManager().getTabs().size();i++){
            TabClient t = AppStatus.getTabManager().getTabs().get(i);
            if(t.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()){
                target = i;
                break;
            }
        }
        if(target == AppStatus.getTabManager().getTabs().size()-1 && !App.getBoolean("conf_tab_move_loop",true)){
            //no next
            isTabMoveAnimation = false;
            return;
        }

        final TabClient now = AppStatus.getTabManager().getNowTab();
        final TabClient next;
        if(target == AppStatus.getTabManager().getTabs().size()-1){
            next = AppStatus.getTabManager().getTabs().get(0);
        }else{
            next = AppStatus.getTabManager().getTabs().get(target+1);
        }
        if(App.getBoolean("conf_general_enable_animation",true)){
            doNextTabAnimation(now,next);
        }else{
            AppStatus.getTabManager().selectTab(next);
            isTabMoveAnimation = false;
        }
    }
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

    private void doNextTabAnimation(TabClient now,TabClient next){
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
                nextView.setTranslationX(nowView.getMeasuredWidth());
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
                    switch(which){
                        case 0:   //add
                            showBookmarkEditPanel(null,AppStatus.getTabManager().getNowTab().getUrl(),AppStatus.getTabManager().getNowTab().getTitle(),false);
                            break;
                        case 1:   //delete
                            try{
                                String url = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().getUrl().toLowerCase();
                                String origurl = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().getOriginalUrl().toLowerCase();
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
        if(current == null)
            parentid = 0;
        else
            parentid = current.getParentId();
        BookmarkListEditDialog dialog = new BookmarkListEditDialog(BrowserActivity.this,current,parentid, title, url, isParent, false,null);
        dialog.setCompleteListener(new BookmarkListEditDialog.OnCompleteListener() {
            @Override
            public void OnComplete(SerializeBookmarkInfo current, String fromUrl, long beforeParentId, boolean isNew,boolean isAddTop) {
                if(isAddTop){
                    AppStatus.getBookmarkList().add(0,current);
                }else{
                    AppStatus.getBookmarkList().add(current);
                }
                AppStatus.getTabManager().getNowTab().getBrowserClient().isAlreadyBookmark = true;
                if(!current.isDirectory() && !Is.isBlank(current.getUrl())){
                    AppStatus.getAlreadyBookmarks().add(current.getUrl().toLowerCase());
                }
                setIconStatus();
                Util.save("bookmark_infos",AppStatus.getBookmarkList());
                Toast.makeText(self, App.getStrings(R.string.menu_action_toast_12), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }
    private void ActionPageInSearch(){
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
        if(url != null && !url.isEmpty() && title != null && !title.isEmpty()){
            AppStatus.isUpdateHomelinks = true;
            SerializeHomeLinkInfo homelink = new SerializeHomeLinkInfo();
            homelink.setTitle(title);
            homelink.setUrl(url);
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
        isForwardSelf = true;
        Intent intent = new Intent(this, ConfigrationFragmentActivity.class);
        startActivity(intent);
    }
    private void ActionExit(final boolean isTabClose){
        if(App.getBoolean("conf_exit_dialog",true)){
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
        isMenuExit = true;
        if(App.getBoolean("conf_exit_save_tab",false)){
            App.setBoolean("tab_restore_flg",true);
        }else{
            App.setBoolean("tab_restore_flg",false);
        }
        clearExitData();
        if(isTabClose){
            try{
                ViewGroup BrowserPanel = (ViewGroup)findViewByIdExt(R.id.BrowserPanel);
                BrowserPanel.removeAllViews();
                ViewGroup BrowserPanelBack = (ViewGroup)findViewByIdExt(R.id.BrowserPanelBack);
                BrowserPanelBack.removeAllViews();
                for(TabClient t :AppStatus.getTabManager().getTabs()){
                    try{
                        t.doUnselectTab();
                    }catch(Exception e){}
                    try{
                        t.doRemoveTab();
                    }catch(Exception e){}
                }
            }catch(Exception e){}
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

        if(App.getBoolean("conf_exit_clear_cache", false)){
            File cacheDir = getCacheDir();
            for(File f : cacheDir.listFiles()){
                Util.deleteFile(f);
            }
        }
    }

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

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //disable_fullscreen_vertical
            if(App.getBoolean("conf_general_disable_fullscreen_vertical",false)){
                setFullscreen = false;
            }
        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            //disable_fullscreen_horizon
            if(App.getBoolean("conf_general_disable_fullscreen_horizon",false)){
                setFullscreen = false;
            }
        }

        if(setFullscreen){
            if(!isVisibleFullscreen){
                layoutStatus.isLayoutChanging = true;
            }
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

    private void ActionHome() {
        String url = "habit:home";
        if ("1".equals(App.getString("conf_general_home", "0"))
                && !App.getString("conf_general_home_url", "http://www.google.com").isEmpty()) {
            url = App.getString("conf_general_home_url", "http://www.google.com");
        }
        boolean isNewTab = App.getBoolean("conf_operation_newtab_homepage", false);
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
        App.setBoolean("conf_toolbar", !App.getBoolean("conf_toolbar", true));
        setToolbar();
        setBarSort();
    }

    private void setToolbar() {
        boolean isToolbar = App.getBoolean("conf_toolbar", true);
        visibleToolbar(isToolbar);
    }

    private void visibleToolbar(boolean isToolbar) {
        LinearLayout toolbar = (LinearLayout) findViewByIdExt(R.id.ToolBar);
        if (isToolbar) {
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
            if (App.getBoolean("conf_view_menu_link_toolbar", false) && toolbar.getVisibility() == View.VISIBLE
                    && UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())) {
                //アクションリスト表示中はツールバーを残す
            } else {
                toolbar.setVisibility(View.GONE);
            }
            this.isVisibleToolbar = false;
        }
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
        int size = UIUtil.convertDpPx(App.getInt("pref_ui_menuicon_size", 28));
        param.width = size;
        param.height = size;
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
     * Captures the current tab and saves it on a background thread; isCapturing drops repeat requests until the
     * running capture has finished.
     */
    private void ActionScreenshot() {
        if (isCapturing) {
            return;
        }
        isCapturing = true;
        // The view is drawn here on the UI thread; only saving runs on the worker thread.
        Bitmap captured = null;
        try {
            TabClient tab = AppStatus.getTabManager().getNowTab();
            // A WebView is drawn in full through capturePicture, so the image covers the
            // whole page, not just the visible part; any other view falls back to a copy of
            // its drawing cache.
            if (tab.getBrowserClient().getVisibleView() instanceof WebView) {
                Picture picture = AppStatus.getTabManager().getNowTab().getBrowserClient()
                        .getBrowser().capturePicture();
                captured = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(captured);
                picture.draw(canvas);
            } else {
                tab.getBrowserClient().getVisibleView().buildDrawingCache();
                captured = tab.getBrowserClient().getVisibleView().getDrawingCache()
                        .copy(Bitmap.Config.ARGB_8888, false);
            }
        } catch (Exception e) {
            captured = null;
        }
        final Bitmap shot = captured;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (shot == null) {
                        throw new IllegalStateException();
                    }
                    File dir = Util.getDownloadFolder();
                    File dFile = new File(dir, new SimpleDateFormat(
                            "yyyy_MM_dd_HH_mm_ss").format(new Date())
                            + ".jpg");
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(dFile));
                        shot.compress(Bitmap.CompressFormat.JPEG,
                                60, bos);
                        bos.flush();
                    } catch (Exception e) {
                        // 例外処理なし
                    } finally {
                        Util.close(bos);
                    }
                    shot.recycle();
                    // MediaScannerConnection.scanFile起動
                    try {
                        MediaScannerConnection.scanFile(self, new String[]{dFile.getAbsolutePath()},
                                new String[]{"image/png"}, null);
                    } catch (Exception e) {
                        // 例外処理なし
                    }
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
                isCapturing = false;
            }
        }).start();
    }

    private void ActionRestoreTab() {
        if (AppStatus.getTabHistorys() != null && AppStatus.getTabHistorys().size() > 0) {
            String id = AppStatus.getTabHistorys().pop();
            AppStatus.getTabManager().addTabClient(Util.parseLong(id));
        }
    }

    private void ActionUserAgent() {
        if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null) {
            long select = App.getLong("conf_general_useragent", 0);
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
        int zoom = App.getInt("conf_view_textzoom", 10);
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
                        String lang = select.getLanguage() + (select.getCountry().isEmpty() ? "" : "-" + select.getCountry());
                        String url = String.format("http://translate.google.co.jp/translate?sl=auto&tl=%s&u=%s", lang,
                                URLEncoder.encode(AppStatus.getTabManager().getNowTab().getUrl(), "UTF-8"));
                        boolean isNewTab = App.getBoolean("conf_operation_newtab_translation", false);
                        if (AppStatus.getTabManager().getNowTab() == null) {
                            isNewTab = true;
                        } else if (AppStatus.getTabManager().getNowTab().isHomelink()
                                && App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
                            isNewTab = false;
                        }
                        if (isNewTab) {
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

	/**
	 * 全メニューリストの初期化
	 */
	private void initAllMenu() {
		new Thread(new Runnable(){
				@Override
				public void run() {
					List<ActionInfo> list = new ArrayList<ActionInfo>();
					try {
						int[] ids = QuickMenuUtil.getQuickMenuIdList(
							new int[]{0
							,20
							,54});
						for (int i : ids) {
							final QuickMenuUtil.QuickMenuInfo menu = QuickMenuUtil.getQuickMenuInfoById(i,false);
							ActionInfo info = new ActionInfo();
							if (menu.getMenuId() == 16 && App.getBoolean("conf_other_nightmode", false)) {
								info.setDisable(true); //Nightmode non checking
							} else if (menu.getMenuId() == 19 && App.getBoolean("conf_fullscreen", false)) {
								info.setDisable(true); // Fullscreen non checking
							} else if (menu.getMenuId() == 44 && App.getBoolean("conf_privacy_javascript",true)) {
								info.setDisable(true); //Javascript checking
							} else if (menu.getMenuId()==48 && App.getBoolean("conf_general_privatemode", false)) {
								info.setDisable(true); //Private Mode checking
							} else if (menu.getMenuId()==55 && App.getBoolean("conf_general_enable_image_load", true)) {
								info.setDisable(true); //Image Non checking
							} else if (menu.getMenuId()==57 && App.getBoolean("conf_general_no_sleep",false)) {
								info.setDisable(true); //Sleep Mode checking
							} else if (menu.getMenuId()==59 && App.getBoolean("conf_general_adblock",true)) {
								info.setDisable(true); //AdBlock checking
							} else if (menu.getMenuId()==60 && App.getBoolean("conf_privacy_cookie",true)) {
								info.setDisable(true); //Cookie checking
							} else if (menu.getMenuId()==64 && App.getBoolean("conf_quickmenu_line_no_draw",false)) {
								info.setDisable(true); //LineDraw checking
							} else if (menu.getMenuId()==65 && App.getBoolean("conf_general_use_inlinepdf_hook",false)) {
								info.setDisable(true); //PDF Hook checking
							} else if (menu.getMenuId()==70 && App.getBoolean("conf_operation_flick_disable",true)) {
								info.setDisable(true); //Flick checking
							}
							info.setId(menu.getMenuId());
							info.setTitle(menu.getMenuName());
							info.setIcon(QuickMenuUtil.getThemeColorIcon(menu.getMenuId(),0));
						    info.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											mHandler.postDelayed(new Runnable() {
													@Override
													public void run() {
														doQuickMenuItem(menu);
													}
												}, 200);
										} catch (Exception e) {	}
									}
								});
							list.add(info);
						}
					
						List<String> intentList = new ArrayList<String>();
						for (final IntentActionInfo intent : AppStatus.getIntentActionList()) {
							if(!intentList.contains(intent.getIntent())) {
								final QuickMenuUtil.QuickMenuInfo menu = QuickMenuUtil.getQuickMenuInfoById(intent.getId());
								ActionInfo info = new ActionInfo();
								info.setId(menu.getMenuId());
								info.setTitle(menu.getMenuName());
								info.setIcon(menu.getMenuIcon());
								info.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												doQuickMenuItem(menu);
											} catch (Exception e) {}
										}
									});
								list.add(info);
								intentList.add(intent.getIntent());
							}
						}
						allMenuAdapter = new ActionListAdapter(self, list);
						allMenuAdapter.setDialog(true);

					} catch (Exception ex) {
						Log.e(App.getAppName(), "", ex);
					}

				}}).start();
	}

	/**
	 * 全メニューの表示
	 */
	private void ActionAllMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(App.getStrings(R.string.dialog_allmenu_title));
        builder.setCancelable(true);
        builder.setAdapter(allMenuAdapter, new DialogInterface.OnClickListener(){
        		@Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    try {
						allMenuAdapter.getActions().get(which).getOnClickListener().onClick(null);
        			} catch(Exception e) {	}
                }});
        builder.show();
    }

	/**
	 * ユーザースクリプトの表示
	 */
	private void ActionUserScript() {
		if (AppStatus.getTabManager() == null	|| AppStatus.getTabManager().getNowTab() == null) return;
		if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
			final UserScriptExecuteAdapter adapter = new UserScriptExecuteAdapter(this ,AppStatus.getUserScriptInfoList());
        
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(App.getStrings(R.string.dialog_userscript_title));
			builder.setCancelable(true);

			builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						dialog.dismiss();
						try {
							UserScriptUtil.executeUserScript(AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser(),AppStatus.getUserScriptInfoList().get(which));
							Toast.makeText(self, App.getStrings(R.string.menu_action_toast_42), Toast.LENGTH_SHORT).show();
						} catch(Exception e) {
						}
					}
				});
			builder.show();
		}    
	}

	/**
	 * 画面の反転
	 */
	private void ActionInvertedRendering() {		
		if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null) {
			App.setBoolean("conf_view_inverted", !App.getBoolean("conf_view_inverted", false) ? true : false);
			AppStatus.getTabManager().setBrowserSettings();
			setRenderingHomelink();
		}
	}

	/**
	 * JavaScriptの切り替え
	 */
	private void ActionJavaScript() {
		final boolean flg = App.getBoolean("conf_privacy_javascript", true);
		App.setBoolean("conf_privacy_javascript", !flg);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!flg) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_44), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_44_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ブラウザの拡大
	 */
	private void ActionZoomIn() {
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()) return;

		if (AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().canZoomIn()) {
			AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().zoomIn();
		}
	}

	/**
	 * ブラウザの縮小
	 */
	private void ActionZoomOut() {
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null || AppStatus.getTabManager().getNowTab().isHomelink()) return;

		if (AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().canZoomOut()) {
			AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().zoomOut();
		}
	}

	/**
	 * スピードダイヤルの表示
	 */
	private void ActionSpeedDial() {
		boolean isNewTab = App.getBoolean("conf_operation_newtab_speeddial", false);
		if (AppStatus.getTabManager().getNowTab() == null) {
			isNewTab = true;
		} else if (AppStatus.getTabManager().getNowTab().isHomelink() && App.getBoolean("conf_operation_newtab_speeddial_disable", true)) {
			isNewTab = false;
		}
		if (isNewTab) {
			AppStatus.getTabManager().addTab("habit:home", false, false, false,
					App.getBoolean("conf_general_enable_animation", true), false);
		} else {
			AppStatus.getTabManager().loadUrl("habit:home");
		}
	}

	/**
	 * プライベートモードの切り替え
	 */
	private void ActionPrivateMode() {
		final boolean flg = App.getBoolean("conf_general_privatemode", false);
		App.setBoolean("conf_general_privatemode", !flg);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!flg) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_48), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_48_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * UAパターンの登録(現在のURLから)
	 */
	private void ActionAddUaPattern() {		
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null) return;
		if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
			try {
				final Uri uri = Uri.parse(AppStatus.getTabManager().getNowTab().getUrl());
				String pattern = "*" + uri.getHost() + uri.getPath() + "*";
				
				ViewGroup view = (ViewGroup)inflater.inflate(R.layout.useragent_pattern_list_edit, null, false);

				final TextView patternText = (TextView)view.findViewById(R.id.UserAgentPatternListEditPatternText);
				patternText.setText(pattern);

				final List<Long> uaIdList = new ArrayList<Long>();
				ArrayAdapter<String> uaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item); 
				uaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
				uaAdapter.add(App.getStrings(R.string.useragent_pattern_list_default));
				uaIdList.add((long)0);
				for (UserAgentInfo i : AppStatus.getUserAgentInfoList()) {
					uaAdapter.add(i.getName());
					uaIdList.add(i.getId());
				}
				final Spinner uaSpinner = (Spinner) view.findViewById(R.id.UserAgentPatternListEditUASpinner);
				uaSpinner.setAdapter(uaAdapter);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setView(view);
				builder.setTitle(App.getStrings(R.string.useragent_pattern_list_info));
				builder.setCancelable(true);
		
				builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String src = patternText.getText().toString();
								if (!src.isEmpty()) {
									UserAgentPatternInfo info = new UserAgentPatternInfo();
									info.setSrc(src);
									info.setRules(src.toLowerCase().split(Pattern.quote("*")));
									info.setEndWildcard(src.toLowerCase().endsWith("*"));
									info.setUaId(uaIdList.get(uaSpinner.getSelectedItemPosition()));
									AppStatus.getUserAgentPatternList().add(info);
									Util.save("useragent_pattern_info",AppStatus.getUserAgentPatternList());
									Toast.makeText(self, App.getStrings(R.string.menu_action_toast_49), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {}

						}
					});
				builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});						
			
				builder.show();
			} catch (Exception ex) {}
		}
	}

  /**
   * テキストエンコードの選択
   */  
	private void ActionTextEncode() {		
		int select = 0;
		for(String s : App.getResourceArrayStringsValue(R.array.conf_general_textencode)) {
			if(s.equals(App.getString("conf_general_textencode", App.getString("pref_default_text_encoding_default","ISO-8859-1")))) {
				break;
			}
			select++;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(App.getStrings(R.string.conf_general_textencode));
		builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_general_textencode),select,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					try {
						App.setString("conf_general_textencode",App.getResourceArrayStringsValue(R.array.conf_general_textencode)[which]);
						AppStatus.getTabManager().setBrowserSettings();
						AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
					} catch(Exception e) { }
	        		dialog.dismiss();
        		}
	        });
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    	builder.show();
	}

  /**
   * プラグインの切り替え
   */
	private void ActionPlugin() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(App.getStrings(R.string.conf_general_enableplugin));
		builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_array_settings_plugin),App.getInt("conf_general_enableplugin",2),new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, final int which) {
					try {
						App.setString("conf_general_enableplugin",String.valueOf(which));
						AppStatus.getTabManager().setBrowserSettings();
						AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
					} catch(Exception e) { }
	        		dialog.dismiss();
        		}
			});
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.show();
    }

	/**
	 * 履歴の表示
	 */
	private void ActionTabHistory() {
		if (AppStatus.getTabManager() == null || AppStatus.getTabManager().getNowTab() == null) return;
		try {
			WebBackForwardList list = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().copyBackForwardList();
			List<WebHistoryItem> histList = new ArrayList<WebHistoryItem>();
			for (int i = list.getSize() - 1; i >= 0; i--) { histList.add(list.getItemAtIndex(i)); }
			final int select = list.getSize()- list.getCurrentIndex() - 1;
			
			TabHistoryAdapter adapter = new TabHistoryAdapter(this,histList,select);
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(App.getStrings(R.string.dialog_tab_history_title));
			builder.setSingleChoiceItems(adapter,select,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						if (which!=select) {
							AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().goBackOrForward(select - which);
						}
						dialog.dismiss();
					}
				});
			builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			builder.show();
        } catch (Exception e) { }
	}

  /**
   * フィードバックの送信
   */
    private void ActionSendFeedBack() {
		App.sendFeedback();
    }

  /**
   * アプリ連携の実行
   */
	private void ActionApplication(int id) {
		final IntentActionInfo info = QuickMenuUtil.readIntentAction(id);
		try {
			final Intent intent = Intent.parseUri(info.getIntent(),0);
			switch (info.getKind()) {
			case 0:
				startActivity(intent);
				break;
			case 1:
				startActivity(intent);
				break;
			case 2:
				if (AppStatus.getTabManager().getNowTab() != null && !"habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())) {
					final String url = AppStatus.getTabManager().getNowTab().getUrl();
					final String title = AppStatus.getTabManager().getNowTab().getTitle();
					if (url != null && !url.isEmpty()) {
						intent.putExtra(Intent.EXTRA_TEXT,url);
						if (title != null && !title.isEmpty()) {
							intent.putExtra(Intent.EXTRA_SUBJECT,title);
						}
						startActivity(intent);
					}
				}
				break;
			case 3:
				if (AppStatus.getTabManager() != null && AppStatus.getTabManager().getNowTab() != null && !AppStatus.getTabManager().getNowTab().isHomelink()) {
					intent.setData(Uri.parse(AppStatus.getTabManager().getNowTab().getUrl()));
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		} catch(Exception e) { }
	}

  /**
   * 画像表示の切り替え
   */
	private void ActionImageLoad() {
		final boolean res = App.getBoolean("conf_general_enable_image_load", true);
		App.setBoolean("conf_general_enable_image_load", !res);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_55), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_55_1), Toast.LENGTH_SHORT).show();
		}		
	}

  /**
   * テキストの選択
   */
	private void ActionSelectText() {
		if (AppStatus.getTabManager() == null ||AppStatus.getTabManager().getNowTab() == null) return;

		if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
			AppStatus.getTabManager().getNowTab().getBrowserClient().selectTextMethod();
		}
	}
   
  /**
   * スリープ機能の切り替え(スリープしない)
   */
	private void ActionSwitchSleep() {
		final boolean res = App.getBoolean("conf_general_no_sleep",false);
		App.setBoolean("conf_general_no_sleep", !res);
		setSleep();
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_57), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_57_1), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ホームに追加
	 */
	public void ActionAddHome() {
		TabClient tab = AppStatus.getTabManager().getNowTab();
		if (tab != null) {
			Util.createShortCut(tab.getTitle(), tab.getUrl());
			Toast.makeText(this, App.getStrings(R.string.toast_add_home), Toast.LENGTH_SHORT).show();
		}
	}

  /**
   * AdBlockの切り替え
   */
	private void ActionSwitchAdblock() {
		final boolean res = App.getBoolean("conf_general_adblock",true);
		App.setBoolean("conf_general_adblock", !res);
		AppStatus.getTabManager().useAdblock = App.getBoolean("conf_general_adblock", true);
		try {
			AppStatus.getTabManager().getNowTab().getBrowserClient().reload();
		} catch(Exception e) {	}
		
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_59), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_59_1), Toast.LENGTH_SHORT).show();
		}
	}

  /**
   * Cookieの切り替え
   */
	private void ActionSwitchCookie() {
		final boolean res = App.getBoolean("conf_privacy_cookie",true);
		App.setBoolean("conf_privacy_cookie", !res);
		AppStatus.getTabManager().setBrowserSettings();
		setIconStatus();
		if (!res) {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_60), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(self, App.getStrings(R.string.menu_action_toast_60_1), Toast.LENGTH_SHORT).show();
		}
	}

	private void ActionTabUserAgent() {
		if ((AppStatus.getTabManager() != null)
				&& (AppStatus.getTabManager().getNowTab() != null)) {
			String[] uaList = new String[AppStatus.getUserAgentInfoList().size() + 1];
			int i;

			for (i = 0; i < AppStatus.getUserAgentInfoList().size(); i++) {
				UserAgentInfo info = AppStatus.getUserAgentInfoList().get(i);
				uaList[i + 1] = info.getName();
			}
			uaList[0] = App.getStrings(R.string.conf_ua_not_select);

			int index = 0;
			String nowUa = AppStatus.getTabManager().getNowTab()
					.getForceUserAgent();
			final List<String> uas = new ArrayList<String>();
			uas.add("");
			for (i = 0; i < AppStatus.getUserAgentInfoList().size(); i++) {
				UserAgentInfo info = AppStatus.getUserAgentInfoList().get(i);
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
		if (AppStatus.getThemeList().size() != 0) {
			ThemeSelectDialog dialog = new ThemeSelectDialog(this,
					new ThemeSelectDialog.OnSelectThemeListener() {
						@Override
						public void onSelectTheme(ThemeInfo theme) {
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
		App.setBoolean("conf_quickmenu_line_no_draw",
				!App.getBoolean("conf_quickmenu_line_no_draw", false));

		setQuickLineDrawRect();
		setIconStatus();
	}

	private void ActionSwitchInlinePdfDownload() {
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
			Class<?> statusbarmanager = Class
					.forName("android.app.StatusBarManager");
			Method expandmethod;
			try {
				expandmethod = statusbarmanager.getMethod("expand");
			} catch (NoSuchMethodException e) {
				// API 17 以降の名前
				expandmethod = statusbarmanager.getMethod("expandNotificationsPanel");
			}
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
		// Despite its name the key is true while flicks are used (default true), so isFlick holds
		// the old value. Gestures are re-applied after the flip.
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
		if (height == 0) {
			height = quickMenuPanel.getHeight();
		}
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
			TextView versionText = (TextView) findViewByIdExt(R.id.HomeLinkAppVersion);
			EditText addressText = (EditText) findViewByIdExt(R.id.AddressText);
			EditText homeLinkAddressText = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
			EditText addressSearchText = (EditText) findViewByIdExt(R.id.AddressSearchText);
			EditText homeLinkAddressSearchText = (EditText) findViewByIdExt(R.id.HomeLinkAddressSearchBar);
			ListView homeLinkSuggestList = (ListView) findViewByIdExt(R.id.HomeLinkAddressSuggestList);
			ListView suggestList = (ListView) findViewByIdExt(R.id.SuggestListView);

			int pad = UIUtil.convertDpPx(10);

			if (App.getBoolean("conf_view_inverted", false)) {
				panel.setBackgroundColor(0xff666666);
				versionText.setTextColor(0xffaaaaaa);
				addressText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background_dark));
				homeLinkAddressText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background_dark));
				addressSearchText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background_dark));
				homeLinkAddressSearchText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background_dark));

				addressText.setTextColor(0xffeeeeee);
				homeLinkAddressText.setTextColor(0xffeeeeee);
				addressSearchText.setTextColor(0xffeeeeee);
				homeLinkAddressSearchText.setTextColor(0xffeeeeee);
			} else {
				panel.setBackgroundColor(0xfff8f8f8);
				versionText.setTextColor(0xff222222);
				addressText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background));
				homeLinkAddressText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addressbar_background));
				addressSearchText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background));
				homeLinkAddressSearchText.setBackgroundDrawable(App
						.getContext()
						.getResources()
						.getDrawable(
								R.drawable.shape_addresssearchbar_background));

				addressText.setTextColor(0xff111111);
				homeLinkAddressText.setTextColor(0xff111111);
				addressSearchText.setTextColor(0xff111111);
				homeLinkAddressSearchText.setTextColor(0xff111111);
			}
			addressText.setPadding(pad, 0, 0, 0);
			homeLinkAddressText.setPadding(pad, 0, 0, 0);
			addressSearchText.setPadding(pad, 0, 0, 0);
			homeLinkAddressSearchText.setPadding(pad, 0, 0, 0);

			try {
				((SuggestAdapter) homeLinkSuggestList.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {}
			try {
				((SuggestAdapter) suggestList.getAdapter()).notifyDataSetChanged();
			} catch (Exception e) {}

			AppStatus.getTabManager().getHomeLinkAdapter()
					.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	private void setHomeLinkAction() {
		// HomeLink用のURLEditView
		EditText addressText = (EditText) findViewByIdExt(R.id.HomeLinkAddressBar);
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
					startActivityForResult(intent, INTENT_RESULT_BRWOSER_PRODUCT_SPEECH);
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}

	private void homeLinkEditComplete(EditText titleText, EditText urlText) {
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

		if (obj == null) {
			isScroll = true;

			info = new SerializeHomeLinkInfo();
			homeLinkAdapter.getLinks().add(homeLinkAdapter.getLinks().size() - 1,
					info);
		} else {
			info = (SerializeHomeLinkInfo) obj;
		}

		info.setTitle(titleText.getText().toString());
		info.setUrl(urlText.getText().toString());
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

		isForwardSelf = true;
		startActivity(new Intent(this, HomeLinkEditActivity.class));
	}

	private void setHomelinkColumn(Configuration config) {
		GridView view = (GridView) findViewByIdExt(R.id.HomePanel);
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

	private void setQuickMenuItemLeft(){
				
				if(!App.getBoolean("conf_quickmenu_left_use", true)){
					isUseQuickMenuLeft=false;
					return;
				}
				
				quickMenuLeftItems=new ArrayList<QuickMenuUtil.QuickMenuInfo>();
				int count=App.getInt("conf_quickmenu_left_count", 8);
				isUseQuickMenuLeft=false;
				
				for(int i=0;i<count;i++){
					QuickMenuUtil.QuickMenuInfo qInfo=QuickMenuUtil.getQuickMenuInfoLeftByIndex(i,false);
					
					if(!isUseQuickMenuLeft && qInfo.getMenuId()!=0){
						isUseQuickMenuLeft=true;
					}
					
					qInfo.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(qInfo.getMenuId(),0));
					quickMenuLeftItems.add(qInfo);
				}
	
	}
	
	private void setQuickMenuItemRight(){
		
		if(!App.getBoolean("conf_quickmenu_right_use", true)){
			isUseQuickMenuRight=false;
			return;
		}
		
		quickMenuRightItems=new ArrayList<QuickMenuUtil.QuickMenuInfo>();
		int count=App.getInt("conf_quickmenu_right_count", 8);
		isUseQuickMenuRight=false;
		
		for(int i=0;i<count;i++){
			QuickMenuUtil.QuickMenuInfo qInfo=QuickMenuUtil.getQuickMenuInfoRightByIndex(i,false);
			
			if(!isUseQuickMenuRight && qInfo.getMenuId()!=0){
				isUseQuickMenuRight=true;
			}
			
			qInfo.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(qInfo.getMenuId(),0));
			quickMenuRightItems.add(qInfo);
		}

}
	
	private void setQuickLineDrawRect(){
			int qWidth = 0;
		
			
			if(!"0".equals(App.getString("conf_quickmenu_trigger", "0"))){
				qWidth = UIUtil.convertDpPx(App.getInt("conf_quickmenu_line_width", 12));
				
			}
			qWidth = UIUtil.convertDpPx(App.getInt("conf_quickmenu_line_width", 12));
			
			int paddingLeft=0;
			int paddingRight=0;
			
			if(isUseQuickMenuLeft && App.getBoolean("conf_quickmenu_line_no_draw", false)){
				paddingLeft=qWidth;
			}
			
			if(isUseQuickMenuRight && App.getBoolean("conf_quickmenu_line_no_draw", false)){
				paddingRight=qWidth;
			}
			
			ViewGroup webParentView = (ViewGroup) findViewByIdExt(R.id.BrowserPanel);
			webParentView.setPadding(paddingLeft, 0, paddingRight, 0);
			
	}

	private void setQuickMenu(){
		
		setQuickLineDrawRect();
		
		new Thread(
			new Runnable() {
				@Override
				public void run() {

					setQuickMenuItemLeft();
					setQuickMenuItemRight();
					
					mHandler.post(new Runnable(){
						@Override
						public void run(){
							
							final TextView labelTop= (TextView)findViewByIdExt(R.id.QuickMenuLabelTop);
							final TextView labelBottom= (TextView)findViewByIdExt(R.id.QuickMenuLabelBottom);
							final ViewGroup quickMenuPanel = (ViewGroup)findViewByIdExt(R.id.QuickMenuRootPanel);
							final ViewGroup quickMenuLineLeft = (ViewGroup)findViewByIdExt(R.id.QuickMenuLeftLine);
							final ViewGroup quickMenuLineRight = (ViewGroup)findViewByIdExt(R.id.QuickMenuRightLine);
							
							if(isUseQuickMenuLeft || isUseQuickMenuRight){
								
								
								int tmargin = 0;
								
								if(!"0".equals(App.getString("conf_quickmenu_trigger", "0"))){
									tmargin =UIUtil.convertDpPx(App.getInt("conf_quickmenu_line_width", 12));
								}
								final int tapMargin = UIUtil.convertDpPx(App.getInt("conf_quickmenu_line_width", 12));
								
								QuickMenuUtil.QuickMenuInfo qInfo=QuickMenuUtil.getQuickMenuInfoById(20);
								qInfo.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(qInfo.getMenuId(),0));
								
								RadialMenuItem menuItem = new RadialMenuItem(qInfo.getMenuName(),qInfo.getMenuName(),qInfo.getMenuIcon(),qInfo.getMenuId());
								menuItem.setOnRadialMenuClickListener(new RadialMenuRenderer.OnRadailMenuClick() {
									@Override
									public void onRadailMenuClickedListener(int position) {
										ActionActions();
									}
								});
								
								
								int widthDP=App.getInt("conf_quickmenu_width", 175);
								
								if(isUseQuickMenuLeft){
									
									FrameLayout.LayoutParams quickMenuLineParams=(FrameLayout.LayoutParams)quickMenuLineLeft.getLayoutParams();
									quickMenuLineParams.width=tapMargin;
									quickMenuLineLeft.setLayoutParams(quickMenuLineParams);
									
								
									
									ArrayList<RadialMenuItem> menuItemLeft=new ArrayList<RadialMenuItem>();
									
									for(QuickMenuUtil.QuickMenuInfo qInfoLeft:quickMenuLeftItems){
										RadialMenuItem rItem = new RadialMenuItem(qInfoLeft.getMenuName(), qInfoLeft.getMenuName(), qInfoLeft.getMenuIcon(), qInfoLeft.getMenuId());
										
										menuItemLeft.add(rItem);
										
										if(qInfoLeft.getMenuId()==16 && App.getBoolean("conf_other_nightmode", false)){
											rItem.setDisable(true);
										}else if(qInfoLeft.getMenuId()==19 && App.getBoolean("conf_fullscreen", false)){
											rItem.setDisable(true);
										}
										
										rItem.setOnRadialMenuClickListener(new RadialMenuRenderer.OnRadailMenuClick() {
											@Override
											public void onRadailMenuClickedListener(int position) {
												doQuickMenuItem(quickMenuLeftItems.get(position));
											}
										});
										
									}
									
									int iconWidth = widthDP/(menuItemLeft.size()/2);
									if(iconWidth > UIUtil.convertDpPx(30)){
										iconWidth =  UIUtil.convertDpPx(30);
									}
									menuRendererLeft = new RadialMenuRenderer(quickMenuPanel,true,widthDP,widthDP,UIUtil.convertDpPx(2), iconWidth,labelTop,labelBottom,tmargin,theme.getQuickmenuBackground());
									menuRendererLeft.setRadialMenuContent(menuItemLeft);
									menuRendererLeft.setOtherMenuContent(menuItem);
									
									quickMenuPanel.addView(menuRendererLeft.renderView());
								}
								
								
								
								if(isUseQuickMenuRight){
									FrameLayout.LayoutParams quickMenuLineParams=(FrameLayout.LayoutParams)quickMenuLineRight.getLayoutParams();
									quickMenuLineParams.width=tapMargin;
									quickMenuLineRight.setLayoutParams(quickMenuLineParams);
									
									ArrayList<RadialMenuItem> menuItemRight=new ArrayList<RadialMenuItem>();
									
									for(QuickMenuUtil.QuickMenuInfo qInfoRight:quickMenuRightItems){
										RadialMenuItem rItem = new RadialMenuItem(qInfoRight.getMenuName(), qInfoRight.getMenuName(), qInfoRight.getMenuIcon(), qInfoRight.getMenuId());
										
										menuItemRight.add(rItem);
										
										if(qInfoRight.getMenuId()==16 && App.getBoolean("conf_other_nightmode", false)){
											rItem.setDisable(true);
										}else if(qInfoRight.getMenuId()==19 && App.getBoolean("conf_fullscreen", false)){
											rItem.setDisable(true);
										}
										
										rItem.setOnRadialMenuClickListener(new RadialMenuRenderer.OnRadailMenuClick() {
											@Override
											public void onRadailMenuClickedListener(int position) {
												doQuickMenuItem(quickMenuRightItems.get(position));
											}
										});
									}
									
									int iconWidth = widthDP/(menuItemRight.size()/2);
									if(iconWidth > UIUtil.convertDpPx(30)){
										iconWidth =  UIUtil.convertDpPx(30);
									}
									menuRendererRight = new RadialMenuRenderer(quickMenuPanel,true,widthDP,widthDP,UIUtil.convertDpPx(5),iconWidth,labelTop,labelBottom,tmargin,theme.getQuickmenuBackground());
									menuRendererRight.setRadialMenuContent(menuItemRight);
									menuRendererRight.setOtherMenuContent(menuItem);
									
									quickMenuPanel.addView(menuRendererRight.renderView());
								}
								
								if("0".equals(App.getString("conf_quickmenu_trigger", "0"))){
									quickMenuPanel.setOnTouchListener(
											new View.OnTouchListener(){
												@Override
												public boolean onTouch(View v, final MotionEvent event) {
													boolean consumed = false;
													
													if(!isShowKeyboard){
													try{
													if (event.getAction() == MotionEvent.ACTION_DOWN) {
														quickMenuX=event.getX();
														quickMenuY=event.getY();
														isStartQuickMenu=false;
														isStartedQuickMenu=false;
														touchDownEvent=null;
														
														if(event.getX()<=tapMargin){
															
															if(quickMenuLeftStartY<=event.getY() && event.getY()<=quickMenuLeftEndY){
																if(isUseQuickMenuLeft){
																	isStartQuickMenu=true;
																	
																	if(App.getBoolean("conf_quickmenu_show_line",true)){
																		quickMenuLineLeft.setVisibility(ViewGroup.VISIBLE);
																	}
																	
																	nowQuickMenuRenderer=menuRendererLeft;
																}
															}
															
														}else if(quickMenuPanel.getWidth()-tapMargin<=event.getX()){
															
															if(quickMenuRightStartY<=event.getY() && event.getY()<=quickMenuRightEndY){	
																if(isUseQuickMenuRight){
																	isStartQuickMenu=true;
																	
																	if(App.getBoolean("conf_quickmenu_show_line",true)){
																		quickMenuLineRight.setVisibility(ViewGroup.VISIBLE);
																	}
																	
																	nowQuickMenuRenderer=menuRendererRight;
																}
															}
															
														}
														
														if(isStartQuickMenu){
															//長押しされた場合はクイックメニューを中止してブラウザにタッチを渡す
															startQuickMenuId=System.currentTimeMillis();
															isStartedQuickMenu=true;
															touchDownEvent=MotionEvent.obtain(event);
															
															final long id=startQuickMenuId;
															
															mHandler.postDelayed(
																	new Runnable() {						
																		@Override
																		public void run() {
																			
																			if(id==startQuickMenuId && touchDownEvent!=null){
																				isStartQuickMenu=false;
																				hideQuickmenuLine();
																				dispatchBrowserTouchEvent(touchDownEvent);
																				touchDownEvent=null;
																			}
																		}
																	}
																	, 750);
															
															consumed=true;
														}
														
														return consumed;
														
													}else if(event.getAction() == MotionEvent.ACTION_MOVE){
														
														if(isStartQuickMenu){
															
															//移動量が多い場合は押していると判断しない
															if(Math.abs(quickMenuX-event.getX())>UIUtil.convertDpPx(10) ||
																	Math.abs(quickMenuY-event.getY())>UIUtil.convertDpPx(10)){
																
																//長押し判定解除
																startQuickMenuId=System.currentTimeMillis();
															}
															
															boolean isShowQuickMenu=false;
															
															if(Math.abs(quickMenuY-event.getY())>UIUtil.convertDpPx(50)){
																isStartQuickMenu=false;
																hideQuickmenuLine();
																
																if(touchDownEvent!=null){
																	touchDownEvent.setLocation(event.getX(), event.getY());
																	dispatchBrowserTouchEvent(touchDownEvent);
																	touchDownEvent=null;
																}
																
																dispatchBrowserTouchEvent(MotionEvent.obtain(event));
																return false;
																
															}else if(Math.abs(quickMenuX-event.getX())>UIUtil.convertDpPx(80)){
																isShowQuickMenu=true;
															}
															
															if(isShowQuickMenu){
																isStartQuickMenu=false;
																isStartedQuickMenu=false;
																hideQuickmenuLine();
																nowQuickMenuRenderer.show(event.getX(), event.getY());
																return false;
															}
															
														}else if(isStartedQuickMenu){
															dispatchBrowserTouchEvent(MotionEvent.obtain(event));
														}
														
														
														
													}else if(event.getAction() == MotionEvent.ACTION_UP){
														
														startQuickMenuId=System.currentTimeMillis();
														
														hideQuickmenuLine();
														
														if(isStartQuickMenu && !nowQuickMenuRenderer.isVisibility()){
															isStartQuickMenu=false;
															
															if(touchDownEvent!=null){
																dispatchBrowserTouchEvent(touchDownEvent);
																touchDownEvent=null;
																
															}
															
															dispatchBrowserTouchEvent(MotionEvent.obtain(event));
															return true;
														}

														
													}
													
													if(nowQuickMenuRenderer.isVisibility()){
														touchDownEvent=null;
														return nowQuickMenuRenderer.gestureHandler(event,true);	
													}
													
													}catch(Exception e){
														Log.d(App.getAppName(), "", e);
														
													}
													}
													
													return consumed;
												}	
											}
									);	
								}else if("1".equals(App.getString("conf_quickmenu_trigger", "0"))){
									quickMenuPanel.setOnTouchListener(
											new View.OnTouchListener(){
												@Override
												public boolean onTouch(View v, final MotionEvent event) {
													boolean consumed = false;
													
													if(!isShowKeyboard){
													try{
														
												
													if (event.getAction() == MotionEvent.ACTION_DOWN) {
														quickMenuX=event.getX();
														quickMenuY=event.getY();
														isStartQuickMenu=false;
														isStartedQuickMenu=false;
														
														if(event.getX()<=tapMargin){
															
															if(quickMenuLeftStartY<=event.getY() && event.getY()<=quickMenuLeftEndY){
																if(isUseQuickMenuLeft){
																	isStartQuickMenu=true;
																	touchDownEvent=MotionEvent.obtain(event);
																	nowQuickMenuRenderer=menuRendererLeft;
																	nowQuickMenuRenderer.show(event.getX(), event.getY());
																}
															}
															
														}else if(quickMenuPanel.getWidth()-tapMargin<=event.getX()){
															
															if(quickMenuRightStartY<=event.getY() && event.getY()<=quickMenuRightEndY){	
																if(isUseQuickMenuRight){
																	isStartQuickMenu=true;
																	touchDownEvent=MotionEvent.obtain(event);
																	nowQuickMenuRenderer=menuRendererRight;
																	nowQuickMenuRenderer.show(event.getX(), event.getY());
																}
															}
															
														}
														
														
													}else if(event.getAction() == MotionEvent.ACTION_MOVE){
														
															//移動量が多い場合は押していると判断しない
															if(Math.abs(quickMenuX-event.getX())>UIUtil.convertDpPx(10) ||
																	Math.abs(quickMenuY-event.getY())>UIUtil.convertDpPx(10)){
																
																isStartQuickMenu=false;
															}
															
															
													}else if(event.getAction() == MotionEvent.ACTION_UP){
														
														if(isStartQuickMenu){
															isStartQuickMenu=false;
															
															if(touchDownEvent!=null){
																dispatchBrowserTouchEvent(touchDownEvent);
																touchDownEvent=null;
																
															}
															
															dispatchBrowserTouchEvent(MotionEvent.obtain(event));
														}

														
													}
													
													if(nowQuickMenuRenderer.isVisibility()){
														consumed = nowQuickMenuRenderer.gestureHandler(event,true);	
													}
													
													}catch(Exception e){
														
													}
													}
													
													return consumed;
												}	
											});
								}

							}else{
								quickMenuPanel.setOnTouchListener(null);
							}
						}
					});
		
				
				}
			}
	).start();
		
	}
	
private void dispatchBrowserTouchEvent(MotionEvent event){
		
		if(AppStatus.getTabManager().getNowTab()!=null){
			if("habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())){
				
				AppStatus.getTabManager().getHomelinkView().dispatchTouchEvent(event);
				
			}else{
				AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().dispatchTouchEvent(event);
			}
		}
		
	}

	private void hideQuickmenuLine() {
		ViewGroup QuickMenuLineLeft=(ViewGroup) findViewByIdExt(R.id.QuickMenuLeftLine);
		ViewGroup QuickMenuLineRight=(ViewGroup) findViewByIdExt(R.id.QuickMenuRightLine);
		QuickMenuLineLeft.setVisibility(View.GONE);
		QuickMenuLineRight.setVisibility(View.GONE);
	}
	
	public void doQuickMenuItem(QuickMenuUtil.QuickMenuInfo qmInfo) {
		doQuickMenuItem(qmInfo.getMenuId());
	}

	public boolean doQuickMenuItem(int menuId) {
		if (isDoingAction){
			return false;
		}
		isDoingAction=true;
		// ids above 10000 are application shortcuts
		if (menuId > 10000){
			try {
				ActionApplication(menuId);
			} catch (Exception e) {
				// a failing action is ignored
			} finally {
				isDoingAction=false;
			}
			return true;
		}
		
		try {
		switch (menuId) {

			case 1:
				ActionBack();
				break;
			case 2:
				ActionForward();
				break;
			case 3:
				ActionReload();
				break;
			case 4:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionScrollTop();
					}
				}, 100);
				break;
			case 5:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionScrollBottom();
					}
				}, 100);
				break;
			case 6:
				ActionTabAdd();
				break;
			case 7:
				ActionTabBack();
				break;
			case 8:
				ActionTabNext();
				break;
			case 9:
				ActionTabClose();
				break;
			case 10:
				ActionTabs();
				break;
			case 11:
				ActionBookmark();
				break;
			case 12:
				ActionAddBookmark();
				break;
			case 13:
				ActionSharePage();
				break;
			case 14:
				ActionAddressBar();
				break;
			case 15:
				ActionPageInSearch();
				break;
			case 16:
				ActionNightmode();
				break;
			case 17:
				ActionExit(false);
				break;
			case 18:
				ActionSettings();
				break;
			case 19:
				ActionFullscreen();
				break;
			case 20:
				ActionActions();
				break;
			case 21:
				ActionHome();
				break;
			case 22:
				ActionHistoryList();
				break;
			case 23:
				ActionAddSpeedDial();
				break;
			case 24:
				ActionDownloadList();
				break;
			case 25:
				ActionSearchBar();
				break;
			case 26:
				ActionMouseCursor();
				break;
			case 27:
				ActionToolbar();
				break;
			case 28:
				ActionCloseOtherTab();
				break;
			case 29:
				ActionTabbar();
				break;
			case 30:
				ActionScreenshot();
				break;
			case 31:
				ActionRestoreTab();
				break;
			case 32:
				ActionUserAgent();
				break;
			case 33:
				ActionTextSize();
				break;
			case 34:
				ActionVolumeKey();
				break;
			case 35:
				ActionAddUrlPattern();
				break;
			case 36:
				ActionMoveBackApp();
				break;
			case 37:
				ActionOpenOtherApp();
				break;
			case 38:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionPageUp();
					}
				}, 100);
				break;
			case 39:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionPageDown();
					}
				}, 100);
				break;
			case 40:
				ActionTranslation();
				break;
			case 41:
				ActionAllMenu();
				break;
			case 42:
				ActionUserScript();
				break;
			case 43:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionInvertedRendering();
					}
				}, 100);
				break;
			case 44:
				ActionJavaScript();
				break;
			case 45:
				ActionZoomIn();
				break;
			case 46:
				ActionZoomOut();
				break;
			case 47:
				ActionSpeedDial();
				break;
			case 48:
				ActionPrivateMode();
				break;
			case 49:
				ActionAddUaPattern();
				break;
			case 50:
				ActionTextEncode();
				break;
			case 51:
				ActionPlugin();
				break;
			case 52:
				ActionTabHistory();
				break;
			case 53:
				ActionSendFeedBack();
				break;
			case 55:
				ActionImageLoad();
				break;
			case 56:
				ActionSelectText();
				break;

			case 57:
				ActionSwitchSleep();
				break;
			case 58:
				ActionAddHome();
				break;
			case 59:
				ActionSwitchAdblock();
				break;
			case 60:
				ActionSwitchCookie();
				break;
			case 61:
				ActionTabUserAgent();
				break;
			case 62:
				ActionCloneTab();
				break;
			case 63:
				ActionTheme();
				break;
			case 64:
				ActionSwitchDrawRect();
				break;
			case 65:
				ActionSwitchInlinePdfDownload();
				break;

			case 66:
				ActionStatusBar();
				break;
			case 67:
				ActionTabRightMove();
				break;
			case 68:
				ActionTabLeftMove();
				break;
			case 69:
				ActionCopyPageUrl();
				break;
			case 70:
				ActionSwitchFlick();
				break;
			case 71:
				ActionSwitchProxy();
				break;
			default:
				return false;
		}
		} catch (Exception e) {
			// a failing action is ignored
		} finally {
			isDoingAction=false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(" ");
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ActionActions();
		return false;
	}

	private void setTabbar() {
		App.initTabBarImage();
		// 表示するか取得
		boolean isShowTabbar = App.getBoolean("conf_tabbar", false);
		if (isVisibleFullscreen) {
			if (App.getBoolean("conf_general_disable_fullscreen_tabtoolbar", false)) {
				isShowTabbar = false;
			}
		}

		// タブバーを適用してタブ一覧を再表示
		ViewGroup tabbarPanelHolder = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
		long selectId = 0;
		if (AppStatus.getTabManager().getNowTab() != null) {
			AppStatus.getTabManager().getNowTab().getTabbarImage().setActivated(App.getInt("conf_general_tab_location", 0) == 1);
			AppStatus.getTabManager().getNowTab().setTabbarImage();
			selectId = AppStatus.getTabManager().getNowTab().getTabId();
		}
		// 選択されていないタブを非選択にする
		for (TabClient tab : AppStatus.getTabManager().getTabs()) {
			if (tab.getTabId() != selectId) {
				tab.doUnselectTab();
			}
		}

		// タブバーの配置場所変更
		ViewGroup mainGlobalPanel = (ViewGroup)findViewByIdExt(R.id.MainGlobalPanel);
		ViewGroup viewTabGroup = null;
		// タブ切り替えグループを一旦削除
		viewTabGroup = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
		mainGlobalPanel.removeView(viewTabGroup);
		// 再配置
		if (App.getInt("conf_general_tab_location", 0) == 0) {
			mainGlobalPanel.addView(viewTabGroup, 0);
		} else {
			mainGlobalPanel.addView(viewTabGroup, mainGlobalPanel.getChildCount());
		}

		viewTabGroup = (ViewGroup)findViewByIdExt(R.id.TabbarPanel);
		if (App.getInt("conf_general_tab_location", 0) == 0) {
			viewTabGroup.setPadding(0, UIUtil.convertDpPx(3), 0, 0);
		} else {
			viewTabGroup.setPadding(0, 0, 0, UIUtil.convertDpPx(3));
		}

		// タブバーの表示制御
		if (isShowTabbar) {
			tabbarPanelHolder.setVisibility(View.VISIBLE);
			AppStatus.getTabManager().setTabbarScroll();
		} else {
			tabbarPanelHolder.setVisibility(View.GONE);
		}

		// タブ切り替えボタンのサイズ調整
		int size = 0;
		// 幅
		size = UIUtil.convertDpPx(App.getInt("conf_general_tabtoolbar_width", 140));
		try {
			LinearLayout.LayoutParams param;
			for (TabClient tab : AppStatus.getTabManager().getTabs()) {
				param = (LinearLayout.LayoutParams)tab.getTabbarPanel().getLayoutParams();
				param.width = size;
				tab.getTabbarPanel().setLayoutParams(param);
			}
		} catch(Exception e) { }
		// 高さ
		size = UIUtil.convertDpPx(App.getInt("conf_general_tabtoolbar_height", 40));
		try {
			ViewGroup tabbarPanel = ((ViewGroup)findViewByIdExt(R.id.TabbarPanel));
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)tabbarPanel.getLayoutParams();
			param.height = size;
			tabbarPanel.setLayoutParams(param);
		} catch(Exception e) { }
		try {
		ImageView image = (ImageView)findViewByIdExt(R.id.TabbarAddTabSmallImage);
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)image.getLayoutParams();
		param.width = (int)(Math.min(size, UIUtil.convertDpPx(35)) * 0.25);
		param.height = param.width;
		image.setLayoutParams(param);
		} catch(Exception e) { }

		// タブバーの表示制御（タブ追加ボタン）
		FrameLayout panel;
		try {
			panel = ((FrameLayout)findViewByIdExt(R.id.TabbarAddTabImagePanel));
			tabbarPanelHolder.removeView(panel);
			switch (App.getInt("conf_ui_tabadd_location_tabtoolbar", 0)) {
			// 常に非表示
			case 2:
				panel.setVisibility(View.GONE);
				tabbarPanelHolder.addView(panel, 1);
				break;
			// 常に表示（左）
			case 1:
				panel.setVisibility(View.VISIBLE);
				tabbarPanelHolder.addView(panel, 0);
				break;
			// 常に表示（右）
			default:
				panel.setVisibility(View.VISIBLE);
				tabbarPanelHolder.addView(panel, 1);
				break;
			}
		} catch (Exception e) { }

		// タブ一覧の表示制御（タブ追加ボタン）
		try {
			panel = ((FrameLayout)findViewByIdExt(R.id.TabAddButtonPanel));
			LinearLayout tabbar = (LinearLayout)findViewByIdExt(R.id.TabBar);
			tabbar.removeView(panel);
			switch (App.getInt("conf_ui_tabadd_location_tablist", 0)) {
			// 常に非表示
			case 2:
				panel.setVisibility(View.GONE);
				tabbar.addView(panel, 1);
				break;
			// 常に表示（左）
			case 1:
				panel.setVisibility(View.VISIBLE);
				tabbar.addView(panel, 0);
				break;
			// 常に表示（右）
			default:
				panel.setVisibility(View.VISIBLE);
				tabbar.addView(panel, 1);
				break;
			}
		} catch (Exception e) { }
	}

	/**
	 * プログレスバーの設定を適用する
	 */
	private void setProgressBar() {
		ProgressBar progressBar = (ProgressBar)findViewByIdExt(R.id.BrowserProgressBar);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)progressBar.getLayoutParams();

		if ("0".equals(App.getString("conf_general_progressbar_location", "1"))) {
			params.gravity = Gravity.TOP|Gravity.LEFT;
			params.setMargins(0, 0, 0, 0);
		} else {
			params.gravity = Gravity.BOTTOM|Gravity.LEFT;
			params.setMargins(0, 0, 0, UIUtil.convertDpPx(-1));
		}

		progressBar.setLayoutParams(params);
	}

	/**
	 * スクロールバーの設定を適用する
	 */
	private void setScrollBarButton() {
		ImageView button = (ImageView)findViewByIdExt(R.id.MainScrollBarButton);
		final FrameLayout panel = (FrameLayout)findViewByIdExt(R.id.MainScrollBarButtonPanel);

		if (App.getBoolean("conf_general_use_scroll", false)) {
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)button.getLayoutParams();
			FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams)panel.getLayoutParams();

			if (App.getInt("conf_general_use_scroll_location", 0) == 0) {
				param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				param2.gravity = Gravity.RIGHT;
			} else {
				param.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				param2.gravity = Gravity.LEFT;
			}

			button.setLayoutParams(param);
			panel.setLayoutParams(param2);

			panel.setOnTouchListener(new View.OnTouchListener() {

				private float BeforeTop = 0;

				@Override
				public boolean onTouch(View v, MotionEvent e) {
					try {
						// ----------
						// タッチ開始時にパネルの現在位置を記録しておく
						// ----------
				        if (e.getAction() == MotionEvent.ACTION_DOWN) {
				        	BeforeTop = panel.getY() + e.getY();

							BrowserClient.HWebView webView = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser();
				            webView.scrollTo(webView.computeHorizontalScrollOffsetMethod(), webView.computeVerticalScrollOffsetMethod());
				            webView.flingScroll(0, 0);
				            return true;
				        }
				        // ----------
				        // ドラッグ移動でページ表示をスクロールさせる
				        // ----------
				        else if (e.getAction() == MotionEvent.ACTION_MOVE) {
				        	int move = (int)(panel.getY() + e.getY() - BeforeTop);

							BrowserClient.HWebView webView = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser();
							if (webView.isDestroy) { return true; }

				        	// 上下移動時のスクロール量の計算
				            int barHeight = UIUtil.convertDpPx(48);
				        	int height = webView.getHeight() - barHeight;
				        	double moveDouble = 1.0 * move / height;

				        	// 画面端に近づくほど倍率が上がるように設定しておく
				        	int width = webView.getWidth();
				        	float x = panel.getX() + e.getX();
				        	float diff = Math.abs((App.getInt("conf_general_use_scroll_location", 0) == 0 ? width : 0) - x);
				        	double sub = (width - diff) / width;
				        	if (sub < 0.1) {
				        		sub = 0.1;
				        	} else if (sub > 0.9) {
				        		sub = 1.0;
				        	}

							int maxScroll = webView.computeVerticalScrollRangeMethod() - webView.computeVerticalScrollExtentMethod();
				        	int next = (int)(maxScroll * moveDouble * sub);

				        	// 動かすときはスクロール処理が必要
				        	if (Math.abs(next) > 0) {
				            	BeforeTop = panel.getY() + e.getY();
					            next = next + webView.computeVerticalScrollOffsetMethod();
					            if (next < 0) {
					            	next = 0;
					            } else if (next > maxScroll) {
					            	next = maxScroll;
					            }

					            webView.scrollTo(webView.computeHorizontalScrollOffsetMethod(), next);
				        	}
				            return true;
				        }
					} catch(Exception ex) { }
		            return false;
				}
			});

			if (AppStatus.getTabManager().getNowTab() != null) {
				AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().scrollChangedListener = scrollListener;
			}
		} else {
			panel.setOnTouchListener(null);
			panel.setVisibility(View.GONE);
			if (AppStatus.getTabManager().getNowTab() != null) {
				AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().scrollChangedListener = null;
			}
		}
	}

	private void initTouchGesture() {
		AppStatus.gestureDetector = new GestureDetector(this, this);
		// 画面のピクセル数を取得
		Point size = getWindowSize();
		// 短い辺の幅を取得して8分の1
		flingThresHoldPixel = (size.x > size.y ? size.y : size.x) / 8;
	}

	private void setTouchGesture() {
		isFlickUse = App.getBoolean("conf_operation_flick_disable", true);
		flickLeftId = App.getInt("conf_operation_flick_left", 8);
		flickRightId = App.getInt("conf_operation_flick_right", 7);
		if (flickLeftId == 0 && flickRightId == 0) {
			isFlickUse = false;
		}
		isDisableFlickHScrolling = App.getBoolean("conf_operation_flick_disable_hscroll", true);
		isDisableFlickZooming = App.getBoolean("conf_operation_flick_disable_zoom", true);
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// NOP
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// NOP
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (isFlickUse) {
			isFlickDown = false;
			if (AppStatus.getTabManager().getNowTab() != null) {
				if (isDisableFlickHScrolling || isDisableFlickZooming) {
					BrowserClient.HWebView webView = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser();
					if (isDisableFlickZooming && webView.canZoomOut()) {
						// 右、左フリックを無効にする倍率Out時は無視
						return false;
					}
					if (isDisableFlickHScrolling) {
						flickScrollOffset = webView.computeHorizontalScrollOffsetMethod();
					}
				}
				isFlickDown = true;
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (isFlickDown && isFlickUse) {
			// 縦スクロールのときは無効を指定する
			if (Math.abs(distanceX) <= Math.abs(distanceY)) {
				isFlickDown = false;
			}
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// フリックまでの間でピンチ操作が入ったときは無視
			if (!isFlickUse || !isFlickDown) {
				return false;
			}
			// 二度処理しないようにフラグ落とす
			isFlickDown = false;

			if (AppStatus.getTabManager().getNowTab() == null) {
				return false;
			}
			if (e1.getPointerCount() > 1 && e2.getPointerCount() > 1) {
				// 反応してほしくないからパス
				return false;
			}

			float dx = Math.abs(velocityX);
			float dy = Math.abs(velocityY);

			// vx < vy ならば横スクロールさせない
			if (dy >= dx) {
				return false;
			}
			// ある程度早くないと無視 300ms以内にフリックしないとフリックじゃない
			if (e2.getEventTime() - e1.getEventTime() > 300L) {
				return false;
			}
			float distanceX = e2.getX() - e1.getX();
			// ある程度以上でないとフリックじゃない
			if (Math.abs(distanceX) < flingThresHoldPixel) {
				return false;
			}
			boolean isLeftFlick = distanceX < 0;

			// スクロールオフ、かつホームページ以外の場合
			if (isDisableFlickHScrolling) {
				if (!AppStatus.getTabManager().getNowTab().isHomelink()) {
					BrowserClient.HWebView webView = AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser();
					int maxScroll = webView.computeHorizontalScrollRangeMethod() - webView.computeHorizontalScrollExtentMethod();
					// スクロール可能な幅が0より大きい
					if (maxScroll > 0) { // スクロール可能な場合は両端かどうか判定する
						// 左フリックの場合、最大までスクロールしていないとアクションさせない
						if (isLeftFlick) {
							if (flickScrollOffset < maxScroll) {
								return false;
							}
						}
						// 右フリックの場合、オフセットが0でないとアクションさせない
						else {
							if (flickScrollOffset > 0) {
								return false;
							}
						}
					}
				}
			}

			if (isLeftFlick) {
				if (flickLeftId > 0) {
					doQuickMenuItem(flickLeftId);
				}
			} else {
				if (flickRightId > 0) {
					doQuickMenuItem(flickRightId);
				}
			}
		} catch (Exception e) { }
		return false;
	}

	private class ToolbarClickListener implements View.OnClickListener {
		private String key = null;
		private int def = 0;
		public ToolbarClickListener(String key, int def) {
			this.key = key;
			this.def = def;
		}
		@Override
		public void onClick(View v) {
			doQuickMenuItem(App.getInt(key, def));
		}
	}

	private class ToolbarLongClickListener implements View.OnLongClickListener {
		private String key = null;
		private int def = 0;
		public ToolbarLongClickListener(String key, int def) {
			this.key = key;
			this.def = def;
		}
		@Override
		public boolean onLongClick(View v) {
			doQuickMenuItem(App.getInt(key, def));
			return true;
		}
	}

	/**
	 * ショートカット選択時のハンドラを保持する
	 */
	@Override
	public void onSelectShortcut(Handler handler) {
		shortcutHandler = handler;
	}
}
