/*
 * Preference screen loaded from the configration_ui XML that refreshes summaries at creation and
 * routes two preference clicks to sort dialogs. The menu-icon checkbox gets a fixed summary in
 * place of the inherited one. Clicks on the two sort keys open ViewBarSortDialog, with 0 from
 * showToolbarSortTop and 1 from showToolbarSortBottom; other preferences fall through to the
 * parent class.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import jp.norletor.pigsty.Habit_Browser.Dialog.ViewBarSortDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * UI設定画面
 *
 */
public class ConfigrationUIFragmentActivity extends AbstractPreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//設定データ読み込み
		addPreferencesFromResource(R.xml.configration_ui);

		this.getActivity().setTitle(App.getStrings(R.string.conf_ui_title));

		//設定画面初期化
		init();

		setFragmentTransaction();

	}

	private void init() {

		//サマリ内容、enable/disableによる色の設定 再セット
		initSummary();

	}

	private void setFragmentTransaction() {
	}

	/**
	 * リスト表示のあとのサマリーを表示する
	 *
	 * @param pref Preference
	 */
	@Override
	protected void setSummary(Preference pref) {

		// For the checkbox keyed pref_ui_nouse_menuicon the summary is a fixed string, and the
		// early return skips the parent's summary logic. An exception there, such as from a null
		// key, falls through to super.
		if (pref instanceof CheckBoxPreference) {
			try {
				//メニューアイコン
				if (pref.getKey().equals("pref_ui_nouse_menuicon")) {
					pref.setSummary(App.getStrings(R.string.pref_ui_use_menuicon_summary));
					return;
				}
			} catch (Exception e) {
			}
		}

		super.setSummary(pref);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}

	/**
	 *
	 * @param preference Preference
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		String key = preference.getKey();

		// Null or empty keys skip both checks. Returning true marks the click as handled, so the
		// parent's handling does not run.
		if (key != null && key.length() != 0) {
			if (key.equals("conf_view_bar_sort_top")) {
				showToolbarSortTop();
				return true;
			} else if (key.equals("conf_view_bar_sort_bottom")) {
				showToolbarSortBottom();
				return true;
			}
		}
		return super.onPreferenceClick(preference);
	}

	private void showToolbarSortTop() {
		ViewBarSortDialog dialog = new ViewBarSortDialog(this.getActivity(), 0);
		dialog.show();
	}

	private void showToolbarSortBottom() {
		ViewBarSortDialog dialog = new ViewBarSortDialog(this.getActivity(), 1);
		dialog.show();
	}

}
