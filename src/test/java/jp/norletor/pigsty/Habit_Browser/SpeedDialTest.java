package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norletor.pigsty.Habit_Browser.Activity.HomeLinkEditActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/** Jobs: the speed dial (habit:home, actions 23 and 47) and adding or editing a tile. */
public class SpeedDialTest extends Navigating {

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.HomePanel);
	}

	private HomeLinkAdapter tiles() {
		return (HomeLinkAdapter) grid().getAdapter();
	}

	private List<String> tileUrls() {
		List<String> urls = new ArrayList<String>();
		for (SerializeHomeLinkInfo info : tiles().getLinks()) {
			urls.add(info.getUrl());
		}
		return urls;
	}

	private void tapTile(int position) {
		grid().performItemClick(null, position, position);
		idle(1000);
	}

	private AlertDialog longPressTile(int position) {
		grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(position), position, position);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Action 47 brings the speed dial into the tab; the engine loads the blank home page. */
	private void openSpeedDial() {
		action(47);
		pageLoaded(tab(), "habit:home", null);
		idle(100);
	}

	/** The browser starts the editor and leaves; the editor runs as the host starts it. */
	private HomeLinkEditActivity editor() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeLinkEditActivity.class.getName(), started.getComponent().getClassName());
		controller.pause();
		HomeLinkEditActivity editor = Robolectric.buildActivity(HomeLinkEditActivity.class, started).setup().get();
		idle();
		return editor;
	}

	/** The editor has finished: the browser comes back. */
	private void backToBrowser(HomeLinkEditActivity editor) {
		assertTrue(editor.isFinishing());
		controller.resume();
		idle(1000);
	}

	@Test
	public void addTheShownPageThenItsTileOpensHereOrInANewTab() {
		launch();
		TabClient tab = tab();
		assertEquals(View.VISIBLE, tabs().getHomelinkView().getVisibility());
		visit(tab, "http://a.example/");
		assertEquals(View.GONE, tabs().getHomelinkView().getVisibility());

		action(23);
		assertEquals("[http://a.example/, null]", tileUrls().toString());
		assertEquals(App.getStrings(R.string.toast_add_speeddial), ShadowToast.getTextOfLatestToast());

		openSpeedDial();
		assertEquals(View.VISIBLE, tabs().getHomelinkView().getVisibility());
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
		visit(tab(), "http://a.example/");
		action(23);
		visit(tab(), "http://b.example/");
		action(23);
		openSpeedDial();

		// 2: move, the grid goes into manage mode: a long press drags the tile, BACK leaves
		shadowOf(longPressTile(0)).clickOnItem(2);
		assertTrue(tiles().isManageMode());
		longPressTile(0);
		View panel = activity.findViewById(R.id.HomePanelParent);
		View target = grid().getChildAt(1);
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
		shadowOf(longPressTile(0)).clickOnItem(1);
		assertEquals("[http://a.example/, null]", tileUrls().toString());
	}

	@Test
	public void plusTileEditorPicksAPageAndTheTileSurvivesARestart() throws Exception {
		launch();
		visit(tab(), "http://a.example/");
		openSpeedDial();

		tapTile(tiles().getCount() - 1);
		HomeLinkEditActivity editor = editor();
		ListView history = (ListView) editor.findViewById(R.id.HomeLinkEditHistoryList);
		for (int i = 0; i < 100 && (history.getAdapter() == null || history.getAdapter().getCount() == 0); i++) {
			Thread.sleep(20);
			idle();
		}
		history.getAdapter().getView(0, null, history).findViewById(R.id.HomeLinkEditBookmarkRowPanel).performClick();
		assertEquals("http://a.example/", ((EditText) editor.findViewById(R.id.HomeLinkEditTextUrl)).getText().toString());
		// or an app: the kind list, then the app list
		editor.findViewById(R.id.HomelinkEditToolbar5).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String app = ((EditText) editor.findViewById(R.id.HomeLinkEditTextUrl)).getText().toString();
		assertTrue(app, app.startsWith("intent:") && app.contains("component=" + activity.getPackageName()));
		editor.findViewById(R.id.HomeLinkEditCompleteButton).performClick();
		backToBrowser(editor);
		assertEquals("[" + app + ", null]", tileUrls().toString());
		assertTrue(tiles().getItem(0).getFavicon().length > 0);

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
		Util.save("bookmark_infos", bookmarks);
		launch();
		visit(tab(), "http://a.example/");
		action(23);
		openSpeedDial();

		shadowOf(longPressTile(0)).clickOnItem(0);
		HomeLinkEditActivity editor = editor();
		EditText title = (EditText) editor.findViewById(R.id.HomeLinkEditTextTitle);
		assertEquals("title of http://a.example/", title.getText().toString());

		// an empty title keeps the editor open
		title.setText("");
		editor.findViewById(R.id.HomeLinkEditCompleteButton).performClick();
		assertFalse(editor.isFinishing());

		// a built-in page, then a bookmark
		editor.findViewById(R.id.HomelinkEditToolbar4).performClick();
		assertEquals("habit:settings", ((EditText) editor.findViewById(R.id.HomeLinkEditTextUrl)).getText().toString());
		editor.findViewById(R.id.HomeLinkEditListBookmark).performClick();
		ListView list = (ListView) editor.findViewById(R.id.HomeLinkEditBookmarkList);
		assertEquals(View.VISIBLE, list.getVisibility());
		list.getAdapter().getView(0, null, list).findViewById(R.id.HomeLinkEditBookmarkRowPanel).performClick();
		editor.findViewById(R.id.HomeLinkEditCompleteButton).performClick();
		backToBrowser(editor);
		assertEquals("[http://marked.example/, null]", tileUrls().toString());
		assertEquals("Marked", ((android.widget.TextView) grid().getChildAt(0).findViewById(R.id.HomeLinkRowText)).getText().toString());

		endProcess();
		launch();
		assertEquals("[http://marked.example/, null]", tileUrls().toString());
	}
}
