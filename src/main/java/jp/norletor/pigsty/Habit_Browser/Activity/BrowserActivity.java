package jp.norletor.pigsty.Habit_Browser.Activity;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebIconDatabase;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;
import java.util.List;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.SuggestAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Status.LayoutStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.BrowserClient;
import jp.norletor.pigsty.Habit_Browser.Util.Network.NetworkStateHandler;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.suggest.plugin.GoogleSuggestPlugin;

/**
 * This is the main browser screen. It wires the address and search fields, suggestions, the
 * virtual mouse cursor, the scroll button panel and the quick menus.
 */
public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener,QuickMenuUtil.OnSelectShortcut
{
	// 自身のインスタンス
	private BrowserActivity self = this;

	/**
	 * These are request codes for results from started activities and must stay distinct.
	 */
	public static final int              INTENT_RESULT_IMAGE_SHARE                  = 100;
	public static final int              INTENT_RESULT_BRWOSER_SELECT_FILE          = 101;
	public static final int              INTENT_RESULT_BRWOSER_PRODUCT_ACTIVATION   = 102;
	public static final int              INTENT_RESULT_BRWOSER_PRODUCT_SPEECH       = 103;
	private WebIconDatabase              webIconDatabase                            = null;
	private RadialMenuRenderer           quickMenuLeft                              = null;
	private RadialMenuRenderer           quickMenuRight                             = null;
	private boolean                      isMenuExit                                 = false;
	private boolean                      isForwardSelf                              = false;
	private LayoutInflater               inflater                                   = null;
	private NetworkStateHandler          networkHandler                             = null;
	private int                          beforeScreenHeight                         = 0;
	private boolean                      isShowKeyboard                             = false;
	private boolean                      isTabRestore                               = false;
	private LayoutStatus                 layoutStatus                               = null;
	public boolean                       isActivityInPause                          = false;
	private Handler                      mHandler                                   = null;
	private boolean                      isCreate                                   = true;
	private Vibrator                     vibrator                                   = null;

	// View
	private int                          colorMenuIcon                              = 0;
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
	private PowerManager.WakeLock        wakeLock                                   = null;
	private ObjectAnimator addressTextAnimator                               = null;

	private View.OnFocusChangeListener   addressTextOnFocusChangeListener           = new View.OnFocusChangeListener()
	{

		public void onFocusChange(final View v,final boolean hasFocus)
		{
			try
			{
				// With the always-visible address bar setting on, the regular address field is
				// always used. Otherwise a home-link tab uses its own bar. Any failure here, such
				// as having no current tab, is swallowed.
				final EditText text = (App.getBoolean("conf_general_addressbar_always_visible",false) ? (EditText) self.findViewByIdExt(R.id.AddressText) : (AppStatus.getTabManager().getNowTab().isHomelink() ? (EditText) self.findViewByIdExt(R.id.HomeLinkAddressBar) : (EditText) self.findViewByIdExt(R.id.AddressText)));


				if( hasFocus )
				{
					// The action list panel is toggled only while it is visible, so focusing the
					// field closes it rather than opening it.
					if (UIUtil.isVisible(AppStatus.getTabManager().getActionListPanel())) AppStatus.getTabManager().showToggleActionListPanel();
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

					// While the search field has focus, it takes the remaining width (weight 1)
					// and the address field shrinks to 80 dp. Losing focus reverses this.
					layoutparam = (LinearLayout.LayoutParams) text.getLayoutParams();
					layoutparam.width  = UIUtil.convertDpPx(80);
					layoutparam.weight = 0;
					text.setLayoutParams(layoutparam);

					layoutparam = (LinearLayout.LayoutParams) searchtext.getLayoutParams();
					layoutparam.width  = 0;
					layoutparam.weight = 1;

					searchtext.setLayoutParams(layoutparam);
					// The microphone is shown only while the search field has focus, and only when
					// conf_ui_nospeak is true (its default).
					if( App.getBoolean("conf_ui_nospeak",true ) )
					{
						mike.setVisibility(View.VISIBLE);
					}
					else
					{
						mike.setVisibility(View.GONE);
					}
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
	private TextView.OnEditorActionListener addressTextOnEditorActionListener       = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(final TextView v,final int actionId,final KeyEvent event)
		{
			boolean result = false;
			try
			{
				// Only a non-null key event counts. Editor actions that arrive without an event
				// return false, so the default handling runs.
				if( event != null && ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() ==  EditorInfo.IME_ACTION_GO ) )
				{
					final String url = v.getText().toString().trim();
					// The home link is cleared before navigating, so the page replaces it.
					if( AppStatus.getTabManager().getNowTab() != null && AppStatus.getTabManager().getNowTab().isHomelink() ) self.cleanHomeLink();
					v.clearFocus();
					AppStatus.getTabManager().clearFocus();
					// The result of doAddress is returned, so an address that is not handled lets
					// the default editor action run.
					result = AppStatus.getTabManager().doAddress(url);
				}
			}
			catch (Exception e){}

			return result;
		}
	};
	private TextView.OnEditorActionListener addressSearchTextOnEditorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction(final TextView v,final int actionId,final KeyEvent event)
		{
			boolean result = false;
			try
			{
				if( event != null && ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() ==  EditorInfo.IME_ACTION_SEARCH ) )
				{
					final String word = v.getText().toString().trim();
					if( AppStatus.getTabManager().getNowTab() != null && AppStatus.getTabManager().getNowTab().isHomelink() ) self.cleanHomeLink();
					v.clearFocus();
					// The suggest panel is hidden before the search runs, so the search results
					// are not covered.
					AppStatus.getTabManager().getSuggestPanel().setVisibility(View.GONE);
					AppStatus.getTabManager().clearFocus();
					result = AppStatus.getTabManager().doAddressSearch(word);
				}
			}
			catch (Exception e){}

			return result;
		}
	};
	private TextWatcher                  addressTextWatcher                         = new TextWatcher()
	{
		public void afterTextChanged(final Editable arg0)
		{
			try
			{
				// Suggestions run only while the active field has focus. Text changed from code
				// while the field is unfocused triggers no lookup.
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


		public void beforeTextChanged(final CharSequence s,final int start,final int count,final int after)
		{

		}


		public void onTextChanged(final CharSequence s,final int start,final int before,final int count)
		{

		}
	};
	// SuggestPanel
	private GoogleSuggestPlugin          suggestPlugin                              = null;
	private SuggestAdapter               suggestAdapter                             = null;
	private TextWatcher                  addressSearchTextWatcher                   = new TextWatcher()
	{
		public void afterTextChanged(final Editable arg0)
		{
			try
			{
				// Same focus rule as the address field, applied to the search fields.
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
	private long                         suggestId                                  = 0;

	// Cursor
	private int                          MouseStartX                                = 0;
	private int                          MouseStartY                                = 0;
	private int                          MouseBeforeX                               = 0;
	private int                          MouseBeforeY                               = 0;
	private int                          MouseMargionLeft                           = 0;
	private int                          MouseMarginTop                             = 0;
	private boolean                      isMouseMove                                = false;
	private MotionEvent                  MouseDownEvent                             = null;
	private boolean                      isMouseDownDispatch                        = false;
	private boolean                      isMouseUpDispatch                          = false;
	private long                         MouseCursorId                              = 0;
	private View.OnTouchListener         mouseCursorTouchListener                   = new View.OnTouchListener()
	{
		public boolean onTouch(final View v,final MotionEvent event)
		{
			boolean result = false;
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				// A flagged ACTION_DOWN is one this activity dispatched itself at the cursor
				// position. It is passed on once, and the next real touch starts a new gesture.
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
					self.MouseDownEvent = MotionEvent.obtain(event);
					// Each gesture stamps a new id. The delayed long-press runnable fires only if
					// nothing has replaced the id in the meantime. A move beyond the slop or a tap
					// re-stamps it, which cancels the pending long press.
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
								// Synthetic events land at the cursor's left margin and its top
								// margin plus the image height, not where the finger touched.
								self.MouseDownEvent.setLocation(self.MouseMargionLeft,self.MouseMarginTop + mouseImage.getMeasuredHeight());
								self.isMouseDownDispatch = true;
								self.dispatchTouchEvent(self.MouseDownEvent);
								self.MouseDownEvent = null;
							}
						}
					},750);
					result = true;
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_MOVE )
			{
				// Any move at all, even inside the slop, marks the gesture as moved. After that,
				// ACTION_UP no longer produces a tap.
				self.isMouseMove = true;
				// Moves within 15 dp of the start leave the cursor still and keep the long press
				// pending.
				if(Math.abs(self.MouseStartX -  event.getX()) > UIUtil.convertDpPx(15) || Math.abs(self.MouseStartY - event.getY()) > UIUtil.convertDpPx(15) )
				{
					self.MouseCursorId = System.currentTimeMillis();
					// With more than one pointer, the stored down event is dispatched instead of
					// moving the cursor.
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

						// The cursor moves by the finger's delta since the last event, so it
						// behaves like a touchpad rather than jumping to the finger.
						self.MouseMargionLeft = self.MouseMargionLeft + (int) event.getX() - self.MouseBeforeX;
						self.MouseMarginTop = self.MouseMarginTop + (int) event.getY() - self.MouseBeforeY;

						self.MouseBeforeX = (int) event.getX();
						self.MouseBeforeY = (int) event.getY();

						// The margins are clamped to the panel, less 20 px. For example, a 1080 px
						// wide panel allows a left margin of at most 1060.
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
					result = true;
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				if( self.isMouseUpDispatch )
				{
					self.isMouseUpDispatch = false;
				}
				else
				{
					// A tap happens only if there was no move and the down event was not already
					// used by the long press.
					if( self.isMouseMove == false && self.MouseDownEvent != null )
					{
						final ImageView mouseImage = (ImageView) self.findViewByIdExt(R.id.MouseCursorImage);

						// Both flags are set so the synthetic down and up are passed through
						// untouched if they come back through this listener.
						self.isMouseDownDispatch = true;
						self.isMouseUpDispatch = true;
						// Re-stamping the id stops the pending long-press runnable from
						// dispatching the same down event again.
						self.MouseCursorId = System.currentTimeMillis();
						final MotionEvent MouseUpEvent = MotionEvent.obtain(event);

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
				// Other actions are consumed, so they never reach the views underneath.
				result = true;
			}
			return result;
		}
	};

	// Toolbar
	private boolean                      isAddressBarAction                         = false;
	private boolean                      isUseActionList                            = false;
	private ViewGroup toolbarButton1                             = null;
	private ViewGroup toolbarButton2                             = null;
	private ViewGroup toolbarButton3                             = null;
	private ViewGroup toolbarButton4                             = null;
	private ViewGroup toolbarButton5                             = null;
	private ViewGroup toolbarButton6                             = null;

	private boolean                      isTabMoveAnimation                         = false;
	private boolean                      isVisibleToolbar                           = false;

	private boolean                      isCapturing                                = false;

	private ActionListAdapter allMenuAdapter                                 = null;

	// Quick Menu
	private List<QuickMenuUtil.QuickMenuInfo> quickMenuLeftItems                    = null;
	private List<QuickMenuUtil.QuickMenuInfo> quickMenuRightItems                   = null;
	private boolean                      isUseQuickMenuLeft                         = true;
	private boolean                      isUseQuickMenuRight                        = true;
	private float                        quickMenuX                                 = 0.0f;
	private float                        quickMenuY                                 = 0.0f;
	private long                         startQuickMenuId                           = 0;
	private boolean                      isStartQuickMenu                           = false;
	private boolean                      isStartedQuickMenu                         = false;
	private MotionEvent touchDownEvent                             = null;
	private com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer nowQuickMenuRenderer                     = null;
	private com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer menuRendererLeft                         = null;
	private com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer menuRendererRight                        = null;
	private int                          quickMenuLeftStartY                        = 0;
	private int                          quickMenuLeftEndY                          = 0;
	private int                          quickMenuRightStartY                       = 0;
	private int                          quickMenuRightEndY                         = 0;
	private boolean                      isDoingAction                              = false;

	// Scroll
	private long                         ScrollId                                   = 0;
	private Handler                      scrollHandler                              = new Handler();
	private Thread                       ScrollThread                               = null;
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
						// Only one hide thread runs at a time. Later scrolls just refresh the id
						// for the running thread.
						if( self.ScrollThread == null || !self.ScrollThread.isAlive() )
						{
							self.ScrollThread = new Thread(new Runnable()
							{
								private long sid = 0L;


								public void run()
								{
									sid = self.ScrollId;
									// The panel hides once a full 800 ms passes with no new
									// scroll. That is between 800 and 1600 ms after the last one.
									while( true )
									{
										try
										{
											Thread.sleep(800);
										}catch (Exception e) {}

										if( sid == self.ScrollId )
										{
											// Hiding goes through scrollHandler, created with the
											// activity, so the view is changed on the UI thread
											// rather than on this worker thread.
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

						final int v = UIUtil.convertDpPx(48);
						// The panel's top margin follows the scroll fraction across the height
						// left over after the 48 dp button. For example, offset 500, range 3000
						// and extent 1000 give 500/2000 = 0.25. With a height of 1048 px and a
						// button of 48 px, the margin is 0.25 × 1000 = 250.
						final int p = (int) ( ( 1.0 * webView.computeVerticalScrollOffsetMethod() / ( webView.computeVerticalScrollRangeMethod() - webView.computeVerticalScrollExtentMethod() ) ) * ( webView.getHeight() - v ) );
						final android.widget.FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) panel.getLayoutParams();

						param.setMargins(0,p,0,0);
						panel.setLayoutParams(param);
					}
				},10);
			}
		}
	};

	private boolean isFlickUse = false;
}
