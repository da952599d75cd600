/*
 * Shows the tab settings. onCreate loads the preferences from R.xml.configration_tab, sets the
 * screen title and fills summaries through initSummary, while the summary, change and click
 * overrides only pass through to AbstractPreferenceFragment.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * タブの設定変更を画面のFragmentのActivity
 */
public class ConfigrationTabFragmentActivity extends AbstractPreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are added before init(), which fills their summaries.
		addPreferencesFromResource(R.xml.configration_tab);

		getActivity().setTitle(App.getStrings(R.string.conf_tab_title));

		init();
		setFragmentTransaction();
	}

	private void init() {
		initSummary();
	}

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
		return super.onPreferenceClick(preference);
	}
}
