/*
 * Drives the settings host under Robolectric and checks that a change made in each settings screen
 * reaches the running browser. A test starts with openSettings, enters a header's screen with
 * header, and taps or edits one preference by its key. It then returns with backToBrowser and
 * reads the effect from the browser's views, its WebView settings or the intents it starts. Checks
 * on the browser are only meaningful after backToBrowser, so the steps must keep a user's order.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.norletor.pigsty.Habit_Browser.Activity.BookmarkListActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.MenuListSortDailog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** The settings host and its screens. */
public class SettingsTest extends SettingsScreens {

	@Test
	public void action18OpensTheSettingsAndEveryHeaderItsScreen() {
		openSettings();
		// The titles and screens arrays are parallel: the header found by titles[i] must open an
		// instance of screens[i], so both arrays need the same length and pairing.
		int[] titles = {R.string.conf_general_title, R.string.conf_content_title, R.string.conf_ui_title,
				R.string.conf_tab_title, R.string.conf_operation_title, R.string.conf_exit_title, R.string.conf_other_title};
		Class<?>[] screens = {ConfigrationGeneralFragmentActivity.class, ConfigrationContentFragmentActivity.class,
				ConfigrationUIFragmentActivity.class, ConfigrationTabFragmentActivity.class,
				ConfigrationOperationFragmentActivity.class, ConfigrationExitFragmentActivity.class,
				ConfigrationOtherFragmentActivity.class};
		// The header list must hold exactly as many headers as the array, so a new header needs an
		// entry in both arrays or this count fails.
		assertEquals(titles.length, settings.getListView().getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			PreferenceFragment screen = header(titles[i]);
			assertEquals(screens[i], screen.getClass());
			assertTrue(screen.getPreferenceScreen().getPreferenceCount() > 0);
			// Going back returns to the header list, where the next title can be found again.
			back();
		}
	}

	@Test
	public void habitSettingsPageOpensTheSettings() {
		launch();
		// Loading the internal habit:settings address must start the settings host rather than
		// show a page.
		tab().getBrowserClient().loadUrl("habit:settings");
		idle();
		// getNextStartedActivity takes an intent off Robolectric's record of activities the
		// browser started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfigrationFragmentActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void contentChangeIsReadByTheBrowser() {
		openSettings();
		PreferenceFragment content = header(R.string.conf_content_title);
		// The image-load switch reads as true while unset, so one tap turns it off, and the stored
		// value is checked before the browser is.
		tap(content, "conf_general_enable_image_load");
		assertFalse(App.getBoolean("conf_general_enable_image_load", true));
		backToBrowser();
		// With image loading off, the tab's WebView must block network images once the browser is
		// in front again.
		assertTrue(tab().getBrowserClient().getBrowser().getSettings().getBlockNetworkImage());
	}

	@Test
	public void uiChangeIsReadByTheBrowser() {
		openSettings();
		PreferenceFragment ui = header(R.string.conf_ui_title);
		EditTextPreference columns = (EditTextPreference) tap(ui, "conf_ui_speeddial_v_count");
		// Setting the text alone stores nothing; the value is kept only when the positive button
		// closes the EditTextPreference's dialog.
		columns.getEditText().setText("5");
		button(DialogInterface.BUTTON_POSITIVE);
		backToBrowser();
		// Five typed into the speed-dial count must give the home grid five columns.
		assertEquals(5, ((GridView) activity.findViewById(R.id.HomePanel)).getNumColumns());
	}

	@Test
	public void tabChangeIsReadByTheBrowser() {
		openSettings();
		PreferenceFragment tabs = header(R.string.conf_tab_title);
		// The tap flips the tab loop switch, and the actions below run on the browser with it
		// flipped.
		tap(tabs, "conf_tab_move_loop");
		backToBrowser();
		// The first action must leave two tabs; idle(1000) gives the main looper a second of
		// delayed work first.
		action(6);
		idle(1000);
		TabClient last = tab();
		assertEquals(2, tabs().getTabs().size());
		action(8);
		idle(1000);
		// After the second action the current tab must be the same object as the one current
		// before it.
		assertSame(last, tab());
	}

	@Test
	public void operationActionPickerIsReadByTheBrowser() {
		openSettings();
		PreferenceFragment operation = header(R.string.conf_operation_title);
		Preference pref = tap(operation, "conf_operation_search_key");
		// The choice is made by the menu name of quick-menu id 11, so the test follows that name's
		// text.
		String bookmarks = QuickMenuUtil.getQuickMenuInfoById(11).getMenuName();
		chooseItem(bookmarks);
		assertEquals(bookmarks, pref.getSummary());
		backToBrowser();
		// A full press, down then up, of the search key must start the bookmark list.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
		idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookmarkListActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void exitChangeIsReadByTheBrowser() {
		openSettings();
		PreferenceFragment exit = header(R.string.conf_exit_title);
		// The tap flips the exit switch.
		tap(exit, "conf_exit_dialog");
		backToBrowser();
		action(17);
		// No alert dialog may appear, and the browser must be finishing right after the action.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherEntriesOpenTheirScreens() {
		openSettings();
		// keys and screens are parallel: tapping the Other screen's preference keys[i] must open
		// an instance of screens[i].
		String[] keys = {"conf_other_theme", "conf_toolbar_title", "conf_quickmenu_title", "conf_urlpattern_title",
				"conf_pageuseragent_title", "conf_useragent_title", "userscript_list_title"};
		Class<?>[] screens = {ConfigrationThemeListFragmentActivity.class, ConfigrationToolbarFragmentActivity.class,
				ConfigrationQuickmenuFragmentActivity.class, ConfigrationUrlPatternFragmentActivity.class,
				ConfigrationUserAgentPatternListFragmentActivity.class, ConfigrationUserAgentListFragmentActivity.class,
				ConfigrationUserScriptListFragmentActivity.class};
		for (int i = 0; i < keys.length; i++) {
			// The Other screen is opened afresh each round, because the two backs below leave the
			// entry's screen and then the Other screen.
			PreferenceFragment other = header(R.string.conf_other_title);
			tap(other, keys[i]);
			// The key is the failure message, so a wrong screen names its entry.
			assertEquals(keys[i], screens[i], screen().getClass());
			back();
			back();
		}
		// The menu-list entry opens a MenuListSortDailog dialog, not a screen, so it is checked
		// outside the loop.
		tap((PreferenceFragment) header(R.string.conf_other_title), "conf_menulist_title");
		assertTrue(ShadowDialog.getLatestDialog() instanceof MenuListSortDailog);
	}

	@Test
	public void otherFeedbackWritesAMail() {
		openSettings();
		tap((PreferenceFragment) header(R.string.conf_other_title), "conf_other_feedback");
		// The mail intent is read from the application's record of started activities, not from
		// the settings host's.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only the SENDTO action and the mailto scheme are checked; the address and text are not.
		assertEquals("mailto", mail.getData().getScheme());
	}
}
