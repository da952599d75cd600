/*
 * General settings screen. Before summaries are filled it builds the language list, with each
 * entry's value being its position. It then shows the download directory, enables the home URL
 * field only in home mode "1", and points the proxy entry at its own fragment. The user agent
 * summary is resolved from a stored id. Clicks on the download directory and user agent entries
 * open a directory chooser and a single-choice dialog. Both write their result through App.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.io.File;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Dialog.FileChooseDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;

/**
 * 設定画面アクティビティ(一般)
 *
 */
public class ConfigrationGeneralFragmentActivity extends AbstractPreferenceFragment {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configration_general);
        getActivity().setTitle(App.getStrings(R.string.conf_general_title));
        init();
        setFragmentTransaction();
    }
	
	/**
	 * 初期化処理を行います
	 */
	private void init(){
		try{
	    	// Entry values are positions, e.g. three languages give values "0","1","2", so the
	    	// stored int locale maps straight to a list row; any failure here is ignored.
	    	final List<String> languageList = LocaleUtil.getLanguageList();
	    	final ListPreference list = (ListPreference)findPreference("conf_language_locale");
	    	list.setEntries(languageList.toArray(new String[0]));
	    	String[] values = new String[languageList.size()];
	    	for(int i = 0; i < values.length; i++){
	    		values[i] = String.valueOf(i);
	    	}
	    	list.setEntryValues(values);
	    	list.setValue(String.valueOf(App.getInt("conf_language_locale",0)));
		} catch (Exception e) {}
        
        // サマリー更新
        initSummary();
        
        // Falls back to the public Downloads directory when no directory has been saved.
        String str = App.getString("conf_general_downloaddir", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        Preference download = findPreference("conf_general_downloaddir");
        download.setSummary(str);
        
        // HomeのURL(フォーカス可設定)
        if("1".equals(App.getString("conf_general_home", "0"))){
	        // The home URL field is enabled only when the home setting is "1";
	        // onSharedPreferenceChanged keeps this in step afterwards.
	        try{
	        	Preference home = findPreference("conf_general_home_url");
	        	home.setEnabled(true);
	        } catch (Exception e) {}
        }
	}
	
	/**
	 * Fragmentトランザクションを行います
	 */
	private void setFragmentTransaction(){
    	// Opening this screen shows the proxy fragment instead of inline children; the proxy click
    	// handler returns false so this default handling runs.
    	PreferenceScreen screen = (PreferenceScreen) findPreference("conf_general_proxysetting");
        screen.setFragment(ConfigrationGeneralProxyFragmentActivity.class.getName()); 
	}
	
	@Override
	protected void setSummary(Preference pref){
		if (pref == null) {
			return;
		}
		// The stored id is matched against the known user agents; with no match the summary keeps
		// the default name. The base setSummary still runs afterwards.
		if(pref != null && pref.getKey() != null){
			final String key = pref.getKey();
			if(key.equals("conf_general_useragent")){
				long ua = App.getLong("conf_general_useragent", 0);
				String uaName = App.getStrings(R.string.conf_general_useragent_default);
				for(UserAgentInfo info : AppStatus.getUserAgentInfoList()){
					if(info.getId() == ua){
						uaName = info.getName();
						break;
					}
				}
				pref.setSummary(uaName);
			}
		}
		super.setSummary(pref);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		try{
			// Re-applies the same enable rule as init whenever the home mode changes, so the URL
			// field tracks it live.
			if("conf_general_home".equals(key)){
	        	Preference home = findPreference("conf_general_home_url");
	        	if("1".equals(App.getString("conf_general_home", "0"))){
	        		home.setEnabled(true);
	        	}else{
	        		home.setEnabled(false);
	        	}
			}
		} catch (Exception e) {}
    }
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		boolean flag = false;
		
		String key = preference.getKey();
		if(key != null && key.length() != 0){
			if(key.equals("conf_general_proxysetting")){
				return flag;
			
			}else if(key.equals("conf_general_downloaddir")){
				// Directory-only chooser; a pick saves the absolute path and updates the summary
				// directly, and cancel changes nothing.
				FileChooseDialog dialog = new FileChooseDialog(getActivity());
				dialog.setSelectDirectory(true);
				dialog.show(null, null, new FileChooseDialog.OnSelectListener() {
					@Override
					public void OnSelect(File file) {
						App.setString("conf_general_downloaddir", file.getAbsolutePath());
						preference.setSummary(file.getAbsolutePath());
					}
					@Override
					public void OnCancel() {}
				});
				return true;
				
			}else if(key.equals("conf_general_useragent")){
				// Finds which row to preselect, e.g. stored id 5 at list position 2 gives index 2;
				// with no match row 0 is checked.
				long select = App.getLong("conf_general_useragent", 0);
				int index = 0;
				String[] uaList = new String[AppStatus.getUserAgentInfoList().size()];
				for(int i = 0; i < AppStatus.getUserAgentInfoList().size(); i++){
					UserAgentInfo info = AppStatus.getUserAgentInfoList().get(i);
					uaList[i] = info.getName();
					if(info.getId() == select){
						index = i;
					}
				}
				
				final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setCancelable(true);
				dialog.setTitle(App.getStrings(R.string.conf_general_useragent));
				dialog.setSingleChoiceItems(uaList, index, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							// Saves the chosen entry's id under the user agent key, then closes
							// the dialog; a bad index is ignored.
							App.setString("conf_general_useragent", String.valueOf(AppStatus.getUserAgentInfoList().get(which).getId()));
						} catch (Exception e) {}
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
		// The user agent branch falls through to here after showing its dialog and so returns the
		// base result.
		flag = super.onPreferenceClick(preference);
		return flag; 
	}

}
