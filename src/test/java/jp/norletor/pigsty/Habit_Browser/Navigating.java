package jp.norletor.pigsty.Habit_Browser;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Toolbar.ToolbarTouchListener;

/** The user's hand on the main screen for the navigation, tab and speed-dial tests. */
public abstract class Navigating extends Browsing {

	/** The user opens url in the tab; the engine keeps it in the tab's history and loads it. */
	protected void visit(TabClient tab, String url) {
		tab.getBrowserClient().loadUrl(url);
		shadowOf((WebView) tab.getBrowserClient().getBrowser()).pushEntryToHistory(url);
		pageLoaded(tab, url, "title of " + url);
		idle(100);
	}

	/** The URL the tab's WebView shows now. */
	protected static String shownUrl(TabClient tab) {
		return tab.getBrowserClient().getBrowser().getUrl();
	}

	protected static void tap(View v) {
		touch(v, 0, 0, 50);
	}

	protected static void longTap(View v) {
		touch(v, 0, 0, ToolbarTouchListener.LONGPRESS_TIMEOUT + 500);
	}

	/** A finger moved down by 200 px. */
	protected static void swipeDown(View v) {
		touch(v, 0, 200, 50);
	}

	private static void touch(View v, int dx, int dy, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		if (dx != 0 || dy != 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5 + dx / 2, 5 + dy / 2, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy, 0));
		}
		idle(holdMillis);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, 5 + dx, 5 + dy, 0));
		idle(1000);
	}
}
