/*
 * Checks the list screens under Other and Content against the browser behaviour they control. The
 * lists are URL patterns with their apps, user agents, agent patterns, user scripts and blocked
 * requests. Tests add, edit, disable, delete and drag rows, then leave with backToBrowser. Some
 * also end the process and launch again to prove the lists were saved. The effect is read from the
 * tab's WebView: its user agent, the javascript: URL it is handed, or what its client returns for
 * a request or link. typeScript plays the round trip into the script editor, and scriptRun polls
 * for the script's URL.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertArrayEquals;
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.norletor.pigsty.Habit_Browser.Activity.UserScriptEditActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/** The list screens of Settings → Other and Content, and what the browser does with their lists. */
public class ListScreensTest extends SettingsScreens {

	/**
	 * A URL pattern added on its screen is saved with the app picked for it (PageUrlPatternTest
	 * follows a saved rule's link to its app).
	 */
	@Test
	public void urlPatternAddedOnItsScreenIsSavedWithItsApp() throws Exception {
		launch();
		ComponentName app = new ComponentName("com.example.viewer", "com.example.viewer.View");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataAuthority("example.com", null);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

		Fragment screen = openSettings(R.string.conf_other_title, "conf_urlpattern_title");
		screen.getView().findViewById(R.id.UrlPatternAddPatternButton).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.UrlPatternListEditPatternText)).setText("*example.com/app*");
		Spinner apps = (Spinner) dialog.findViewById(R.id.UrlPatternListEditAppSpinner);
		apps.setSelection(2);
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();

		// The new rule is appended, so it is read from the end of the saved list.
		List<IntentInfo> saved = Util.read("intent_info");
		IntentInfo rule = saved.get(saved.size() - 1);
		assertEquals("*example.com/app*", rule.getSrc());
		assertEquals(app.getPackageName(), rule.getIntentPackageName());
	}

	/** An agent added on its screen and chosen with action 32 is the one the tab's WebView sends. */
	@Test
	public void chosenUserAgentReachesTheTab() {
		openSettings(R.string.conf_other_title, "conf_useragent_title").getView().findViewById(R.id.UserAgentAddButton).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.UserAgentEditNameText)).setText("Probe");
		((EditText) dialog.findViewById(R.id.UserAgentEditUAText)).setText("ProbeAgent/1.0");
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();

		// The agent chooser opened by action 32 lists the new agent at item 4.
		action(32);
		shadowOf(dialog()).clickOnItem(4);
		idle();
		assertEquals("ProbeAgent/1.0", tab().getBrowserClient().getBrowser().getSettings().getUserAgentString());
	}

	/** A pattern added on its screen gives a matching URL its agent, and leaves others the default. */
	@Test
	public void userAgentPatternAppliesToMatchingUrl() {
		openSettings(R.string.conf_other_title, "conf_pageuseragent_title").getView().findViewById(R.id.UserAgentPatternAddButton).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.UserAgentPatternListEditPatternText)).setText("*example.com/m/*");
		((Spinner) dialog.findViewById(R.id.UserAgentPatternListEditUASpinner)).setSelection(2);
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();

		// The WebView is fetched once; the same object is checked after each load, so the agent is
		// changed on it per URL.
		WebView view = tab().getBrowserClient().getBrowser();
		tabs().loadUrl("http://example.com/m/page");
		// The URL matching the pattern gets the agent picked at spinner index 2, recognised by a
		// substring of its string. The URL that does not match keeps the default.
		assertTrue(view.getSettings().getUserAgentString().contains("iPhone"));
		tabs().loadUrl("http://example.com/page");
		assertFalse(view.getSettings().getUserAgentString().contains("iPhone"));

		ListView patterns = (ListView) openSettings(R.string.conf_other_title, "conf_pageuseragent_title").getView().findViewById(R.id.UserAgentPatternListView);
		// Tapping a pattern's body panel turns it off, so the matching URL no longer gets that
		// agent.
		patterns.getChildAt(0).findViewById(R.id.UserAgentPatternListBodyPanel).performClick();
		backToBrowser();
		tabs().loadUrl("http://example.com/m/page");
		assertFalse(view.getSettings().getUserAgentString().contains("iPhone"));
	}

	/**
	 * On the user agent screen a tap edits an agent, checked agents are deleted and a drop
	 * reorders; the list is saved with the edited agent's string.
	 */
	@Test
	public void userAgentEditsAreSaved() throws Exception {
		ListView agents = (ListView) openSettings(R.string.conf_other_title, "conf_useragent_title").getView().findViewById(R.id.UserAgentListView);
		// Row 1 is edited, row 2 is checked and deleted, then row 1 is dragged to the top. The
		// expected list of names is what remains in that order.
		agents.getChildAt(1).findViewById(R.id.UserAgenttListBodyPanel).performClick();
		AlertDialog edit = dialog();
		((EditText) edit.findViewById(R.id.UserAgentEditNameText)).setText("Phone");
		((EditText) edit.findViewById(R.id.UserAgentEditUAText)).setText("PhoneAgent/2.0");
		button(AlertDialog.BUTTON_POSITIVE);
		((CheckBox) agents.getChildAt(2).findViewById(R.id.UserAgentListDeleteCheckbox)).setChecked(true);
		settings.findViewById(R.id.UserAgentDeleteButton).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		((DragSortListView) agents).moveItem(1, 0);
		backToBrowser();
		// The list is checked after a new process, so it must come from storage and not from
		// memory.
		endProcess();
		launch();

		List<String> saved = new ArrayList<>();
		for (UserAgentInfo info : AppStatus.getUserAgentInfoList()) saved.add(info.getName());
		assertEquals(Arrays.asList("Phone", "Android", "PC"), saved);
		assertEquals("PhoneAgent/2.0", AppStatus.getUserAgentInfoList().get(0).getUa());
	}

	/**
	 * A script added on its screen (typed into the editor) is handed to the WebView after a
	 * matching page loads, and not after another page.
	 */
	@Test
	public void userScriptRunsOnMatchingPage() throws Exception {
		openSettings(R.string.conf_other_title, "userscript_list_title").getView().findViewById(R.id.UserScriptAddScriptButton).performClick();
		// Item 1 of the add dialog starts the script editor, which typeScript then drives.
		shadowOf(dialog()).clickOnItem(1);
		typeScript(SCRIPT);
		backToBrowser();

		// A page outside @include runs nothing; a page under /news/ gets the script's body.
		visit("http://example.com/other", "Page");
		assertNull(scriptRun(tab()));
		visit("http://example.com/news/1", "Page");
		assertTrue(scriptRun(tab()).contains("document.title='probe'"));
	}

	/** In the script editor the list screen started: types the text (the screen going off and on meanwhile) and taps Complete. */
	private void typeScript(String text) {
		// The editor is started from the settings activity, so its intent is taken from there and
		// built by hand in Robolectric.
		Intent edit = shadowOf(settings).getNextStartedActivity();
		// The settings activity is paused and stopped while the editor is in front, as it would be
		// on the device.
		settingsController.pause().stop();
		// The editor's pause and resume right after setup play the screen going off and on before
		// the text is typed.
		ActivityController<UserScriptEditActivity> editor = Robolectric.buildActivity(UserScriptEditActivity.class, edit).setup().pause().resume();
		((EditText) editor.get().findViewById(R.id.UserScriptEditText)).setText(text);
		editor.get().findViewById(R.id.UserScriptEditCompleteButton).performClick();
		editor.pause().stop().destroy();
		// The settings activity is restarted and resumed after the editor is destroyed, so the
		// list screen is back in front once Complete has saved.
		settingsController.restart().resume();
		idle();
	}

	/** A finger held on the view until its long press, then lifted. */
	private static void holdAndLift(View v) {
		// The down and up events share one down time. The up event carries the current time so it
		// reads as the end of the same gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Idles past the platform's long-press timeout by 100 ms so the long press fires while the
		// finger is still down.
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static final String SCRIPT = "// ==UserScript==\n// @name Probe\n// @include http://example.com/news/*\n"
			+ "// ==/UserScript==\ndocument.title='probe';\n";

	/** The javascript: URL the tab's WebView is handed once the script thread has run, or null. */
	private static String scriptRun(TabClient tab) throws InterruptedException {
		// Polls up to 100 times: a 5 ms real sleep lets the script thread run, and idle(20) runs
		// the main looper. That is at most about 2.5 seconds before null is returned.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(5);
			idle(20);
			String url = loadedUrl(tab);
			if (url != null && url.startsWith("javascript:")) return url;
		}
		return null;
	}

	/**
	 * A request rule added on its screen (kept lower-cased, as the shipped rules are) blocks a
	 * matching request with the blank image, also after a restart; other requests pass.
	 */
	@Test
	public void addedRequestRuleBlocksAfterRestart() throws Exception {
		openSettings(R.string.conf_content_title, "conf_requestblock_title").getView().findViewById(R.id.RequestBlockMenuAddThemeButton).performClick();
		AlertDialog dialog = dialog();
		((EditText) shadowOf(dialog).getView()).setText("Tracker.Example.net");
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();
		endProcess();
		launch();

		visit("http://example.com/", "Page");
		WebView view = tab().getBrowserClient().getBrowser();
		// A blocked request gets a PNG response whose bytes equal the blank image asset. A request
		// that no rule matches gets null, which leaves the WebView to load it normally.
		WebResourceResponse blank = shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://tracker.example.net/pixel.gif");
		assertEquals("image/png", blank.getMimeType());
		assertArrayEquals(App.getAssetsBinary("ic_blank_white.png"), blank.getData().readAllBytes());
		assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://example.com/logo.png"));
	}

	/**
	 * On the URL pattern screen a tap disables a rule, a long press edits one, checked rules are
	 * deleted and a drop reorders; after a restart the saved list is what links are matched with.
	 */
	@Test
	public void urlPatternEditsAreSaved() throws Exception {
		ListView rules = (ListView) openSettings(R.string.conf_other_title, "conf_urlpattern_title").getView().findViewById(R.id.UrlPatternListView);
		// A tap on row 0's select panel disables that rule, and a long press on row 1 opens its
		// edit dialog.
		rules.getChildAt(0).findViewById(R.id.UrlPatternListSelectPanel).performClick();
		rules.getChildAt(1).findViewById(R.id.UrlPatternListSelectPanel).performLongClick();
		AlertDialog edit = dialog();
		((EditText) edit.findViewById(R.id.UrlPatternListEditPatternText)).setText("*youtube.com/shorts*");
		button(AlertDialog.BUTTON_POSITIVE);
		idle();
		((CheckBox) rules.getChildAt(2).findViewById(R.id.UrlPatternListDeleteCheckbox)).setChecked(true);
		settings.findViewById(R.id.UrlPatternDeleteButton).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		((DragSortListView) rules).moveItem(2, 0);
		backToBrowser();
		endProcess();
		launch();

		List<String> saved = new ArrayList<>();
		for (IntentInfo info : AppStatus.getIntentInfoList()) saved.add(info.getSrc() + (info.isEnable() ? "" : " off"));
		assertEquals(Arrays.asList("*play.google.com/store*", "*maps.google.com/maps* off", "*youtube.com/shorts*"), saved);
		WebView view = tab().getBrowserClient().getBrowser();
		// The disabled rule starts no activity for a matching link.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://maps.google.com/maps?q=1");
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The rule's app is not installed, so the edit left it on "open with the default app".
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.youtube.com/shorts/1");
		// The edited rule starts an activity whose data is the link itself.
		assertEquals("http://www.youtube.com/shorts/1", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	/**
	 * A script edited from its screen runs with its new header; a tap disables it; a deleted
	 * script is gone with its body.
	 */
	@Test
	public void userScriptEditEnableDelete() throws Exception {
		// The script is parsed and saved before the settings open, so the list screen shows it as
		// row 0.
		UserScriptInfo script = UserScriptUtil.parse(SCRIPT);
		Util.save("script_info", new ArrayList<>(Arrays.asList(script)));
		ListView scripts = (ListView) openSettings(R.string.conf_other_title, "userscript_list_title").getView().findViewById(R.id.UserScriptListView);
		// The long press opens the script's menu, and item 0 there leads to the editor.
		holdAndLift(scripts.getChildAt(0).findViewById(R.id.UserScriptListBodyPanel));
		shadowOf(dialog()).clickOnItem(0);
		// Only the @include changes, from /news/ to /blog/. The old path must then run nothing and
		// the new one must run the script.
		typeScript(SCRIPT.replace("/news/", "/blog/"));
		backToBrowser();
		visit("http://example.com/news/1", "Page");
		assertNull(scriptRun(tab()));
		visit("http://example.com/blog/1", "Page");
		assertTrue(scriptRun(tab()).contains("/blog/"));

		scripts = (ListView) openSettings(R.string.conf_other_title, "userscript_list_title").getView().findViewById(R.id.UserScriptListView);
		// A tap on the body panel disables the script, so a matching /blog/ page runs nothing.
		scripts.getChildAt(0).findViewById(R.id.UserScriptListBodyPanel).performClick();
		backToBrowser();
		visit("http://example.com/blog/2", "Page");
		assertNull(scriptRun(tab()));

		scripts = (ListView) openSettings(R.string.conf_other_title, "userscript_list_title").getView().findViewById(R.id.UserScriptListView);
		((CheckBox) scripts.getChildAt(0).findViewById(R.id.UserScriptListDeleteCheckbox)).setChecked(true);
		settings.findViewById(R.id.UserScriptDeleteButton).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();
		// After the delete the saved list is empty, and the object parsed at the start now returns
		// null from getScript.
		assertEquals(0, ((List<?>) Util.read("script_info")).size());
		assertNull(script.getScript());
	}

	/** Action 42 offers the scripts and hands the one picked to the tab's WebView. */
	@Test
	public void userScriptRunByHand() throws Exception {
		// Saved before launch so the browser starts with the script; the page visited is outside
		// its @include, so only the hand-run action can hand it over.
		Util.save("script_info", new ArrayList<>(Arrays.asList(UserScriptUtil.parse(SCRIPT))));
		launch();
		visit("http://example.com/other", "Page");
		action(42);
		// Item 0 is the only script; idle(200) gives the tab time to receive its URL.
		shadowOf(dialog()).clickOnItem(0);
		idle(200);
		assertTrue(loadedUrl(tab()).contains("document.title='probe'"));
	}

	/** Action 49 adds a pattern for the page shown, with the agent picked, that its URLs load with. */
	@Test
	public void userAgentPatternForCurrentPage() {
		launch();
		visit("http://example.com/m/page", "Page");
		action(49);
		AlertDialog dialog = dialog();
		((Spinner) dialog.findViewById(R.id.UserAgentPatternListEditUASpinner)).setSelection(2);
		button(AlertDialog.BUTTON_POSITIVE);
		tabs().loadUrl("http://example.com/m/page?x=1");
		assertTrue(tab().getBrowserClient().getBrowser().getSettings().getUserAgentString().contains("iPhone"));
		assertEquals("*example.com/m/page*", ((List<UserAgentPatternInfo>) Util.read("useragent_pattern_info")).get(0).getSrc());
	}

	/** A rule of the shipped list blocks until it is deleted on the request block screen. */
	@Test
	public void shippedRuleBlocksUntilDeleted() {
		launch();
		visit("http://example.com/", "Page");
		WebView view = tab().getBrowserClient().getBrowser();
		// Before any edit, a shipped rule answers a request to that host with a response instead
		// of null.
		assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://ad.doubleclick.net/x.js"));

		ListView rules = (ListView) openSettings(R.string.conf_content_title, "conf_requestblock_title").getView().findViewById(R.id.RequestBlockListView);
		// The first row of the request block list is the shipped "doubleclick.net" rule; it is
		// checked and deleted.
		assertEquals("doubleclick.net", ((TextView) rules.getChildAt(0).findViewById(R.id.RequestBlockListTitleText)).getText().toString());
		((CheckBox) rules.getChildAt(0).findViewById(R.id.RequestBlockListDeleteCheckbox)).setChecked(true);
		settings.findViewById(R.id.RequestBlockMenuDeleteThemeButton).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		backToBrowser();
		visit("http://example.com/", "Page");
		// The same view's client now returns null for that request, so it is no longer blocked.
		assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "http://ad.doubleclick.net/x.js"));
	}

}
