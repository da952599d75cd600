/*
 * Each license error broadcast adds one to the stored integer conf_browser_activate_count, which
 * counts from 0 when absent. Any exception from reading or writing it is silently ignored.
 */
package jp.norletor.pigsty.Habit_Browser.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.norletor.pigsty.Habit_Browser.Util.App;

public class LicenseErrorReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			int c = App.getInt("conf_browser_activate_count", 0);
			App.setInt("conf_browser_activate_count", c + 1);
		} catch (Exception e) {
		}
	}

}
