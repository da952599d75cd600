/*
 * Edits one theme's name, flags and colors through preference screens. onCreate takes the theme
 * handed over in AppStatus's edit slot and clears that slot. It copies the theme into stored
 * settings before loading R.xml.configration_theme, so the preferences open with the theme's
 * values. onPause reads those settings back into the theme and puts it in the edit slot again.
 * Clicks on the color keys in prefList open a color picker, and a changed color preference is
 * disabled for 100 ms.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Preference.Color.ColorPickerPreference;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

/**
 * テーマの設定変更を画面のFragmentのActivity
 */
public class ConfigrationThemeFragmentActivity extends AbstractPreferenceFragment {

	/**
	 * テーマの色の情報
	 */
	private ThemeInfo theme = null;

	/**
	 * Keys of the color preferences: clicks on them go to ColorPickerPreference, and changes to
	 * them trigger the brief disable.
	 */
	private static List<String> prefList = new ArrayList<String>();

	static {
		prefList.add("conf_color_toolbar");
		prefList.add("conf_color_toolbar_hightlight");
		prefList.add("conf_view_icon_color");
		prefList.add("conf_color_toolbar_text");
		prefList.add("conf_color_tabbar_tab_background");
		prefList.add("conf_color_tabbar_tab_text");
		prefList.add("conf_color_tabbar_tab_select_background");
		prefList.add("conf_color_tabbar_tab_select_text");
		prefList.add("conf_quickmenu_color");
		prefList.add("conf_quickmenu_icon_color");
		prefList.add("conf_theme_progress_bakcground");
		prefList.add("conf_theme_progress_foreground");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The slot is cleared right after reading, so each handed-over theme is taken once. With
		// no theme the fragment pops itself off the back stack and stops. If popping throws, it
		// carries on with a null theme, for which initData and save do nothing.
		theme = AppStatus.getEditTheme();
		AppStatus.setEditTheme(null);
		if (theme == null) {
			try {
				getFragmentManager().popBackStack();
				return;
			} catch (Exception e) {
				// 何もしない
			}
		}
		// Must run before addPreferencesFromResource so the loaded preferences show this theme's
		// values rather than whatever an earlier edit left under the same keys.
		initData();
		addPreferencesFromResource(R.xml.configration_theme);

		init();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Writes the edits back on every pause so the theme can be read again from AppStatus's
		// edit slot.
		save();
	}

	private void save() {
		if (theme == null) {
			return;
		}
		// Each field is read with the theme's current value as the default, so a missing key
		// leaves that field unchanged; the name is the exception and falls back to "".
		theme.setThemeName(App.getString("conf_theme_text", ""));
		theme.setApplyAppIcon(App.getBoolean("conf_theme_icon_overlay", theme.isApplyAppIcon()));
		theme.setApplyMenuIcon(App.getBoolean("conf_theme_menuicon_overlay", theme.isApplyMenuIcon()));
		theme.setApplyScrollbar(App.getBoolean("conf_theme_scrollbar_overlay", theme.isApplyScrollbar()));

		theme.setToolbarBackground(App.getInt("conf_color_toolbar", theme.getToolbarBackground()));
		theme.setToolbarHightlight(App.getInt("conf_color_toolbar_hightlight", theme.getToolbarHightlight()));
		theme.setToolbarForeground(App.getInt("conf_color_toolbar_text", theme.getToolbarForeground()));
		theme.setToolbarIcon(App.getInt("conf_view_icon_color", theme.getToolbarIcon()));
		theme.setTabtoolbarBackground(App.getInt("conf_color_tabbar_tab_background", theme.getTabtoolbarBackground()));
		theme.setTabtoolbarForeground(App.getInt("conf_color_tabbar_tab_text", theme.getTabtoolbarForeground()));
		theme.setSelectTabtoolbarBackground(App.getInt("conf_color_tabbar_tab_select_background", theme.getSelectTabtoolbarBackground()));
		theme.setSelectTabtoolbarForeground(App.getInt("conf_color_tabbar_tab_select_text", theme.getSelectTabtoolbarForeground()));
		theme.setQuickmenuBackground(App.getInt("conf_quickmenu_color", theme.getQuickmenuBackground()));
		theme.setQuickmenuIcon(App.getInt("conf_quickmenu_icon_color", theme.getQuickmenuIcon()));

		theme.setProgressbarBackground(App.getInt("conf_theme_progress_bakcground", theme.getProgressbarBackground()));
		theme.setProgressbarForeground(App.getInt("conf_theme_progress_foreground", theme.getProgressbarForeground()));

		theme.setActivityTheme(App.getInt("conf_theme_activity_theme", theme.getActivityTheme()));

		// Hands the updated theme back through the edit slot that onCreate emptied.
		AppStatus.setEditTheme(theme);
	}

	private void init() {
		initSummary();
	}

	private void initData() {
		if (theme != null) {
			// These are the same keys save() reads, so initData and save must be changed together
			// when a field is added.
			App.setString("conf_theme_text", theme.getThemeName());
			App.setBoolean("conf_theme_icon_overlay", theme.isApplyAppIcon());
			App.setBoolean("conf_theme_menuicon_overlay", theme.isApplyMenuIcon());
			App.setBoolean("conf_theme_scrollbar_overlay", theme.isApplyScrollbar());

			App.setInt("conf_color_toolbar", theme.getToolbarBackground());
			App.setInt("conf_color_toolbar_hightlight", theme.getToolbarHightlight());
			App.setInt("conf_color_toolbar_text", theme.getToolbarForeground());
			App.setInt("conf_view_icon_color", theme.getToolbarIcon());
			App.setInt("conf_color_tabbar_tab_background", theme.getTabtoolbarBackground());
			App.setInt("conf_color_tabbar_tab_text", theme.getTabtoolbarForeground());
			App.setInt("conf_color_tabbar_tab_select_background", theme.getSelectTabtoolbarBackground());
			App.setInt("conf_color_tabbar_tab_select_text", theme.getSelectTabtoolbarForeground());
			App.setInt("conf_quickmenu_color", theme.getQuickmenuBackground());
			App.setInt("conf_quickmenu_icon_color", theme.getQuickmenuIcon());

			App.setInt("conf_theme_progress_bakcground", theme.getProgressbarBackground());
			App.setInt("conf_theme_progress_foreground", theme.getProgressbarForeground());

			App.setString("conf_theme_activity_theme", String.valueOf(theme.getActivityTheme()));
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// A null, empty or unlisted key falls through to the base class.
		if (key != null && key.length() != 0 && prefList.contains(key)) {
			ColorPickerPreference colorPref = (ColorPickerPreference)preference;
			colorPref.onPreferenceClick(preference);
			return true;
		}

		return super.onPreferenceClick(preference);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);

		if (Is.isBlank(key) == false && prefList.contains(key)) {
			// 一瞬だけ無効
			final Preference pref = findPreference(key);
			// The preference is found by the changed key and re-enabled 100 ms later by a Handler
			// on the current thread, so taps in that window are ignored.
			pref.setEnabled(false);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pref.setEnabled(true);
				}
			}, 100);
		}
	}
}
