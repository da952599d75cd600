/*
 * Adds URL-pattern rules through action 35 and its edit dialog, then feeds link taps to the tab's
 * WebViewClient and checks which intent the match starts. A matching link makes
 * shouldOverrideUrlLoading return true and starts an activity. A non-matching link returns false,
 * leaving the load to the WebView, and starts nothing. Rules are saved under intent_info and read
 * back through Util.read.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norletor.pigsty.Habit_Browser.Dialog.UrlPatternEditDialog;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentResolverInfo;

/** URL patterns: a link matching a rule of intent_info opens the rule's app; action 35 adds a rule. */
public class PageUrlPatternTest extends Browsing {

	private static final ComponentName PLAYER = new ComponentName("com.example.video", "com.example.video.Play");

	/** An installed app that opens http links. */
	private static void installPlayer() {
		// Registers an activity with a VIEW, DEFAULT, http filter in Robolectric's package
		// manager, so it is listed among the apps in the dialog's spinner. It must run before the
		// dialog is opened.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(PLAYER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(PLAYER, filter);
	}

	/** The host's part of a tapped link: it asks the client whether to load it. */
	private static boolean clickLink(TabClient tab, final String url) {
		WebView view = tab.getBrowserClient().getBrowser();
		// Builds a main-frame GET request with a user gesture. The idle afterwards lets a started
		// activity be recorded before the caller checks nextStarted.
		boolean res = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return null; }
		});
		idle();
		return res;
	}

	/** Action 35 on the page: the dialog comes with the page's pattern; the user may type another and picks an app. */
	private void addRule(String typed, int app) {
		// The app is chosen by spinner position. The dialog is then confirmed with its positive
		// button, and the idle lets the save finish.
		action(35);
		UrlPatternEditDialog dialog = (UrlPatternEditDialog) ShadowDialog.getLatestDialog();
		// A null typed keeps the pattern the dialog prefilled from the current page.
		if (typed != null) ((EditText) dialog.findViewById(R.id.UrlPatternListEditPatternText)).setText(typed);
		((Spinner) dialog.findViewById(R.id.UrlPatternListEditAppSpinner)).setSelection(app);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void action35AddsARuleAndMatchingLinksOpenInItsApp() throws Exception {
		installPlayer();
		launch();
		visit("http://videos.example.com/watch?v=1", "Page");
		action(35);
		UrlPatternEditDialog dialog = (UrlPatternEditDialog) ShadowDialog.getLatestDialog();
		assertEquals("*videos.example.com/watch*",
				((EditText) dialog.findViewById(R.id.UrlPatternListEditPatternText)).getText().toString());
		Spinner apps = (Spinner) dialog.findViewById(R.id.UrlPatternListEditAppSpinner);
		for (int i = 2; i < apps.getCount(); i++) { // 0 and 1 are the default and the asking targets
			// Finds the player by its activity class name, because the positions of installed apps
			// are not fixed.
			if (PLAYER.getClassName().equals(((IntentResolverInfo) apps.getItemAtPosition(i)).getInfo().activityInfo.name)) apps.setSelection(i);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(App.getStrings(R.string.menu_action_toast_35), ShadowToast.getTextOfLatestToast());
		List<IntentInfo> saved = Util.read("intent_info");
		// The new rule is the last entry and records the player's package.
		assertEquals(PLAYER.getPackageName(), saved.get(saved.size() - 1).getIntentPackageName());

		TabClient page = tab();
		// "watch?v=2" falls under the trailing star, so the link goes straight to the player
		// component. "/list" lacks "watch", so it loads normally.
		assertTrue(clickLink(page, "http://videos.example.com/watch?v=2"));
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(PLAYER, open.getComponent());
		assertEquals("http://videos.example.com/watch?v=2", open.getDataString());

		assertFalse(clickLink(page, "http://videos.example.com/list"));
		assertNull(nextStarted());
	}

	@Test
	public void theDefaultAndAskingTargetsAndTheEndOfAPattern() {
		launch();
		visit("http://example.com/", "Page");
		addRule("*example.com/a", 0); // the system default, the pattern ends at "a"
		addRule("http://*.example.org/*/x*", 1); // always asks
		TabClient page = tab();

		// Target 0 gives a VIEW intent with no component. This pattern has no trailing star, so
		// "/a" matches and "/a/b" does not.
		assertTrue(clickLink(page, "http://example.com/a"));
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertNull(open.getComponent());
		assertEquals("http://example.com/a", open.getDataString());
		assertFalse(clickLink(page, "http://example.com/a/b"));

		assertTrue(clickLink(page, "http://www.example.org/dir/x1"));
		Intent ask = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, ask.getAction());
		assertEquals("http://www.example.org/dir/x1", ((Intent) ask.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		assertFalse(clickLink(page, "http://www.example.org/x1"));
		assertEquals(1, tabs().getTabs().size());
	}

	/** An intent: link opens its app with the address its scheme names. */
	@Test
	public void anIntentLinkOpensItsAppWithItsScheme() {
		launch();
		visit("http://example.com/", "Page");
		assertTrue(clickLink(tab(), "intent://scan/#Intent;scheme=zxing;end"));
		assertEquals("zxing://scan/", nextStarted().getDataString());
	}
}
