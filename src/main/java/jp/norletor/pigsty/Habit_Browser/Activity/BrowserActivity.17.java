package jp.norletor.pigsty.Habit_Browser.Activity;

import android.graphics.Point;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.BrowserClient;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener, QuickMenuUtil.OnSelectShortcut{
	private boolean isFlickUse = false;
	private int flingThresHoldPixel = 100;
	private int flickLeftId = 0;
	private int flickRightId = 0;
	private boolean isDisableFlickHScrolling = true;
	private boolean isDisableFlickZooming = true;
	private int flickScrollOffset = 0;
	private boolean isFlickDown = false;
	private Handler shortcutHandler = null;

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
		ViewGroup view = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
		long selectId = 0;
		if (AppStatus.getTabManager().getNowTab() != null) {
			// Activated marks a tab bar placed at the bottom (location 1).
			AppStatus.getTabManager().getNowTab().getTabbarImage().setActivated(App.getInt("conf_general_tab_location", 0) == 1);
			AppStatus.getTabManager().getNowTab().setTabbarImage();
			selectId = AppStatus.getTabManager().getNowTab().getTabId();
		}
		// 選択されていないタブを非選択にする
		for (TabClient tab : AppStatus.getTabManager().getTabs()) {
			// With no current tab, selectId stays 0, so every tab whose id is not 0 is unselected.
			if (tab.getTabId() != selectId) {
				tab.doUnselectTab();
			}
		}

		// タブバーの配置場所変更
		ViewGroup mainGlobalPanel = (ViewGroup)findViewByIdExt(R.id.MainGlobalPanel);
		ViewGroup viewTabGroup = null;
		// タブ切り替えグループを一旦削除
		viewTabGroup = (ViewGroup)findViewByIdExt(R.id.TabbarPanelHolder);
		// A view can have only one parent, so it must be removed before it is added back at the
		// new position.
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
			view.setVisibility(View.VISIBLE);
			AppStatus.getTabManager().setTabbarScroll();
		} else {
			view.setVisibility(View.GONE);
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
		// The add-tab icon is a quarter of the smaller of the bar height and 35dp. For example, a
		// 40dp bar gives 35dp*0.25, truncated to whole pixels.
		param.width = (int)(Math.min(size, UIUtil.convertDpPx(35)) * 0.25);
		param.height = param.width;
		image.setLayoutParams(param);
		} catch(Exception e) { }

		// タブバーの表示制御（タブ追加ボタン）
		FrameLayout panel;
		try {
			panel = ((FrameLayout)findViewByIdExt(R.id.TabbarAddTabImagePanel));
			view.removeView(panel);
			switch (App.getInt("conf_ui_tabadd_location_tabtoolbar", 0)) {
			// 常に非表示
			case 2:
				panel.setVisibility(View.GONE);
				// When hidden, the panel is still re-added so the child order stays the same.
				view.addView(panel, 1);
				break;
			// 常に表示（左）
			case 1:
				panel.setVisibility(View.VISIBLE);
				view.addView(panel, 0);
				break;
			// 常に表示（右）
			default:
				panel.setVisibility(View.VISIBLE);
				view.addView(panel, 1);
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
			// The -1dp bottom margin lets the bar overlap the bottom edge by one dp.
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
				            // Scrolling to the current offset and flinging with zero velocity
				            // stops any fling still running, so the drag starts from a still page.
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
							// Events on a destroyed view are still consumed but do nothing.
							if (webView.isDestroy) { return true; }

				        	// 上下移動時のスクロール量の計算
				            int barHeight = UIUtil.convertDpPx(48);
				        	int height = webView.getHeight() - barHeight;
				        	// The drag is taken as a fraction of the view height less 48dp. For
				        	// example, at density 1 a 1048px view gives a height of 1000, so a
				        	// 100px drag is 0.1, and with maxScroll 9000 and sub 1.0 the page
				        	// moves 900px.
				        	double moveDouble = 1.0 * move / height;

				        	// 画面端に近づくほど倍率が上がるように設定しておく
				        	int width = webView.getWidth();
				        	float x = panel.getX() + e.getX();
				        	float diff = Math.abs((App.getInt("conf_general_use_scroll_location", 0) == 0 ? width : 0) - x);
				        	// The factor grows as the touch nears the edge set by the scroll
				        	// location. For example, with width 1000 on the right side, x=500
				        	// gives 0.5 and x=950 gives 0.95. It is kept at least 0.1, and
				        	// anything above 0.9 becomes 1.0.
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
				            	// The anchor moves only when a scroll happens, so small drags add
				            	// up until they yield at least one pixel instead of being lost.
				            	BeforeTop = panel.getY() + e.getY();
					            next = next + webView.computeVerticalScrollOffsetMethod();
					            // The target is clamped to 0..maxScroll.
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
		            // Other actions such as ACTION_UP are not consumed.
		            return false;
				}
			});

			if (AppStatus.getTabManager().getNowTab() != null) {
				// Only the current tab's browser receives the scroll listener.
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
		// When both directions are set to 0 (no action), flicks are turned off altogether.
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
					// While the page is zoomed in (it can still zoom out), flicks are ignored for
					// this gesture.
					if (isDisableFlickZooming && webView.canZoomOut()) {
						// 右、左フリックを無効にする倍率Out時は無視
						return false;
					}
					if (isDisableFlickHScrolling) {
						// The horizontal offset is recorded at touch down because the page may
						// already have scrolled by the time onFling runs.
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
				// A scroll that is at least as vertical as it is horizontal cancels the flick
				// until the next touch down.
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
			// Only events where both ends have several pointers are skipped.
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
							// A left flick acts only when the page was already scrolled fully
							// right, and a right flick only when it was at the left edge.
							// Otherwise the gesture is left as a plain scroll.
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
				// An id of 0 means no action is assigned to that direction.
				if (flickLeftId > 0) {
					doQuickMenuItem(flickLeftId);
				}
			} else {
				if (flickRightId > 0) {
					doQuickMenuItem(flickRightId);
				}
			}
		} catch (Exception e) { }
		// Always returns false so that the web view still receives the gesture.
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
			// The setting is read on every click, so changes take effect without registering the
			// listener again.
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
