/*
 * Tests the speed dial grid shown on the home page. It covers adding the shown page with action
 * 23, opening a tile, the long-press menu's move and delete, and the tile editor screen with its
 * page, app, built-in and bookmark choices. Tile order is read from the grid's HomeLinkAdapter,
 * and the list always ends with a null URL for the plus tile, which opens the editor. The last two
 * tests end the process and launch again to check that tiles were saved.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;

import jp.norletor.pigsty.Habit_Browser.Activity.HomeLinkEditActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/** The speed dial (habit:home, actions 23 and 47) and adding or editing a tile. */
public class SpeedDialTest extends Browsing {

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.HomePanel);
	}

	private HomeLinkAdapter tiles() {
		return (HomeLinkAdapter) grid().getAdapter();
	}

	/**
	 * The plus tile has a null URL, so a dial with one tile reads "[url, null]".
	 */
	private List<String> tileUrls() {
		List<String> urls = new ArrayList<String>();
		for (SerializeHomeLinkInfo info : tiles().getLinks()) {
			urls.add(info.getUrl());
		}
		return urls;
	}

	/**
	 * Taps through the grid's item click. The long idle lets a new tab or load finish.
	 */
	private void tapTile(int position) {
		grid().performItemClick(null, position, position);
		idle(1000);
	}

	private void longPressTile(int position) {
		// Calls the listener directly with the child at that position, as the grid would on a long
		// press.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(position), position, position);
		idle();
	}

	/** Action 47 brings the speed dial into the tab; the engine loads the blank home page. */
	private void openSpeedDial() {
		action(47);
		// pageLoaded plays the engine's side of loading the home page, so the grid shows again.
		pageLoaded(tab(), "habit:home", null);
		idle(100);
	}

	@Test
	public void addTheShownPageThenItsTileOpensHereOrInANewTab() {
		launch();
		TabClient tab = tab();
		// The speed dial shows on a fresh tab and hides once a page is shown.
		assertEquals(View.VISIBLE, tabs().getHomelinkView().getVisibility());
		visit("http://a.example/", "A");
		idle(100);
		assertEquals(View.GONE, tabs().getHomelinkView().getVisibility());

		action(23);
		assertEquals("[http://a.example/, null]", tileUrls().toString());
		assertEquals(App.getStrings(R.string.toast_add_speeddial), ShadowToast.getTextOfLatestToast());

		openSpeedDial();
		assertEquals(View.VISIBLE, tabs().getHomelinkView().getVisibility());
		// A tap loads into the same tab by default. With conf_operation_newtab_speeddialitem on,
		// the tile opens in a second tab that becomes current.
		tapTile(0);
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://a.example/", loadedUrl(tab));

		openSpeedDial();
		App.setBoolean("conf_operation_newtab_speeddialitem", true);
		tapTile(0);
		assertEquals(2, tabs().getTabs().size());
		assertEquals("http://a.example/", loadedUrl(tab()));
	}

	@Test
	public void longPressMenuMovesAndDeletesATile() {
		launch();
		visit("http://a.example/", "A");
		action(23);
		visit("http://b.example/", "B");
		action(23);
		openSpeedDial();

		// 2: move, the grid goes into manage mode: a long press drags the tile, BACK leaves
		longPressTile(0);
		chooseItem(2);
		assertTrue(tiles().isManageMode());
		// In manage mode a long press starts a drag rather than opening the menu.
		longPressTile(0);
		View panel = activity.findViewById(R.id.HomePanelParent);
		View target = grid().getChildAt(1);
		// The drag events go to the parent panel. The location is the centre of the second tile,
		// so dropping there moves a from position 0 to position 1, giving b, a.
		panel.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).build());
		panel.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
				.setX((target.getLeft() + target.getRight()) / 2).setY((target.getTop() + target.getBottom()) / 2).build());
		panel.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
		idle(500);
		assertEquals("[http://b.example/, http://a.example/, null]", tileUrls().toString());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(tiles().isManageMode());

		// 1: delete
		longPressTile(0);
		// Deletes position 0, which after the move is b, leaving a.
		chooseItem(1);
		assertEquals("[http://a.example/, null]", tileUrls().toString());
	}

	@Test
	public void plusTileEditorPicksAPageAndTheTileSurvivesARestart() throws Exception {
		launch();
		visit("http://a.example/", "A");
		openSpeedDial();

		// The last position is the plus tile, which opens HomeLinkEditActivity.
		tapTile(tiles().getCount() - 1);
		ActivityController<HomeLinkEditActivity> screen = openScreen(HomeLinkEditActivity.class);
		HomeLinkEditActivity editor = screen.get();
		ListView history = (ListView) editor.findViewById(R.id.HomeLinkEditHistoryList);
		// The history list fills asynchronously, so the test waits until it has a row. Row 0 is
		// the page visited above.
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
		history.getAdapter().getView(0, null, history).findViewById(R.id.HomeLinkEditBookmarkRowPanel).performClick();
		assertEquals("http://a.example/", ((EditText) editor.findViewById(R.id.HomeLinkEditTextUrl)).getText().toString());
		// or an app: the kind list, then the app list
		editor.findViewById(R.id.HomelinkEditToolbar5).performClick();
		// Takes the first kind, then the first app. The result is an intent: URL naming a
		// component in this app's package.
		chooseItem(0);
		chooseItem(0);
		String app = ((EditText) editor.findViewById(R.id.HomeLinkEditTextUrl)).getText().toString();
		assertTrue(app, app.startsWith("intent:") && app.contains("component=" + activity.getPackageName()));
		editor.findViewById(R.id.HomeLinkEditCompleteButton).performClick();
		assertTrue(editor.isFinishing());
		backToBrowser(screen);
		assertEquals("[" + app + ", null]", tileUrls().toString());
		// The new tile takes the first position and gets a non-empty favicon.
		assertTrue(tiles().getItem(0).getFavicon().length > 0);

		// After the process ends and the browser launches again, the tile is read back from
		// storage.
		endProcess();
		launch();
		assertEquals("[" + app + ", null]", tileUrls().toString());
	}

	@Test
	public void editEntryChangesATileWhichSurvivesARestart() throws Exception {
		ArrayList<SerializeBookmarkInfo> bookmarks = new ArrayList<SerializeBookmarkInfo>();
		SerializeBookmarkInfo mark = new SerializeBookmarkInfo();
		mark.setTitle("Marked");
		mark.setUrl("http://marked.example/");
		bookmarks.add(mark);
		// Saves one bookmark before launch so the editor's bookmark list has a row.
		Util.save("bookmark_infos", bookmarks);
		launch();
		visit("http://a.example/", "A");
		action(23);
		openSpeedDial();

		longPressTile(0);
		// Menu item 0 opens the editor, filled with the tile's title.
		chooseItem(0);
		ActivityController<HomeLinkEditActivity> screen = openScreen(HomeLinkEditActivity.class);
		HomeLinkEditActivity editor = screen.get();
		EditText title = (EditText) editor.findViewById(R.id.HomeLinkEditTextTitle);
		assertEquals("A", title.getText().toString());

		// an empty title keeps the editor open
		title.setText("");
		editor.findViewById(R.id.HomeLinkEditCompleteButton).performClick();
		assertFalse(editor.isFinishing());

		// a built-in page, then a bookmark
		editor.findViewById(R.id.HomelinkEditToolbar4).performClick();
		// Toolbar 4 fills in habit:settings. The bookmark row then replaces both the URL and the
		// title, as the final checks show.
		assertEquals("habit:settings", ((EditText) editor.findViewById(R.id.HomeLinkEditTextUrl)).getText().toString());
		editor.findViewById(R.id.HomeLinkEditListBookmark).performClick();
		ListView list = (ListView) editor.findViewById(R.id.HomeLinkEditBookmarkList);
		assertEquals(View.VISIBLE, list.getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.HomeLinkEditBookmarkRowPanel).performClick();
		editor.findViewById(R.id.HomeLinkEditCompleteButton).performClick();
		assertTrue(editor.isFinishing());
		backToBrowser(screen);
		assertEquals("[http://marked.example/, null]", tileUrls().toString());
		assertEquals("Marked", ((android.widget.TextView) grid().getChildAt(0).findViewById(R.id.HomeLinkRowText)).getText().toString());

		endProcess();
		launch();
		assertEquals("[http://marked.example/, null]", tileUrls().toString());
	}
}
