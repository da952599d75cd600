package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.norletor.pigsty.Habit_Browser.Activity.EdgeGesture;
import jp.norletor.pigsty.Habit_Browser.Adapter.ActionListAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;

/** The toolbar, quick menu, menu list and bar order screens, and the main screen they set up. */
public class BarScreensTest extends SettingsPanes {

	/** Picks the item at this position of the choice list QuickMenuUtil shows. */
	private static void pick(int position) {
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = choice.getListView();
		items.performItemClick(items.getChildAt(position), position, position);
		idle();
	}

	/** A touch on the main screen at the view's centre, held for holdMs, as the host delivers it. */
	private void press(View view, long holdMs) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(holdMs);
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle(1000);
	}

	/** A tap and a long press picked on the toolbar screen are what the main toolbar's button runs. */
	@Test
	public void toolbarButtonRunsPickedActions() {
		launch();
		Fragment screen = open(OTHER, "conf_toolbar_title");
		screen.getView().findViewById(R.id.ConfToolbarTap1).performClick();
		pick(6);
		screen.getView().findViewById(R.id.ConfToolbarLongpress1).performClick();
		pick(9);
		closeSettings();

		View back = activity.findViewById(R.id.MenuBackButton);
		press(back, 0);
		assertEquals(2, tabs().getTabs().size());
		press(back, ToolbarTouchListener.LONGPRESS_TIMEOUT * 2 + 100);
		assertEquals(1, tabs().getTabs().size());
	}

	/**
	 * The slot count, the edge line's place and a slot's action set on the left quick menu's
	 * screen are what the main screen's left quick menu then offers; the right one, turned off
	 * on its screen, no longer opens.
	 */
	@Test
	public void quickMenuScreenSetsMainQuickMenu() throws Exception {
		launch();
		open(OTHER, "conf_quickmenu_title");
		Fragment screen = tapPreference("conf_quickmenu_left");
		((Spinner) screen.getView().findViewById(R.id.QuickMenuCountSpinner)).setSelection(2);
		((Spinner) screen.getView().findViewById(R.id.QuickMenuStartPositionSpinner)).setSelection(2);
		idle();
		View pie = screen.getView().findViewById(R.id.QuickMenuPiePanel);
		int[] at = new int[2];
		pie.getLocationInWindow(at);
		float x = at[0] + pie.getWidth() / 2f;
		float y = at[1] + pie.getHeight() / 2f - Math.min(pie.getWidth(), pie.getHeight()) / 3.5f;
		long down = SystemClock.uptimeMillis();
		settings.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		settings.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		pick(6);
		back();
		screen = tapPreference("conf_quickmenu_right");
		((CheckBox) screen.getView().findViewById(R.id.QuickMenuCountSideUse)).setChecked(false);
		EdgeGesture menu = new EdgeGesture(activity);
		int built = menu.menus();
		closeSettings();
		EdgeGesture.waitForMenus(activity, built + 1);

		assertFalse(menu.open(317, 200));
		assertFalse(menu.open(3, 100));
		assertTrue(menu.open(3, 200));
		assertEquals("Tab list", menu.over(0, 100));
		assertEquals("New tab", menu.over(0, -100));
		menu.release();
		assertEquals(2, tabs().getTabs().size());
	}

	/**
	 * Entries checked and ordered in the menu list dialog are the main screen's action list, in
	 * that order.
	 */
	@Test
	public void menuListSetsActionList() throws Exception {
		launch();
		open(OTHER, "conf_menulist_title");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DragSortListView list = (DragSortListView) dialog.findViewById(R.id.ConfMenuListView);
		list.moveItem(14, 0);
		idle();
		list.getChildAt(0).findViewById(R.id.ConfMenuListSortName).performClick();
		list.getChildAt(1).findViewById(R.id.ConfMenuListSortName).performClick();
		ok(dialog);
		closeSettings();

		// the main screen builds its action list on a thread, then posts it
		ListView actions = (ListView) activity.findViewById(R.id.ActionListView);
		for (int i = 0; i < 200 && !(actions.getAdapter() != null && ((ActionListAdapter) actions.getAdapter()).getItem(0).getId() == 6); i++) {
			Thread.sleep(5);
			idle();
		}
		ActionListAdapter adapter = (ActionListAdapter) actions.getAdapter();
		assertEquals(6, adapter.getItem(0).getId());
		assertEquals(21, adapter.getItem(1).getId());
		action(20);
		idle(1000);
		actions.getChildAt(0).findViewById(R.id.ActionListRowPanel).performClick();
		idle(1000);
		assertEquals(2, tabs().getTabs().size());
	}

	/** The order set in the top bar dialog is the order of the bars at the top of the main screen. */
	@Test
	public void barOrderSetsMainLayout() {
		launch();
		open(UI, "conf_general_addressbar_always_visible");
		tapPreference("conf_view_bar_sort_top");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DragSortListView) dialog.findViewById(R.id.ConfViewBarListView)).moveItem(1, 0);
		ok(dialog);
		closeSettings();

		ViewGroup bars = (ViewGroup) activity.findViewById(R.id.MainGlobalPanel);
		assertEquals(0, bars.indexOfChild(activity.findViewById(R.id.AddressBar)));
		assertEquals(1, bars.indexOfChild(activity.findViewById(R.id.TabbarPanelHolder)));
	}

	private Fragment open(int header, String key) {
		openSettings(header);
		return tapPreference(key);
	}
}
