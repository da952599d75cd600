package jp.norletor.pigsty.Habit_Browser.Activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Status.LayoutStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Network.NetworkStateHandler;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

@SuppressWarnings("deprecation")
public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener , QuickMenuUtil.OnSelectShortcut {

	private boolean isMenuExit = false; // メニューを閉じるとtrue
	private LayoutInflater inflater = null;
	private NetworkStateHandler networkHandler = null;
	private int beforeScreenHeight = 0; // キーボード有無判断用
	private boolean isShowKeyboard = false; // キーボードが表示されている場合はtrue
	private LayoutStatus layoutStatus = null; // レイアウト保管用
	public boolean isActivityInPause = false; // 今一時停止中かどうか？

	private Handler mHandler = null;

	// カラーの保持
	private int colorMenuIcon = 0;
	private int colorScrollBar = 0;

	private int colorToolbarForeground = 0;
	private int colorToolbarBackground = 0;
	private int colorToolbarHighlight = 0;
	private int colorTabtoolbarForeground = 0;
	private int colorTabtoolbarBackground = 0;
	private int colorQuickmenuBackground = 0;
	private int colorQuickmenuIcon = 0;
	private int colorProgressBackground = 0;
	private int colorProgressForeground = 0;

	// ツールバーボタン保持
	private ViewGroup toolbarButton1 = null;
	private ViewGroup toolbarButton2 = null;
	private ViewGroup toolbarButton3 = null;
	private ViewGroup toolbarButton4 = null;
	private ViewGroup toolbarButton5 = null;
	private ViewGroup toolbarButton6 = null;

	/**
	 * Each color is cached in a field and reapplied only when the theme value differs from the
	 * cache, so repeated calls redo only what changed; a theme value equal to the cache, including
	 * 0 on the first call, is skipped. An exception in any step ends the method silently and
	 * leaves later steps unapplied.
	 */
	private void setColor() {
		try {

			// Called before any step that reads toolbarButton1 through toolbarButton6.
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
			// isChangeHighlight carries the change to the later icon blocks, so the mic and
			// tab-add buttons get the new highlight only if their own color block also runs in the
			// same call.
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


			// Looked up outside the foreground block because the visibility step at the end also
			// needs them.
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
		// Sizes the toolbar and its icons from conf_general_toolbar_height (dp, default 42).
		// Example at 2px per dp on a 1080px-wide window: height 84px, icon 52px, small icon 23px;
		// the cap is 1080/6*0.25*2 = 90px, limited to 39dp = 78px, so neither size is cut.
		try {
			int toolbarHeight = UIUtil.convertDpPx(App.getInt("conf_general_toolbar_height", 42));
			LinearLayout toolBar = (LinearLayout) findViewByIdExt(R.id.ToolBar);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)toolBar.getLayoutParams();
			param.height = toolbarHeight;
			toolBar.setLayoutParams(param);

			Point size = this.getWindowSize();

			int iconWidth = (int)((double) toolbarHeight * 0.62);
			int smallIconWidth = (int)((double) iconWidth * 0.45);

			// size.x / 6 is integer division before the double math, giving a cap of about half of
			// one sixth of the window width.
			int maxIconWidth = (int)((size.x / 6 * 0.25) * 2.0);
			if (maxIconWidth > UIUtil.convertDpPx(39)) maxIconWidth = UIUtil.convertDpPx(39);
			int maxSmallIconWidth = (int)((double)maxIconWidth * 0.45);

			if (iconWidth > maxIconWidth) iconWidth = maxIconWidth;
			if (smallIconWidth > maxSmallIconWidth) smallIconWidth = maxSmallIconWidth;


			// //////////////////////////////////////
			// テキスト調整
			double textMargin = 1.0 * iconWidth / UIUtil.convertDpPx(42);
			textMargin = UIUtil.convertDpPxDouble(1.5) * textMargin * 1.5;
			ViewGroup buttonPanel = null;
			ImageView iconView = null;
			ImageView smallIconView = null;
			FrameLayout.LayoutParams fparam;
			int i = 0;
			// Every toolbar child must be a ViewGroup holding an ImageView, a TextView and an
			// ImageView at indexes 0, 1 and 2 with FrameLayout params; any other shape throws and
			// stops the method.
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
				// Text size is 92.3% of the small icon width, turned back into dp for setTextSize.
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
			// The vertical toolbar setting takes effect only in landscape; portrait always uses
			// the horizontal layout.
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				toolbarFlg = false;

			boolean isActionMenuLeft = false;

			ViewGroup mainGlobalPanel = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanel);
			ViewGroup mainGlobalPanelHorizontal = (ViewGroup) findViewByIdExt(R.id.MainGlobalPanelHorizontal);

			if (toolbarFlg) {

				// 移動
				mainGlobalPanel.removeView(toolBar);
				mainGlobalPanelHorizontal.removeView(toolBar);

				// Location 0 puts the toolbar first (left side) and moves the action menu to the
				// left; any other value appends it at the end.
				if (App.getInt("conf_ui_toolbar_vertical_location", 1) == 0) {
					mainGlobalPanelHorizontal.addView(toolBar, 0);
					isActionMenuLeft = true;
				} else {
					mainGlobalPanelHorizontal.addView(toolBar, mainGlobalPanelHorizontal.getChildCount());
				}

				toolBar.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolBar.getLayoutParams();
				// In vertical mode the configured height becomes the toolbar width, so the setting
				// always controls its thickness.
				params.width = toolbarHeight;
				params.height = LinearLayout.LayoutParams.MATCH_PARENT;
				toolBar.setLayoutParams(params);

				// Every button gets equal weight so the buttons split the toolbar length evenly in
				// either orientation.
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

				// Runs only when the toolbar is horizontal.
				setBarSort();

			}

			// メインメニュー
			ViewGroup actionMenu = (ViewGroup)this.findViewByIdExt(R.id.ActionListPanel);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)actionMenu.getLayoutParams();
			// The action menu sits at the bottom on the same side as a left vertical toolbar,
			// otherwise bottom right.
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
		AppStatus.getTabManager().setProgressBar(progressBar);

		ViewGroup browserGroup = (ViewGroup) findViewByIdExt(R.id.BrowserPanel);
		// 基準の場所が違う場合はリセット
		if (AppStatus.getTabManager().getPanel() != null) {
			if (!AppStatus.getTabManager().getPanel().equals(browserGroup)) {
				AppStatus.getTabManager().getPanel().removeAllViews();
			}
		}
		// Set after the check above so the comparison is made against the previous panel.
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
		// The tab list is emptied on every init, so no tab objects carry over into this instance.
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


		// The focus view is handed over last, after every other panel is registered.
		View focusView = (View) findViewByIdExt(R.id.MainFocusView);
		AppStatus.getTabManager().setFocusView(focusView);


	}


}
