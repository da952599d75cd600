/*
 * Content settings screen that loads its XML, fills summaries, and adds two special cases. The
 * text-encoding list shows its raw value. A tap on the request-block entry swaps in the block-list
 * fragment; other clicks go to the base class.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * 設定画面アクティビティ(コンテント)
 *
 */
public class ConfigrationContentFragmentActivity extends AbstractPreferenceFragment {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configration_content);
        getActivity().setTitle(App.getStrings(R.string.conf_content_title));
        init();
    }
	
	/**
	 * 初期化処理を行います
	 */
	private void init(){
        initSummary();
        // On Jelly Bean and later the plugin setting gets a different title; a missing preference
        // is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			try{
		    	final Preference pref = findPreference("conf_general_enableplugin");
		    	pref.setTitle(App.getStrings(R.string.conf_general_enableplugin_jb));
			} catch (Exception e) {}
        }
	}
	
	@Override
	protected void setSummary(Preference pref){
		if (pref == null) {
			return;
		}
		if(pref.getKey() != null){
			final String key = pref.getKey();
			// Encoding values are shown as stored rather than used as an entry index; the early
			// return keeps the base ListPreference logic from overwriting this.
			if("conf_general_textencode".equals(key)){
		        final ListPreference listPref = (ListPreference) pref;
		        try {
		           listPref.setSummary(listPref.getValue());
		        } catch (Exception e) {
		            listPref.setSummary("");
		        }
		        return;
			}
		}
		super.setSummary(pref);
	}
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		boolean flag = false;
		
		String key = preference.getKey();
		if(key != null && key.length() != 0){
			// Replaces this fragment in its container, and the back-stack entry lets Back return
			// to this screen.
			if(key.equals("conf_requestblock_title")){
				FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
				ft.replace(getId(), new ConfigrationRequestBlockListFragmentActivity());
				ft.addToBackStack(null);
				ft.commit();
				return true;
			}
		}
		// Keys not handled above fall back to the base result, which is false.
		flag = super.onPreferenceClick(preference);
		return flag; 
	}

}
