/*
 * Loads one page that has a query string and a title, then runs the hand-off menu actions by
 * number. Each test checks what the action sends out of the browser: a chooser or view intent, a
 * clipboard entry, a launcher broadcast, a translated load, a mail draft, or moving the task back.
 * Every check reads the newest intent, broadcast, toast or dialog, so it must follow its action
 * directly.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** Handing the page to others: the menu actions 13, 37, 69, 58, 40, 53 and 36. */
public class PageHandOffTest extends Browsing {

	private static final String PAGE = "http://example.com/page?a=1";

	private void openPage() {
		launch();
		visit(PAGE, "Page title");
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Checks that the intent is a chooser and returns the request it wraps in EXTRA_INTENT, which
	 * is what the user's pick would receive.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void shareOpenElsewhereAndCopyThePage() {
		openPage();
		action(13);
		// Share is started from the application context, so it is read from the application's
		// shadow. The open-elsewhere chooser of action 37 is read from the activity instead.
		Intent send = chosen(shadowOf(app()).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Page title", send.getStringExtra(Intent.EXTRA_SUBJECT));

		action(37);
		Intent view = chosen(shadowOf(activity).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(PAGE, view.getDataString());

		action(69);
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(PAGE, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(App.getStrings(R.string.toast_clipboard_copy_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theHomeScreenShortcutOpensThePageInTheBrowser() {
		openPage();
		action(58);
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// The shortcut is the last broadcast sent. Its launch intent targets BrowserActivity with
		// the page URL as data.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Page title", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, launch.getAction());
		assertEquals(PAGE, launch.getDataString());
		assertEquals(BrowserActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(App.getStrings(R.string.toast_add_home), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void translationLoadsTheTranslatorWithThePageUrl() {
		openPage();
		action(40);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // the second language, ru
		idle();
		// The whole page URL, query included, is percent-encoded into the u parameter and loaded
		// into the current tab, and no tab is added.
		assertEquals("http://translate.google.co.jp/translate?sl=auto&tl=ru&u=http%3A%2F%2Fexample.com%2Fpage%3Fa%3D1",
				loadedUrl(tab()));
		assertEquals(1, tabs().getTabs().size());
	}

	@Test
	public void feedbackWritesAMail() {
		openPage();
		action(53);
		Intent mail = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// Only the end of the subject and part of the body are fixed.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" feedback"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(App.getStrings(R.string.conf_other_feedback_body)));
	}

	@Test
	public void moveBackSendsTheTaskBackAndEndsTheIntentTabs() {
		// A page opened from a VIEW intent marks its tab as an intent tab. Action 36 sends the
		// task back and clears that mark on every tab.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)));
		idle(500);
		assertTrue(tab().isIntent());
		action(36);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		for (TabClient t : tabs().getTabs()) assertFalse(t.isIntent());
	}
}
