/*
 * Launches BrowserActivity under Robolectric from a launcher intent, or from a VIEW intent when
 * the url property is set, then lets the main looper drain. It then prints every tab and the tree
 * of visible views that carry app resource IDs. The tab listing reads the TabManager from
 * AppStatus after setup(), so it sees the tabs the activity created while starting.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.TabManager;

/**
 * The start: plays the host's part. Launches BrowserActivity from the launcher intent, or from a
 * VIEW intent when -Durl=... is given, lets the main looper run, and prints what the screen shows.
 * Run: mvn -B test -Dtest=Start [-Durl=http://example.com/]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		String url = System.getProperty("url");
		Intent intent = (url == null || url.isEmpty())
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
		// setup() takes the activity through create, start and resume, and idling then runs the
		// messages those steps posted.
		ShadowLooper.idleMainLooper();
		BrowserActivity activity = controller.get();
		TabManager tm = AppStatus.getTabManager();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		int i = 0;
		for (TabClient tab : tm.getTabs()) {
			// Robolectric's WebView fetches nothing: the tab's URL stays empty until a page starts,
			// so the URL the WebView was told to load is printed as well.
			String loading = shadowOf(tab.getBrowserClient().getBrowser()).getLastLoadedUrl();
			System.out.println((tab == tm.getNowTab() ? "* " : "  ") + "tab " + (i++) + ": " + tab.getUrl() + " | " + tab.getTitle() + " | loadUrl " + loading);
		}
		printVisible(activity.getWindow().getDecorView(), "");
	}

	/**
	 * Walks depth first; a view that is not VISIBLE returns before its children, so a GONE or
	 * INVISIBLE group hides its whole subtree.
	 */
	private static void printVisible(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only IDs whose top byte is 0x7f, the app's own package ID, are printed and indented;
		// other views are skipped, but their children are still visited at the same indent.
		if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
			System.out.println(indent + v.getResources().getResourceEntryName(v.getId()));
			indent = indent + "  ";
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int c = 0; c < g.getChildCount(); c++) {
				printVisible(g.getChildAt(c), indent);
			}
		}
	}
}
