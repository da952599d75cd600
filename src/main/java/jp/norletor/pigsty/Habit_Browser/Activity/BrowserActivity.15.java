package jp.norletor.pigsty.Habit_Browser.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytaro.widget.radialmenu.menu.v2.RadialMenuItem;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;
import java.util.ArrayList;
import java.util.List;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

/**
 * ブラウザのメイン画面
 * */
public class BrowserActivity extends AbstractActivity implements
		GestureDetector.OnGestureListener,QuickMenuUtil.OnSelectShortcut{
	
		private boolean isShowKeyboard=false;
		private Handler mHandler=null;
		
		private List<QuickMenuUtil.QuickMenuInfo> quickMenuLeftItems=null;
		private List<QuickMenuUtil.QuickMenuInfo> quickMenuRightItems=null;
		private boolean isUseQuickMenuLeft=true;
		private boolean isUseQuickMenuRight=true;
		private float quickMenuX=0;
		private float quickMenuY=0;
		
		/**
		 * Timestamp that serves as a token for the pending long-press timer.
		 */
		private long startQuickMenuId=0;
		private boolean isStartQuickMenu=false;
		private boolean isStartedQuickMenu=false;
		private MotionEvent touchDownEvent=null;
		
		private RadialMenuRenderer nowQuickMenuRenderer=null;
		private RadialMenuRenderer menuRendererLeft = null;
		private RadialMenuRenderer menuRendererRight = null;
		
		private int quickMenuLeftStartY=0;
		private int quickMenuLeftEndY=0;
		private int quickMenuRightStartY=0;
		private int quickMenuRightEndY=0;
		
	private void setQuickMenuItemLeft(){
				
				if(!App.getBoolean("conf_quickmenu_left_use", true)){
					isUseQuickMenuLeft=false;
					return;
				}
				
				quickMenuLeftItems=new ArrayList<QuickMenuUtil.QuickMenuInfo>();
				int count=App.getInt("conf_quickmenu_left_count", 8);
				// The side is enabled only if at least one slot has a non-zero menu id. A count of
				// 0, or all empty slots, leaves it disabled.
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
		// Same rule as the left side: at least one non-zero menu id is needed to enable the right
		// menu.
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
			
			// The browser is inset by the strip width only when conf_quickmenu_line_no_draw is
			// set. This keeps page content out from under the edge strip.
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
		
		// Building the item lists runs off the UI thread. All view work is posted through
		// mHandler, which must already be set when this method runs.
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
								
								// The item with id 20 is the shared centre entry for both menus.
								// Clicking it runs ActionActions.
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
									
									// The line view is given the hit-zone width, so the visible
									// strip matches where touches are captured.
									FrameLayout.LayoutParams quickMenuLineParams=(FrameLayout.LayoutParams)quickMenuLineLeft.getLayoutParams();
									quickMenuLineParams.width=tapMargin;
									quickMenuLineLeft.setLayoutParams(quickMenuLineParams);
									
								
									
									ArrayList<RadialMenuItem> menuItemLeft=new ArrayList<RadialMenuItem>();
									
									for(QuickMenuUtil.QuickMenuInfo qInfoLeft:quickMenuLeftItems){
										RadialMenuItem rItem = new RadialMenuItem(qInfoLeft.getMenuName(), qInfoLeft.getMenuName(), qInfoLeft.getMenuIcon(), qInfoLeft.getMenuId());
										
										menuItemLeft.add(rItem);
										
										// An item with id 16 is shown disabled while
										// conf_other_nightmode is on. An item with id 19 is shown
										// disabled while conf_fullscreen is on.
										if(qInfoLeft.getMenuId()==16 && App.getBoolean("conf_other_nightmode", false)){
											rItem.setDisable(true);
										}else if(qInfoLeft.getMenuId()==19 && App.getBoolean("conf_fullscreen", false)){
											rItem.setDisable(true);
										}
										
										rItem.setOnRadialMenuClickListener(new RadialMenuRenderer.OnRadailMenuClick() {
											@Override
											public void onRadailMenuClickedListener(int position) {
												// position indexes quickMenuLeftItems. This relies
												// on menuItemLeft being filled in the same order by
												// this loop.
												doQuickMenuItem(quickMenuLeftItems.get(position));
											}
										});
										
									}
									
									// Each icon width is widthDP divided by half the item count,
									// using integer division, and capped at 30 dp. With the
									// defaults, 175 / (8/2) = 43, so the cap applies.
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
												// position indexes quickMenuRightItems, in the same
												// order as menuItemRight.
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
								
								// Trigger "0" opens the menu by swiping from the edge. Trigger "1"
								// opens it immediately at the touch-down point. Any other value
								// installs no listener.
								if("0".equals(App.getString("conf_quickmenu_trigger", "0"))){
									quickMenuPanel.setOnTouchListener(
											new View.OnTouchListener(){
												@Override
												public boolean onTouch(View v, final MotionEvent event) {
													boolean singleFinger = false;
													
													// While the keyboard is shown, touches are never
													// intercepted, and false is returned.
													if(!isShowKeyboard){
													try{
													if (event.getAction() == MotionEvent.ACTION_DOWN) {
														quickMenuX=event.getX();
														quickMenuY=event.getY();
														isStartQuickMenu=false;
														isStartedQuickMenu=false;
														touchDownEvent=null;
														
														// The hit zone is tapMargin pixels wide at the left
														// edge, or the same width measured back from the
														// panel's right edge.
														if(event.getX()<=tapMargin){
															
															// The touch must also lie within the configured
															// vertical band. Both ends of the band are
															// inclusive.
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
															// The framework reuses the event object it passes
															// in, so a copy is kept for later replay to the
															// browser. The copy is cleared once replayed, or
															// once the radial menu is visible.
															touchDownEvent=MotionEvent.obtain(event);
															
															final long id=startQuickMenuId;
															
															mHandler.postDelayed(
																	new Runnable() {						
																		@Override
																		public void run() {
																			
																			// The long-press timer only fires if
																			// startQuickMenuId still holds the value captured at
																			// ACTION_DOWN. A later DOWN, a move beyond 10 dp, or
																			// an UP overwrites that value, so a stale timer does
																			// nothing. After 750 ms of holding still, the edge
																			// capture is dropped and the stored DOWN is
																			// replayed, letting the browser see its own long
																			// press.
																			if(id==startQuickMenuId && touchDownEvent!=null){
																				isStartQuickMenu=false;
																				hideQuickmenuLine();
																				dispatchBrowserTouchEvent(touchDownEvent);
																				touchDownEvent=null;
																			}
																		}
																	}
																	, 750);
															
															singleFinger=true;
														}
														
														// DOWN is consumed only when it starts on an enabled
														// edge strip. Returning false elsewhere lets the
														// touch fall through to the views below.
														return singleFinger;
														
													}else if(event.getAction() == MotionEvent.ACTION_MOVE){
														
														if(isStartQuickMenu){
															
															//移動量が多い場合は押していると判断しない
															if(Math.abs(quickMenuX-event.getX())>UIUtil.convertDpPx(10) ||
																	Math.abs(quickMenuY-event.getY())>UIUtil.convertDpPx(10)){
																
																//長押し判定解除
																startQuickMenuId=System.currentTimeMillis();
															}
															
															boolean isShowQuickMenu=false;
															
															// A vertical drag over 50 dp counts as a scroll, not
															// a menu swipe. The stored DOWN is first moved to
															// the current point and replayed, so the browser
															// sees a complete gesture start before the MOVE.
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
														
														// UP invalidates any pending long-press timer.
														startQuickMenuId=System.currentTimeMillis();
														
														hideQuickmenuLine();
														
														// An edge touch lifted before the menu appeared is a
														// plain tap. DOWN is replayed, then UP, so the
														// browser still gets a click.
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
													
													// While the menu is shown, every event goes to the
													// renderer, and its result decides whether the touch
													// is consumed.
													if(nowQuickMenuRenderer.isVisibility()){
														touchDownEvent=null;
														return nowQuickMenuRenderer.gestureHandler(event,true);	
													}
													
													}catch(Exception e){
														Log.d(App.getAppName(), "", e);
														
													}
													}
													
													return singleFinger;
												}	
											}
									);	
								}else if("1".equals(App.getString("conf_quickmenu_trigger", "0"))){
									quickMenuPanel.setOnTouchListener(
											new View.OnTouchListener(){
												@Override
												public boolean onTouch(View v, final MotionEvent event) {
													boolean singleFinger = false;
													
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
																
																// With trigger "1", moving over 10 dp stops the
																// later UP from being replayed to the browser as a
																// tap.
																isStartQuickMenu=false;
															}
															
															
													}else if(event.getAction() == MotionEvent.ACTION_UP){
														
														// The menu is already open here. A touch lifted
														// without moving is still passed to the browser as
														// DOWN plus UP.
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
														singleFinger = nowQuickMenuRenderer.gestureHandler(event,true);	
													}
													
													}catch(Exception e){
														
													}
													}
													
													return singleFinger;
												}	
											});
								}

							}else{
								// With neither side enabled, any earlier listener is removed, so
								// touches reach the browser untouched.
								quickMenuPanel.setOnTouchListener(null);
							}
						}
					});
		
				
				}
			}
	).start();
		
	}
	
/**
 * An event goes to the home link view when the current tab's URL is "habit:home", and otherwise to
 * that tab's browser. With no current tab, the event is dropped.
 */
private void dispatchBrowserTouchEvent(MotionEvent event){
		
		if(AppStatus.getTabManager().getNowTab()!=null){
			if("habit:home".equals(AppStatus.getTabManager().getNowTab().getUrl())){
				
				AppStatus.getTabManager().getHomelinkView().dispatchTouchEvent(event);
				
			}else{
				AppStatus.getTabManager().getNowTab().getBrowserClient().getBrowser().dispatchTouchEvent(event);
			}
		}
		
	}

}
