/*
 * Drives the browser's WebViewClient and WebChromeClient callbacks by hand. Each test checks that
 * the dialog or hand-off a callback opens sends the user's answer back to the object the page
 * passed in. Every test first calls openPage, which loads one page and keeps the tab's WebView
 * together with the two clients Robolectric's shadow reports as registered on it. The tests then
 * call those clients directly, as the engine would. Answers are gathered in order in the shared
 * answers list and compared at the end, so the order of calls in each test is part of what is
 * checked.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;

/** The page's dialogs: each asks the user and passes the answer back to the page's callback. */
public class PageDialogsTest extends Browsing {

	private static final String PAGE = "http://example.com/page";

	private WebView view;
	private WebViewClient client;
	private WebChromeClient chrome;

	/**
	 * Must run before a test body touches view, client or chrome, because those fields stay null
	 * until a page has been visited. The clients are read after visit, so they are the ones
	 * attached to the tab that is current at that point.
	 */
	private TabClient openPage() {
		launch();
		visit(PAGE, "Page");
		view = tab().getBrowserClient().getBrowser();
		client = shadowOf(view).getWebViewClient();
		chrome = shadowOf(view).getWebChromeClient();
		return tab();
	}

	/** What the page's callbacks were told, in order (Robolectric's JsResult keeps a cancel to itself). */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * Records a completed JsResult. A prompt that was confirmed is logged as "prompt:" plus the
	 * typed text, and anything else as "result:" plus its boolean. A cancel never reaches this
	 * receiver, so a cancelled confirm or prompt leaves no entry and is checked through
	 * wasCancelled instead.
	 */
	private final JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
		public void onJsResultComplete(JsResult result) {
			answers.add(result instanceof JsPromptResult && result.getResult()
					? "prompt:" + ((JsPromptResult) result).getStringResult() : "result:" + result.getResult());
		}
	};

	@Test
	public void httpAuthenticationAsksAndAnswers() {
		openPage();
		// Stub handler whose proceed and cancel log what the dialog chose.
		// useHttpAuthUsernamePassword returns false.
		HttpAuthHandler handler = new HttpAuthHandler() {
			public boolean useHttpAuthUsernamePassword() { return false; }
			public void proceed(String user, String pass) { answers.add("proceed:" + user + "/" + pass); }
			public void cancel() { answers.add("cancel"); }
		};
		client.onReceivedHttpAuthRequest(view, handler, "example.com", "Members");
		// The auth dialog is taken as the latest alert dialog Robolectric saw, so it must be read
		// before anything else opens one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App.getStrings(R.string.basic_auth_title), shadowOf(dialog).getTitle().toString());
		((EditText) dialog.findViewById(R.id.BasicAuthIdText)).setText("alice");
		((EditText) dialog.findViewById(R.id.BasicAuthPassText)).setText("secret");
		button(AlertDialog.BUTTON_POSITIVE);

		// A second request on the same handler is answered with the negative button and must end
		// in cancel. The expected list is the typed pair first, then cancel.
		client.onReceivedHttpAuthRequest(view, handler, "example.com", "Members");
		button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(List.of("proceed:alice/secret", "cancel"), answers);
	}

	@Test
	public void javaScriptDialogsAnswerThePage() {
		openPage();
		JsResult alert = new JsResult(receiver);
		// onJsAlert returns true, so the app shows the dialog itself, and the page's text becomes
		// the dialog message.
		assertTrue(chrome.onJsAlert(view, PAGE, "Hello", alert));
		assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		button(AlertDialog.BUTTON_POSITIVE);

		JsResult confirm = new JsResult(receiver);
		// Negative on a confirm cancels the result, so it adds nothing to answers.
		chrome.onJsConfirm(view, PAGE, "Sure?", confirm);
		button(AlertDialog.BUTTON_NEGATIVE);

		JsPromptResult prompt = new JsPromptResult(receiver);
		chrome.onJsPrompt(view, PAGE, "Name?", "Bob", prompt);
		// The prompt dialog's custom view is the input, prefilled with the page's default "Bob".
		// Replacing it with "Carol" and confirming gives "prompt:Carol".
		EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("Bob", input.getText().toString());
		input.setText("Carol");
		button(AlertDialog.BUTTON_POSITIVE);

		JsPromptResult refused = new JsPromptResult(receiver);
		chrome.onJsPrompt(view, PAGE, "Name?", "Bob", refused);
		button(AlertDialog.BUTTON_NEGATIVE);

		JsResult leave = new JsResult(receiver);
		// A before-unload dialog confirmed with the positive button reports true, just as the
		// alert does.
		chrome.onJsBeforeUnload(view, PAGE, "Leave?", leave);
		button(AlertDialog.BUTTON_POSITIVE);
		// Five dialogs yield three entries: the alert, the prompt and the before-unload. The two
		// cancelled ones show up only in wasCancelled.
		assertEquals(List.of("result:true", "prompt:Carol", "result:true"), answers);
		assertTrue(shadowOf(confirm).wasCancelled());
		assertTrue(shadowOf(refused).wasCancelled());
		assertFalse(shadowOf(alert).wasCancelled() || shadowOf(prompt).wasCancelled() || shadowOf(leave).wasCancelled());
	}

	@Test
	public void geolocationFollowsTheSettingAndSslErrorsAreRefused() {
		openPage();
		chrome.onGeolocationPermissionsShowPrompt("http://example.com", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		assertTrue("the site waits for the user's answer", answers.isEmpty());
		button(AlertDialog.BUTTON_POSITIVE);
		// With the setting off, the second prompt is answered at once with false and false, and no
		// button is pressed.
		App.setBoolean("conf_privacy_geolocation", false);
		chrome.onGeolocationPermissionsShowPrompt("http://example.com", (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));

		// The untrusted-certificate error is answered with cancel straight away, with no dialog
		// pressed.
		client.onReceivedSslError(view, new SslErrorHandler() {
			public void proceed() { answers.add("ssl proceed"); }
			public void cancel() { answers.add("ssl cancel"); }
		}, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.com/"));
		assertEquals(List.of("http://example.com true false", "http://example.com false false", "ssl cancel"), answers);
	}

	@Test
	public void theFileChooserHandsTheFileToTheUpload() {
		openPage();
		final List<Uri[]> files = new ArrayList<Uri[]>();
		// Each chooser round must call back exactly once, so after two rounds files holds two
		// entries.
		ValueCallback<Uri[]> callback = value -> files.add(value);
		WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
		// onShowFileChooser returns true and starts an activity for result. The started intent
		// wraps the GET_CONTENT request in EXTRA_INTENT, with the page's accept type as its MIME
		// type.
		assertTrue(chrome.onShowFileChooser(view, callback, images));
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BrowserActivity.INTENT_RESULT_BRWOSER_SELECT_FILE, asked.requestCode);
		Intent pick = asked.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri photo = Uri.parse("content://media/external/images/1");
		// An OK result with a data Uri arrives under the recorded request code and must reach the
		// callback as a one-element array.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));

		chrome.onShowFileChooser(view, callback, images);
		asked = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled pick with no data still answers the callback, with null.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, files.size());
		assertArrayEquals(new Uri[] { photo }, files.get(0));
		assertNull(files.get(1));
	}

	@Test
	public void aNewWindowOpensAsATab() {
		TabClient opener = openPage();
		final List<WebView> given = new ArrayList<WebView>();
		// Stands in for the engine's side of a new window. When the app sends resultMsg back, this
		// handler reads the WebView the app placed in the transport.
		Handler host = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				given.add(((WebView.WebViewTransport) msg.obj).getWebView());
			}
		};
		// The message's target is the main-looper handler, and its obj is a fresh WebViewTransport
		// for the app to fill.
		Message resultMsg = host.obtainMessage(1, view.new WebViewTransport());
		assertTrue(chrome.onCreateWindow(view, false, true, resultMsg));
		// The new tab and the message delivery both happen later on the main looper, hence the
		// idle.
		idle(500);
		assertEquals(2, tabs().getTabs().size());
		assertTrue(tab() != opener);
		// The WebView handed back is the new current tab's browser, and that tab records the
		// opener's id as its parent.
		assertSame(tab().getBrowserClient().getBrowser(), given.get(0));
		assertEquals(opener.getTabId(), tab().getParentTabId());
	}

	@Test
	public void fullScreenVideoShowsAndBackEndsIt() {
		openPage();
		View video = new View(activity);
		final List<String> hidden = new ArrayList<String>();
		chrome.onShowCustomView(video, () -> hidden.add("hidden"));
		idle(300);
		assertEquals(View.VISIBLE, tabs().getVideoPanel().getVisibility());
		assertSame(tabs().getVideoPanel(), video.getParent());

		// BACK is sent as a down and up pair. While a video is shown, it must end the video rather
		// than close the tab or finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(600);
		// After the idle, the hide callback has run exactly once, the panel is gone and the single
		// tab remains.
		assertEquals(List.of("hidden"), hidden);
		assertEquals(View.GONE, tabs().getVideoPanel().getVisibility());
		assertEquals(1, tabs().getTabs().size());
		assertFalse(activity.isFinishing());
	}
}
