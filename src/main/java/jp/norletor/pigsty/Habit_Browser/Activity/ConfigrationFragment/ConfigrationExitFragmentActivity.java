/*
 * Exit-time settings screen that loads its preference XML, sets the activity title, and fills
 * every summary through the base class.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.os.Bundle;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * 設定画面アクティビティ(ブラウザ終了時)
 *
 */
public class ConfigrationExitFragmentActivity extends AbstractPreferenceFragment {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configration_exit);
        getActivity().setTitle(App.getStrings(R.string.conf_exit_title));
        init();
    }
	
	/**
	 * 初期化処理を行います
	 */
	private void init(){
        initSummary();
	}

}
