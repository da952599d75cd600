/*
 * Registers a connectivity broadcast receiver on the activity between onResume and onPause. On
 * each broadcast it pushes the available-or-not flag to every tab's browser, then asks the tab
 * manager to set up browser networking again. isRegistered keeps the two calls balanced, so the
 * receiver is never registered twice.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/**
 * ネットワークの状態変化を監視して、タブのブラウザに知らせるハンドラーです。
 */
public class NetworkStateHandler {
	/** 受信を登録するアクティビティ */
	private Activity activity = null;
	/** 受信を登録しているか否か */
	private boolean isRegistered = false;

	/** 接続状態の変化を受け取るレシーバー */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to false, which is read as network available.
			boolean isAvailable = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			for (TabClient tab : AppStatus.getTabManager().getTabs()) {
				if (tab.getBrowserClient() != null && tab.getBrowserClient().getBrowser() != null) {
					tab.getBrowserClient().getBrowser().setNetworkAvailable(isAvailable);
				}
			}
			// Wi-Fiかどうかで先読みが変わるので設定し直す
			AppStatus.getTabManager().setBrowserNetwork();
		}
	};

	/**
	 * ネットワーク状態のハンドラーを生成します。
	 * @param activity 受信を登録するアクティビティ
	 */
	public NetworkStateHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 接続状態の監視を始めます。登録直後に現在の状態が一度届きます。
	 */
	public void onResume() {
		if (isRegistered) return;
		activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		isRegistered = true;
	}

	/**
	 * 接続状態の監視をやめます。
	 */
	public void onPause() {
		// onResume is called only while preloading is on, so this may run unregistered.
		if (!isRegistered) return;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the flag check must stay ahead of this call.
		activity.unregisterReceiver(receiver);
		isRegistered = false;
	}
}
