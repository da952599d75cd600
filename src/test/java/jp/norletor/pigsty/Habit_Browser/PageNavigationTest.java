/*
 * Drives page navigation through the toolbar buttons, numbered menu actions and the BACK key. A
 * custom WebView shadow records the zoom, paging, find and stop calls that Robolectric's stock
 * shadow does not perform. Engine.calls is static and so kept across tests; each test clears it
 * before the calls it checks. The whole list is compared as a string, so both order and count
 * matter.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import jp.norletor.pigsty.Habit_Browser.Activity.EdgeGesture;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** Page navigation in a tab (actions 1-5, 15, 38, 39, 45, 46, 52 and the BACK key). */
@Config(shadows = PageNavigationTest.Engine.class)
public class PageNavigationTest extends Navigating {

	/** The engine's part Robolectric's WebView leaves out: it zooms, pages and finds on request. */
	@Implements(WebView.class)
	public static class Engine extends ShadowWebView {
		static final List<String> calls = new ArrayList<String>();
		/**
		 * Zoom is always reported as possible, so the zoom actions reach zoomIn and zoomOut.
		 */
		@Implementation protected boolean canZoomIn() { return true; }
		@Implementation protected boolean canZoomOut() { return true; }
		@Implementation protected boolean zoomIn() { calls.add("zoomIn"); return true; }
		@Implementation protected boolean zoomOut() { calls.add("zoomOut"); return true; }
		@Implementation protected boolean pageUp(boolean top) { calls.add(top ? "top" : "pageUp"); return true; }
		@Implementation protected boolean pageDown(boolean bottom) { calls.add(bottom ? "bottom" : "pageDown"); return true; }
		@Implementation protected boolean showFindDialog(String text, boolean showIme) { calls.add("find"); return true; }
		@Implementation protected void stopLoading() { calls.add("stop"); }
	}

	/**
	 * Sends BACK down, then up. For a long press it inserts a second down with repeat count 1 and
	 * FLAG_LONG_PRESS between them, which is how the system marks a held key. The idle lets tab
	 * and dialog changes land.
	 */
	void pressBack(boolean longPress) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		if (longPress) {
			long t = SystemClock.uptimeMillis();
			activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(1000);
	}

	@Test
	public void toolbarBackForwardReloadAndTheTabsHistoryList() {
		launch();
		TabClient tab = tab();
		visit("http://a.example/", "A");
		visit("http://b.example/", "B");

		EdgeGesture finger = new EdgeGesture(activity);
		finger.press(activity.findViewById(R.id.MenuBackButton), 50);
		assertEquals("http://a.example/", shownUrl(tab));
		finger.press(activity.findViewById(R.id.MenuForwardButton), 50);
		assertEquals("http://b.example/", shownUrl(tab));
		finger.press(activity.findViewById(R.id.MenuReloadButton), 50);
		assertEquals(1, shadowOf(tab.getBrowserClient().getBrowser()).getReloadInvocations());
		// while a page loads the same button stops it
		Engine.calls.clear();
		WebView web = tab.getBrowserClient().getBrowser();
		// onPageStarted puts the tab in the loading state, so the same button now calls
		// stopLoading and the reload count stays at 1.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://c.example/", null);
		finger.press(activity.findViewById(R.id.MenuReloadButton), 50);
		assertEquals("[stop]", Engine.calls.toString());
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// 52: the history list, newest first, the current page checked; a tap goes there
		action(52);
		AlertDialog list = dialog();
		// With B shown, B is the newest entry, at position 0 and checked. Position 1 is A, and
		// choosing it goes back and closes the list.
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals(0, list.getListView().getCheckedItemPosition());
		chooseItem(1);
		assertEquals("http://a.example/", shownUrl(tab));
		assertFalse(list.isShowing());
	}

	@Test
	public void scrollPageZoomAndFindReachTheShownPage() {
		launch();
		visit("http://a.example/", "A");
		Engine.calls.clear();
		// The action order matches the recorded list one for one: 4 zoomIn, 5 zoomOut, 38 find, 39
		// top, 45 bottom, 46 pageUp, 15 pageDown.
		for (int id : new int[] {4, 5, 38, 39, 45, 46, 15}) {
			action(id);
		}
		idle(200);
		assertEquals("[zoomIn, zoomOut, find, top, bottom, pageUp, pageDown]", Engine.calls.toString());
	}

	@Test
	public void backKeyGoesBackThenClosesTheTabAsSetAndLongBackAsksToExit() {
		launch();
		TabClient first = tab();
		// Opens a second tab that becomes current, so BACK is tried on a tab that can be closed.
		action(6);
		idle(1000);
		TabClient second = tab();
		visit("http://a.example/", "A");
		visit("http://b.example/", "B");

		pressBack(false);
		assertEquals("http://a.example/", shownUrl(second));
		assertEquals(2, tabs().getTabs().size());

		// on the first page the tab stays when the setting is off, and is closed when it is on
		App.setBoolean("conf_operation_backbutton_notabclose", false);
		// Steps back to the tab's first entry, so the next BACK has no page to go back to.
		second.getBrowserClient().getBrowser().goBack();
		pressBack(false);
		assertEquals(2, tabs().getTabs().size());
		App.setBoolean("conf_operation_backbutton_notabclose", true);
		pressBack(false);
		assertEquals(1, tabs().getTabs().size());
		assertTrue(tab() == first);

		// A long BACK opens the exit dialog and leaves the single tab open.
		pressBack(true);
		AlertDialog exit = dialog();
		assertNotNull(exit);
		assertTrue(exit.isShowing());
		assertEquals(App.getStrings(R.string.dialog_exit_title), shadowOf(exit).getTitle());
		assertEquals(1, tabs().getTabs().size());
	}
}
