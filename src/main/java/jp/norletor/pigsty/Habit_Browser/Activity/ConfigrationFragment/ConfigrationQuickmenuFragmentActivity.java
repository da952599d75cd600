/*
 * Quick-menu settings screen: it loads configration_quickmenu and, when the right or left entry is
 * clicked, replaces itself with that side's editor fragment. The transaction goes on the back
 * stack, so Back returns here. Every other key, including null or empty keys, falls through to the
 * superclass.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import jp.norletor.pigsty.Habit_Browser.R;

public class ConfigrationQuickmenuFragmentActivity extends AbstractPreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.configration_quickmenu);
		init();
		setFragmentTransaction();
	}

	private void init() {
		initSummary();
	}

	/**
	 * No sub-screens are linked here; the two side editors are opened from onPreferenceClick
	 * instead.
	 */
	private void setFragmentTransaction() {
	}

	@Override
	protected void setSummary(Preference pref) {
		super.setSummary(pref);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean ret = true;
		String key = preference.getKey();
		if (key == null || key.length() == 0) {
			ret = super.onPreferenceClick(preference);
			return ret;

		} else if (key.equals("conf_quickmenu_right")) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Replaces the fragment in the container this one occupies, identified by getId().
			// Without addToBackStack, Back would leave the settings instead of returning to this
			// list.
			ft.replace(getId(), new ConfigrationQuickmenuRightFragmentActivity());
			ft.addToBackStack(null);
			ft.commit();

		} else if (key.equals("conf_quickmenu_left")) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(getId(), new ConfigrationQuickmenuLeftFragmentActivity());
			ft.addToBackStack(null);
			ft.commit();

		} else {
			ret = super.onPreferenceClick(preference);
			return ret;
		}
		return ret;
	}
}
