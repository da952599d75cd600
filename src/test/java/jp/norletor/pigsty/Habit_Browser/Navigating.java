/*
 * Gives navigation and tab tests shownUrl, which reads the URL from the tab's WebView, not from
 * the tab's own record.
 */
package jp.norletor.pigsty.Habit_Browser;

import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** Base of the navigation and tab tests: what a tab shows after going back and forth. */
public abstract class Navigating extends Browsing {

	/** The URL the tab's WebView shows now. */
	protected static String shownUrl(TabClient tab) {
		return tab.getBrowserClient().getBrowser().getUrl();
	}
}
