/*
 * Proxy settings screen that loads its XML, sets the title, and fills summaries. Its setSummary,
 * change and click overrides all delegate unchanged to the base class, so any proxy-specific
 * handling would be added to them.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * 設定画面アクティビティ(プロキシ設定)
 *
 */
public class ConfigrationGeneralProxyFragmentActivity extends AbstractPreferenceFragment {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configration_general_proxy);
        getActivity().setTitle(App.getStrings(R.string.conf_general_proxysetting));
        init();
    }
	
	/**
	 * 初期化処理を行います
	 */
	private void init(){
        initSummary();
	}
	
	@Override
	protected void setSummary(Preference pref){
		super.setSummary(pref);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
    }
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		boolean flag = false;
		
		flag = super.onPreferenceClick(preference);
		return flag; 
	}

}
