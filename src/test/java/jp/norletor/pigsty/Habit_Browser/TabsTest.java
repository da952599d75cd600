package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.Activity.EdgeGesture;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;

/** Tabs (actions 6-10, 28, 29, 31, 62, 67, 68, the tab list and the tab bar). */
public class TabsTest extends Navigating {

	private void act(int id) {
		action(id);
		idle(1000);
		frame();
	}

	/** The host draws a frame (Robolectric draws none): scroll animations that have run their time end. */
	private void frame() {
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	private int now() {
		return tabs().getTabs().indexOf(tab());
	}

	@Test
	public void newCloseAndStepThroughTabsWithTheLoopSetting() {
		launch();
		act(6);
		act(6);
		assertEquals(3, tabs().getTabs().size());
		assertEquals(2, now());

		act(8);
		assertEquals(0, now());
		act(7);
		assertEquals(2, now());

		// without the loop the ends stop the move, and the next move the other way still runs
		App.setBoolean("conf_tab_move_loop", false);
		act(8);
		assertEquals(2, now());
		act(7);
		assertEquals(1, now());
		act(7);
		act(7);
		assertEquals(0, now());
		act(8);
		assertEquals(1, now());

		act(9);
		assertEquals(2, tabs().getTabs().size());
	}

	@Test
	public void tabBarAndTabListTapsAndGestures() {
		launch();
		TabClient first = tab();
		EdgeGesture finger = new EdgeGesture(activity);
		long longPress = ToolbarTouchListener.LONGPRESS_TIMEOUT + 500;
		act(29);
		assertEquals(View.VISIBLE, tabs().getTabbarPanelHolder().getVisibility());
		finger.press(activity.findViewById(R.id.TabbarAddTabImage), 50);
		act(10);
		assertEquals(View.VISIBLE, tabs().getTabBar().getVisibility());
		finger.press(activity.findViewById(R.id.TabAddButton), 50);
		assertEquals(3, tabs().getTabs().size());

		// the tab list: a tap selects and closes the list; long tap, swipe and the close button.
		// The list has scrolled to the new tab: the first one shows in part.
		frame();
		Rect shown = new Rect();
		first.getTabPanel().findViewById(R.id.MainTabSS).getGlobalVisibleRect(shown);
		finger.touch(shown.centerX(), shown.centerY());
		finger.release();
		assertSame(first, tab());
		assertEquals(View.GONE, tabs().getTabBar().getVisibility());
		act(10);
		finger.press(first.getTabPanel().findViewById(R.id.MainTabSS), longPress);
		assertEquals(1, shadowOf(first.getBrowserClient().getBrowser()).getReloadInvocations());
		finger.swipe(first.getTabPanel().findViewById(R.id.MainTabSS), 0, 200);
		assertEquals(2, tabs().getTabs().size());
		tab().getTabPanel().findViewById(R.id.MainTabClose).performClick();
		idle(1000);
		assertEquals(1, tabs().getTabs().size());

		// the tab bar: a tap selects, then taps, long taps and swipes on the shown tab run their actions
		act(6);
		TabClient other = tabs().getTabs().get(0);
		finger.press(other.getTabbarPanel(), 50);
		assertSame(other, tab());
		int reloads = shadowOf(other.getBrowserClient().getBrowser()).getReloadInvocations();
		finger.press(other.getTabbarPanel(), longPress);
		assertEquals(reloads + 1, shadowOf(other.getBrowserClient().getBrowser()).getReloadInvocations());
		App.setInt("conf_operation_tabbarverticalswipe", 6);
		finger.swipe(other.getTabbarPanel(), 0, 200);
		assertEquals(3, tabs().getTabs().size());
		// a worker thread waits for the new tab's width, then posts the bar's scroll: the tab's centre shows
		Rect bar = new Rect();
		waitFor(() -> {
			idle(1000);
			frame();
			return tab().getTabbarPanel().getGlobalVisibleRect(bar) && bar.width() * 2 > tab().getTabbarPanel().getWidth();
		});
		finger.press(tab().getTabbarPanel(), 50);
		assertEquals(2, tabs().getTabs().size());
	}

	@Test
	public void cloneMoveCloseOthersAndRestoreKeepTheTabsHistory() {
		launch();
		TabClient home = tab();
		act(6);
		TabClient page = tab();
		visit("http://a.example/", "A");
		visit("http://b.example/", "B");

		act(62);
		TabClient clone = tab();
		assertNotSame(page, clone);
		assertEquals("http://b.example/", shownUrl(clone));
		assertTrue(clone.getBrowserClient().canGoBack());

		act(68);
		assertEquals(Arrays.asList(home, clone, page), tabs().getTabs());
		act(67);
		assertEquals(Arrays.asList(home, page, clone), tabs().getTabs());

		act(28);
		assertEquals(Arrays.asList(clone), tabs().getTabs());

		// the last closed tab comes back with its pages
		act(31);
		assertEquals(2, tabs().getTabs().size());
		assertEquals(page.getTabId(), tab().getTabId());
		assertEquals("http://b.example/", shownUrl(tab()));
		tab().getBrowserClient().goBack();
		assertEquals("http://a.example/", shownUrl(tab()));
	}
}
