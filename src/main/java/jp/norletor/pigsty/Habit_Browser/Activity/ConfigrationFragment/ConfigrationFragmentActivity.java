/*
 * Settings screen that lists the preference headers and hosts their fragments. onCreate applies
 * the stored theme and language before the framework builds the screen. While the screen is in
 * front, it listens for preference changes and rebuilds itself when a new language takes effect.
 * Only fragments from its own package may be opened, and the Up button acts like Back.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;

/**
 * 設定画面アクティビティ(ヘッダー一覧)
 * 各設定画面のFragmentを表示します。
 */
public class ConfigrationFragmentActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and the locale are set before super.onCreate, which loads the headers.
		this.setTheme(AppStatus.getSelectTheme().getActivityThemeId());
		// Done before super.onCreate so the headers and titles load in the chosen language.
		LocaleUtil.setLocale(App.getContext(), App.getInt("conf_language_locale", 0), true);

		super.onCreate(savedInstanceState);

		this.setTitle(App.getStrings(R.string.conf_title));
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so changes are handled only while the screen is in front and the
		// listener is not left registered.
		App.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 言語が変更された場合は即時に適用し、画面を作り直します
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// recreate runs only when setLocale returns true; other keys and a false result leave the
		// screen as it is.
		if ("conf_language_locale".equals(key)
				&& LocaleUtil.setLocale(App.getContext(), App.getInt("conf_language_locale", 0), false)) {
			this.recreate();
		}
	}

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	/**
	 * 設定画面のFragment(このパッケージ)のみ表示を許可します
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// The trailing dot requires a class inside the package:
		// "...ConfigrationFragment.SomeFragment" passes, while a package whose name merely starts
		// with the same text fails.
		return fragmentName != null
				&& fragmentName.startsWith(ConfigrationFragmentActivity.class.getPackage().getName() + ".");
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean res = false;

		// Up goes back like the back key, so a screen opened from another screen returns to it.
		if (android.R.id.home == item.getItemId()) {
			this.onBackPressed();
			res = true;

		} else {
			res = super.onMenuItemSelected(featureId, item);
		}
		return res;
	}

}
