package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.norletor.pigsty.Habit_Browser.Dialog.DownloadDialog;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;

/**
 * The scripts BrowserClient puts into a loaded page. Robolectric runs no JavaScript, so the
 * tests check that each asset goes in, and the Java side the first one calls.
 */
public class PageScriptsTest extends Browsing {

	private static final String FORM = "http://example.com/form";

	private TabClient load(String url) {
		tab().getBrowserClient().loadUrl(url);
		pageLoaded(tab(), url, "Form");
		idle(200);
		return tab();
	}

	@Test
	public void thePostHookReportsAFormThatADownloadThenSends() throws Exception {
		launch();
		assertEquals(FORM, loadedUrl(load(FORM)));

		App.setBoolean("conf_general_use_posthook", true);
		TabClient tab = load(FORM);
		assertTrue(loadedUrl(tab).startsWith("javascript:"));
		assertTrue(loadedUrl(tab).contains("HBJSProxy.proxySubmitPost("));

		// The page's script calls the proxy's method, which the WebView offers only when annotated.
		WebView view = tab.getBrowserClient().getBrowser();
		Object proxy = shadowOf(view).getJavascriptInterface("HBJSProxy");
		Method submit = proxy.getClass().getMethod("proxySubmitPost", String.class);
		assertNotNull(submit.getAnnotation(JavascriptInterface.class));
		submit.setAccessible(true); // the bridge calls it through JNI, which skips Java's access check
		submit.invoke(proxy, "{\"charset\":\"UTF-8\",\"enctype\":\"application/x-www-form-urlencoded\","
				+ "\"query\":\"q=a%20b%26c&lang=ja\"}");
		idle();

		App.setString("conf_general_download_operation", "0");
		shadowOf(view).getDownloadListener().onDownloadStart("http://example.com/result.csv", "UA",
				"attachment; filename=result.csv", "text/csv", 10);
		DownloadRequest req = ReflectionHelpers.getField((DownloadDialog) ShadowDialog.getLatestDialog(), "request");
		assertEquals("q=a+b%26c&lang=ja", new String(req.getPostData(), "US-ASCII"));
		assertFalse(req.isFormEncode());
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
