/*
 * Holds the settings activity the tests are driving and the helpers that move through it.
 * openSettings sets settingsController and settings, and every other helper reads them, so it must
 * run first in each test. header, tap and tapPreference find rows by title or key in the current
 * list and click them by position, then idle so the new screen is in place. screen reads the
 * fragment shown in the platform's preference container, which is what the returned screens come
 * from.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertNotNull;

import android.app.Fragment;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.android.controller.ActivityController;

import jp.norletor.pigsty.Habit_Browser.Browsing;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * Drives the settings as a user does: action 18 opens the host, a header opens its screen, a row
 * is tapped in the screen's list, dialogs are answered with their items and buttons. Leaving the
 * settings pauses the screens (they save there) and brings the main screen back.
 */
public abstract class SettingsScreens extends Browsing {

	/**
	 * Null until openSettings runs; backToBrowser hands this controller on to leave the settings.
	 */
	protected ActivityController<ConfigrationFragmentActivity> settingsController;
	protected ConfigrationFragmentActivity settings;

	/** Opens the settings through action 18, as the menu does (starting the browser if no test did). */
	protected ConfigrationFragmentActivity openSettings() {
		// activity stays null until some test has launched the browser, so openSettings can be
		// called first or after launch.
		if (activity == null) {
			launch();
		}
		action(18);
		// openScreen returns the controller of the settings activity that action 18 started.
		settingsController = openScreen(ConfigrationFragmentActivity.class);
		settings = settingsController.get();
		return settings;
	}

	/** Opens the settings, the header whose title is the string titleRes, then the row key on its screen; returns the screen shown then. */
	protected Fragment openSettings(int titleRes, String key) {
		openSettings();
		header(titleRes);
		return tapPreference(key);
	}

	/** Taps the header whose title is the string titleRes and returns the screen it shows. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T header(int titleRes) {
		ListView list = settings.getListView();
		String title = App.getStrings(titleRes);
		// Compares titles as resolved in the current locale, so both sides change together after a
		// language switch. The first header that matches wins, and no match fails the test with
		// the title it looked for.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			PreferenceActivity.Header h = (PreferenceActivity.Header) list.getAdapter().getItem(i);
			if (title.equals(h.getTitle(settings.getResources()).toString())) {
				// Clicks by position with a null view; the id passed is also the position.
				list.performItemClick(null, i, i);
				idle();
				// The cast is unchecked, so a caller asking for the wrong screen type fails where
				// it uses the result.
				return (T) screen();
			}
		}
		throw new AssertionError("no header " + title);
	}

	/** The screen the host shows now. */
	protected Fragment screen() {
		// The host puts its screens in the platform's "prefs" container, whose id is looked up by
		// name in the system resources.
		return settings.getFragmentManager()
				.findFragmentById(Resources.getSystem().getIdentifier("prefs", "id", "android"));
	}

	/** Taps the row of the preference key in the screen's list. */
	protected Preference tap(PreferenceFragment screen, String key) {
		Preference pref = screen.findPreference(key);
		assertNotNull(key, pref);
		ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by identity, since the adapter's items are the Preference objects
			// themselves, mixed with rows for other entries.
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, i);
				idle();
				return pref;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Taps the row of the preference key on the screen shown, and returns the screen shown then. */
	protected Fragment tapPreference(String key) {
		tap((PreferenceFragment) screen(), key);
		// screen() is read again after the tap, because tapping a row can replace the shown
		// fragment.
		return screen();
	}

	/**
	 * The back key in the settings: the platform pops the screen's back stack first, else the
	 * host handles it (Robolectric's Activity.onBackPressed only finishes, so the pop is played
	 * here).
	 */
	protected void back() {
		// The back stack is popped first; onBackPressed runs only when there was nothing to pop.
		if (!settings.getFragmentManager().popBackStackImmediate()) {
			settings.onBackPressed();
		}
		idle();
	}

	/** Leaves the settings and returns to the browser, as the back key does. */
	protected void backToBrowser() {
		backToBrowser(settingsController);
	}
}
