/*
 * Starts the browser under Robolectric and checks the first screen, typed addresses, web searches,
 * intents from other apps and tabs kept across a restart. Text goes in through type, which focuses
 * a field and sets its text, and send, which fires the keyboard's IME action. Intents from other
 * apps arrive through deliver, which pauses the screen, hands it the intent and resumes it.
 * pageLoaded reports a finished load to a tab, and endProcess followed by launch stands for a
 * restart that reads the saved session. The CommittedOnlyWebView shadow makes saveState return
 * null for a WebView with an empty history.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import jp.norletor.pigsty.Habit_Browser.Browsing;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;
import suggest.SuggestServer;

/**
 * The program's start: the main screen from its launch, typed URLs, web search, links from
 * other apps, and the tabs kept across a restart.
 */
public class StartTest extends Browsing {

	// Start
	@Test
	public void firstLaunchShowsTheSpeedDialInOneTab() {
		launch();
		assertEquals(1, tabs().getTabs().size());
		// With no home configured, the first launch loads the internal habit:home address, the
		// speed dial.
		assertEquals("habit:home", loadedUrl(tab()));
		assertTrue(tab().isHomelink());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.HomeLinkPanel).getVisibility());
	}

	@Test
	public void firstLaunchOpensTheConfiguredHomeUrl() {
		// Both values are stored before launch; with home set to "1" the tab must load the stored
		// URL instead of the speed dial.
		App.setString("conf_general_home", "1");
		App.setString("conf_general_home_url", "http://example.org/");
		launch();
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://example.org/", loadedUrl(tab()));
		assertFalse(tab().isHomelink());
	}

	// Open a typed URL
	@Test
	public void typedUrlLoadsInTheCurrentTab() {
		launch();
		TabClient home = tab();
		// An empty address must load nothing new and leave the speed dial.
		send(type(R.id.HomeLinkAddressBar, ""), EditorInfo.IME_ACTION_GO);
		assertEquals("habit:home", loadedUrl(home));

		send(type(R.id.HomeLinkAddressBar, "example.com/page"), EditorInfo.IME_ACTION_GO);
		assertEquals(1, tabs().getTabs().size());
		assertSame(home, tab());
		assertEquals("http://example.com/page", loadedUrl(home));
	}

	@Test
	public void bookmarksAndHistoryAreSuggestedWhileTyping() {
		SerializeBookmarkInfo mark = new SerializeBookmarkInfo();
		mark.setTitle("Example docs");
		mark.setUrl("http://example.com/docs");
		// The bookmark is stored before launch so that the browser reads it at start.
		Util.save("bookmark_infos", new ArrayList<>(Arrays.asList(mark)));
		launch();
		send(type(R.id.HomeLinkAddressBar, "example.com/page"), EditorInfo.IME_ACTION_GO);
		pageLoaded(tab(), "http://example.com/page", "Example page");
		// The history row is written off the main thread, so the test polls until the row for
		// example.com/page exists.
		waitFor(() -> !TableHistoryList.selectUrl(activity.getContentResolver(), "example.com/page").isEmpty());

		action(14);
		// "example.com" matches both the stored bookmark and the history entry.
		type(R.id.AddressText, "example.com");
		List<String> rows = Arrays.asList("1 http://example.com/docs", "2 http://example.com/page");
		// The bookmark must come before the history entry; waitFor polls until the list shows both
		// rows in this order.
		waitFor(() -> rows.equals(suggestions(R.id.SuggestListView)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.SuggestPanel).getVisibility());
	}

	// Web search
	@Test
	public void searchLoadsTheProviderUrlAndIsSuggestedWithTheServerWords() throws Exception {
		// A local suggest server answers the suggestions; the finally block stops it even when an
		// assertion fails.
		SuggestServer server = SuggestServer.start();
		try {
			launch();
			TabClient home = tab();
			String url = search("javelin");
			assertSame(home, tab());
			// The hl value may be any language code; only the query javelin is fixed.
			assertTrue(url, url.matches("http://www\\.google\\.com/search\\?hl=[^&]+&q=javelin"));

			pageLoaded(home, url, "javelin");
			action(25);
			type(R.id.AddressSearchText, "jav");
			// These three words come from the suggest server for "jav".
			List<String> rows = Arrays.asList("0 java", "0 java tutorial", "0 javascript");
			waitFor(() -> rows.equals(suggestions(R.id.SuggestListView)));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.SuggestPanel).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void wordsSpokenToTheMicBesideTheSearchFieldAreSearched() {
		launch();
		EdgeGesture finger = new EdgeGesture(activity);
		// Tapping the search bar must show the mic button beside it.
		finger.press(activity.findViewById(R.id.HomeLinkAddressSearchBar), 0);
		View mike = activity.findViewById(R.id.HomeLinkAddressSearchMike);
		assertEquals(View.VISIBLE, mike.getVisibility());
		finger.press(mike, 0);
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// The request code must be the browser's speech code, so the result comes back to the
		// search.
		assertEquals(BrowserActivity.INTENT_RESULT_BRWOSER_PRODUCT_SPEECH, asked.requestCode);

		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("otters", "hotters")));
		// Of the two recognised phrases only the first, otters, is searched; 400 ms of looper time
		// lets the load start.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		idle(400);
		String url = loadedUrl(tab());
		assertTrue(url, url.matches("http://www\\.google\\.com/search\\?hl=[^&]+&q=otters"));
	}

	@Test
	public void privateSearchOnTheOtherProviderIsNotSaved() throws Exception {
		// Saving search history is on, but private mode is on too, so nothing may be written;
		// provider "1" gives the yandex URL asserted below.
		App.setBoolean("conf_save_search_history", true);
		App.setBoolean("conf_general_privatemode", true);
		App.setString("conf_general_search_provider", "1");
		launch();
		assertEquals("http://yandex.ru/yandsearch?text=weather", search("weather"));
		// The real sleep gives a background writer time to run, so an empty table means nothing
		// was written, not that nothing was written yet.
		Thread.sleep(300);
		assertTrue(TableSearchHistory.select(activity.getContentResolver(), "weather").isEmpty());
	}

	// Links from other apps
	@Test
	public void linksAndSearchesFromOtherAppsOpenInNewTabs() {
		launch();
		send(type(R.id.HomeLinkAddressBar, "example.com/page"), EditorInfo.IME_ACTION_GO);
		pageLoaded(tab(), "http://example.com/page", "Example page");

		// With a page open, a link from another app opens a second tab.
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/news")));
		assertEquals(2, tabs().getTabs().size());
		assertEquals("http://example.org/news", loadedUrl(tab()));

		deliver(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "cats"));
		assertEquals(3, tabs().getTabs().size());
		// A web search from another app builds its URL without the hl parameter of a typed search.
		assertEquals("http://www.google.com/search?q=cats", loadedUrl(tab()));
	}

	@Test
	public void linksFromOtherAppsLoadInPlaceOnTheSpeedDialOrWhenNewTabsAreOff() {
		// A link handed over at launch loads in the only tab.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/a")));
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://example.org/a", loadedUrl(tab()));

		// After this action the tab is reported loaded on habit:home, the speed dial, where a link
		// from another app loads in place.
		action(21);
		pageLoaded(tab(), "habit:home", "");
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/b")));
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://example.org/b", loadedUrl(tab()));

		pageLoaded(tab(), "http://example.org/b", "B");
		// With both new-tab options off, the link and the search load in the current tab; the
		// search was sent last, so its URL is the one shown.
		App.setBoolean("conf_operation_newtab_otherapp", false);
		App.setBoolean("conf_operation_newtab_websearch", false);
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/c")));
		deliver(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "dogs"));
		assertEquals(1, tabs().getTabs().size());
		assertEquals("http://www.google.com/search?q=dogs", loadedUrl(tab()));
	}

	// Session
	@Test
	public void tabsAndTheCurrentTabAreRestoredOnTheNextLaunch() throws Exception {
		launch();
		send(type(R.id.HomeLinkAddressBar, "example.com/a"), EditorInfo.IME_ACTION_GO);
		pageLoaded(tab(), "http://example.com/a", "A");
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/b")));
		pageLoaded(tab(), "http://example.com/b", "B");
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/c")));
		pageLoaded(tab(), "http://example.com/c", "C");
		// After this action the current tab must be b, the middle one, so the restore has to bring
		// back a current tab that is not the last.
		action(7);
		idle(500);
		assertEquals("http://example.com/b", tab().getUrl());

		// Tabs and the current tab after this come only from the saved session.
		endProcess();
		launch();
		assertEquals(Arrays.asList("http://example.com/a", "http://example.com/b", "http://example.com/c"), urls());
		assertEquals("http://example.com/b", tab().getUrl());
	}

	/** A tab whose WebView has nothing to save is left out; the current tab is still the one restored. */
	@Test
	@Config(shadows = CommittedOnlyWebView.class)
	public void theCurrentTabIsRestoredWhenATabBeforeItHadNothingToSave() throws Exception {
		// The first tab never commits a page, so its WebView saves nothing and the tab is left out
		// of the session.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/slow")));
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/b")));
		committed(tab(), "http://example.com/b");
		deliver(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/c")));
		committed(tab(), "http://example.com/c");
		action(7);
		idle(500);
		assertEquals("http://example.com/b", tab().getUrl());

		endProcess();
		launch();
		// The restored list drops /slow, so b moves from position 1 of three to position 0 of two,
		// yet it must still be current while position 1 now holds c.
		assertEquals(Arrays.asList("http://example.com/b", "http://example.com/c"), urls());
		assertEquals("http://example.com/b", tab().getUrl());
	}

	/**
	 * The WebView as the device's: saveState gives null while no page has been committed to its
	 * history.
	 */
	@Implements(WebView.class)
	public static class CommittedOnlyWebView extends ShadowWebView {
		@Implementation
		@Override
		protected WebBackForwardList saveState(Bundle outState) {
			// An empty back-forward list means no page was committed, and then saveState gives
			// null.
			return copyBackForwardList().getSize() == 0 ? null : super.saveState(outState);
		}
	}

	/** The host's part of a load that commits the page to the WebView's history. */
	private void committed(TabClient tab, String url) {
		pageLoaded(tab, url, url);
		// pushEntryToHistory adds the URL to the shadow WebView's back-forward list, so saveState
		// stops giving null for this tab.
		shadowOf(tab.getBrowserClient().getBrowser()).pushEntryToHistory(url);
	}

	/** Focuses the field and types the text into it, as the user does. */
	private EditText type(int id, String text) {
		EditText field = activity.findViewById(id);
		// Focus comes before the text, as with a user's typing, so focus listeners run before the
		// text arrives.
		field.requestFocus();
		field.setText(text);
		idle();
		return field;
	}

	/** Sends the IME action of the soft keyboard's enter key. */
	private void send(EditText field, int action) {
		field.onEditorAction(action);
		// 400 ms of looper time lets the load the action started run.
		idle(400);
	}

	/** Hands an intent to the running screen as the host does for a singleTask activity. */
	private void deliver(Intent intent) {
		controller.pause().newIntent(intent).resume();
		// 400 ms of looper time lets the new intent's load run.
		idle(400);
	}

	/**
	 * URLs in the order of the tab list.
	 */
	private List<String> urls() {
		List<String> urls = new ArrayList<>();
		for (TabClient t : tabs().getTabs()) {
			urls.add(t.getUrl());
		}
		return urls;
	}
}
