/*
 * Drives the browser under Robolectric and checks two tables read through the app's content
 * provider: history_list, filled by finished page loads and pruned at launch, and the search
 * history, filled by searches when the setting allows. The helpers history, searches and
 * visitedBefore read and seed those tables directly, so each test can compare what a screen shows
 * with what is stored. openHistory opens the history screen with action 22 and lets it settle, and
 * listView, urls, kind and rowMenu all work on the controller it returns, so they only make sense
 * after it.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norletor.pigsty.Habit_Browser.Activity.HistoryListCursorActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;

import suggest.SuggestServer;

/**
 * Browsing history (recorded by page loads, the history list of action 22) and search
 * history (kept, offered as suggestions, cleared).
 */
public class HistoryTest extends BookmarkHistoryBase {

	/**
	 * One day in milliseconds, 86,400,000; the 24L keeps the sums in long, since 400 * DAY is
	 * 34,560,000,000, beyond int range.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** The urls of history_list, newest first. */
	private List<String> history() {
		List<String> res = new ArrayList<String>();
		// Sorting by date descending puts the newest visit first, so a revisit that refreshes a
		// row's date moves that url to the front.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TableHistoryList.getUri(), null, null, null, "date DESC");
		while (c.moveToNext()) {
			res.add(c.getString(c.getColumnIndex("url")));
		}
		// The cursor is closed here; callers only get the plain list of urls.
		c.close();
		return res;
	}

	/** A row of an earlier visit, as the table holds it. */
	private static void visitedBefore(String url, long date) {
		// Written straight to the provider, even before launch, so the row is already there when
		// the app starts; the title is the url because only url and date matter to these tests.
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("title", url);
		v.put("date", date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(TableHistoryList.getUri(), v);
	}

	private List<String> searches() {
		List<String> res = new ArrayList<String>();
		// No sort order is given; the search test compares the order these rows come back in.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TableSearchHistory.getUri(), null, null, null, null);
		while (c.moveToNext()) {
			res.add(c.getString(c.getColumnIndex("keyword")));
		}
		c.close();
		return res;
	}

	private ActivityController<HistoryListCursorActivity> openHistory() throws Exception {
		// The screen is picked up only after action 22 has started it, and settle lets its list
		// fill before callers read rows.
		action(22);
		ActivityController<HistoryListCursorActivity> screen = openScreen(HistoryListCursorActivity.class);
		settle();
		return screen;
	}

	private static ListView listView(ActivityController<HistoryListCursorActivity> screen) {
		return (ListView) screen.get().findViewById(R.id.HistoryListView);
	}

	private static List<String> urls(ActivityController<HistoryListCursorActivity> screen) {
		return texts(listView(screen), R.id.HistoryListUrlText);
	}

	/** Picks a kind of conf_historylist_list_kind_array in the filter dialog. */
	private static void kind(ActivityController<HistoryListCursorActivity> screen, int kind) throws Exception {
		click(screen.get(), R.id.HistoryMenuNarrowButton);
		// clickOnItem takes a position in the filter dialog's list, so kind is an index into
		// conf_historylist_list_kind_array.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		settle();
	}

	@Test
	public void finishedLoadsAreRecordedButNotInPrivateMode() throws Exception {
		launch();
		visit("http://example.com/One", "One");
		visit("http://example.com/Two", "Two");
		// The second visit to One adds no row: the list stays at two urls, with One first because
		// its date is now the newest.
		visit("http://example.com/One", "One");
		assertEquals(Arrays.asList("http://example.com/One", "http://example.com/Two"), history());

		// Turned on after the earlier visits, so those two rows stay and only later loads are
		// skipped.
		App.setBoolean("conf_general_privatemode", true);
		visit("http://example.com/Secret", "Secret");
		assertEquals(2, history().size());
	}

	@Test
	public void historyIsPrunedAtStartAsTheSettingSays() throws Exception {
		// 400 days back is past the one-year limit that applies once pruning runs.
		visitedBefore("http://old.example/", System.currentTimeMillis() - 400 * DAY);
		launch();
		visit("http://new.example/", "New");
		// endProcess followed by launch is a restart, the point at which pruning is decided.
		endProcess();

		// up to 100 additions since the last pruning: nothing is dropped
		launch();
		settle();
		assertEquals(2, history().size());
		endProcess();

		// default setting (0): entries older than a year go
		App.setLong("history_add_counter", 101);
		launch();
		settle();
		assertEquals(Arrays.asList("http://new.example/"), history());
		assertEquals(0, App.getLong("history_add_counter", -1));
	}

	@Test
	public void historyListKindsAndKeyword() throws Exception {
		// A row one day old falls under a different filter kind than today's visits: kind 1 then
		// lists the two visits and kind 2 only this row.
		visitedBefore("http://yesterday.example/", System.currentTimeMillis() - DAY);
		launch();
		visit("http://example.com/One", "One");
		visit("http://example.com/Two", "Two");

		ActivityController<HistoryListCursorActivity> screen = openHistory();
		assertEquals(Arrays.asList("http://example.com/Two", "http://example.com/One", "http://yesterday.example/"), urls(screen));
		String[] kinds = screen.get().getResources().getStringArray(R.array.conf_historylist_list_kind_array);
		// The title carries the chosen kind's label, index 0 on opening, and the row count, here
		// 3.
		assertTrue(screen.get().getTitle().toString().contains(kinds[0] + " (3)"));

		kind(screen, 1);
		assertEquals(Arrays.asList("http://example.com/Two", "http://example.com/One"), urls(screen));
		kind(screen, 2);
		assertEquals(Arrays.asList("http://yesterday.example/"), urls(screen));

		// Kind 7 is the one that shows the keyword field; the match ignores case, since TWO finds
		// Two.
		kind(screen, 7);
		EditText narrow = (EditText) screen.get().findViewById(R.id.HistoryListNarrowText);
		assertEquals(View.VISIBLE, narrow.getVisibility());
		narrow.setText("TWO");
		// Sending IME_ACTION_SEARCH from the field is what applies the keyword in this test.
		narrow.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(Arrays.asList("http://example.com/Two"), urls(screen));
	}

	@Test
	public void anEntryOpensBackInTheBrowser() throws Exception {
		launch();
		visit("http://example.com/One", "One");
		visit("http://example.com/Two", "Two");

		ActivityController<HistoryListCursorActivity> screen = openHistory();
		// Row 1 is One, the list being newest first; tapping its title loads it in the current
		// tab, so the tab count stays 1.
		rows(listView(screen)).get(1).findViewById(R.id.HistoryListTitle).performClick();
		backToBrowser(screen);
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://example.com/One", loadedUrl(tab()));

		screen = openHistory();
		// Row 0 is Two; its new-tab button opens it in a second tab, which becomes the current
		// one.
		rows(listView(screen)).get(0).findViewById(R.id.HistoryListNewTabButton).performClick();
		backToBrowser(screen);
		assertEquals(2, tabs().getTabs().size());
		assertEquals("http://example.com/Two", loadedUrl(tab()));
	}

	@Test
	public void longPressMenuDeletesBookmarksOpensWithAndShares() throws Exception {
		launch();
		visit("http://example.com/One", "One");
		visit("http://example.com/Two", "Two");
		ActivityController<HistoryListCursorActivity> screen = openHistory();

		// 1: bookmark; the star shows on the page when the browser is back
		rowMenu(screen, 0, 1);
		BookmarkListEditDialog edit = (BookmarkListEditDialog) dialog();
		button(AlertDialog.BUTTON_POSITIVE);
		// OK in the edit dialog saves the row's url at the head of the bookmark list and shows
		// toast 12.
		assertEquals("http://example.com/Two", AppStatus.getBookmarkList().get(0).getUrl());
		assertEquals(screen.get().getString(R.string.menu_action_toast_12), ShadowToast.getTextOfLatestToast());

		// 2: open with another app, 3: share
		rowMenu(screen, 0, 2);
		// Item 2 starts a chooser from the history activity whose EXTRA_INTENT is the VIEW of the
		// url; item 3's chooser is looked for among the application's started activities instead.
		Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/Two", view.getDataString());
		rowMenu(screen, 0, 3);
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://example.com/Two", send.getStringExtra(Intent.EXTRA_TEXT));

		// 0: delete, after a question
		rowMenu(screen, 1, 0);
		// Row 1 is One here; the positive button answers the question and the delete runs.
		button(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals(Arrays.asList("http://example.com/Two"), urls(screen));

		// Back closes the history screen; the tab then checks its page against the bookmark saved
		// above.
		pressBack(screen.get());
		backToBrowser(screen);
		assertTrue(tab().getBrowserClient().isAlreadyBookmark);
	}

	@Test
	public void deleteCheckedThenDeleteAll() throws Exception {
		launch();
		visit("http://example.com/One", "One");
		visit("http://example.com/Two", "Two");
		visit("http://example.com/Three", "Three");
		ActivityController<HistoryListCursorActivity> screen = openHistory();

		// Rows 0 and 2 are Three and One; ticking both and deleting the selection leaves Two.
		rows(listView(screen)).get(0).findViewById(R.id.HistoryListDeleteCheckbox).performClick();
		rows(listView(screen)).get(2).findViewById(R.id.HistoryListDeleteCheckbox).performClick();
		click(screen.get(), R.id.HistoryMenuDeleteSelectButton);
		button(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals(Arrays.asList("http://example.com/Two"), urls(screen));

		// Delete-all empties the table as well as the list, which the last assertion reads
		// directly.
		click(screen.get(), R.id.HistoryMenuDeleteButton);
		button(AlertDialog.BUTTON_POSITIVE);
		settle();
		assertEquals(Collections.emptyList(), urls(screen));
		assertEquals(Collections.emptyList(), history());
	}

	@Test
	public void searchHistoryIsKeptOfferedAndCleared() throws Exception {
		// The local suggest server adds its own words to the suggestions; stopping it in finally
		// keeps a failing assertion from leaving it running.
		SuggestServer server = SuggestServer.start();
		try {
			launch();
			// not kept unless conf_save_search_history is on
			search("zebra crossing");
			settle();
			assertEquals(Collections.emptyList(), searches());

			App.setBoolean("conf_save_search_history", true);
			search("zebra crossing");
			settle();
			// The same words in other case count as a duplicate: only the first spelling is kept.
			search("Zebra Crossing");
			settle();
			search("weather");
			settle();
			assertEquals(Arrays.asList("zebra crossing", "weather"), searches());

			// offered while typing, newest first, before the server's words
			action(21);
			EditText bar = (EditText) activity.findViewById(R.id.HomeLinkAddressSearchBar);
			bar.requestFocus();
			bar.setText("r");
			// Both kept searches contain r and come newest first, ahead of the server's word.
			List<String> expected = Arrays.asList("0 weather", "0 zebra crossing", "0 robolectric");
			// Suggestions arrive asynchronously, so this polls up to 20 settles; the assertion
			// after the loop reports any mismatch.
			for (int i = 0; i < 20 && !suggestions(R.id.HomeLinkAddressSuggestList).equals(expected); i++) {
				settle();
			}
			assertEquals(expected, suggestions(R.id.HomeLinkAddressSuggestList));

			// cleared on exit when its box is checked in the exit dialog
			action(17);
			ShadowAlertDialog exit = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			// Item 7 of the exit dialog is the search-history box.
			exit.clickOnItem(7);
			button(AlertDialog.BUTTON_POSITIVE);
			assertEquals(Collections.emptyList(), searches());
		} finally {
			server.stop();
		}
	}

	/** Long-presses the row's title and picks the item of conf_history_contextmenu_array. */
	private static void rowMenu(ActivityController<HistoryListCursorActivity> screen, int row, int item) {
		// A long press on the title opens the row's context dialog; the first idle lets it show,
		// the second lets the picked item run.
		rows(listView(screen)).get(row).findViewById(R.id.HistoryListTitle).performLongClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}
}
