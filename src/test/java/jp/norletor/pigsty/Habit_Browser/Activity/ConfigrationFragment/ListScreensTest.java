package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.norletor.pigsty.Habit_Browser.Activity.UserScriptEditActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** The list screens of Settings → Other and Content, and what the browser does with their lists. */
public class ListScreensTest extends SettingsPanes {

	/** A URL pattern added on its screen sends a matching link to the app picked for it. */
	@Test
	public void urlPatternSendsMatchingLinkToItsApp() {
		ComponentName app = new ComponentName("com.example.viewer", "com.example.viewer.View");
		shadowOf(activity().getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataAuthority("example.com", null);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

		openSettings(OTHER);
		Fragment screen = tapPreference("conf_urlpattern_title");
		screen.getView().findViewById(R.id.UrlPatternAddPatternButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.UrlPatternListEditPatternText)).setText("*example.com/app*");
		Spinner apps = (Spinner) dialog.findViewById(R.id.UrlPatternListEditAppSpinner);
		apps.setSelection(2);
		ok(dialog);
		closeSettings();

		TabClient tab = tab();
		WebView view = tab.getBrowserClient().getBrowser();
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/app/1"));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(app, sent.getComponent());
		assertEquals("http://example.com/app/1", sent.getDataString());
	}

	/** An agent added on its screen and chosen with action 32 is the one the tab's WebView sends. */
	@Test
	public void chosenUserAgentReachesTheTab() {
		launch();
		openSettings(OTHER);
		tapPreference("conf_useragent_title").getView().findViewById(R.id.UserAgentAddButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.UserAgentEditNameText)).setText("Probe");
		((EditText) dialog.findViewById(R.id.UserAgentEditUAText)).setText("ProbeAgent/1.0");
		ok(dialog);
		closeSettings();

		action(32);
		ShadowAlertDialog.getLatestAlertDialog();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView agents = choice.getListView();
		agents.performItemClick(null, agents.getCount() - 1, agents.getCount() - 1);
		idle();
		assertEquals("ProbeAgent/1.0", tab().getBrowserClient().getBrowser().getSettings().getUserAgentString());
	}

	/** A pattern added on its screen gives a matching URL its agent, and leaves others the default. */
	@Test
	public void userAgentPatternAppliesToMatchingUrl() {
		launch();
		openSettings(OTHER);
		tapPreference("conf_pageuseragent_title").getView().findViewById(R.id.UserAgentPatternAddButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.UserAgentPatternListEditPatternText)).setText("*example.com/m/*");
		((Spinner) dialog.findViewById(R.id.UserAgentPatternListEditUASpinner)).setSelection(2);
		ok(dialog);
		closeSettings();

		WebView view = tab().getBrowserClient().getBrowser();
		tabs().loadUrl("http://example.com/m/page");
		assertTrue(view.getSettings().getUserAgentString().contains("iPhone"));
		tabs().loadUrl("http://example.com/page");
		assertFalse(view.getSettings().getUserAgentString().contains("iPhone"));
	}

	/**
	 * A script added on its screen (typed into the editor) is handed to the WebView after a
	 * matching page loads, and not after another page.
	 */
	@Test
	public void userScriptRunsOnMatchingPage() throws Exception {
		launch();
		openSettings(OTHER);
		tapPreference("userscript_list_title").getView().findViewById(R.id.UserScriptAddScriptButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent edit = shadowOf(settings).getNextStartedActivity();
		settingsController.pause().stop();
		ActivityController<UserScriptEditActivity> editor = Robolectric.buildActivity(UserScriptEditActivity.class, edit).setup();
		((EditText) editor.get().findViewById(R.id.UserScriptEditText)).setText(SCRIPT);
		editor.get().findViewById(R.id.UserScriptEditCompleteButton).performClick();
		editor.pause().stop().destroy();
		settingsController.restart().resume();
		closeSettings();

		pageLoaded(tab(), "http://example.com/other", "Other");
		assertNull(scriptRun(tab()));
		pageLoaded(tab(), "http://example.com/news/1", "News");
		assertTrue(scriptRun(tab()).contains("document.title='probe'"));
	}

	private static final String SCRIPT = "// ==UserScript==\n// @name Probe\n// @include http://example.com/news/*\n"
			+ "// ==/UserScript==\ndocument.title='probe';\n";

	/** The javascript: URL the tab's WebView is handed once the script thread has run, or null. */
	private static String scriptRun(TabClient tab) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(5);
			idle(20);
			String url = loadedUrl(tab);
			if (url != null && url.startsWith("javascript:")) return url;
		}
		return null;
	}

	/**
	 * A request rule added on its screen blocks a matching request with the blank image, also
	 * after a restart; other requests pass.
	 */
	@Test
	public void addedRequestRuleBlocksAfterRestart() throws Exception {
		launch();
		openSettings(CONTENT);
		tapPreference("conf_requestblock_title").getView().findViewById(R.id.RequestBlockMenuAddThemeButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("tracker.example.net");
		ok(dialog);
		closeSettings();
		endProcess();
		launch();

		pageLoaded(tab(), "http://example.com/", "Example");
		WebView view = tab().getBrowserClient().getBrowser();
		WebResourceResponse blank = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://tracker.example.net/pixel.gif");
		assertEquals("image/png", blank.getMimeType());
		assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://example.com/logo.png"));
	}

	private android.app.Activity activity() {
		launch();
		return activity;
	}
}
