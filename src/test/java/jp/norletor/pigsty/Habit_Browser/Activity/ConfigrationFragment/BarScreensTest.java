/*
 * Checks that four settings screens (toolbar actions, quick menu, menu list and top bar order)
 * change the main browser screen. Each test picks values in a screen or dialog. It then calls
 * backToBrowser, which pauses the screens so they save, and reads the result from the main
 * activity: tab counts after pressing the back button, quick menu hits through EdgeGesture, the
 * action list adapter's ids, and the child order of the bar panel.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.Activity.EdgeGesture;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;

/** The toolbar, quick menu, menu list and bar order screens, and the main screen they set up. */
public class BarScreensTest extends SettingsScreens {

	/** A tap and a long press picked on the toolbar screen are what the main toolbar's button runs. */
	@Test
	public void toolbarButtonRunsPickedActions() {
		// Opens the Other header, then the toolbar row; the returned fragment holds the tap and
		// long-press buttons for the first slot.
		Fragment screen = openSettings(R.string.conf_other_title, "conf_toolbar_title");
		screen.getView().findViewById(R.id.ConfToolbarTap1).performClick();
		// Each button opens an action chooser; items are picked by position, and the tab counts
		// below are the only effects checked.
		chooseItem(6);
		screen.getView().findViewById(R.id.ConfToolbarLongpress1).performClick();
		chooseItem(9);
		backToBrowser();

		// EdgeGesture is bound to the main activity here, since the presses go to the main
		// toolbar.
		EdgeGesture finger = new EdgeGesture(activity);
		View back = activity.findViewById(R.id.MenuBackButton);
		// How long the press lasts decides which picked action runs. At 0 ms it is a tap. At
		// LONGPRESS_TIMEOUT * 2 + 100 it is well past the long-press limit. Starting from one tab,
		// the count goes to 2, then back to 1.
		finger.press(back, 0);
		assertEquals(2, tabs().getTabs().size());
		finger.press(back, ToolbarTouchListener.LONGPRESS_TIMEOUT * 2 + 100);
		assertEquals(1, tabs().getTabs().size());
	}

	/**
	 * The slot count, the edge line's place and a slot's action set on the left quick menu's
	 * screen are what the main screen's left quick menu then offers; the right one, turned off
	 * on its screen, no longer opens.
	 */
	@Test
	public void quickMenuScreenSetsMainQuickMenu() throws Exception {
		openSettings(R.string.conf_other_title, "conf_quickmenu_title");
		Fragment screen = tapPreference("conf_quickmenu_left");
		((Spinner) screen.getView().findViewById(R.id.QuickMenuCountSpinner)).setSelection(2);
		((Spinner) screen.getView().findViewById(R.id.QuickMenuStartPositionSpinner)).setSelection(2);
		// Lets the spinners' selection listeners run and the pie panel lay out again before its
		// width and height are read.
		idle();
		View pie = screen.getView().findViewById(R.id.QuickMenuPiePanel);
		EdgeGesture finger = new EdgeGesture(settings);
		// Touches at x 0 and y -min(width, height) / 3.5 in EdgeGesture's coordinates; for a 350
		// by 350 panel that is y -100. Releasing there opens the chooser for that slot.
		finger.touch(pie, 0, -Math.min(pie.getWidth(), pie.getHeight()) / 3.5f);
		finger.release();
		chooseItem(6);
		// Pops the left menu's screen so the right menu's row can be tapped on the list screen.
		back();
		screen = tapPreference("conf_quickmenu_right");
		((CheckBox) screen.getView().findViewById(R.id.QuickMenuCountSideUse)).setChecked(false);
		EdgeGesture menu = new EdgeGesture(activity);
		// Counts the quick menus the main screen has built so far. The wait below then holds until
		// it builds a newer one, so the checks read the menu made from the new settings.
		int built = menu.menus();
		backToBrowser();
		waitFor(() -> menu.menus() > built);

		// x 317 is the right side's touch; it fails now that the right menu is off. On the left at
		// x 3, y 200 opens the menu and y 100 does not, after the start position picked at index
		// 2. The slot picked at -100 offers "New tab".
		assertFalse(menu.open(317, 200));
		assertFalse(menu.open(3, 100));
		assertTrue(menu.open(3, 200));
		assertEquals("Tab list", menu.over(0, 100));
		assertEquals("New tab", menu.over(0, -100));
	}

	/**
	 * Entries checked and ordered in the menu list dialog are the main screen's action list, in
	 * that order.
	 */
	@Test
	public void menuListSetsActionList() throws Exception {
		openSettings(R.string.conf_other_title, "conf_menulist_title");
		AlertDialog dialog = dialog();
		DragSortListView list = (DragSortListView) dialog.findViewById(R.id.ConfMenuListView);
		// Moves the entry at position 14 to the top, then taps the names of rows 0 and 1 to check
		// them. Only checked entries reach the main action list.
		list.moveItem(14, 0);
		idle();
		list.getChildAt(0).findViewById(R.id.ConfMenuListSortName).performClick();
		list.getChildAt(1).findViewById(R.id.ConfMenuListSortName).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();

		// the main screen builds its action list on a thread, then posts it
		ListView actions = (ListView) activity.findViewById(R.id.ActionListView);
		// Waits until the adapter exists and its first item has id 6; the second must then be id
		// 21, in the order set in the dialog.
		waitFor(() -> actions.getAdapter() != null && ((ActionListAdapter) actions.getAdapter()).getItem(0).getId() == 6);
		assertEquals(21, ((ActionListAdapter) actions.getAdapter()).getItem(1).getId());
	}

	/** The order set in the top bar dialog is the order of the bars at the top of the main screen. */
	@Test
	public void barOrderSetsMainLayout() {
		openSettings(R.string.conf_ui_title, "conf_general_addressbar_always_visible");
		tapPreference("conf_view_bar_sort_top");
		AlertDialog dialog = dialog();
		((DragSortListView) dialog.findViewById(R.id.ConfViewBarListView)).moveItem(1, 0);
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();

		ViewGroup bars = (ViewGroup) activity.findViewById(R.id.MainGlobalPanel);
		assertEquals(0, bars.indexOfChild(activity.findViewById(R.id.AddressBar)));
		assertEquals(1, bars.indexOfChild(activity.findViewById(R.id.TabbarPanelHolder)));
	}
}
