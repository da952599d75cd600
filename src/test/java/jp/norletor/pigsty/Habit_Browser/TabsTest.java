package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** Job: tabs (actions 6-10, 28, 29, 31, 62, 67, 68, the tab list and the tab bar). */
public class TabsTest extends Navigating {

	private void act(int id) {
		action(id);
		idle(1000);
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
		act(29);
		assertEquals(View.VISIBLE, tabs().getTabbarPanelHolder().getVisibility());
		tap(activity.findViewById(R.id.TabbarAddTabImage));
		act(10);
		assertEquals(View.VISIBLE, tabs().getTabBar().getVisibility());
		tap(activity.findViewById(R.id.TabAddButton));
		assertEquals(3, tabs().getTabs().size());

		// the tab list: a tap selects and closes the list; long tap, swipe and the close button
		tap(first.getTabPanel().findViewById(R.id.MainTabSS));
		assertSame(first, tab());
		assertEquals(View.GONE, tabs().getTabBar().getVisibility());
		act(10);
		longTap(first.getTabPanel().findViewById(R.id.MainTabSS));
		assertEquals(1, shadowOf((WebView) first.getBrowserClient().getBrowser()).getReloadInvocations());
		swipeDown(first.getTabPanel().findViewById(R.id.MainTabSS));
		assertEquals(2, tabs().getTabs().size());
		tab().getTabPanel().findViewById(R.id.MainTabClose).performClick();
		idle(1000);
		assertEquals(1, tabs().getTabs().size());

		// the tab bar: a tap selects, then taps, long taps and swipes on the shown tab run their actions
		act(6);
		TabClient other = tabs().getTabs().get(0);
		tap(other.getTabbarPanel());
		assertSame(other, tab());
		int reloads = shadowOf((WebView) other.getBrowserClient().getBrowser()).getReloadInvocations();
		longTap(other.getTabbarPanel());
		assertEquals(reloads + 1, shadowOf((WebView) other.getBrowserClient().getBrowser()).getReloadInvocations());
		App.setInt("conf_operation_tabbarverticalswipe", 6);
		swipeDown(other.getTabbarPanel());
		assertEquals(3, tabs().getTabs().size());
		tap(tab().getTabbarPanel());
		assertEquals(2, tabs().getTabs().size());
	}

	@Test
	public void cloneMoveCloseOthersAndRestoreKeepTheTabsHistory() {
		launch();
		TabClient home = tab();
		act(6);
		TabClient page = tab();
		visit(page, "http://a.example/");
		visit(page, "http://b.example/");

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
