/*
 * Drives downloads end to end through BrowserActivity against an HttpServer on loopback that
 * serves one fixed 30000-byte array. /file.bin sends the array whole, /held.bin stops after the
 * first 10240 bytes until release is counted down, /error answers 500, and /post records the
 * request's content type and body before sending the data. Robolectric runs no service on its own,
 * so host() plays the system's part for DownloadService and is called in every wait loop.
 * finished() compares the server's hit count with seen to tell a newly ended download from an old
 * one, so each download needs its own finished() or awaitHeld() before the next one starts.
 * Results are read back from the download state table through the content resolver.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.norletor.pigsty.Habit_Browser.Activity.DownloadListActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.DownloadDialog;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadService;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableDownloadState;

/**
 * Downloads against a small HTTP server on loopback: the page's download, the long-press menu,
 * the POST hook, the service's failures, and the download list. The host's part for the service
 * (create it for a start intent, deliver each start, destroy it once it stopped itself) is played
 * by host().
 */
public class DownloadTest extends Browsing {

	/**
	 * A fresh folder for each test, deleted afterwards; both the download folder and the plain
	 * file used as a non-folder are made in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] DATA = new byte[30000];
	static {
		// Each byte follows i * 31 + 7, so a range written at the wrong offset changes the content
		// and fails the array comparisons.
		for (int i = 0; i < DATA.length; i++) DATA[i] = (byte) (i * 31 + 7);
	}

	private HttpServer server;
	private String base;
	private File dir;
	/** /held.bin sends its first 10240 bytes, counts down held, and waits for release. */
	private final CountDownLatch held = new CountDownLatch(1);
	/**
	 * Counted down by the test, or by stopServer, to let the held response send the rest.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/** Requests the server has had, and how many of them finished() has waited for. */
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Hit count at the last finished(); a download counts as done only after hits rises past it.
	 */
	private int seen = 0;
	/**
	 * volatile because the server's handler thread writes these and the test thread reads them.
	 */
	private volatile String postType;
	private volatile byte[] postBody;
	/**
	 * Null until host() sees the first start intent, and null again after the service stopped
	 * itself and was destroyed.
	 */
	private ServiceController<DownloadService> service;

	@Before
	public void serve() throws Exception {
		// Port 0 picks a free port; the real port is read back into base after start.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool lets a held /held.bin response wait on release without blocking other
		// requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/file.bin", ex -> send(ex, false));
		server.createContext("/held.bin", ex -> send(ex, true));
		server.createContext("/error", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.createContext("/post", ex -> {
			postType = ex.getRequestHeaders().getFirst("Content-Type");
			postBody = ex.getRequestBody().readAllBytes();
			send(ex, false);
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = tmp.newFolder("dl");
		// Points the app's download folder at the temp folder, so saved files are read from dir.
		App.setString("conf_general_downloaddir", dir.getAbsolutePath());
	}

	@After
	public void stopServer() {
		// Counting down release first lets a handler still waiting in send return, so stop(0) does
		// not leave it parked for up to 10 s.
		release.countDown();
		server.stop(0);
	}

	private void send(HttpExchange ex, boolean hold) throws java.io.IOException {
		hits.incrementAndGet();
		String range = ex.getRequestHeaders().getFirst("Range");
		// A header of bytes=10240- gives from = 10240 and a 206 with the remaining 19760 bytes;
		// with no header, from is 0 and all 30000 bytes go out with 200.
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		ex.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
		OutputStream os = ex.getResponseBody();
		// Only a request without a range is held, so a later ranged request goes straight through.
		if (hold && range == null) {
			os.write(DATA, 0, 10240);
			os.flush();
			held.countDown();
			try {
				// Waits at most 10 s; after a timeout the rest is sent anyway.
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// The first 10240 bytes have already gone out, so the rest continues from there and
			// the whole array arrives.
			from = 10240;
		}
		os.write(DATA, from, DATA.length - from);
		os.close();
	}

	// ---- download ----

	@Test
	public void pageDownloadAsksForNameThenSavesNotifiesAndOpens() throws Exception {
		// With these setting values the page download asks for a name in a DownloadDialog and
		// opens the file once it completes, which the ACTION_VIEW check below relies on.
		App.setString("conf_general_download_operation", "0");
		App.setString("conf_general_download_complete_operation", "1");
		WebView web = openPage();

		pageDownload(web, "/file.bin");
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DownloadDialog);
		((EditText) dialog.findViewById(R.id.MovieDialogSpinnerFileName)).setText("saved.bin");
		button(AlertDialog.BUTTON_POSITIVE);
		DownloadRequest row = finished();

		assertEquals(1, row.getStatus());
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "saved.bin").toPath()));
		// The notification is posted under the row's download id cast to int, and its content
		// intent leads to the download list.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) row.getDownloadId());
		assertEquals(DownloadListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new File(dir, "saved.bin").getAbsolutePath(), open.getData().getPath());
	}

	@Test
	public void longPressDownloadSavesTheLinkDirectly() throws Exception {
		openPage();
		longPress(tab(), WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/file.bin");
		// Item 5 of the anchor's long-press menu saves under the URL's file name, with no name
		// dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		DownloadRequest row = finished();

		assertEquals(1, row.getStatus());
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "file.bin").toPath()));
	}

	@Test
	public void hookedFormPostIsSentWithItsMultipartData() throws Exception {
		App.setBoolean("conf_general_use_posthook", true);
		WebView web = openPage();

		// The page's script calls the proxy as the WebView allows: only a method it exposes.
		Object proxy = shadowOf(web).getJavascriptInterface("HBJSProxy");
		// Called by reflection; the annotation check makes sure a page's script could reach this
		// method through the WebView at all.
		Method submit = proxy.getClass().getMethod("proxySubmitPost", String.class);
		assertNotNull(submit.getAnnotation(JavascriptInterface.class));
		submit.setAccessible(true);
		// The query is URL encoded: x%20y must arrive as the part value "x y".
		submit.invoke(proxy, "{\"charset\":\"UTF-8\",\"enctype\":\"multipart/form-data\",\"query\":\"a=1&b=x%20y\"}");
		idle();
		// The next download of the page is sent as a POST carrying the hooked form data.
		pageDownload(web, "/post");
		DownloadRequest row = finished();

		assertEquals(1, row.getStatus());
		// The boundary is the row's download id, so the expected body is built from it: one part
		// per query pair, then the closing boundary.
		String b = String.valueOf(row.getDownloadId());
		assertEquals("multipart/form-data; boundary=" + b, postType);
		assertEquals("--" + b + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"b\"\r\n\r\nx y\r\n"
				+ "--" + b + "--\r\n", new String(postBody, "UTF-8"));
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, row.getSaveName()).toPath()));
	}

	@Test
	public void serverErrorOrUnwritableFolderEndsTheRowAsFailed() throws Exception {
		WebView web = openPage();
		pageDownload(web, "/error");
		assertEquals(100, finished().getStatus());

		// A plain file in place of the folder; the row still records it as its save folder.
		File notAFolder = tmp.newFile("plain");
		App.setString("conf_general_downloaddir", notAFolder.getAbsolutePath());
		pageDownload(web, "/file.bin");
		DownloadRequest row = finished();
		assertEquals(notAFolder, row.getSaveDir());
		assertEquals(100, row.getStatus());
	}

	@Test
	public void downloadStillRunningWhenTheIdleStopFallsDueGoesOn() throws Exception {
		WebView web = openPage();
		pageDownload(web, "/held.bin");
		awaitHeld();

		// The stop the service schedules for an idle start falls due while the file is still coming.
		idle(6000);
		// host() destroys the service if it stopped itself and delivers any queued start; the
		// running download thread must still finish the file.
		host();
		release.countDown();
		DownloadRequest row = finished();
		assertEquals(1, row.getStatus());
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "held.bin").toPath()));
	}

	// ---- download list ----

	@Test
	public void listFromTheMenuPausesAndResumesADownload() throws Exception {
		WebView web = openPage();
		pageDownload(web, "/held.bin");
		awaitHeld();

		DownloadListActivity list = openList(1);
		assertEquals("held.bin", rowText(list, R.id.DownloadListRowFile));
		longPressRow(list, 0); // pause
		// Releasing after the pause lets the server's handler end its reply; the row then reads
		// status 3.
		release.countDown();
		assertEquals(3, finished().getStatus());
		awaitRowStatus(list, R.string.download_list_completed_stop);

		longPressRow(list, 0); // resume
		// Resume asks the server again, which raises hits, so finished() waits for that request,
		// and the file ends up whole.
		assertEquals(1, finished().getStatus());
		assertArrayEquals(DATA, Files.readAllBytes(new File(dir, "held.bin").toPath()));
		awaitRowStatus(list, R.string.download_list_completed);
	}

	@Test
	public void listMenusCancelDownloadAgainOpenAndDeleteFileAndRow() throws Exception {
		WebView web = openPage();
		pageDownload(web, "/held.bin");
		awaitHeld();
		DownloadListActivity list = openList(1);

		longPressRow(list, 1); // cancel
		release.countDown();
		// The cancelled row reads status 2.
		assertEquals(2, finished().getStatus());
		awaitRowStatus(list, R.string.download_list_cancel);

		longPressRow(list, 0); // download again
		assertEquals(1, finished().getStatus());
		File file = new File(dir, "held.bin");
		assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));
		awaitRowStatus(list, R.string.download_list_completed);

		longPressRow(list, 0); // open
		assertEquals(file.getAbsolutePath(), shadowOf(app()).getNextStartedActivity().getData().getPath());
		// Item 4 deletes the file and the row; idle(300) lets the delete's delayed work run before
		// the list is polled.
		longPressRow(list, 4); // delete the file and the row
		idle(300);
		awaitRows(list, 0);
		assertFalse(file.exists());
		assertEquals(0, rows());
	}

	@Test
	public void toolbarDeletesMissingFilesRowsThenAllHistory() throws Exception {
		WebView web = openPage();
		pageDownload(web, "/file.bin");
		finished();
		// The first download is finished before the second starts, so seen has moved on and the
		// second finished() waits for its own request.
		pageDownload(web, "/error");
		finished();
		DownloadListActivity list = openList(2);

		// Removes the rows whose file is missing: the /error row has no file, so only the file.bin
		// row stays.
		list.findViewById(R.id.DownloadListDeleteFileHistoryButton).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		awaitRows(list, 1);
		assertEquals("file.bin", rowText(list, R.id.DownloadListRowFile));

		// Deletes every row but keeps the files on disk, as the last assert checks.
		list.findViewById(R.id.DownloadListDeleteHistoryButton).performClick();
		button(AlertDialog.BUTTON_POSITIVE);
		awaitRows(list, 0);
		assertEquals(0, rows());
		assertTrue(new File(dir, "file.bin").exists());
	}

	// ---- helpers ----

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the browser and shows a page of the server in the tab. */
	private WebView openPage() {
		launch();
		visit(base + "/", "Page");
		// Delivers any service start that the launch or the load queued.
		host();
		return tab().getBrowserClient().getBrowser();
	}

	/** The page starts a download of the server's path (the WebView calls its DownloadListener). */
	private void pageDownload(WebView web, String path) {
		// A content length of -1 means an unknown size; the user agent and mimetype stand in for
		// what the WebView would pass.
		shadowOf(web).getDownloadListener().onDownloadStart(base + path, "UA", null, "application/octet-stream", -1);
		idle();
	}

	/** The host's part: destroys the service once it stopped itself, and delivers each start. */
	private void host() {
		// A service that stopped itself is destroyed first, so the next start intent builds a
		// fresh one, as the system would.
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		// Drains every queued start: the first one with no live service creates it, and each start
		// is delivered through onStartCommand with flags 0 and start id 1.
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(DownloadService.class, started).create();
			}
			service.withIntent(started).startCommand(0, 1);
		}
		idle();
	}

	/**
	 * Runs the host and the main looper until a download thread has asked the server since the
	 * last call and ended (bounded), and returns the newest row.
	 */
	private DownloadRequest finished() throws Exception {
		// Up to 1000 rounds of 10 ms, about 10 s.
		for (int i = 0; i < 1000; i++) {
			host();
			DownloadRequest row = newest();
			// A row the service still knows counts as running, even when its status is already
			// set.
			boolean running = row != null && App.getDownloadService() != null && App.getDownloadService().existsDownload(row.getDownloadId());
			// The wait ends only when the server has had a new request since the last call, no
			// download thread holds the row, and the row's status has left 0.
			if (hits.get() > seen && !running && row != null && row.getStatus() != 0) break;
			Thread.sleep(10);
		}
		// Records the hits seen so far, so the next call waits for a new request.
		seen = hits.get();
		// One more host round delivers starts queued as the download ended, before the row is
		// read.
		host();
		return newest();
	}

	/** Runs the host until the server holds /held.bin after its first bytes (bounded). */
	private void awaitHeld() throws Exception {
		for (int i = 0; i < 1000 && held.getCount() > 0; i++) {
			host();
			Thread.sleep(10);
		}
		assertEquals(0, held.getCount());
		// hits - 1 leaves the held request unseen, so the next finished() accepts it once it ends,
		// without waiting for another request.
		seen = hits.get() - 1;
	}

	private DownloadRequest newest() {
		// Takes the newest row by _id and reads it in full through its download id; returns null
		// when the table is empty.
		Cursor c = app().getContentResolver().query(TableDownloadState.getUri(), null, null, null, "_id DESC");
		try {
			if (c == null || !c.moveToFirst()) return null;
			return TableDownloadState.select(app().getContentResolver(), c.getLong(c.getColumnIndex("downloadid")));
		} finally {
			if (c != null) c.close();
		}
	}

	private int rows() {
		Cursor c = app().getContentResolver().query(TableDownloadState.getUri(), null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** Action 24 and the list screen it starts, showing n rows. */
	private DownloadListActivity openList(int n) throws Exception {
		// Action 24 asks for the list screen, which openScreen builds over the browser.
		action(24);
		DownloadListActivity list = openScreen(DownloadListActivity.class).get();
		awaitRows(list, n);
		return list;
	}

	/** Lets the list's loader reload until the list shows n rows (bounded). */
	private void awaitRows(DownloadListActivity list, int n) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.DownloadList);
		for (int i = 0; i < 500; i++) {
			idle();
			// The list fills through a loader, so each round runs the main looper and gives the
			// loader's thread time.
			if (lv.getAdapter() != null && lv.getAdapter().getCount() == n) break;
			Thread.sleep(10);
		}
		idle();
		// Measuring and laying out at 480x800 makes the ListView create its row views, which
		// rowText and longPressRow read through getChildAt.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		assertEquals(n, lv.getAdapter() == null ? 0 : lv.getAdapter().getCount());
	}

	private String rowText(DownloadListActivity list, int id) throws Exception {
		awaitRows(list, 1);
		ListView lv = (ListView) list.findViewById(R.id.DownloadList);
		// Always reads the first row.
		return ((TextView) lv.getChildAt(0).findViewById(id)).getText().toString();
	}

	/** Lets the list reload until its first row's status ends with the given text (bounded). */
	private void awaitRowStatus(DownloadListActivity list, int suffix) throws Exception {
		String text = null;
		for (int i = 0; i < 500; i++) {
			// rowText waits for at least one row, then reads the first row's status text again
			// each round.
			text = rowText(list, R.id.DownloadListRowStatus);
			if (text.endsWith(App.getStrings(suffix))) break;
			Thread.sleep(10);
		}
		assertTrue(text, text.endsWith(App.getStrings(suffix)));
	}

	/** Long-presses the first row and picks the menu item at index item. */
	private void longPressRow(DownloadListActivity list, int item) throws Exception {
		awaitRows(list, 1);
		ListView lv = (ListView) list.findViewById(R.id.DownloadList);
		// The menu is opened from the row's text panel.
		lv.getChildAt(0).findViewById(R.id.DownloadListRowTextPanel).performLongClick();
		idle();
		// clickOnItem takes an index into the menu that the long press showed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}
}
