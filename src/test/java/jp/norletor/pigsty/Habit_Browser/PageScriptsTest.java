/*
 * Loads a page with each script setting off and then on, and checks the last URL loaded into the
 * tab. With nothing on, it is the page itself; with a setting on, it is a javascript: URL carrying
 * that script. Each load idles so the post-load injection has run before it is read.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/**
 * The scripts BrowserClient puts into a loaded page. Robolectric runs no JavaScript, so the
 * tests check that each asset goes in; DownloadTest drives the Java side the POST hook calls.
 */
public class PageScriptsTest extends Browsing {

	private static final String FORM = "http://example.com/form";

	private TabClient load(String url) {
		visit(url, "Form");
		idle(200);
		return tab();
	}

	@Test
	public void thePostHookGoesInWhenItsSettingIsOn() {
		launch();
		// With default settings nothing is loaded after the page.
		assertEquals(FORM, loadedUrl(load(FORM)));

		App.setBoolean("conf_general_use_posthook", true);
		TabClient tab = load(FORM);
		assertTrue(loadedUrl(tab).startsWith("javascript:"));
		assertTrue(loadedUrl(tab).contains("HBJSProxy.proxySubmitPost("));
	}

	@Test
	public void theVideoScriptGoesInWhenItsSettingIsOn() {
		launch();
		App.setBoolean("conf_content_old_video_replace", true);
		TabClient tab = load(FORM);
		assertTrue(loadedUrl(tab).startsWith("javascript:"));
		assertTrue(loadedUrl(tab).contains("querySelectorAll('video"));
	}
}
