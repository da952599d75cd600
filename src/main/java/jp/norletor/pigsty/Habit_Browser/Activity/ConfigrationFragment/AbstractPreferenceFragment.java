/*
 * Base preference fragment for the settings screens: it keeps each setting's summary line showing
 * its current value and routes preference clicks to overridable handlers. onResume registers the
 * fragment as a shared-preference change listener and as click listener on every leaf preference.
 * onPause undoes both, so the callbacks only fire while the fragment is in the foreground.
 * Whenever a stored value changes, onSharedPreferenceChanged looks the preference up by key and
 * refreshes its summary through setSummary. Subclasses load their own XML, call initSummary once,
 * and override setSummary or onPreferenceClick for special keys.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * 設定画面アクティビティ
 *
 */
public class AbstractPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener{
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so summary refreshes happen only while this
		// fragment is resumed.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// Walks the whole tree from the root screen, so nested screens and categories are covered
		// too.
		setClickListener(getPreferenceScreen());
	}
	
	/**
	 * 各設定項目にクリックリスナーを設定します
	 * @param pref 設定項目
	 */
	protected void setClickListener(Preference pref){
		if (pref == null) {
			return;
		}
		// Screens and categories are containers and get no listener themselves; only their leaf
		// children do, found by recursion to any depth.
		if (pref instanceof PreferenceScreen) {
			final PreferenceScreen screenPref = (PreferenceScreen) pref;
			for (int i = 0; i < screenPref.getPreferenceCount(); i++) {
				final Preference p = screenPref.getPreference(i);
				setClickListener(p);
			}
		} else if (pref instanceof PreferenceCategory) {
			final PreferenceCategory categoryPref = (PreferenceCategory) pref;
			for (int i = 0; i < categoryPref.getPreferenceCount(); i++) {
				final Preference p = categoryPref.getPreference(i);
				setClickListener(p);
			}
		} else {
			pref.setOnPreferenceClickListener(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Without this the preferences object would keep calling back into a paused fragment.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		removeClickListener(getPreferenceScreen());
	}

	/**
	 * 各設定項目にクリックリスナーを削除します
	 * @param pref 設定項目
	 */
	protected void removeClickListener(Preference pref){
		if (pref == null) {
			return;
		}
		if (pref instanceof PreferenceScreen) {
			final PreferenceScreen screenPref = (PreferenceScreen) pref;
			for (int i = 0; i < screenPref.getPreferenceCount(); i++) {
				final Preference p = screenPref.getPreference(i);
				removeClickListener(p);
			}
		} else if (pref instanceof PreferenceCategory) {
			final PreferenceCategory categoryPref = (PreferenceCategory) pref;
			for (int i = 0; i < categoryPref.getPreferenceCount(); i++) {
				final Preference p = categoryPref.getPreference(i);
				removeClickListener(p);
			}
		} else {
			// Clearing the listener mirrors setClickListener's traversal exactly, so every leaf
			// that got a listener loses it.
			pref.setOnPreferenceClickListener(null);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The key may belong to a preference not on this screen; findPreference then yields null
		// and setSummary returns early.
		setSummary(getPreferenceScreen().findPreference(key));
	}
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Returning false leaves the click to the default preference handling, such as opening a
		// dialog or a fragment.
		return false;
	}
	
	/**
	 * 取得可能な設定項目にViewサマリーに格納します
	 */
	protected void initSummary(){
		// Only top-level entries are visited here; setSummary's own recursion reaches nested
		// screens and categories.
		for(int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++){
			Preference pref = getPreferenceScreen().getPreference(i);
			setSummary(pref);
		}
	}
	
	/**
	 * 個人項目のViewサマリーに設定項目をセットします
	 * @param pref サマリーに設定項目
	 */
	protected void setSummary(Preference pref){
		if (pref == null) {
			return;
		}
		if (pref instanceof PreferenceScreen) {
			final PreferenceScreen screenPref = (PreferenceScreen) pref;
			for (int i = 0; i < screenPref.getPreferenceCount(); i++) {
				final Preference p = screenPref.getPreference(i);
				setSummary(p);
			}
		} else if (pref instanceof PreferenceCategory) {
			final PreferenceCategory categoryPref = (PreferenceCategory) pref;
			for (int i = 0; i < categoryPref.getPreferenceCount(); i++) {
				final Preference p = categoryPref.getPreference(i);
				setSummary(p);
			}
		} else if (pref instanceof ListPreference) {
			final ListPreference listPref = (ListPreference) pref;
            try {
               // The stored value is treated as an index into the entries, e.g. value "2" shows
               // getEntries()[2].
               int i = Integer.parseInt(listPref.getValue());
               listPref.setSummary(listPref.getEntries()[i]);
            } catch (Exception e) {
                // A non-numeric value, a missing value or an out-of-range index all end here with
                // an empty summary.
                listPref.setSummary("");
            }
		} else if (pref instanceof CheckBoxPreference) {
			final CheckBoxPreference checkPref = (CheckBoxPreference) pref;
			// Shows one of two fixed words depending on the checked state.
			checkPref.setSummary(checkPref.isChecked()?"Да":"Нет");
		} else if (pref instanceof EditTextPreference) {
			final EditTextPreference editPref = (EditTextPreference) pref;
			editPref.setSummary(editPref.getText());
		} else if (pref instanceof MultiSelectListPreference) {
			final MultiSelectListPreference multiPref = (MultiSelectListPreference) pref;
            StringBuilder sb = new StringBuilder();
            // Each stored value is an index into the entries and matches are joined with ", ",
            // e.g. {"0","2"} with entries A,B,C gives "A, C"; unparsable or out-of-range values
            // are skipped, and order follows the set's iteration order.
            for (String v : multiPref.getValues()) {
                try {
                    int i = Integer.parseInt(v);
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(multiPref.getEntries()[i]);
                } catch (Exception e) {
                    // noop
                }
            }
            multiPref.setSummary(sb.toString());
        } else if (pref instanceof RingtonePreference) {
            final RingtonePreference ringtonePref = (RingtonePreference) pref;
            try {
            	// The ringtone URI is read from the default shared preferences under this
            	// preference's key; an empty or unresolvable URI makes the lookup or getTitle
            	// throw, giving an empty summary.
            	SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(getActivity());
            	String value = share.getString(ringtonePref.getKey(), "");
            	Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(value));
            	ringtonePref.setSummary(ringtone.getTitle(getActivity()));
            } catch (Exception e) {
            	ringtonePref.setSummary("");
            }
        }
	}
	
	/**
	 * メイン画面に戻ります
	 */
	public void returnMainActivity(){
		try{
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing BrowserActivity to the front and finishes
			// the activities stacked above it; any failure to start is ignored.
			final Intent clearIntent = new Intent(App.getContext(), BrowserActivity.class);
			clearIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(clearIntent);
		}catch(Exception e){
			
		}
	}
	
}
