/*
 * Each license result broadcast stores false in the boolean setting conf_browser_activate, and any
 * exception from that write is silently ignored.
 */
package jp.norletor.pigsty.Habit_Browser.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.norletor.pigsty.Habit_Browser.Util.App;

public class LicenseResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			App.setBoolean("conf_browser_activate", false);
		} catch (Exception e) {
		}
	}

}
