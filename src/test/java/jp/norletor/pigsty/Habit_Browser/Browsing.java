/*
 * Base class for Robolectric tests of the browser. launch builds BrowserActivity and stores its
 * controller and instance in the shared fields, and every later helper (action, search,
 * openScreen, backToBrowser, endProcess) drives that pair, so a test must call launch first. A
 * page load is played by calling the WebView's client callbacks in the order a real load fires
 * them. Each helper ends by running the main looper, so posted work has happened before the test
 * checks it. Static state of AppStatus, App, ReplaceUtil, BrowserClient and QuickMenuUtil is wiped
 * before each test and in endProcess, so tests do not see each other's tabs or caches.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.Bean.SuggestItem;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.BrowserClient;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.TabManager;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceUtil;

/**
 * Base of the app's tests: starts the main screen as the host (Robolectric) does and plays the
 * host's part where a test needs it. Robolectric's WebView records loadUrl and fetches nothing, so
 * a page load is played by calling the callbacks a load brings, and no more.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Browsing {

	/**
	 * Set by launch and null until then, so every helper that drives the activity needs launch to
	 * have run.
	 */
	protected ActivityController<BrowserActivity> controller;
	protected BrowserActivity activity;

	/** Each test starts as a new process would: the app's static state is dropped. */
	@Before
	public void newProcess() throws Exception {
		resetStatics();
	}

	/** Launches the main screen from the launcher intent. */
	protected BrowserActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Launches the main screen from the given intent (create, start, resume, visible). */
	protected BrowserActivity launch(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible in one call; the controller
		// is kept so later helpers can move this same activity through pause, stop, restart and
		// destroy.
		controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		activity = controller.get();
		// Runs what onCreate and onResume posted to the main looper, so the tabs exist before the
		// test reads them.
		idle();
		return activity;
	}

	/**
	 * Leaves the screen and ends the process as the host would: the activity is paused, stopped
	 * and destroyed, and the app's static state is dropped; files and preferences stay.
	 */
	protected void endProcess() throws Exception {
		// The lifecycle runs before the statics are cleared, so the activity's own teardown still
		// sees the static state it was created with.
		controller.pause().stop().destroy();
		idle();
		resetStatics();
	}

	protected TabManager tabs() {
		// Read on each call rather than cached, so it follows whatever the current launch set up
		// after a resetStatics.
		return AppStatus.getTabManager();
	}

	protected TabClient tab() {
		return tabs().getNowTab();
	}

	/** Runs a menu action (the ids of BrowserActivity.doQuickMenuItem) as a menu tap does. */
	protected boolean action(int id) {
		// Calls the activity's handler directly, as the menu would, then idles so the action's
		// posted work has run before the result comes back.
		boolean res = activity.doQuickMenuItem(id);
		idle();
		return res;
	}

	/** The host's part of a page load in the tab: the callbacks a finished load brings. */
	protected void pageLoaded(TabClient tab, String url, String title) {
		WebView view = tab.getBrowserClient().getBrowser();
		ShadowWebView web = shadowOf(view);
		// The order follows a real load (started, title, full progress, finished), so a listener
		// reacting to a later callback sees the state the earlier ones left.
		web.getWebViewClient().onPageStarted(view, url, null);
		web.getWebChromeClient().onReceivedTitle(view, title);
		web.getWebChromeClient().onProgressChanged(view, 100);
		web.getWebViewClient().onPageFinished(view, url);
		idle();
	}

	/** The URL the tab's WebView was last told to load. */
	protected static String loadedUrl(TabClient tab) {
		return shadowOf(tab.getBrowserClient().getBrowser()).getLastLoadedUrl();
	}

	/**
	 * Opens the URL in the current tab as the address bar does and plays its finished load; the
	 * WebView keeps the page in its history, as a committed load does.
	 */
	protected void visit(String url, String title) {
		tabs().loadUrl(url);
		// Pushing the entry makes the shadow's back-forward history hold the page, as a committed
		// load would.
		shadowOf(tab().getBrowserClient().getBrowser()).pushEntryToHistory(url);
		pageLoaded(tab(), url, title);
	}

	/**
	 * Types the words into the speed dial's search field (action 21 brings the speed dial) and sends
	 * them with the keyboard's search key; returns the URL the tab was told to load.
	 */
	protected String search(String words) {
		action(21);
		EditText field = (EditText) activity.findViewById(R.id.HomeLinkAddressSearchBar);
		field.requestFocus();
		field.setText(words);
		// IME_ACTION_SEARCH plays the keyboard's search key, which reaches the field's editor
		// action listener.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// idle(400) moves the looper clock on rather than only draining it, so work the search
		// posts with a delay of up to 400 ms has run before the URL is read.
		idle(400);
		return loadedUrl(tab());
	}

	/** Starts the screen the browser has just asked for, over the browser (paused and stopped under it). */
	protected <T extends Activity> ActivityController<T> openScreen(Class<T> cls) {
		// Takes the intent the browser queued; asserting its class first makes a start of the
		// wrong screen fail here, before anything is built from it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The host's order when a new screen covers the browser: the browser pauses, the new
		// screen is created and resumed, and only then does the browser stop.
		controller.pause();
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		controller.stop();
		idle();
		return screen;
	}

	/** Leaves the screen as the host does: the browser comes back to the front, then the screen ends. */
	protected void backToBrowser(ActivityController<?> screen) {
		screen.pause();
		// The reverse order: the screen pauses, the browser restarts, resumes and regains window
		// focus, and the screen is stopped and destroyed last.
		controller.restart().resume().windowFocusChanged(true);
		screen.stop().destroy();
		idle();
	}

	/** The next activity the app was asked to start, or null. */
	protected static Intent nextStarted() {
		// Reads the application's queue, so starts made through the application context are seen
		// too; each call removes the entry it returns.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The dialog shown last. */
	protected static AlertDialog dialog() {
		// Throws ClassCastException if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps a button of the latest dialog. */
	protected static void button(int which) {
		// which is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Taps the item of the latest list dialog (a list preference, a chooser, a menu). */
	protected static void chooseItem(int index) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// getChildAt returns only rows the list has laid out, so an index past the visible rows
		// passes a null view; position and id are both the index.
		list.performItemClick(list.getChildAt(index), index, index);
		idle();
	}

	/** Taps the item of the latest list dialog shown as label (a file in the file chooser). */
	protected static void chooseItem(String label) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares String.valueOf of each adapter item, so the item's toString must equal the
			// label; the first match wins.
			if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				chooseItem(i);
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Lets worker threads and the main looper run until the condition holds (at most 5 s). */
	protected static void waitFor(BooleanSupplier condition) {
		// 250 rounds of an idle and a 20 ms sleep give worker threads about 5 s, and the looper is
		// drained each round so work they post to the main thread runs.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Checked again after the loop, so a timeout fails the test here.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the toast of the string res shows (a worker thread posts it). */
	protected static void waitToast(int res) {
		// ShadowToast gives null when no toast has shown, so the comparison stays false until the
		// expected text appears.
		waitFor(() -> App.getStrings(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The host's long press on the page: the hit test result under the finger, then the listener BrowserClient set. */
	protected static boolean longPress(TabClient tab, int type, String extra) {
		WebView view = tab.getBrowserClient().getBrowser();
		// The hit test result must be set before the listener runs, because the listener reads it
		// from the view.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		boolean res = shadowOf(view).getOnLongClickListener().onLongClick(view);
		idle();
		return res;
	}

	/** The rows of a suggestion list: kind, then the URL or, for a keyword, the word. */
	protected List<String> suggestions(int listId) {
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			SuggestItem item = (SuggestItem) adapter.getItem(i);
			// Kind 0 rows report the title, which holds the keyword; every other kind reports the
			// URL. A list with no adapter gives an empty list.
			rows.add(item.getItemType() + " " + (item.getItemType() == 0 ? item.getTitle() : item.getUrl()));
		}
		return rows;
	}

	/** Runs what the main looper has due now. */
	protected static void idle() {
		// Runs only tasks due at the current clock time; delayed posts need idle(millis).
		ShadowLooper.idleMainLooper();
	}

	/** Lets the main looper's clock run on, running what falls due (animations, delayed posts). */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Drops what a new process would not have: the app's static state. */
	static void resetStatics() throws Exception {
		// Walks every declared field of AppStatus; final statics are left as they are, and
		// non-final ones are reset by their type.
		for (Field f : AppStatus.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
			f.setAccessible(true);
			// alreadyBookmarks is emptied in place rather than set to null, so later reads find an
			// empty collection.
			if (f.getName().equals("alreadyBookmarks")) {
				((Collection<?>) f.get(null)).clear();
			} else if (f.getType() == boolean.class) {
				// Booleans go to false and object fields to null; other primitives such as ints
				// keep their values.
				f.setBoolean(null, false);
			} else if (!f.getType().isPrimitive()) {
				f.set(null, null);
			}
		}
		set(App.class, "downloadService", null);
		set(ReplaceUtil.class, "blackFilter", null);
		set(ReplaceUtil.class, "blackList", null);
		set(ReplaceUtil.class, "blackListLength", 0);
		BrowserClient.uploadHandler = null;
		QuickMenuUtil.clearIconCache();
	}

	/**
	 * Sets a static field by name, private ones included; throws NoSuchFieldException if the class
	 * has no such field.
	 */
	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
