/*
 * Checks the main screen's quick menus with EdgeGesture, using the default menu slots. Each test
 * waits until at least two menus are built, opens one from an edge, and checks the label under the
 * finger and the tabs after lifting.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.Browsing;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/** The quick menus of the main screen, opened from the screen's edges with the default slots. */
public class QuickMenuGestureTest extends Browsing {

	/**
	 * A swipe in from the left edge opens the left menu; moving over an item selects it and
	 * lifting there runs it (slot 1, up and to the right: a new tab). A swipe from the right edge
	 * opens the right menu, and lifting off the ring closes it with no action.
	 */
	@Test
	public void edgeSwipeOpensMenuAndReleaseRunsTheItem() throws Exception {
		launch();
		EdgeGesture finger = new EdgeGesture(activity);
		// The menus are built after launch, so an open before this would find none.
		waitFor(() -> finger.menus() >= 2);

		assertTrue(finger.open(3, 200));
		// (71, -71) is about 100 px from the centre, up and to the right.
		assertEquals("New tab", finger.over(71, -71));
		finger.release();
		assertNull(finger.shown());
		assertEquals(2, tabs().getTabs().size());

		assertTrue(finger.open(317, 200));
		assertEquals("Address bar", finger.over(0, -100));
		// Moving back to the centre clears the selection, so lifting there must run nothing.
		finger.over(0, 0);
		finger.release();
		assertNull(finger.shown());
		assertEquals(2, tabs().getTabs().size());
		// The tab the left menu made, the second, must still be current.
		assertTrue(tabs().getNowTab() == tabs().getTabs().get(1));
	}

	/** With the touch trigger, a touch on the edge opens the menu at once. */
	@Test
	public void edgeTouchOpensMenuWithTouchTrigger() throws Exception {
		// The trigger is stored before launch so the main screen reads it when it builds its
		// menus.
		App.setString("conf_quickmenu_trigger", "1");
		launch();
		EdgeGesture finger = new EdgeGesture(activity);
		waitFor(() -> finger.menus() >= 2);

		// A touch with no move must already show a menu.
		finger.touch(3, 200);
		assertNotNull(finger.shown());
		assertEquals("New tab", finger.over(71, -71));
		finger.release();
		assertEquals(2, tabs().getTabs().size());
	}
}
