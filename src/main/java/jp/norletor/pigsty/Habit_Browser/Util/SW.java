/*
 * Shared stopwatch: E logs milliseconds since the last S or E, then restarts, so repeated E calls
 * time consecutive intervals.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.util.Log;

public class SW {

	private static long start = 0;

	public static void S(){
		start = System.currentTimeMillis();
	}

	public static void E(){
		E(null);
	}

	public static void E(String msg){
		if(msg == null){
			msg = "";
		}

		long end = System.currentTimeMillis();
		Log.d("Habit Browser", ""+(end-start) + "ms, "+msg );

		S();
	}

}
