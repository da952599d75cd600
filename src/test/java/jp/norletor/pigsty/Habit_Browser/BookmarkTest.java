/*
 * Tests adding, listing, editing, exporting and importing bookmarks against the stored
 * bookmark_infos list and the browser's tabs. Bookmarks are seeded by saving SerializeBookmarkInfo
 * records before launch. The list screen is opened through action 11 and driven by clicks on its
 * rows and buttons, and edits are confirmed in dialogs through edit and button. Results are read
 * from the list's shown titles, from Util.read of the stored list, from the browser client's
 * isAlreadyBookmark flag, or from the tabs opened. backToBrowser requires the list screen to have
 * finished before the browser is checked.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norletor.pigsty.Habit_Browser.Activity.BookmarkListActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * Bookmark the current page (action 12), the bookmark list (action 11), and the list's
 * HTML export and import.
 */
public class BookmarkTest extends BookmarkHistoryBase {

	/**
	 * Id of each row's title text, the text the list checks compare.
	 */
	private static final int TITLE = R.id.BookmarkListTitleText;

	private boolean star() {
		// True when the browser client marks the current page as bookmarked.
		return tab().getBrowserClient().isAlreadyBookmark;
	}

	/** Bookmarks of a former session: folder Work holding A, and B at the top. */
	private static void savedBookmarks() {
		List<SerializeBookmarkInfo> list = new ArrayList<SerializeBookmarkInfo>();
		// Parent 0 puts Work and B at the top level; A's parent 5 is Work's id, so A sits inside
		// Work. The & in A's title and URL is checked again after an export and import.
		list.add(bookmark(5, 0, "Work", null));
		list.add(bookmark(6, 5, "A & co", "http://a.example/?x=1&y=2"));
		list.add(bookmark(7, 0, "B", "http://b.example/"));
		Util.save("bookmark_infos", list);
	}

	private static SerializeBookmarkInfo bookmark(long id, long parent, String title, String url) {
		SerializeBookmarkInfo b = new SerializeBookmarkInfo();
		b.setId(id);
		b.setParentId(parent);
		b.setTitle(title);
		b.setUrl(url);
		// A record with no URL is made a folder.
		b.setDirectory(url == null);
		return b;
	}

	private ActivityController<BookmarkListActivity> openList() {
		action(11);
		return openScreen(BookmarkListActivity.class);
	}

	private static ListView listView(ActivityController<BookmarkListActivity> list) {
		return (ListView) list.get().findViewById(R.id.BookmarkListView);
	}

	/** Fills the open edit dialog and confirms it. */
	private static void edit(String title, String url) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.BookmarkEditTitleText)).setText(title);
		// A null URL leaves the URL field as the dialog filled it, for folders and renames.
		if (url != null) {
			((EditText) d.findViewById(R.id.BookmarkEditUrlText)).setText(url);
		}
		button(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps the row of the other-menu (0 multi-select, 1 open checked, 2 device, 3 import, 4 export). */
	private static void otherMenu(ActivityController<BookmarkListActivity> list, int item) {
		click(list.get(), R.id.BookmakrMenuOtherButton);
		ListView menu = (ListView) list.get().findViewById(R.id.BookmarkListOtherListView);
		// The index counts the menu rows as laid out.
		rows(menu).get(item).performClick();
		idle();
	}

	@Test
	public void bookmarkTheCurrentPage() throws Exception {
		launch();
		visit("http://example.com/Page", "Example");
		// A page just visited is not bookmarked yet.
		assertFalse(star());

		action(12);
		// The edit dialog is prefilled with the page's title and URL, and confirming stores the
		// bookmark first in the list.
		BookmarkListEditDialog d = (BookmarkListEditDialog) dialog();
		assertEquals("Example", ((EditText) d.findViewById(R.id.BookmarkEditTitleText)).getText().toString());
		assertEquals("http://example.com/Page", ((EditText) d.findViewById(R.id.BookmarkEditUrlText)).getText().toString());
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.menu_action_toast_12), ShadowToast.getTextOfLatestToast());
		List<SerializeBookmarkInfo> saved = Util.read("bookmark_infos");
		assertEquals("http://example.com/Page", saved.get(0).getUrl());
		assertTrue(star());

		// on a bookmarked page: add again or delete
		action(12);
		// On a page already bookmarked the action shows a choice list instead of the edit dialog,
		// and item 1 must delete the bookmark.
		ShadowAlertDialog already = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.conf_browser_bookmark_already_arrays)),
				Arrays.asList(already.getItems()));
		already.clickOnItem(1);
		// 20 ms of looper time lets the deletion's posted work run.
		idle(20);
		assertFalse(star());
		assertEquals(0, ((List<?>) Util.read("bookmark_infos")).size());
		assertEquals(activity.getString(R.string.menu_action_toast_12_delete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyTitleOrUrlIsRefused() throws Exception {
		launch();
		visit("http://example.com/", "Example");

		action(12);
		// An empty title, then an empty URL, must each be refused: nothing stored and the flag
		// still off.
		edit("", null);
		action(12);
		edit("Example", "");

		assertEquals(0, AppStatus.getBookmarkList().size());
		assertTrue(((List<?>) Util.read("bookmark_infos")).isEmpty());
		assertFalse(star());
	}

	@Test
	public void listOpensBookmarksBackInTheBrowser() throws Exception {
		savedBookmarks();
		launch();
		visit("http://start.example/", "Start");

		// a folder opens in place, back returns to its parent
		ActivityController<BookmarkListActivity> list = openList();
		assertEquals(Arrays.asList("Work", "B"), texts(listView(list), TITLE));
		// A folder's title opens it in the same list, and back goes up to the top level instead of
		// closing the screen.
		rows(listView(list)).get(0).findViewById(R.id.BookmarkListTitle).performClick();
		assertEquals(Arrays.asList("A & co"), texts(listView(list), TITLE));
		pressBack(list.get());
		assertEquals(Arrays.asList("Work", "B"), texts(listView(list), TITLE));

		// the title opens it in the current tab
		rows(listView(list)).get(1).findViewById(R.id.BookmarkListTitle).performClick();
		backToBrowser(list);
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://b.example/", loadedUrl(tab()));

		// the new-tab button opens it in a new tab
		list = openList();
		// The new-tab button loads the bookmark in a second tab.
		rows(listView(list)).get(1).findViewById(R.id.BookmarkListNewTabButton).performClick();
		backToBrowser(list);
		assertEquals(2, tabs().getTabs().size());
		assertEquals("http://b.example/", loadedUrl(tab()));
	}

	@Test
	public void listEditsAreKeptAcrossARestart() throws Exception {
		launch();
		ActivityController<BookmarkListActivity> list = openList();
		// Folder Work, then A, B and C, all added at the top level and shown in that order.
		click(list.get(), R.id.BookmarkMenuAddFolderButton);
		edit("Work", null);
		for (String name : new String[] {"A", "B", "C"}) {
			click(list.get(), R.id.BookmarkMenuAddBookmarkButton);
			edit(name, "http://" + name.toLowerCase() + ".example/");
		}
		assertEquals(Arrays.asList("Work", "A", "B", "C"), texts(listView(list), TITLE));

		// Edit mode shows the check boxes that the move and delete buttons act on.
		click(list.get(), R.id.BookmakrMenuEditButton);
		// move A into Work
		rows(listView(list)).get(1).findViewById(R.id.BookmarkListDeleteCheckbox).performClick();
		click(list.get(), R.id.BookmarkMenuMoveButton);
		AlertDialog move = dialog();
		((Spinner) move.findViewById(R.id.BookmarkEditFolderSpinner)).setSelection(1);
		button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Work", "B", "C"), texts(listView(list), TITLE));
		// rename B
		rows(listView(list)).get(1).findViewById(R.id.BookmarkListTitle).performClick();
		edit("B2", null);
		// delete C
		rows(listView(list)).get(2).findViewById(R.id.BookmarkListDeleteCheckbox).performClick();
		click(list.get(), R.id.BookmarkMenuDeleteButton);
		button(AlertDialog.BUTTON_POSITIVE);
		// drag B2 to the top
		((DragSortListView) listView(list)).moveItem(1, 0);
		assertEquals(Arrays.asList("B2", "Work"), texts(listView(list), TITLE));
		// The first back leaves edit mode and the second closes the list, which backToBrowser
		// requires.
		pressBack(list.get());
		pressBack(list.get());
		backToBrowser(list);

		// After the restart the order, the rename and the move must all come from stored data.
		endProcess();
		launch();
		list = openList();
		assertEquals(Arrays.asList("B2", "Work"), texts(listView(list), TITLE));
		rows(listView(list)).get(1).findViewById(R.id.BookmarkListTitle).performClick();
		assertEquals(Arrays.asList("A"), texts(listView(list), TITLE));
	}

	@Test
	public void multiSelectOpensTheCheckedBookmarksInNewTabs() throws Exception {
		savedBookmarks();
		launch();
		ActivityController<BookmarkListActivity> list = openList();
		// In multi-select mode a title tap checks its row instead of opening it.
		otherMenu(list, 0);
		// a checked folder brings the bookmarks it holds
		for (int row = 0; row < 2; row++) {
			// Rows 0 and 1 are Work and B.
			rows(listView(list)).get(row).findViewById(R.id.BookmarkListTitle).performClick();
		}
		// a bookmark added at the top meanwhile leaves the checks on their rows
		click(list.get(), R.id.BookmarkMenuAddBookmarkButton);
		((CheckBox) dialog().findViewById(R.id.BookmarkEditTopCheck)).setChecked(true);
		edit("C", "http://c.example/");
		// Item 1 opens the checked bookmarks and closes the list.
		otherMenu(list, 1);
		backToBrowser(list);
		// One tab from before, plus one for A from inside Work and one for B; C was not checked,
		// so three in all.
		assertEquals(3, tabs().getTabs().size());
		List<String> urls = new ArrayList<String>();
		for (int i = 1; i < 3; i++) {
			urls.add(loadedUrl(tabs().getTabs().get(i)));
		}
		// The order of the two new tabs is not fixed.
		assertTrue(urls.containsAll(Arrays.asList("http://a.example/?x=1&y=2", "http://b.example/")));
	}

	@Test
	public void deletingInTheListClearsTheStar() throws Exception {
		launch();
		visit("http://example.com/", "Example");
		action(12);
		button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(star());

		ActivityController<BookmarkListActivity> list = openList();
		click(list.get(), R.id.BookmakrMenuEditButton);
		// The only bookmark is at row 0.
		rows(listView(list)).get(0).findViewById(R.id.BookmarkListDeleteCheckbox).performClick();
		click(list.get(), R.id.BookmarkMenuDeleteButton);
		button(AlertDialog.BUTTON_POSITIVE);
		pressBack(list.get());
		pressBack(list.get());
		backToBrowser(list);
		// Deleting it in the list must clear the flag for the page shown.
		assertFalse(star());
	}

	@Test
	public void exportThenImportTheSameFileKeepsFolders() throws Exception {
		savedBookmarks();
		launch();
		ActivityController<BookmarkListActivity> list = openList();

		otherMenu(list, 4);
		// Confirming starts the export; the test then waits for its completion toast.
		button(AlertDialog.BUTTON_POSITIVE);
		waitToast(R.string.bookmarklist_export_complete);
		// Only files whose names start with bookmarks_ count, and one export must leave exactly
		// one.
		File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("bookmarks_"));
		assertEquals(1, files.length);

		// Importing the same file appends a second copy of the tree, giving Work, B, Work, B.
		importFile(list, files[0].getName());
		assertEquals(Arrays.asList("Work", "B", "Work", "B"), texts(listView(list), TITLE));
		// Row 2 is the imported Work; it must hold A with the & in its title and URL unchanged.
		rows(listView(list)).get(2).findViewById(R.id.BookmarkListTitle).performClick();
		assertEquals(Arrays.asList("A & co"), texts(listView(list), TITLE));
		assertEquals(Arrays.asList("http://a.example/?x=1&y=2"), texts(listView(list), R.id.BookmarkListUrlText));
	}

	@Test
	public void importOfAFileThatIsNoBookmarkFileAddsNothing() throws Exception {
		savedBookmarks();
		// An ordinary page with a link but none of a bookmark file's structure.
		File page = new File(Environment.getExternalStorageDirectory(), "page.html");
		try (FileWriter w = new FileWriter(page)) {
			w.write("<html><head><title>Page</title></head><body><p>See <a href=\"http://x.example/\">x</a></p></body></html>");
		}
		launch();
		ActivityController<BookmarkListActivity> list = openList();
		// The import still reports completion, but the list keeps only the two seeded entries.
		importFile(list, "page.html");
		assertEquals(Arrays.asList("Work", "B"), texts(listView(list), TITLE));

		// the device's browser bookmarks: this platform has no such provider, nothing happens
		ShadowToast.reset();
		otherMenu(list, 2);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Work", "B"), texts(listView(list), TITLE));
	}

	/** Picks the file in the chooser the import item opens, and waits for the import. */
	private static void importFile(ActivityController<BookmarkListActivity> list, String name) throws Exception {
		otherMenu(list, 3);
		// The file is picked by name in the chooser the import item opens.
		chooseItem(name);
		waitToast(R.string.bookmarklist_import_complete);
	}
}
