package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.norletor.pigsty.Habit_Browser.Browsing;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * Drives the settings as a user does: action 18 opens the host, a header opens its screen, a row
 * is tapped in the screen's list, dialogs are answered with their items and buttons.
 */
public abstract class SettingsScreens extends Browsing {

	protected ActivityController<ConfigrationFragmentActivity> settingsController;
	protected ConfigrationFragmentActivity settings;

	/** Starts the browser and opens the settings through action 18, as the menu does. */
	protected ConfigrationFragmentActivity openSettings() {
		launch();
		action(18);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfigrationFragmentActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().stop();
		settingsController = Robolectric.buildActivity(ConfigrationFragmentActivity.class, next).setup();
		settings = settingsController.get();
		idle();
		return settings;
	}

	/** Taps the header whose title is the string titleRes and returns the screen it shows. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T header(int titleRes) {
		ListView list = settings.getListView();
		String title = App.getStrings(titleRes);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			PreferenceActivity.Header h = (PreferenceActivity.Header) list.getAdapter().getItem(i);
			if (title.equals(h.getTitle(settings.getResources()).toString())) {
				list.performItemClick(null, i, i);
				idle();
				return (T) screen();
			}
		}
		throw new AssertionError("no header " + title);
	}

	/** The screen the host shows now. */
	protected Fragment screen() {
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
			if (adapter.getItem(i) == pref) {
				list.performItemClick(null, i, i);
				idle();
				return pref;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Taps the item of the latest list dialog (a list preference, a chooser). */
	protected static void chooseItem(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, index, index);
		idle();
	}

	/** Taps the item of the latest list dialog shown as label (a file in the file chooser). */
	protected static void chooseItem(String label) {
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Taps a button of the latest dialog. */
	protected static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/**
	 * The back key in the settings: the platform pops the screen's back stack first, else the
	 * host handles it (Robolectric's Activity.onBackPressed only finishes, so the pop is played
	 * here).
	 */
	protected void back() {
		if (!settings.getFragmentManager().popBackStackImmediate()) {
			settings.onBackPressed();
		}
		idle();
	}

	/** Types a search in the speed dial's search field and presses Enter; returns the URL loaded. */
	protected String search(String words) {
		EditText field = (EditText) activity.findViewById(R.id.HomeLinkAddressSearchBar);
		field.setText(words);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle(100);
		return loadedUrl(tab());
	}

	/** Leaves the settings and returns to the browser, as the back key does. */
	protected void backToBrowser() {
		settingsController.pause().stop();
		controller.restart().resume();
		idle();
		settingsController.destroy();
		idle();
	}
}
