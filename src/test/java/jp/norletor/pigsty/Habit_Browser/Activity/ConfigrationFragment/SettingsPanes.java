package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.norletor.pigsty.Habit_Browser.Browsing;

/**
 * Opens the settings screens as the program does: action 18 starts the settings host, a header
 * shows its fragment, a preference tap opens the screen behind it. Leaving the settings pauses
 * the screens (they save there) and brings the main screen back.
 */
public abstract class SettingsPanes extends Browsing {

	/** Header order of R.xml.preference_headers. */
	protected static final int CONTENT = 1, UI = 2, OTHER = 6;

	protected ActivityController<ConfigrationFragmentActivity> settingsController;
	protected ConfigrationFragmentActivity settings;

	/** From the main screen: Settings (action 18), then the header's screen. */
	protected Fragment openSettings(int header) {
		action(18);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		settingsController = Robolectric.buildActivity(ConfigrationFragmentActivity.class, intent).setup();
		settings = settingsController.get();
		settings.getListView().performItemClick(null, header, header);
		idle();
		return shown();
	}

	/** Taps the preference with this key on the screen shown, and returns the screen shown then. */
	protected Fragment tapPreference(String key) {
		ListView list = ((PreferenceFragment) shown()).getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				idle();
				return shown();
			}
		}
		throw new AssertionError("no preference " + key);
	}

	/**
	 * Back to the screen this one was opened from, as the back key pops the fragment back stack
	 * (Robolectric's onBackPressed only finishes the activity).
	 */
	protected void back() {
		settings.getFragmentManager().popBackStackImmediate();
		idle();
	}

	/** Taps the dialog's positive button; its listener runs from the looper. */
	protected static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected Fragment shown() {
		return settings.getFragmentManager().findFragmentById(
				Resources.getSystem().getIdentifier("prefs", "id", "android"));
	}

	/** Leaves the settings and returns to the main screen, as Back to the browser does. */
	protected void closeSettings() {
		settingsController.pause().stop().destroy();
		controller.restart().resume().windowFocusChanged(true);
		idle();
	}
}
