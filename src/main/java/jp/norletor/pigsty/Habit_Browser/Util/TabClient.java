/*
 * Holds the state of one browser tab and the two views that show it: an item in the tab list
 * (main_tab) and a button on the tab bar (main_tabbar). init creates the BrowserClient and
 * inflates both views, so it must run before setTitle, which writes to both title views without a
 * null check. The tab manager reached through AppStatus drives the lifecycle: doSelectTab and
 * doUnselectTab switch the selected styling, the shared progress bar and the scroll listener, and
 * doRemoveTab stops and destroys the WebView. The touch and click listeners compare this tab's id
 * with the manager's current tab. They then either select this tab or run a quick menu item whose
 * id comes from the settings.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentUtil;
import jp.norletor.pigsty.Habit_Browser.view.SmoothProgressBar;

public class TabClient {

	/**
	 * Lets the anonymous listeners below hand this TabClient to the tab manager; inside them,
	 * plain this would refer to the listener object.
	 */
	private TabClient self = this;

	// タブID
	private long tabId = System.currentTimeMillis();

	// 親タブID
	private long parentTabId = 0;

	/**
	 * The id defaults to the creation time in milliseconds; the listeners compare it with the
	 * manager's current tab to tell whether this tab is the one shown.
	 */
	public long getTabId() {
		return tabId;
	}

	public void setTabId(long tabId) {
		this.tabId = tabId;
	}

	/**
	 * Stays 0 until a caller sets it.
	 */
	public long getParentTabId() {
		return parentTabId;
	}

	public void setParentTabId(long parentTabId) {
		this.parentTabId = parentTabId;
	}

	// ブラウザクライアント
	private BrowserClient browserClient = null;

	public BrowserClient getBrowserClient() {
		return browserClient;
	}

	// ブラウザ一覧のサムネイル
	private Bitmap browserSS = null;

	/**
	 * Clears the image of both thumbnail views before storing the new bitmap, then shows it in
	 * whichever views exist. Before init both views are null, so only the field changes. Passing
	 * null, as doRemoveTab does, leaves both views empty.
	 */
	public void setBrowserSS(Bitmap browserSS) {

		if (tabButton != null) {
			tabButton.setImageBitmap(null);
			tabButton.setImageDrawable(null);
		}
		if (tabbarThumbnail != null) {
			tabbarThumbnail.setImageBitmap(null);
			tabbarThumbnail.setImageDrawable(null);
		}

		this.browserSS = browserSS;

		if (tabButton != null) {
			tabButton.setImageBitmap(browserSS);
		}
		if (tabbarThumbnail != null) {
			tabbarThumbnail.setImageBitmap(browserSS);
		}

	}

	public byte[] getBrowserSSbytes() {

		// Returns null when no thumbnail is held; otherwise returns the bytes made by
		// ConvertUtil.convertBitmapBytes.
		return browserSS != null ? ConvertUtil.convertBitmapBytes(browserSS) : null;

	}

	// タブパネル        （main_tab）
	private ViewGroup tabPanel = null;

	// タブボタン        （ブラウザ一覧のボタン）
	private ImageView tabButton = null;

	// タブ閉じるボタン  （ブラウザ一覧のボタン　（ブラウザ一覧から閉じる））
	private ImageView tabCloseButton = null;

	// タブ広告ブロック  （ブラウザ一覧に表示する広告ブロック表示）
	private ImageView tabImageAdblock = null;

	// タブタイトルテキスト（ブラウザ一覧に表示するタイトルのテキスト）
	private TextView tabTitleText = null;

	/**
	 * Null until init inflates the list item.
	 */
	public ViewGroup getTabPanel() {
		return tabPanel;
	}

	// ブラウザのURL
	private String url = "";

	// ブラウザのタイトル
	private String title = "";

	/**
	 * Defaults to ""; isHomelink compares it, and doSelectTab loads it when the tab is selected
	 * after its first time.
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Writes the title to both the list item text and the tab bar text, so init must have run;
	 * before that both views are null.
	 */
	public void setTitle(String title) {
		this.title = title;
		this.tabTitleText.setText(this.title);
		this.tabbarText.setText(this.title);
	}

	// 初回かどうか
	private boolean firsted = false;

	/**
	 * While false, doSelectTab treats a non-empty url as something to reload or load when the tab
	 * is selected.
	 */
	public boolean isFirsted() {
		return firsted;
	}

	public void setFirsted(boolean firsted) {
		this.firsted = firsted;
	}

	// インテントかどうか
	private boolean intent = false;

	public boolean isIntent() {
		return intent;
	}

	public void setIntent(boolean intent) {
		this.intent = intent;
	}

	// バックグランドタブかどうか
	private boolean pausing = false;

	public boolean isPausing() {
		return pausing;
	}

	public void setPausing(boolean pausing) {
		this.pausing = pausing;
	}

	// タブ表示領域上のパネル	（main_tabbar）
	private ViewGroup tabbarPanel = null;

	// タブ表示領域上のタブイメージ
	private ImageView tabbarImage = null;

	// タブ表示領域上のタブ文字列
	private TextView tabbarText = null;

	// タブ表示領域上のサムネイル
	private ImageView tabbarThumbnail = null;

	public ViewGroup getTabbarPanel() {
		return tabbarPanel;
	}

	public ImageView getTabbarImage() {
		return tabbarImage;
	}

	// この情報の削除されているかどうか（ブラウザ閉じる時）
	private boolean deleted = false;

	/**
	 * Set to true by doRemoveTab before the WebView is destroyed.
	 */
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	// ユーザーエージェント
	private String forceUserAgent = "";

	/**
	 * Passed to UserAgentUtil.applyUserAgent in doSelectTab; defaults to "".
	 */
	public String getForceUserAgent() {
		return forceUserAgent;
	}

	public void setForceUserAgent(String forceUserAgent) {
		this.forceUserAgent = forceUserAgent;
	}

	// ページ上の広告ブロックの表示
	private boolean isAdblockPage = false;

	public boolean isAdblockPage() {
		return isAdblockPage;
	}

	/**
	 * Acts only when the value changes, so repeating the same value touches neither the badge view
	 * nor the field.
	 */
	public void setAdblockPage(boolean isAdblockPage) {

		if (isAdblockPage != this.isAdblockPage) {

			// Before init there is no badge view, so only the field is updated.
			if (tabImageAdblock != null) {

				// タブ広告ブロック（ブラウザ一覧に表示する広告ブロック表示）
				// Webページの広告の有無を表示する

				if (App.getBoolean("conf_ui_tablist_adblock", false)) {

					// 広告の有無を表示する設定の場合

					if (isAdblockPage) {
						// 広告あり
						tabImageAdblock.setVisibility(View.VISIBLE);
					}
					else {
						// 広告無し
						tabImageAdblock.setVisibility(View.GONE);
					}

				}
				else {
					// With the setting off, the badge stays hidden whatever the page holds, and
					// setVisibility is skipped when the badge is already GONE.
					if (tabImageAdblock.getVisibility() != View.GONE) {
						tabImageAdblock.setVisibility(View.GONE);
					}
				}

			}

			// Stored after the view update, so the comparison above always sees the previous
			// value.
			this.isAdblockPage = isAdblockPage;

		}

	}

	// 進捗ハンドラ
	private Handler mHandler = new Handler();

	/**
	 *
	 * @param browser ブラウザ
	 * @param count カウント（0～100）
	 */
	public void doProgressChanged(WebView browser, final int count) {

		// [ 現在のタブに設定された進捗バーを設定する ]

		try {

			// タブマネージャーが取れている
			// 設定された進捗バーが取れている
			// 現在のタブが取れている
			// 現在のタブのタブIDと自Objectのタブ情報のタブIDが同じ

			if ( (AppStatus.getTabManager() != null)
					&& (AppStatus.getTabManager().getProgressBar() != null)
					&& (AppStatus.getTabManager().getNowTab() != null)
					&& (this.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) ) {

				// 【進捗バーを表示する】

				// 非同期でOKです
				mHandler.post(new Runnable() {
					// Runs later on the looper of the thread that created mHandler. The Runnable
					// reads the progress bar from the manager again at run time, and the
					// current-tab check was made only when posting.
					public void run() {
						try {

							// 進捗　カウントが100以上

							if (count >= 100) {

								// 進捗バーの進捗が100未満の場合

								if (AppStatus.getTabManager().getProgressBar().getProgress() < 100) {
									// A finished load raises the bar only if it lags behind; for
									// example, count 100 with the bar at 70 sets it to 100. The
									// bar is then hidden either way.
									AppStatus.getTabManager().getProgressBar().setProgress(count);
								}

								// 進捗バーを非表示にする
								AppStatus.getTabManager().getProgressBar().setVisibility(View.GONE);

							}

							// そのほかの場合
							else {

								// 進捗をセットする
								// 進捗バーを表示する
								AppStatus.getTabManager().getProgressBar().setProgress(count);
								// Any count below 100, such as 45, sets the bar to 45 and makes it
								// visible again, so a new load shows the bar after an earlier load
								// hid it.
								AppStatus.getTabManager().getProgressBar().setVisibility(View.VISIBLE);

							}

						} catch (Exception ex) {
						}
					}
				});

			}

		} catch (Exception ex) {
			// Failures while checking the manager are logged, but failures inside the posted
			// Runnable are dropped without logging.
			Util.LogError(ex);
		}

	}

	// ブラウザタブのクリックイベント（ブラウザ一覧のアイテムをタッチするとこのイベントが発生）
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		// Selects this tab, then toggles the tab bar.
		public void onClick(View v) {
			// タブを選択する
			// タブを表示する

			AppStatus.getTabManager().selectTab(self);
			AppStatus.getTabManager().showToggleTabBar();
		}
	};

	// ブラウザタブの閉じるボタンのクリックイベント
	private View.OnClickListener tabCloseClickListener = new View.OnClickListener() {
		// Hands the removal of this TabClient to the tab manager.
		public void onClick(View v) {
			// タブを削除する

			AppStatus.getTabManager().removeTab(self);
		}
	};

	// タブバーのクリックイベント
	private View.OnClickListener tabbarClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// Tapping the current tab runs the quick menu item from conf_operation_tabbartap
			// (default 9); tapping any other tab only selects it.
			if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {

				// 設定されたタップ時の動作
				int quickId = App.getInt("conf_operation_tabbartap", 9);

				// クイックメニューアイテムを実行する
				AppStatus.getMainActivity().doQuickMenuItem(quickId);

			} else {

				// それ以外の場合
				// タブの選択をする

				AppStatus.getTabManager().selectTab(self);

			}
		}
	};

	// タブバーの長押しイベント
	private View.OnLongClickListener tabbarLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {

			boolean result = false;

			// Acts only for the current tab, running conf_operation_tabbarlongpress (default 3).
			if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {

				// 設定された長押し時の動作
				int quickId = App.getInt("conf_operation_tabbarlongpress", 3);

				// クイックメニューアイテムを実行する
				AppStatus.getMainActivity().doQuickMenuItem(quickId);

				result = true;
			}

			// True consumes the long press; false, for any other tab, leaves the event unhandled.
			return result;

		}
	};

	// タブ表示領域上のパネルのタッチイベント
	private ToolbarTouchListener tabToolbarTouchListener = new ToolbarTouchListener(AppStatus.getMainActivity()) {
		// Both ToolbarTouchListener fields are built during field initialisation with whatever
		// AppStatus.getMainActivity() returns when this TabClient is constructed. The state,
		// background and horizontal swipe callbacks do nothing.
		public void onStateChange(int state) {
		}

		public void onBackgroundStateChange(boolean show) {
		}

		public void onSingleTap() {

			// 【シングルタッチの動作】

			if (AppStatus.getTabManager().getNowTab() != null) {

				// Does nothing when the manager has no current tab. The current tab runs
				// conf_operation_tabbartap (default 9), and another tab is selected instead.
				if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {
					// 現在表示されているタブの場合

					// 設定されたタップ時の動作
					int quickId = App.getInt("conf_operation_tabbartap", 9);

					// クイックメニューアイテムを実行する
					AppStatus.getMainActivity().doQuickMenuItem(quickId);

				} else {
					// それ以外の場合
					// タブの選択をする

					AppStatus.getTabManager().selectTab(self);

				}

			}

		}

		// Acts only on the current tab, running conf_operation_tabbarlongpress (default 3).
		public void onLongTap() {

			// 【ロングタップの動作】

			if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {
				// 設定された長押し時の動作
				int quickId = App.getInt("conf_operation_tabbarlongpress", 3);
				// クイックメニューアイテムを実行する
				AppStatus.getMainActivity().doQuickMenuItem(quickId);
			}

		}

		public void onHorizontalSwipe() {
		}

		// Acts only on the current tab, running conf_operation_tabbarverticalswipe (default 39).
		public void onVerticalSwipe() {

			// 【上下スワイプの動作】

			if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {

				// 設定された上下スワイプ時の動作
				int quickId = App.getInt("conf_operation_tabbarverticalswipe", 39);

				// クイックメニューアイテムを実行する
				AppStatus.getMainActivity().doQuickMenuItem(quickId);

			}

		}

	};

	// ブラウザ一覧のサムネイルボタンのタッチイベント
	private ToolbarTouchListener tabbarTouchListener = new ToolbarTouchListener(AppStatus.getMainActivity()) {
		public void onStateChange(int state) {
		}

		public void onBackgroundStateChange(boolean show) {
		}

		// Attached to the list thumbnail in init. A single tap selects this tab and toggles the
		// tab bar, whether or not the tab is already current.
		public void onSingleTap() {

			// 【シングルタッチの動作】

			// タブを選択する
			// タブを表示する
			AppStatus.getTabManager().selectTab(self);
			AppStatus.getTabManager().showToggleTabBar();

		}

		// Uses the list's own setting, conf_operation_tablistlongpress (default 3), and acts only
		// when this tab is current.
		public void onLongTap() {

			// 【ロングタップの動作】

			if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {

				// 設定された長押し時の動作
				int quickId = App.getInt("conf_operation_tablistlongpress", 3);

				// クイックメニューアイテムを実行する
				AppStatus.getMainActivity().doQuickMenuItem(quickId);

			}
		}

		public void onHorizontalSwipe() {
		}

		// Uses conf_operation_tablistverticalswipe (default 9), and acts only when this tab is
		// current.
		public void onVerticalSwipe() {

			// 【上下スワイプの動作】

			if (self.getTabId() == AppStatus.getTabManager().getNowTab().getTabId()) {

				// 設定された上下スワイプ時の動作
				int quickId = App.getInt("conf_operation_tablistverticalswipe", 9);

				// クイックメニューアイテムを実行する
				AppStatus.getMainActivity().doQuickMenuItem(quickId);

			}
		}

	};

	// ホームリンクかどうか
	public boolean isHomelink() {
		// Exact, case-sensitive match only; for example, "habit:home/" or "HABIT:home" gives
		// false.
		return ("habit:home".equals(this.url));
	}

	// リストアフラグ（リストア中）
	private boolean restoreFlg = false;


	public boolean isRestoreFlg() {
		return this.restoreFlg;
	}

	public void setRestoreFlg(boolean restoreFlg) {
		this.restoreFlg = restoreFlg;
	}


	/**
	 * Builds no views and no BrowserClient; init does both.
	 */
	public TabClient() {
	}

	public void init() {

		// ブラウザクライアントを生成する

		browserClient = new BrowserClient();
		browserClient.init(this);

		// ブラウザ一覧のアイテムのタブパネル（main_tab）

		LayoutInflater li = (LayoutInflater) AppStatus.getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The manager's panel is given so the layout params are resolved, while false keeps the
		// view unattached to that panel.
		tabPanel = (LinearLayout) li.inflate(R.layout.main_tab, AppStatus.getTabManager().getTabPanel(), false);

		// ブラウザ一覧のサムネイルボタン

		tabButton = (ImageView) tabPanel.findViewById(R.id.MainTabSS);

		// ブラウザ一覧のアイテムの閉じるボタン

		tabCloseButton = (ImageView) tabPanel.findViewById(R.id.MainTabClose);

		// ブラウザ一覧のアイテムのタイトルのテキスト

		tabTitleText = (TextView) tabPanel.findViewById(R.id.MainTabTitle);

		// ブラウザ広告ブロック（ブラウザ一覧のアイテムの広告ブロック表示）

		tabImageAdblock = (ImageView) tabPanel.findViewById(R.id.MainTabAdb);

		// イベントセット

		// ブラウザ閉じる（ブラウザ一覧の閉じるボタンにクリックイベント）

		tabCloseButton.setOnClickListener(tabCloseClickListener);

		// ブラウザ一覧タッチリスナー

		tabbarTouchListener.isHandleHorizontalScroll = false;
		// Horizontal scroll handling and scroll reset are switched off on the list listener before
		// it is attached.
		tabbarTouchListener.isResetScroll = false;

		// Only the thumbnail gets this touch listener; the close button uses its own click
		// listener.
		tabButton.setOnTouchListener(tabbarTouchListener);

		// タブ表示領域上のパネル（main_tabbar）

		tabbarPanel = (ViewGroup) li.inflate(R.layout.main_tabbar, AppStatus.getTabManager().getTabbarPanel(), false);

		// タブバーイメージ（タブ表示領域上のタブイメージ）

		tabbarImage = (ImageView) tabbarPanel.findViewById(R.id.TabbarImage);

		// タブバーテキスト（タブ表示領域上のタブ文字列）

		tabbarText = (TextView) tabbarPanel.findViewById(R.id.TabbarText);

		// タブバーサムネイル（タブ表示領域上のサムネイル）

		tabbarThumbnail = (ImageView) tabbarPanel.findViewById(R.id.TabbarThumbnail);

		// The tab bar thumbnail starts hidden unless conf_general_tabtoolbarbar_view_capture is
		// on; applySettings re-applies the setting later.
		if (!App.getBoolean("conf_general_tabtoolbarbar_view_capture",false)) {
			tabbarThumbnail.setVisibility(View.GONE);
		}

		// タブ表示領域上のパネルのタッチリスナー

		tabToolbarTouchListener.isHandleHorizontalScroll = false;
		tabToolbarTouchListener.isResetScroll = false;

		tabbarPanel.setOnTouchListener(tabToolbarTouchListener);

		// タブ表示領域上のパネルの幅を設定する

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tabbarPanel.getLayoutParams();

		// Params exist only when inflation resolved them from a parent. The width comes from
		// conf_general_tabtoolbar_width in dp; for example, 140 dp at density 2.0 gives 280 px.
		if (param != null) {
			param.width = UIUtil.convertDpPx(App.getInt("conf_general_tabtoolbar_width", 140));
			tabbarPanel.setLayoutParams(param);
		}

		// ブラウザの色をセットする

		setColor();

	}

	/**
	 * Unlike init, this can also make the thumbnail visible again once the setting is turned on.
	 * It needs init to have run.
	 */
	public void applySettings() {
		tabbarThumbnail.setVisibility(
			App.getBoolean("conf_general_tabtoolbarbar_view_capture",false) ? 
			View.VISIBLE : 
			View.GONE
		);
	}

	/**
	 * Any exception is swallowed, so a missing theme leaves the colours unchanged.
	 */
	public void setColor() {

		// [タブの文字色にテーマを反映する]

		try {

			ThemeInfo themeInfo = AppStatus.getSelectTheme();

			// The list title uses the toolbar foreground, while the tab bar text uses the
			// unselected tab toolbar foreground.
			UIUtil.setForegroundThemeColor(this.tabTitleText,
										   themeInfo.getToolbarForeground());
			UIUtil.setForegroundThemeColor(this.tabbarText,
										   themeInfo.getTabtoolbarForeground());

		} catch (Exception ex) {
		}

	}

	// 上に行く
	public void scrollTop() {
		// Passing true makes the WebView jump to the top of the page rather than move up by half a
		// page.
		browserClient.getBrowser().pageUp(true);
	}

	// 下に行く
	public void scrollBottom() {
		// Passing true jumps to the bottom of the page rather than moving down by half a page.
		browserClient.getBrowser().pageDown(true);
	}

	// タブの選択をした時の処理
	public void doSelectTab() {

		// Runs in order: styling, progress, history load, scroll listener, bookmark check, then
		// focus. The outer catch means a failure skips every later step, while the progress step
		// has its own catch so it cannot stop the steps after it.
		try {

			// -------------------------------------------------
			// ○『タブツールバーが選択された時の処理』

			// 選択状態にする
			getTabPanel().setSelected(true);

			// 選択状態にする
			this.tabCloseButton.setSelected(true);

			// 選択状態にする
			this.tabbarImage.setSelected(true);

			// VIEWを有効化
			this.tabbarImage.setActivated(
					(App.getInt("conf_general_tab_location", 0) == 1)
					? true : false
					);

			// タブバーイメージをセットする
			setTabbarImage();

			// -------------------------------------------------
			// ○『タブの状態を反映する』

			// 現在のタブの進捗表示をブラウザ上の進捗タブに適応する

			try {
				// Shows this tab's own loading state on the shared bar: hidden when idle, and
				// otherwise set to the WebView's current progress. The cast needs the manager's
				// bar to be a SmoothProgressBar.
				if (!getBrowserClient().isLoading()) {
					// 読み込みは終了してます

					AppStatus.getTabManager().getProgressBar().setVisibility(View.GONE);

				} else {


					((SmoothProgressBar) AppStatus.getTabManager().getProgressBar()).setSuperProgress(
							getBrowserClient().getBrowser().getProgress());

					AppStatus.getTabManager().getProgressBar().setVisibility(View.VISIBLE);

				}
			} catch (Exception e) {
				Util.LogError(e);
			}

			// -------------------------------------------------
			// ○『履歴の処理』

			// 初回選択ではなく、URLがある場合

			if ((isFirsted() == false)
					&& (getUrl() != null)
					&& (getUrl().isEmpty() == false)) {

				// 履歴を取得する

				WebBackForwardList historys = getBrowserClient().getBrowser().copyBackForwardList();

				// リストがある
				// リストが０より大きい

				if ((historys != null)
						&& (historys.getSize() > 0)) {

					// ユーザーエージェントを適用して再読み込みする
					UserAgentUtil.applyUserAgent(getBrowserClient().getBrowser()
												,getBrowserClient().getBrowser().getUrl()
												,getForceUserAgent());

					// When history exists, the user agent is applied for the WebView's current URL
					// and the page reloads, rather than loading getUrl(). A true firsted skips
					// this whole step.
					getBrowserClient().reload();

				} else {
					// 履歴はない

					// ユーザーエージェントを適用してURLを読み込む
					UserAgentUtil.applyUserAgent(getBrowserClient().getBrowser()
												,getUrl()
												,getForceUserAgent());

					// With no history the WebView has nothing to reload, so url is loaded fresh
					// after its user agent is applied.
					getBrowserClient().loadUrl(getUrl());

				}

			}

			// -------------------------------------------------
			// ○『ブラウザにスクロールリスナを設定する』

			if (App.getBoolean("conf_general_use_scroll", false)) {
				// Attached only when conf_general_use_scroll is on; doUnselectTab always clears
				// it.
				getBrowserClient().getBrowser().scrollChangedListener = AppStatus.getMainActivity().scrollListener;
			}

			// -------------------------------------------------
			// ○『ブックマーク済みかチェックする』

			getBrowserClient().checkAlreadyBookmark(new BrowserClient.OnCheckAlreadyBookmarkListener() {
				public void onOnCheckAlreadyBookmark() {

					// Refreshes the main activity's icons once the bookmark check reports back.
					AppStatus.getMainActivity().setIconStatus();
				}
			});

			// -------------------------------------------------
			// ○『フォーカスリクエストする』

			getBrowserClient().getBrowser().requestFocus(View.FOCUS_DOWN);


		} catch (Exception ex) {
			Util.LogError(ex);
		}

	}


	// タブのタブ選択が外れた場合の処理
	public void doUnselectTab() {

		// Reverses doSelectTab. It detaches the scroll listener first, clears the selection,
		// activation and tab bar image, and puts the tab bar text back to the unselected colour
		// that replaces setTabbarImage's selected one.
		try {

			// -------------------------------------------------
			// ○『ブラウザに設定されたスクロールリスナを削除する』

			getBrowserClient().getBrowser().scrollChangedListener = null;

			// -------------------------------------------------
			// ○『タブツールバーが外れた時の処理』

			// 選択状態を解除する
			getTabPanel().setSelected(false);

			// 選択状態を解除する
			this.tabCloseButton.setSelected(false);

			// 選択状態を解除する
			this.tabbarImage.setSelected(false);

			// VIEWを無効化
			this.tabbarImage.setActivated(false);

			// 既存のイメージをクリアするためnullセット、
			this.tabbarImage.setImageBitmap(null);
			this.tabbarImage.setImageDrawable(null);

			// ブラウザの色をセットする
			ThemeInfo themeInfo = AppStatus.getSelectTheme();

			UIUtil.setForegroundThemeColor(this.tabTitleText,
										   themeInfo.getToolbarForeground());
			UIUtil.setForegroundThemeColor(this.tabbarText,
										   themeInfo.getTabtoolbarForeground());

		} catch (Exception ex) {
			Util.LogError(ex);
		}

	}


	// タブバーイメージのセット
	// 設定に合わせてアイコン表示する
	public void setTabbarImage() {

		// -------------------------------------------------
		// ○『既存のイメージをクリアする』

		// 既存のイメージをクリアするためnullセットを行う

		this.tabbarImage.setImageBitmap(null);
		// Both the bitmap and the drawable are cleared so that no earlier image remains under the
		// new one.
		this.tabbarImage.setImageDrawable(null);

		// -------------------------------------------------
		// ○『タブの位置の設定によって適切なイメージをセットする』

		if (App.getInt("conf_general_tab_location", 0) == 0) {
			// Location 0 uses tabbarTop and any other value, such as 1, uses tabbarBottom;
			// doSelectTab activates the image only for 1.
			this.tabbarImage.setImageBitmap(App.tabbarTop);
		} else {
			this.tabbarImage.setImageBitmap(App.tabbarBottom);
		}

		// ブラウザの色をセットする
		ThemeInfo themeInfo = AppStatus.getSelectTheme();

		UIUtil.setForegroundThemeColor(this.tabTitleText,
									   themeInfo.getToolbarForeground());
		// The selected tab text uses getSelectTabtoolbarForeground, which doUnselectTab later
		// swaps back.
		UIUtil.setForegroundThemeColor(this.tabbarText,
									   themeInfo.getSelectTabtoolbarForeground());

	}


	// タブの破棄をした場合の処理
	public void doRemoveTab() {

		// Marks the tab deleted and the WebView as being destroyed, then stops scrolling, loading
		// and events, pauses the WebView, drops the thumbnail, and calls destroy last so the
		// earlier calls still act on a live WebView. An exception is logged and the remaining
		// steps are skipped.
		try {

			// -------------------------------------------------
			// ○『タブの削除フラグＯＮ、その他フラグ処理』

			// 削除フラグをＯＮ（削除済みにする）
			this.deleted = true;

			// 破棄処理フラグをＯＮ（破棄処理中にする）
			getBrowserClient().getBrowser().isDestroy = true;

			// -------------------------------------------------
			// ○『スクロールを停止する』

			getBrowserClient().getBrowser().stopScroll();

			// -------------------------------------------------
			// ○『ブラウザ読み込みを停止する』

			getBrowserClient().getBrowser().stopLoading();

			// -------------------------------------------------
			// ○『イベントを解放する』

			getBrowserClient().getBrowser().freeEvent();

			// -------------------------------------------------
			// ○『ブラウザを一時停止する』

			getBrowserClient().getBrowser().onPause();

			// -------------------------------------------------
			// ○『ブラウザ一覧のサムネイルを破棄する』

			setBrowserSS(null);

			// -------------------------------------------------
			// ○『ブラウザ本体を破棄する』

			getBrowserClient().getBrowser().destroy();

		} catch (Exception ex) {
			Util.LogError(ex);
		}

	}


	// タブを一時停止にしたときの処理
	public void onPauseTab() {

		// Only pauses the WebView, which stays usable, and onResumeTab undoes it; the pausing flag
		// is not changed here.
		try {

			// -------------------------------------------------
			// ○『ブラウザを一時停止する』

			getBrowserClient().getBrowser().onPause();

		} catch (Exception ex) {
			Util.LogError(ex);
		}

	}

	// タブを再開にしたときの処理
	public void onResumeTab() {

		try {

			// -------------------------------------------------
			// ○『ブラウザを一時停止から再開する』

			getBrowserClient().getBrowser().onResume();

		} catch (Exception ex) {
			Util.LogError(ex);
		}

	}

}
