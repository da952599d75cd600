/*
 * Simulates a long press on page elements of each hit-test type. When a menu comes up, its items
 * must equal the matching contextmenu_array resource. When a setting names a direct action, the
 * test checks that action instead. Menu items are chosen by position, so the indexes follow the
 * order of those arrays. For image links the app asks the WebView for the anchor's href, which
 * Robolectric does not answer, so answerFocusNodeHref patches the WebView to return a given URL.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.webkit.WebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.norletor.pigsty.Habit_Browser.Dialog.DownloadDialog;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;

/** Long presses in a page: the menus of contextmenu_array_* and the direct actions the settings name. */
public class PageLongPressTest extends Browsing {

	private static final String PAGE = "http://example.com/page";
	private static final String LINK = "http://example.com/next";
	private static final String IMAGE = "http://example.com/pic.png";

	private TabClient openPage() {
		launch();
		visit(PAGE, "Page");
		return tab();
	}

	/** The host's part of requestFocusNodeHref: it puts the anchor's href in the message and sends it. */
	private static void answerFocusNodeHref(TabClient tab, final String href) throws Exception {
		WebView view = tab.getBrowserClient().getBrowser();
		// Replaces the WebView's private provider with a dynamic proxy over the WebViewProvider
		// interface. requestFocusNodeHref puts href under "url" in the message's data and sends
		// the message at once; every other call goes to the old provider unchanged. It must be
		// installed before the long press that makes the request.
		final Object provider = ReflectionHelpers.getField(view, "mProvider");
		Class<?> type = Class.forName("android.webkit.WebViewProvider");
		Object answering = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getName().equals("requestFocusNodeHref")) {
				Message msg = (Message) args[0];
				msg.getData().putString("url", href);
				msg.sendToTarget();
				return null;
			}
			return m.invoke(provider, args);
		});
		ReflectionHelpers.setField(view, "mProvider", answering);
	}

	/**
	 * Turns the dialog's items into strings so they can be compared with a string-array resource.
	 */
	private static String[] items(AlertDialog menu) {
		CharSequence[] items = shadowOf(menu).getItems();
		String[] res = new String[items.length];
		for (int i = 0; i < items.length; i++) res[i] = items[i].toString();
		return res;
	}

	private static String[] array(int id) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
	}

	/**
	 * Reads the text of the first item of the primary clip, and fails if nothing was copied.
	 */
	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void linkMenuOpensTheLinkInANewTab() {
		TabClient page = openPage();
		assertTrue(longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(LINK, shadowOf(menu).getTitle().toString());
		assertArrayEquals(array(R.array.contextmenu_array_link), items(menu));

		// Item 1 opens the link in a new tab that becomes current. The load carries the pressed
		// page as its Referer.
		shadowOf(menu).clickOnItem(1);
		idle(500);
		assertEquals(2, tabs().getTabs().size());
		assertTrue(tab() != page);
		assertEquals(LINK, loadedUrl(tab()));
		assertEquals(PAGE, shadowOf(tab().getBrowserClient().getBrowser()).getLastAdditionalHttpHeaders().get("Referer"));
	}

	@Test
	public void imageLinkMenuActsOnTheAnchorItFinds() throws Exception {
		TabClient page = openPage();
		answerFocusNodeHref(page, LINK);
		longPress(page, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, IMAGE);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(array(R.array.contextmenu_array_image_link), items(menu));

		// This index acts on the href the patched provider returned, not on the image URL.
		shadowOf(menu).clickOnItem(8); // open the link in this tab
		idle();
		assertEquals(LINK, loadedUrl(page));
		assertEquals(1, tabs().getTabs().size());
	}

	@Test
	public void imageMenuCopiesAndSharesTheUrl() {
		TabClient page = openPage();
		longPress(page, WebView.HitTestResult.IMAGE_TYPE, IMAGE);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(array(R.array.contextmenu_array_image), items(menu));
		// Item 4 copies the image URL and shows the copy toast. The menu closes after a choice, so
		// item 7 needs a second long press.
		shadowOf(menu).clickOnItem(4);
		assertEquals(IMAGE, clipboard());
		assertEquals(App.getStrings(R.string.toast_clipboard_copy_url), ShadowToast.getTextOfLatestToast());

		longPress(page, WebView.HitTestResult.IMAGE_TYPE, IMAGE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(IMAGE, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadLaterHandsTheLinkToTheDownloadDialog() throws Exception {
		TabClient page = openPage();
		longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
		// Item 6 opens the download dialog. Its private request field is read by reflection to see
		// the link and the page as referer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		DownloadRequest req = ReflectionHelpers.getField((DownloadDialog) ShadowDialog.getLatestDialog(), "request");
		assertEquals(LINK, req.getUrl());
		assertEquals(PAGE, req.getReferer());
	}

	@Test
	public void theSettingsNameADirectAction() throws Exception {
		TabClient page = openPage();
		// The long-press settings hold the action number as a string. With one set, no menu is
		// shown and the action runs at once.
		App.setString("conf_operation_linklongpress", "7"); // open in another app
		longPress(page, WebView.HitTestResult.SRC_ANCHOR_TYPE, LINK);
		Intent chooser = nextStarted();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());

		App.setString("conf_operation_imagelongpress", "6"); // open here
		longPress(page, WebView.HitTestResult.IMAGE_TYPE, IMAGE);
		assertEquals(IMAGE, loadedUrl(page));

		App.setString("conf_operation_imagelinklongpress", "8"); // the link in a background tab
		answerFocusNodeHref(page, LINK);
		// The href opens in a second tab behind the current one, so the current tab is still the
		// page and the new tab is second in the list. No alert dialog appears anywhere in this
		// test.
		longPress(page, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, IMAGE);
		idle(500);
		assertEquals(2, tabs().getTabs().size());
		assertTrue(tab() == page);
		assertEquals(LINK, loadedUrl(tabs().getTabs().get(1)));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mailAndPhoneLinksGoToTheirApps() {
		TabClient page = openPage();
		// The WebView gives the address and the number without their schemes.
		assertTrue(longPress(page, WebView.HitTestResult.EMAIL_TYPE, "someone@example.com"));
		// The app adds mailto: and tel: itself, so each intent's data is the scheme plus the given
		// text, sent as SENDTO and DIAL respectively.
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:someone@example.com", mail.getDataString());

		assertTrue(longPress(page, WebView.HitTestResult.PHONE_TYPE, "0123456789"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0123456789", dial.getDataString());
	}
}
