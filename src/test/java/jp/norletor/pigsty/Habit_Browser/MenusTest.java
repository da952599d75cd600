/*
 * Runs the main activity under Robolectric and checks its toolbar, action list, all-menu, switch
 * and choice actions and exit dialog by their effects: WebSettings values, window flags, view
 * visibility, stored settings and toolbar icon bitmaps. Icons are compared with assertSame against
 * QuickMenuUtil.getColorIcon(id, state), so a check passes only when the button shows the very
 * Bitmap instance returned for that action and state. Settings that place actions on the toolbar
 * or on gestures are written with App before launch, because the toolbar is built from them when
 * the screen starts. The StatusBar shadow records a request to expand the notification panel in a
 * static flag.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;


import jp.norletor.pigsty.Habit_Browser.Activity.EdgeGesture;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Action.ActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;

/**
 * The main screen's menus: the toolbar, the action list and all-menu, the display and privacy
 * toggles, and the exit.
 */
public class MenusTest extends Browsing {

	/** The six toolbar buttons run their tap, long-press and swipe actions; icons follow the state. */
	@Test
	public void toolbarButtonsRunTheirActionsAndIconsFollowTheState() {
		// swipe slots are empty by default; the toolbar settings screen saves them like this
		App.setInt("ConfToolbarVSwipe6", 55);
		// HSwipe6 = 16 makes a horizontal swipe on the sixth button run action 16, checked at the
		// end through the night mode panel; VSwipe6 = 55 makes a vertical swipe block network
		// images.
		App.setInt("ConfToolbarHSwipe6", 16);
		launch();
		ViewGroup back = activity.findViewById(R.id.MenuBackButton);
		ViewGroup tabsButton = activity.findViewById(R.id.MenuTabsButton);
		ViewGroup actions = activity.findViewById(R.id.MenuActionsButton);
		// nothing to go back to: the back icon is the disabled one; the long-press icon shows "new tab"
		assertSame(QuickMenuUtil.getColorIcon(1, 1), icon(back, 0));
		assertSame(QuickMenuUtil.getColorIcon(6, 0), icon(tabsButton, 2));

		visit("http://a.example/", "A");
		visit("http://b.example/", "B");
		// idle lets the two loads reach the toolbar, so the back icon turns to state 0.
		idle(50);
		assertSame(QuickMenuUtil.getColorIcon(1, 0), icon(back, 0));
		EdgeGesture finger = new EdgeGesture(activity);
		// A hold of 0 ms is a tap; 1500 ms on the tabs button is taken as its long press, which
		// opens a second tab.
		finger.press(back, 0);
		assertEquals(1, shadowOf(webView()).getGoBackInvocations());

		finger.press(tabsButton, 1500);
		assertEquals(2, tabs().getTabs().size());
		TextView count = (TextView) tabsButton.getChildAt(1);
		assertEquals("2", count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
		finger.press(tabsButton, 0);
		assertTrue(UIUtil.isVisible(tabs().getTabBar()));

		// a vertical swipe previews its action's icon (images load: state 0), then runs it
		finger.touch(actions);
		// While the finger is still down after 60 dp, the icon shows action 55 in state 0; the
		// action itself runs only on release.
		finger.move(0, UIUtil.convertDpPx(60));
		assertSame(QuickMenuUtil.getColorIcon(55, 0), icon(actions, 0));
		finger.release();
		assertTrue(webView().getSettings().getBlockNetworkImage());
		// A 60 dp horizontal swipe picks HSwipe6, action 16.
		finger.swipe(actions, UIUtil.convertDpPx(60), 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.NightModePanel).getVisibility());
	}

	/**
	 * The menu key and action 20 show the action list, 41 the all-menu; picking an entry runs it.
	 * The entries are conf_menulist_checks' (its default here; BarScreensTest sets it through the
	 * menu list dialog).
	 */
	@Test
	public void actionListAndAllMenuFollowTheMenuList() throws Exception {
		launch();
		// The action list adapter is set up after launch, so the test waits for it before pressing
		// the menu key.
		waitFor(() -> actionList() != null);
		menuKey();
		assertTrue(UIUtil.isVisible(tabs().getActionListPanel()));
		assertEquals(List.of(14, 21, 12, 15, 31, 40, 41, 18, 17), actionListIds());
		// picking "address bar" runs it (on the home page: its address field) and closes the list
		row(actionList(), 0).findViewById(R.id.ActionListRowPanel).performClick();
		idle(500);
		assertTrue(activity.findViewById(R.id.HomeLinkAddressBar).hasFocus());
		assertFalse(UIUtil.isVisible(tabs().getActionListPanel()));

		action(20);
		assertTrue(UIUtil.isVisible(tabs().getActionListPanel()));
		action(20);
		// the all-menu lists every action; picking "tab bar" runs it
		waitFor(() -> allMenuCount() > 0);
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		int tabbar = -1;
		// Tab bar is found by its id, 29, so the test does not depend on where it sits in the
		// list.
		for (int i = 0; i < all.getListView().getCount(); i++) {
			if (((ActionInfo) all.getListView().getItemAtPosition(i)).getId() == 29) tabbar = i;
		}
		shadowOf(all).clickOnItem(tabbar);
		idle(300);
		assertTrue(App.getBoolean("conf_tabbar", false));
	}

	/**
	 * Each switch flips its setting, the tabs run with it, and its toolbar icon shows it; before
	 * any flip the icons show what the tabs run with (the unset keys' defaults).
	 */
	@Test
	@Config(shadows = StatusBar.class)
	public void switchesApplyTheirSettingAndTheIconShowsIt() {
		// Ten switches fill tap slots 1-6 and long-press slots 1-4, so switchIcon can find each
		// one's icon on a toolbar button.
		int[] taps = {16, 19, 44, 48, 55, 57};
		int[] longs = {59, 60, 70, 71};
		for (int i = 0; i < taps.length; i++) App.setInt("ConfToolbarTap" + (i + 1), taps[i]);
		for (int i = 0; i < longs.length; i++) App.setInt("ConfToolbarLongpress" + (i + 1), longs[i]);
		// A left flick runs action 6, which opens a tab; after 70 is flipped, a second fling no
		// longer adds one.
		App.setInt("conf_operation_flick_left", 6);
		launch();
		idle(50);
		WebSettings ws = webView().getSettings();
		// {id, icon state}: a switch that is on shows state 0, but night mode and fullscreen show 1
		int[][] start = {{16, 0}, {19, 0}, {44, 0}, {48, 1}, {55, 0}, {57, 1}, {59, 0}, {60, 0}, {70, 0}, {71, 1}};
		// assertSame needs the icon instance of the stated state, so a wrong state fails even if
		// the two images look alike.
		for (int[] s : start) assertSame("icon of " + s[0], QuickMenuUtil.getColorIcon(s[0], s[1]), switchIcon(s[0]));

		// flip's second argument is the icon state expected after the flip: most switches go from
		// 0 to 1, while 48, 57 and 71 go from 1 to 0.
		flip(16, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.NightModePanel).getVisibility());
		flip(19, 1);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		flip(44, 1);
		assertFalse(ws.getJavaScriptEnabled());
		flip(48, 0);
		assertFalse(ws.getSaveFormData());
		flip(55, 1);
		assertTrue(ws.getBlockNetworkImage());
		flip(57, 0);
		// Switch 57 takes a wake lock, read back through ShadowPowerManager.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		flip(59, 1);
		assertFalse(tabs().useAdblock);
		flip(60, 1);
		assertFalse(CookieManager.getInstance().acceptCookie());
		fling();
		assertEquals(2, tabs().getTabs().size());
		flip(70, 1);
		fling();
		assertEquals(2, tabs().getTabs().size());
		flip(71, 0);
		assertTrue(App.getBoolean("conf_general_proxysetting_enable", false));

		action(43);
		idle(200);
		assertEquals(0xffaaaaaa, ((TextView) activity.findViewById(R.id.HomeLinkAppVersion)).getCurrentTextColor());
		action(29);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.TabbarPanelHolder).getVisibility());
		// Action 27 toggles the toolbar: the first run hides it, the second shows it again.
		action(27);
		assertEquals(View.GONE, activity.findViewById(R.id.ToolBar).getVisibility());
		action(27);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ToolBar).getVisibility());
		// Action 66 asks StatusBarManager to expand, which the StatusBar shadow records.
		action(66);
		assertTrue(StatusBar.expanded);
	}

	/** The choice toggles list their values; the pick is applied to the tab; a theme recolours the icons. */
	@Test
	public void choicesApplyThePickToTheTab() {
		launch();
		visit("http://a.example/", "A");
		WebSettings ws = webView().getSettings();
		pick(33, 4);
		assertEquals(200, ws.getTextZoom());
		pick(50, 1);
		assertEquals("UTF-8", ws.getDefaultTextEncodingName());
		pick(51, 0);
		assertEquals(WebSettings.PluginState.ON, ws.getPluginState());
		pick(32, 3);
		assertEquals(AppStatus.getUserAgentInfoList().get(3).getUa(), ws.getUserAgentString());
		// Action 61 picks for this tab only: its position 2 is entry 1 of the user agent list,
		// unlike 32 where position 3 is entry 3, and the tab keeps it as its forced agent.
		pick(61, 2);
		assertEquals(AppStatus.getUserAgentInfoList().get(1).getUa(), ws.getUserAgentString());
		assertEquals(ws.getUserAgentString(), tab().getForceUserAgent());

		action(63);
		ListView themes = ShadowAlertDialog.getLatestDialog().findViewById(R.id.ThemeSelectDialogList);
		// the last built-in theme has dark toolbar icons
		row(themes.getAdapter(), 8).findViewById(R.id.ThemeDialogRowPanel).performClick();
		idle(100);
		// getColorIcon is called after the theme change, so it returns the icon in the new
		// colours, which the bookmark button must show for action 11.
		assertSame(AppStatus.getThemeList().get(8), AppStatus.getSelectTheme());
		assertSame(QuickMenuUtil.getColorIcon(11, 0), icon(activity.findViewById(R.id.MenuBookmarkButton), 0));
	}

	/**
	 * Action 17 shows the exit dialog (PageNavigationTest opens it with a long BACK); OK saves its
	 * ticks, clears what they name, keeps the tabs, finishes.
	 */
	@Test
	public void exitClearsWhatItNamesAndKeepsTheTabs() throws Exception {
		launch();
		visit("http://a.example/", "A");
		ContentResolver resolver = activity.getContentResolver();
		// The history row is written asynchronously; waiting for 1 first makes the later 0 prove a
		// clear rather than a row never written.
		waitFor(() -> TableHistoryList.countAll(resolver) == 1);
		CookieManager.getInstance().setCookie("http://a.example/", "k=v");
		// A cookie, an HTTP auth entry and a cache file give each store the exit clears something
		// to lose.
		WebViewDatabase.getInstance(activity).setHttpAuthUsernamePassword("a.example", "r", "u", "p");
		File cached = new File(activity.getCacheDir(), "page.tmp");
		assertTrue(cached.createNewFile());

		action(17);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// keep the tabs; clear geolocation, cache, history, search history, cookies, form data, passwords, HTML5 storage
		for (int item = 3; item <= 11; item++) shadowOf(exit).clickOnItem(item);
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(0, TableHistoryList.countAll(resolver));
		assertFalse(CookieManager.getInstance().hasCookies());
		assertFalse(WebViewDatabase.getInstance(activity).hasHttpAuthUsernamePassword());
		assertFalse(cached.exists());
		assertTrue(shadowOf(webView()).wasClearCacheCalled());
		assertTrue(shadowOf(webView()).wasClearFormDataCalled());

		// Because the tabs were kept, the tab restored after a restart still holds the page.
		endProcess();
		launch();
		assertEquals("http://a.example/", tab().getUrl());
	}

	/** With the dialog turned off, action 17 exits at once and the tabs are dropped. */
	@Test
	public void exitWithoutTheDialogDropsTheTabs() throws Exception {
		App.setBoolean("conf_exit_dialog", false);
		launch();
		visit("http://a.example/", "A");
		action(17);
		endProcess();
		launch();
		assertEquals(1, tabs().getTabs().size());
		// The single tab left after the restart is the home page, habit:home.
		assertEquals("habit:home", tab().getUrl());
	}

	// ------------------------------------------------------------------------------------------

	/** The host's status bar: records that the app asked it to expand. */
	@Implements(StatusBarManager.class)
	public static class StatusBar {
		/**
		 * Static so the test can read it without holding the shadow instance;
		 * expandNotificationsPanel sets it.
		 */
		static boolean expanded;

		@Implementation
		protected void expandNotificationsPanel() {
			expanded = true;
		}
	}

	/** A quick flick to the left across the page. */
	private void fling() {
		// All events share the down time t; x falls from 400 to 100 within 50 ms, a 300 px move to
		// the left, which the page takes as a flick.
		long t = SystemClock.uptimeMillis();
		WebView v = webView();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// idle lets the action chosen by the flick run before the caller checks it.
		idle(100);
	}

	/** Runs a choice toggle and taps the entry in the list it shows. */
	private void pick(int id, int which) {
		action(id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle(50);
	}

	/**
	 * Runs a switch action, gives the toolbar 50 ms to redraw, then checks that the switch's icon
	 * is the one for the given state.
	 */
	private void flip(int id, int status) {
		action(id);
		idle(50);
		assertSame("icon of " + id, QuickMenuUtil.getColorIcon(id, status), switchIcon(id));
	}

	/** The icon of a switch placed on the toolbar: taps on buttons 1-6, long presses on 1-4. */
	private Bitmap switchIcon(int id) {
		int[] buttons = {R.id.MenuBackButton, R.id.MenuForwardButton, R.id.MenuReloadButton,
				R.id.MenuBookmarkButton, R.id.MenuTabsButton, R.id.MenuActionsButton};
		for (int i = 0; i < buttons.length; i++) {
			ViewGroup button = activity.findViewById(buttons[i]);
			// On each button the tap slot is checked before the long-press slot; a switch in
			// neither gives null, which then fails assertSame.
			if (App.getInt("ConfToolbarTap" + (i + 1), 0) == id) return icon(button, 0);
			if (App.getInt("ConfToolbarLongpress" + (i + 1), 0) == id) return icon(button, 2);
		}
		return null;
	}

	private WebView webView() {
		return tab().getBrowserClient().getBrowser();
	}

	private static Bitmap icon(ViewGroup button, int child) {
		// The casts expect an ImageView holding a BitmapDrawable; any other child or drawable
		// throws ClassCastException.
		return ((BitmapDrawable) ((ImageView) button.getChildAt(child)).getDrawable()).getBitmap();
	}

	private void menuKey() {
		View decor = activity.getWindow().getDecorView();
		// A down and an up make one full key press, which opens the action list.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle(500);
	}

	/** Opens the all-menu (41) and counts its entries; they are built off the UI thread after a start. */
	private int allMenuCount() {
		action(41);
		AlertDialog all = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(all.isShowing());
		// A dialog without a list yet counts as 0 and is dismissed, so the next try opens a fresh
		// one.
		int count = all.getListView() == null ? 0 : all.getListView().getCount();
		if (count == 0) all.dismiss();
		return count;
	}

	private ActionListAdapter actionList() {
		return (ActionListAdapter) ((ListView) activity.findViewById(R.id.ActionListView)).getAdapter();
	}

	private List<Integer> actionListIds() {
		List<Integer> ids = new ArrayList<>();
		// With no adapter yet the result is an empty list, which lets waitFor and assertions run
		// without a null check.
		if (actionList() != null) {
			for (ActionInfo info : actionList().getActions()) ids.add(info.getId());
		}
		return ids;
	}

	private View row(android.widget.ListAdapter adapter, int position) {
		// A null convertView and a new FrameLayout parent make the adapter build a fresh row,
		// apart from the rows on screen.
		return adapter.getView(position, null, new android.widget.FrameLayout(activity));
	}
}
