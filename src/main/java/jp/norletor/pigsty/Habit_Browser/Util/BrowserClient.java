/*
 * Wraps one WebView per browser tab and connects its events to the app-wide tab manager, the
 * settings store and the download and intent helpers. The WebViewClient picks, for each navigation
 * and each subresource, whether to hand it to another app, open it in a child tab, serve a
 * built-in page, swap in a blank image or load it normally. The WebChromeClient turns page
 * dialogs, file pickers, popups, video and progress into app UI. A main-thread Handler runs
 * delayed work: the thumbnail capture after a load, speed-dial show and hide, and a short repeated
 * redraw. The outer class must be built on a thread with a Looper, and init must run before any
 * other call because every path reads the WebView it creates.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Browser.HttpPostData;
import jp.norletor.pigsty.Habit_Browser.Util.Browser.UploadHandler;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;

import org.json.JSONObject;

/**
 * One instance belongs to one tab: init sets the tab and creates the HWebView, and the anonymous
 * listeners below share the state held in these fields.
 */
public class BrowserClient {
	/**
	 * Marker type for the object given to page JavaScript. Only the annotated method on the
	 * instance below can be called from the page.
	 */
	interface IJSProxy {
	}

	/**
	 * Returned as an image/png body for subresources that the ad filter replaces, so the page gets
	 * a valid image in place of the original.
	 */
	private static final byte[] blankBinary = App.getAssetsBinary("ic_blank_white.png");
	/**
	 * Body served for the internal habit:home URL: an empty HTML page. The home-link view is shown
	 * over it.
	 */
	private static final byte[] homeBinary = "<html><head></head><body></body></html>".getBytes(Charset.forName("UTF-8"));
	/**
	 * Delay in milliseconds between the first new picture after a load and the thumbnail capture.
	 * It lets a burst of redraws settle into one capture.
	 */
	private static final int CAPTURE_DELAY = 250;
	private static final int MSG_CAPTURE = 42;
	private static final int MSG_SHOWSPEEDDIAL = 43;
	private static final int MSG_HIDESPEEDDIAL = 44;
	private static final int MSG_REDRAW = 45;
	public static UploadHandler uploadHandler = null;
	/**
	 * Number of invalidations a redraw round performs, and also the "no round running" value of
	 * redrawCount. Setting redrawCount to this value cancels a round that is already running.
	 */
	private static int MaxRedrawCount = 3;
	/**
	 * Delay in milliseconds before each redraw step. With 3 steps, the invalidations fall at about
	 * 2, 4 and 6 seconds after redraw().
	 */
	private static int RedrawDelay = 2000;
	private static final String jsPostDownload = App.getAssetsString("js/habitbrowser-min.js", "utf-8");
	private static final String jsReplaceVideo = App.getAssetsString("js/habitbrowser_video-min.js", "utf-8");
	private static final Bitmap homeTabImage = BitmapFactory.decodeResource(App.getContext().getResources(),
			R.drawable.ic_home_tab);
	/**
	 * Reflective handles looked up once per process. The lookup depends on the API level: on 16
	 * and above the provider is fetched and selectText is called on it; on 14 to 15 selectText is
	 * called on WebView; below that emulateShiftHeld is used. selectTextMethod follows the same
	 * split.
	 */
	private static Method sGetWebViewProviderMethod;
	private static Method sSelectTextMethod;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			sGetWebViewProviderMethod = PropertyUtil.getMethod(WebView.class, "getWebViewProvider");
			sSelectTextMethod = ReflectionUtils.getMethod("android.webkit.WebViewClassic", "selectText");
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			sGetWebViewProviderMethod = null;
			sSelectTextMethod = PropertyUtil.getMethod(WebView.class, "selectText");
		} else {
			sGetWebViewProviderMethod = null;
			sSelectTextMethod = PropertyUtil.getMethod(WebView.class, "emulateShiftHeld");
		}
	}
	/**
	 * Redraw round counter. A value below MaxRedrawCount means a round is in progress. It starts
	 * at 0, so the first redraw() call returns early unless something has first set it to
	 * MaxRedrawCount.
	 */
	private int redrawCount = 0;
	/**
	 * Fixed-size RGB_565 thumbnail buffer of 104x82 dp. It is reused for every capture, so the tab
	 * receives the same Bitmap instance each time, with new content drawn into it.
	 */
	private Bitmap mCapture = Bitmap.createBitmap(UIUtil.convertDpPx(104), UIUtil.convertDpPx(82), Bitmap.Config.RGB_565);
	private TabClient tab = null;
	private HWebView browser = null;
	/**
	 * True from onPageStarted until progress first reaches 100. It gates progress forwarding and
	 * makes the bookmark check run once per load.
	 */
	private boolean loading = false;
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the constructing
	 * thread. Every message and posted Runnable below therefore runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
				case MSG_CAPTURE:
					capture();
					break;
				case MSG_SHOWSPEEDDIAL:
					AppStatus.getTabManager().showHomeLinkPanel();
					break;
				case MSG_HIDESPEEDDIAL:
					AppStatus.getTabManager().hideHomeLinkPanel();
					break;
				// One redraw step. It invalidates only while the round is active, the tab still
				// exists and the tab is the one on screen, then schedules the next step until the
				// counter reaches MaxRedrawCount. Once the tab is no longer current, the round
				// simply stops.
				case MSG_REDRAW:
					try {
						if (redrawCount < MaxRedrawCount && !getTab().isDeleted()
								&& AppStatus.getTabManager().getNowTab().getTabId() == getTab().getTabId()) {
							getBrowser().invalidateMethod();
							if (++redrawCount < MaxRedrawCount) mHandler.sendEmptyMessageDelayed(MSG_REDRAW, RedrawDelay);
						}
					} catch (Exception ex) {
						Util.LogError(ex);
					}
					break;
			}
		}
	};
	/**
	 * Last form submission captured by the injected JavaScript. A download that follows consumes
	 * it once and clears it, so its body goes with that download only.
	 */
	private HttpPostData postData = null;
	/**
	 * Written from a background thread by checkAlreadyBookmark and read by the icon-status code
	 * after the listener fires.
	 */
	public boolean isAlreadyBookmark = false;
	/**
	 * Timestamp of the latest bookmark check. A finished worker notifies only if its id still
	 * matches, so an older check cannot override a newer one.
	 */
	private long bookmarkCheckId = 0;
	/**
	 * Routes a download by MIME type. Movies follow the conf_general_movie choice; anything else,
	 * and any failure in the movie branch, falls into the catch and follows
	 * conf_general_download_operation.
	 */
	private DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Log.d(App.getAppName(), mimetype);
			setStatus(null, null);
			byte[] post = null;
			boolean formEnctype = false;
			// Millisecond timestamp used as the download id, and also passed to getPostByte when
			// the captured POST body is built.
			long downloadId = System.currentTimeMillis();
			try {
				// POSTの場合記録されているPOSTを利用
				if (App.getBoolean("conf_general_use_posthook", false) && postData != null) {
					// The captured POST is used only when the post hook is enabled and a
					// submission was recorded. It is cleared here so a later unrelated download
					// does not resend it.
					post = postData.getPostByte(String.valueOf(downloadId));
					formEnctype = "multipart/form-data".equals(postData.getEncType().toLowerCase());
					postData = null;
				}
				// Throwing on purpose jumps to the catch block, which holds the generic download
				// handling for non-movie types.
				if (!DownloadUtil.isMovie(mimetype)) throw new Exception();
				// Movie option "0" hands the file to the download manager with the extra true flag
				// and the WebView's context. Option "2" uses the application context without that
				// flag. Option "3" shares the URL as text.
				if ("0".equals(App.getString("conf_general_movie", "1"))) {
					// ダウンロード管理に丸投げ
					DownloadRequest req = new DownloadRequest();
					req.setDownloadId(downloadId);
					req.setUrl(url);
					req.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
					req.setReferer(getBrowser().getUrl());
					req.setUserAgent(getBrowser().getSettings().getUserAgentString());
					req.setMimeType(mimetype);
					req.setContentDispotion(contentDisposition);
					req.setSaveDir(Util.getDownloadFolder());
					req.setSaveName(Util.getFileName(Util.getDownloadFolder(), url, contentDisposition, mimetype));
					req.setPostData(post);
					req.setFormEncode(formEnctype);
					DownloadUtil.download(getBrowser().getContext(), req, true);
				} else if ("1".equals(App.getString("conf_general_movie", "1"))) {
					// Option "1" asks another app to play the movie, using the URL and the MIME
					// type.
					callImplicitIntent(url, mimetype);
				} else if ("2".equals(App.getString("conf_general_movie", "1"))) {
					DownloadRequest req = new DownloadRequest();
					req.setDownloadId(downloadId);
					req.setUrl(url);
					req.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
					req.setReferer(getBrowser().getUrl());
					req.setUserAgent(getBrowser().getSettings().getUserAgentString());
					req.setMimeType(mimetype);
					req.setContentDispotion(contentDisposition);
					req.setSaveDir(Util.getDownloadFolder());
					req.setSaveName(Util.getFileName(Util.getDownloadFolder(), url, contentDisposition, mimetype));
					req.setPostData(post);
					req.setFormEncode(formEnctype);
					DownloadUtil.download(App.getContext(), req);
				} else if ("3".equals(App.getString("conf_general_movie", "1"))) {
					ContextMenuActionManager.intent(url, getTab().getTitle(), "text/plain");
				}
			} catch (Exception ex) {
				// Generic handling. Each branch copies the page URL as referer and the WebView's
				// user agent, so the server sees the same client that asked for the file.
				if ("0".equals(App.getString("conf_general_download_operation", "1"))) {
					// ダウンロード管理に丸投げ
					DownloadRequest req = new DownloadRequest();
					req.setDownloadId(downloadId);
					req.setUrl(url);
					req.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
					req.setReferer(getBrowser().getUrl());
					req.setUserAgent(getBrowser().getSettings().getUserAgentString());
					req.setMimeType(mimetype);
					req.setContentDispotion(contentDisposition);
					req.setSaveDir(Util.getDownloadFolder());
					req.setSaveName(Util.getFileName(Util.getDownloadFolder(), url, contentDisposition, mimetype));
					req.setPostData(post);
					req.setFormEncode(formEnctype);
					DownloadUtil.download(getBrowser().getContext(), req, true);
				} else if ("1".equals(App.getString("conf_general_download_operation", "1"))) {
					try {
						DownloadRequest req = new DownloadRequest();
						req.setDownloadId(downloadId);
						req.setUrl(url);
						req.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
						req.setReferer(getBrowser().getUrl());
						req.setUserAgent(getBrowser().getSettings().getUserAgentString());
						req.setMimeType(mimetype);
						req.setSaveDir(Util.getDownloadFolder());
						req.setSaveName(Util.getFileName(Util.getDownloadFolder(), url, contentDisposition, mimetype));
						req.setPostData(post);
						req.setFormEncode(formEnctype);
						DownloadUtil.download(App.getContext(), req);
					} catch (Exception exz) {
					}
				} else if ("2".equals(App.getString("conf_general_download_operation", "1"))) {
					try {
						ContextMenuActionManager.intent(url, getTab().getTitle(), "text/plain");
					} catch (Exception exz) {
					}
				}
			} finally {
				// A tab whose back-forward list is empty was opened only to start this download.
				// It is removed silently once the download begins. Any failure here is ignored.
				try {
					// 履歴のないタブはダウンロード開始時に閉じる
					if (getBrowser().copyBackForwardList().getSize() == 0)
						AppStatus.getTabManager().removeTab(getTab(), false);
				} catch (Exception ex) {
				}
			}
		}
	};
	/**
	 * One-shot listener. onPageFinished attaches it, and it detaches itself on the first new
	 * picture, so each load schedules at most one capture.
	 */
	private WebView.PictureListener pictureListener = new WebView.PictureListener() {
		@Override
		public void onNewPicture(WebView webView, Picture picture) {
			webView.setPictureListener(null);
			// Skipped when a capture is already queued, so pictures that arrive close together
			// result in a single capture.
			if (!mHandler.hasMessages(MSG_CAPTURE)) mHandler.sendEmptyMessageDelayed(MSG_CAPTURE, CAPTURE_DELAY);
		}
	};
	/**
	 * Runs the same hit-test handling as a long click, but only when the long-click listener has
	 * not already handled this press.
	 */
	private View.OnCreateContextMenuListener contextMenuListner = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			if (isLongClicked) return;
			handleHitTestResult(v);
		}
	};
	/**
	 * Set by a long click and cleared on the next ACTION_DOWN in HWebView.onTouchEvent. It stops
	 * the context-menu path from repeating the action.
	 */
	private boolean isLongClicked = false;
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			isLongClicked = true;
			return handleHitTestResult(v);
		}
	};
	/**
	 * Set from the top-level URL on navigation: true when that URL does not match
	 * ReplaceUtil.isWhiteList. When it is true, shouldInterceptRequest returns without replacing
	 * anything.
	 */
	private boolean isBlockUrl = false;
	/**
	 * True when the current page matches the page whitelist. Resource replacement is then off for
	 * the whole page.
	 */
	private boolean isPageWhiteList = false;
	private WebViewClient viewClient = new WebViewClient() {
		// URLs already sent to auto-download as PDFs for the current page. It is cleared on
		// navigation and on page start, so the same file is fetched at most once per page.
		private List<String> pdfList = new ArrayList<String>();

		// Always resends the form. Exceptions from a stale message are ignored.
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			try {
				resend.sendToTarget();
			} catch (Exception ex) {
			}
		}

		// Saved credentials for this host and realm are reused without a prompt when the handler
		// allows it and both values exist. Otherwise the user is asked.
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			String id = null;
			String pass = null;
			if (handler.useHttpAuthUsernamePassword() && view != null) {
				String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
				if (credentials != null && credentials.length == 2) {
					id = credentials[0];
					pass = credentials[1];
				}
			}
			if (id != null && pass != null) {
				handler.proceed(id, pass);
			} else {
				showHttpAuthDialog(handler, host, realm);
			}
		}

		// The return value of true means the WebView must not load the URL itself. That applies
		// when another app took it and when it was opened in a child tab.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean b = true;
			pdfList.clear();
			// When an external app takes the URL, a tab with no history or no current URL existed
			// only for this link, so it is closed.
			if (IntentSendUtil.doIntent(view.getContext(), url, false)) {
				try {
					// リストの数を見て削除できるかチェック
					if (getBrowser().copyBackForwardList().getSize() == 0 || view.getUrl() == null)
						AppStatus.getTabManager().removeTab(getTab(), false);
				} catch (Exception ex) {
				}
			} else {
				// 設定が有効ならリンク遷移時には新しいタブで開く
				try {
					if (App.getBoolean("conf_operation_newtab_link", false)) {
						WebView.HitTestResult hitTest = view.getHitTestResult();
						if (hitTest != null) {
							// A hit-test type above UNKNOWN means the navigation came from
							// touching a link or element. Script-driven navigations report UNKNOWN
							// and stay in this tab.
							if (hitTest.getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
								// リストの数を見て削除できるかチェック
								if (view.getUrl() == null || view.copyBackForwardList().getSize() == 0)
									AppStatus.getTabManager().removeTab(getTab(), false);
								// The child tab gets this tab's URL as Referer. A tab left with
								// nothing in it is closed first.
								Map<String, String> header = new HashMap<String, String>();
								header.put("Referer", getTab().getUrl());
								AppStatus.getTabManager().addChildTab(url, false, header);
								return true;
							}
						}
					}
				} catch (Exception ex) {
				}
				// The whitelist flag and user agent must be set before the load starts, because
				// shouldInterceptRequest and the request headers read them.
				isBlockUrl = ReplaceUtil.isWhiteList(url) ? false : true;
				UserAgentUtil.applyUserAgent(view, url, getTab().getForceUserAgent(), true);
				// The default implementation returns false here, which lets the WebView load the
				// URL in this tab.
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}

		// Runs on a WebView worker thread. Returning null lets the resource load normally.
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			try {
				// The internal home URL is answered from memory, and progress is forced to 100
				// because no network load will report it.
				if ("habit:home".equals(url)) {
					try {
						chromeClient.onProgressChanged(view, 100);
						return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(homeBinary));
					} catch (Exception ex) {
						Util.LogError(ex);
					}
				}

				// 広告フィルタが無効、またはページがホワイトリストの場合
				if (!AppStatus.getTabManager().useAdblock || isPageWhiteList) return null;

				// Replacement happens only when all of these hold: ad blocking is on, the page is
				// not page-whitelisted, the navigation URL matched isWhiteList, and this resource
				// URL does not match it.
				if (isBlockUrl) return null;

				// 全URLでホワイトリスト定義を確認
				if (ReplaceUtil.isWhiteList(url)) return null;

				// 空白画像に差し替える
				try {
					// Marks the tab as having filtered content before the blank image is returned.
					// onPageStarted clears the mark.
					getTab().setAdblockPage(true);
					return new WebResourceResponse("image/png", null, new ByteArrayInputStream(blankBinary));
				} catch (Exception ex) {
					Util.LogError(ex);
				}
			} catch (Exception ex) {
				Util.LogError(ex);
			}
			return null;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Setting the counter to MaxRedrawCount stops any redraw round from the previous page.
			redrawCount = MaxRedrawCount;
			pdfList.clear();
			setLoading(true);
			try {
				AppStatus.getMainActivity().setIconStatus();
			} catch (Exception ex) {
				Util.LogError(ex);
			}
			try {
				// Paused WebView timers are resumed for the load. onPageFinished pauses them again
				// if the activity is still paused.
				if (AppStatus.getMainActivity().isActivityInPause)
					AppStatus.getMainActivity().resumeWebViewTimers(true);
			} catch (Exception ex) {
				Util.LogError(ex);
			}
			try {
				isBlockUrl = ReplaceUtil.isWhiteList(url) ? false : true;
				isPageWhiteList = ReplaceUtil.isPageWhiteList(url);
				getTab().setAdblockPage(false);
				if (!getTab().isFirsted()) getTab().setFirsted(true);
				// The speed-dial panel is switched only for the visible tab. It is posted with a
				// short delay so it runs after this callback returns.
				if (AppStatus.getTabManager().getNowTab() != null
						&& getTab().getTabId() == AppStatus.getTabManager().getNowTab().getTabId())
					if ("habit:home".equals(url)) {
						mHandler.sendEmptyMessageDelayed(MSG_SHOWSPEEDDIAL, 10);
					} else {
						mHandler.sendEmptyMessageDelayed(MSG_HIDESPEEDDIAL, 10);
					}
				setStatus(url, url);
			} catch (Exception ex) {
				Util.LogError(ex);
			}
			super.onPageStarted(view, url, favicon);
		}

		// When PDF auto-download is enabled, every loaded resource whose last path segment ends in
		// .pdf is sent to the downloader. It goes with this page's referer and user agent.
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// PDFダウンロードを試みる
			if (AppStatus.getTabManager().usePdfDonwload) {
				try {
					if (!pdfList.contains(url)) {
						Uri uri = Uri.parse(url);
						// getLastPathSegment returns null for URLs without a path. The resulting
						// exception is caught and logged, and that resource is skipped.
						if (uri.getLastPathSegment().endsWith(".pdf")) {
							pdfList.add(url);
							DownloadRequest req = new DownloadRequest();
							req.setUrl(url);
							req.setCompleteOparation(0);
							req.setReferer(getBrowser().getUrl());
							req.setUserAgent(getBrowser().getSettings().getUserAgentString());
							req.setSaveDir(Util.getDownloadFolder());
							DownloadUtil.download(getBrowser().getContext(), req);
						}
					}
				} catch (Exception ex) {
					Util.LogError(ex);
				}
			}
		}

		// The order matters. Scripts are injected first, then history, thumbnail and cache mode
		// are updated, and timers are paused last. A tab deleted during the load skips all of it.
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (getTab().isDeleted()) return;
			// Forces the final progress event, so loading is cleared and the bookmark check runs
			// even if the WebView never reported 100.
			chromeClient.onProgressChanged(view, 100);

			// The POST-capture script is injected only into non-https pages.
			if (App.getBoolean("conf_general_use_posthook", false) && url != null && !url.startsWith("https")) {
				// JAVASCRIPTでPOSTをフックする
				try {
					UserScriptUtil.executeJavaScript(view, jsPostDownload);
				} catch (Exception ex) {
					Util.LogError(ex);
				}
			}
			// JAVASCRIPTで動画を変換する
			if (App.getBoolean("conf_content_old_video_replace", false)) {
				try {
					UserScriptUtil.executeJavaScript(view, jsReplaceVideo);
				} catch (Exception ex) {
					Util.LogError(ex);
				}
			}

			try {
				// ユーザースクリプトを実行する
				UserScriptUtil.executeUserScript(view, url);
			} catch (Exception ex) {
				Util.LogError(ex);
			}

			try {
				// A tab that is being restored skips history and thumbnail capture once, then
				// clears its flag so later loads are recorded.
				if (!getTab().isRestoreFlg()) {
					AppStatus.getTabManager().addHistory(view.getUrl(), view.getTitle());
					view.setPictureListener(pictureListener);

					// A WebView that is in neither panel is attached to the back panel at index 0
					// before the capture. capture() detaches it again afterwards.
					if (AppStatus.getTabManager().getPanel().indexOfChild(getBrowser()) == -1
							&& AppStatus.getTabManager().getPanelBack().indexOfChild(getBrowser()) == -1) {
						AppStatus.getTabManager().getPanelBack().addView(getBrowser(), 0);
					} else {
						redraw();
					}
				} else {
					getTab().setRestoreFlg(false);
				}
				// After navigation completes, the cache mode goes back to the setting's normal
				// value. goBack and goForward may have switched setting 2 to cache-first, and that
				// applied only to the history step.
				switch (AppStatus.getTabManager().useCacheSettings) {
					case 0:
						if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
							getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
						break;
					case 1:
						if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_NO_CACHE)
							getBrowser().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						break;
					case 2:
						if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
							getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
						break;
					default:
						break;
				}
			} catch (Exception ex) {
				Util.LogError(ex);
			}

			try {
				// Counterpart to the resume in onPageStarted. Timers go back to paused while the
				// activity is in the background.
				if (AppStatus.getMainActivity().isActivityInPause)
					AppStatus.getMainActivity().pauseWebViewTimers();
			} catch (Exception ex) {
				Util.LogError(ex);
			}
		}

		// Every SSL error cancels the load, and no prompt is shown.
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			try {
				handler.cancel();
			} catch (Exception ex) {
			}
		}
	};
	/**
	 * Storage quota callbacks go to the shared size manager. Dialogs, file chooser, windows and
	 * video become app UI.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			AppStatus.getWebStorageSizeManager().onExceededDatabaseQuota(url, databaseIdentifier, quota,
					estimatedDatabaseSize, totalQuota, quotaUpdater);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			AppStatus.getWebStorageSizeManager().onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setStatus(view.getUrl(), title);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (uploadHandler != null) {
				try {
					uploadHandler.exit();
					uploadHandler = null;
				} catch (Exception ignore) {
				}
			}
			try {
				if (acceptType == null || acceptType.isEmpty()) acceptType = "*/*";
				uploadHandler = new UploadHandler();
				uploadHandler.openFileChooser(uploadMsg, acceptType, capture);
			} catch (Exception ex) {
				Util.LogError(ex);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			openFileChooser(uploadMsg, acceptType, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "", "");
		}

		// WebView calls only this for apps targeting 21+; the answer goes back as an array
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// The array callback is adapted to the single-Uri chooser, with null kept as null for
			// a cancel. Only the first accept type is used, and only if it looks like a MIME type.
			// Returning true keeps the callback owned by this code.
			String[] types = fileChooserParams.getAcceptTypes();
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			}, types != null && types.length > 0 && types[0].contains("/") ? types[0] : "", "");
			return true;
		}

		// Full-screen video goes to the tab manager, which shows it and later calls the callback.
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			AppStatus.getTabManager().showVideo(view, callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
			onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			AppStatus.getTabManager().hideVideo();
		}

		// Popups become a new blank tab. The tab is added asynchronously, and the listener hands
		// its WebView to the transport, copying the opener's user agent. If adding fails, the
		// default handling returns false and the popup is refused.
		@Override
		public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {
			boolean ret = true;
			try {
				// Stops this tab's redraw round before the new tab takes the screen.
				redrawCount = MaxRedrawCount;
				AppStatus.getTabManager().addBlankTab(new TabManager.OnAddBlankTabListener() {
					@Override
					public void onAddTab(TabClient tab) {
						WebView browser = tab.getBrowserClient().getBrowser();
						browser.getSettings().setUserAgentString(view.getSettings().getUserAgentString());
						WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
						transport.setWebView(browser);
						resultMsg.sendToTarget();
					}
				});
			} catch (Exception ex) {
				Util.LogError(ex);
				ret = super.onCreateWindow(view, dialog, userGesture, resultMsg);
			}
			return ret;
		}

		// window.close() from the page removes this tab.
		@Override
		public void onCloseWindow(WebView window) {
			try {
				AppStatus.getTabManager().removeTab(getTab());
			} catch (Exception ex) {
				Util.LogError(ex);
			}
			super.onCloseWindow(window);
		}

		// Progress reaches the tab only while loading, unless every progress update is to be
		// shown. The first event at 100 ends loading and starts the bookmark check, which
		// refreshes the toolbar icons when it finishes.
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (AppStatus.getTabManager().useShowAllProgress || isLoading()) {
				getTab().doProgressChanged(view, newProgress);
			}
			if (newProgress >= 100 && isLoading()) {
				setLoading(false);
				checkAlreadyBookmark(new OnCheckAlreadyBookmarkListener() {
					@Override
					public void onOnCheckAlreadyBookmark() {
						if (AppStatus.getMainActivity() != null) {
							try {
								AppStatus.getMainActivity().setIconStatus();
							} catch (Exception ex) {
								Util.LogError(ex);
							}
						}
					}
				});
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			try {
				AppStatus.getTabManager().updateHomeLinkFavicon(view.getUrl(), icon);
				// After a redirect the current and original URLs differ, and both home links get
				// the icon.
				if (!view.getUrl().equals(view.getOriginalUrl())) {
					AppStatus.getTabManager().updateHomeLinkFavicon(view.getOriginalUrl(), icon);
				}
			} catch (Exception ex) {
				Util.LogError(ex);
			}
		}

		// The dialog cannot be dismissed by back or an outside tap, so the callback is always
		// answered. The false third argument means the answer is not remembered. With the setting
		// off, access is denied without a prompt.
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			if (App.getBoolean("conf_privacy_geolocation", true)) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(AppStatus.getMainActivity());
				dialog.setCancelable(false);
				dialog.setTitle(origin);
				dialog.setMessage(R.string.dialog_geolocation_message);
				dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				});
				dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				});
				dialog.show();
			} else {
				callback.invoke(origin, false, false);
			}
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
		}

		// Page alert, confirm, prompt and beforeunload all use non-cancelable dialogs titled with
		// the page URL. That way the JsResult is always confirmed or cancelled, and returning true
		// tells WebView the app shows the dialog.
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
			dialog.setCancelable(false);
			dialog.setTitle(url);
			dialog.setMessage(message);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
			dialog.setCancelable(false);
			dialog.setTitle(url);
			dialog.setMessage(message);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				final JsPromptResult result) {

			// The single-line field starts with the page's default value, and its text is returned
			// on OK.
			final EditText editView = new EditText(view.getContext());
			editView.setSingleLine(true);
			editView.setText(defaultValue);

			AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
			dialog.setView(editView);
			dialog.setCancelable(false);
			dialog.setTitle(url);
			dialog.setMessage(message);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm(editView.getText().toString());
				}
			});
			dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
			dialog.setCancelable(false);
			dialog.setTitle(url);
			dialog.setMessage(message);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			dialog.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			dialog.show();
			return true;
		}
	};
	// javascript でPostをフックしたときの連携用
	private IJSProxy jsProxy = new IJSProxy() {
		// Called by the injected POST-capture script on a JavaScript thread. The old capture is
		// cleared at once, and the new one is built on the handler thread, where the WebView can
		// be queried.
		@android.webkit.JavascriptInterface
		public void proxySubmitPost(final String jsonString) {
			postData = null;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						postData = new HttpPostData();
						postData.setUrl(getBrowser().getUrl());
						JSONObject json = new JSONObject(jsonString);
						postData.setCharset(json.getString("charset"));
						postData.setEncType(json.getString("enctype"));
						// The query is parsed by prefixing a fixed URL so that Uri can split it
						// into parameters. For a key that repeats, only the first value is kept.
						Uri uri = Uri.parse("http://google.com?" + json.getString("query"));
						for (String key : uri.getQueryParameterNames()) {
							postData.addQuery(key, uri.getQueryParameter(key));
						}
					} catch (Exception ex) {
						Util.LogError(ex);
					}
				}
			});
		}
	};

	public TabClient getTab() {
		return tab;
	}

	public void setTab(TabClient tab) {
		this.tab = tab;
	}

	public HWebView getBrowser() {
		return browser;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Must run once, before any load. The listeners are attached before the settings, so the first
	 * request already sees this class's callbacks.
	 */
	public void init(TabClient tab) {
		setTab(tab);
		browser = new HWebView(AppStatus.getMainActivity());
		browser.setWebViewClient(viewClient);
		browser.setWebChromeClient(chromeClient);
		browser.setOnCreateContextMenuListener(contextMenuListner);
		browser.setOnLongClickListener(onLongClickListener);
		browser.setDownloadListener(downloadListener);
		browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// The JavaScript bridge is exposed only on API 17 and above, where only annotated methods
		// can be reached from the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) browser.addJavascriptInterface(jsProxy, "HBJSProxy");

		WebSettings ws = browser.getSettings();

		ws.setAllowContentAccess(false);
		ws.setAllowFileAccess(true);
		ws.setBlockNetworkLoads(false);
		ws.setLoadsImagesAutomatically(true);

		// WebWorker
		try {
			// setWorkersEnabled is called through reflection. It is skipped, with a log entry,
			// where the method does not exist.
			Method m = ws.getClass().getMethod("setWorkersEnabled", boolean.class);
			m.invoke(ws, true);
		} catch (Exception ex) {
			Util.LogError(ex);
		}

		// WEBSQLのパスを設定する
		ws.setDatabaseEnabled(true);
		ws.setDatabasePath(App.getContext().getDir("database", Context.MODE_PRIVATE).getAbsolutePath());

		// LocalStorageを使う
		ws.setDomStorageEnabled(true);

		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);

		// ズームコントロールの基本機能を無効にする
		try {
			// Built-in zoom stays enabled, and then the private field is cleared through
			// reflection. If that field is missing, the public setter turns built-in zoom controls
			// off instead.
			Field zoomControlsField = ws.getClass().getDeclaredField("mBuiltInZoomControls");
			zoomControlsField.setAccessible(true);
			zoomControlsField.set(ws, false);
		} catch (Exception ex) {
			ws.setBuiltInZoomControls(false);
		}

		ws.setNeedInitialFocus(false);

		ws.setEnableSmoothTransition(true);

		// Applies the user preferences last, so they override the defaults set above.
		setSettings();
	}

	/**
	 * Re-reads every user preference into the WebView. It can run again after settings change, and
	 * does nothing before init.
	 */
	public void setSettings() {
		WebView webView = getBrowser();
		if (webView == null) return;
		WebSettings ws = webView.getSettings();
		SharedPreferences share = App.getSharedPreferences();

		// Cache priority 1 turns AppCache off and bypasses the cache. Every other value enables
		// AppCache with the shared size and directory. The private-mode block below then sets the
		// AppCache flag again, so the final flag comes from that block.
		switch (App.getInt("conf_contents_cache_priority", 2)) {
			case 1:
				ws.setAppCacheEnabled(false);
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
				break;
			case 2:
				ws.setAppCacheEnabled(true);
				ws.setAppCacheMaxSize(AppStatus.getWebStorageSizeManager().getAppCacheMaxSize());
				ws.setAppCachePath(App.getWebcacheDir().getAbsolutePath());
				ws.setCacheMode(WebSettings.LOAD_DEFAULT);
				break;
			default:
				ws.setAppCacheEnabled(true);
				ws.setAppCacheMaxSize(AppStatus.getWebStorageSizeManager().getAppCacheMaxSize());
				ws.setAppCachePath(App.getWebcacheDir().getAbsolutePath());
				ws.setCacheMode(WebSettings.LOAD_DEFAULT);
				break;
		}

		webView.setVerticalScrollBarEnabled(!App.getBoolean("conf_general_use_scroll", false));

		if (App.getBoolean("pref_content_autofit", false)) {
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		} else {
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}

		ws.setUseWideViewPort(App.getBoolean("pref_content_wideviewport", true));
		// 0 turns plugins on, 1 sets them on demand and 2 turns them off. Any other value leaves
		// the plugin state unchanged.
		int index = App.getInt("conf_general_enableplugin", 2);
		if (index == 0) {
			ws.setPluginState(WebSettings.PluginState.ON);
		} else if (index == 1) {
			ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
		} else if (index == 2) {
			ws.setPluginState(WebSettings.PluginState.OFF);
		}

		// Private mode disables saving of form data and passwords. Outside it, each one follows
		// its own preference.
		if (App.getBoolean("conf_general_privatemode", false)) {
			ws.setSaveFormData(false);
			ws.setSavePassword(false);
			ws.setAppCacheEnabled(false);
		} else {
			ws.setSaveFormData(share.getBoolean("conf_privacy_formdata", true));
			ws.setSavePassword(share.getBoolean("conf_privacy_password", true));
			ws.setAppCacheEnabled(true);
		}

		ws.setGeolocationEnabled(share.getBoolean("conf_privacy_geolocation", true));
		ws.setGeolocationDatabasePath(App.getContext().getDir("geolocation", Context.MODE_PRIVATE).getAbsolutePath());

		ws.setJavaScriptEnabled(share.getBoolean("conf_privacy_javascript", true));
		// The pop-up block setting is inverted: blocking on means scripts may not open windows.
		ws.setJavaScriptCanOpenWindowsAutomatically(!share.getBoolean("conf_privacy_popupblock", true));

		// Cookie
		CookieManager.getInstance().setAcceptCookie(share.getBoolean("conf_privacy_cookie", true));

		ws.setDefaultTextEncodingName(
				App.getString("conf_general_textencode", App.getString("pref_default_text_encoding_default", "ISO-8859-1")));
		ws.setSupportMultipleWindows(App.getBoolean("conf_operation_newtab_blank", true));
		// The image-load setting is inverted into the network-image block flag.
		ws.setBlockNetworkImage(App.getBoolean("conf_general_enable_image_load", true) ? false : true);
		ws.setMinimumFontSize(getMinimumFontSize());

		// The stored strings "2", "1" and "0" select FAR, MEDIUM and CLOSE. Any other value keeps
		// the current default zoom.
		if ("2".equals(App.getString("conf_view_default_zoom", "1"))) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if ("1".equals(App.getString("conf_view_default_zoom", "1"))) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if ("0".equals(App.getString("conf_view_default_zoom", "1"))) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		ws.setTextZoom(getTextZoom());

		// ズーム可能調整
		try {
			// Hidden WebSettings methods are called through reflection, and a missing method is
			// only logged.
			Method m = ws.getClass().getMethod("setForceUserScalable", boolean.class);
			m.invoke(ws, App.getBoolean("conf_view_force_userscalable", false));
		} catch (Exception ex) {
			Util.LogError(ex);
		}

		ws.setLoadWithOverviewMode(App.getBoolean("conf_general_view_all_page", true));

		// 反転モード
		try {
			Method m = ws.getClass().getMethod("setProperty", String.class, String.class);
			m.invoke(ws, "inverted", (App.getBoolean("conf_view_inverted", false) ? "true" : "false"));
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}

	/**
	 * Sets link prefetch through reflection. It is a no-op where the method does not exist.
	 */
	public void setNetwrok(boolean isPreload) {
		try {
			WebSettings ws = getBrowser().getSettings();
			Method m = ws.getClass().getMethod("setLinkPrefetchEnabled", boolean.class);
			m.invoke(ws, isPreload);
		} catch (Exception ex) {
		}
	}

	public static int getTextZoom() {
		int textZoom = App.getInt("conf_view_textzoom", 10);
		return getAdjustedTextZoom(textZoom);
	}

	/**
	 * Each step of the setting is 5 percent, and 10 is 100 percent. For example, 14 gives 100 +
	 * 4*5 = 120, and 0 gives 50.
	 */
	public static int getAdjustedTextZoom(int rawValue) {
		return (int) ((100 + ((rawValue - 10) * 5)) * 1.00f);
	}

	public static int getMinimumFontSize() {
		int minFont = App.getInt("conf_view_fontminsize", 1);
		return getAdjustedMinimumFontSize(minFont);
	}

	/**
	 * Values above 1 are shifted up by 3 points, and 0 or 1 pass through unchanged. For example, 2
	 * gives 5 and 1 gives 1.
	 */
	public static int getAdjustedMinimumFontSize(int rawValue) {
		return (rawValue > 1) ? (rawValue + 3) : rawValue;
	}

	/**
	 * The dialog cannot be cancelled, so the handler always gets proceed or cancel. The entered
	 * credentials are saved into the WebView first, so the next request for the same host and
	 * realm proceeds without a prompt.
	 */
	private void showHttpAuthDialog(final HttpAuthHandler handler, final String host, final String realm) {
		final View textEntryView = LayoutInflater.from(AppStatus.getMainActivity()).inflate(R.layout.basic_auth_input,
				null);
		AlertDialog.Builder builder = new AlertDialog.Builder(AppStatus.getMainActivity());
		builder.setTitle(App.getStrings(R.string.basic_auth_title)).setView(textEntryView).setCancelable(false);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText etUserName = (EditText) textEntryView.findViewById(R.id.BasicAuthIdText);
				String userName = etUserName.getText().toString();
				EditText etUserPass = (EditText) textEntryView.findViewById(R.id.BasicAuthPassText);
				String userPass = etUserPass.getText().toString();
				browser.setHttpAuthUsernamePassword(host, realm, userName, userPass);
				handler.proceed(userName, userPass);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handler.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * The home tab is shown through the tab manager's home-link view. Every other URL shows the
	 * WebView itself.
	 */
	public View getVisibleView() {
		return "habit:home".equals(tab.getUrl()) ? AppStatus.getTabManager().getHomelinkView() : getBrowser();
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}

	/**
	 * If the URL is handed to another app, nothing is loaded. Otherwise the whitelist flag and
	 * user agent are set before the load, and headers are passed only when given.
	 */
	public void loadUrl(String url, Map<String, String> header) {
		if (!IntentSendUtil.doIntent(getBrowser().getContext(), url, true)) {
			isBlockUrl = ReplaceUtil.isWhiteList(url) ? false : true;
			try {
				UserAgentUtil.applyUserAgent(getBrowser(), url, getTab().getForceUserAgent());
				if (header == null) {
					getBrowser().loadUrl(url);
				} else {
					getBrowser().loadUrl(url, header);
				}
			} catch (Exception ex) {
				Util.LogError(ex);
			}
		}
	}

	/**
	 * For a tab opened from an intent, a back step that would land on habit:home is reported as
	 * unavailable. If the previous entry cannot be read, back is allowed.
	 */
	public boolean canGoBack() {
		boolean b = false;
		if (getBrowser().canGoBack()) {
			if (getTab().isIntent()) {
				try {
					WebBackForwardList list = getBrowser().copyBackForwardList();
					if ("habit:home".equals(list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl())) return b;
				} catch (Exception ex) {
				}
			}
			b = true;
		}
		return b;
	}

	/**
	 * History navigation uses its own cache modes: setting 1 bypasses the cache, setting 2 prefers
	 * the cache and the rest use the default. onPageFinished restores the normal mode after the
	 * step.
	 */
	public void goBack() {
		if (isLoading()) getBrowser().stopLoading();
		switch (AppStatus.getTabManager().useCacheSettings) {
			case 1:
				if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_NO_CACHE)
					getBrowser().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				break;
			case 2:
				if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ELSE_NETWORK)
					getBrowser().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				break;
			default:
				if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
					getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				break;
		}
		getBrowser().goBack();
	}

	public boolean canGoForward() {
		return getBrowser().canGoForward();
	}

	/**
	 * Same cache selection as goBack, applied to the forward step.
	 */
	public void goForward() {
		if (isLoading()) getBrowser().stopLoading();
		switch (AppStatus.getTabManager().useCacheSettings) {
			case 1:
				if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_NO_CACHE)
					getBrowser().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				break;
			case 2:
				if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ELSE_NETWORK)
					getBrowser().getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				break;
			default:
				if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
					getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				break;
		}
		getBrowser().goForward();
	}

	/**
	 * Setting 2 reloads with the default cache mode rather than cache-first, so a reload still
	 * checks the network.
	 */
	public void reload() {
		if (isLoading()) getBrowser().stopLoading();
		try {
			switch (AppStatus.getTabManager().useCacheSettings) {
				case 1:
					if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_NO_CACHE)
						getBrowser().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					break;
				case 2:
					if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
						getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					break;
				default:
					if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
						getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
					break;
			}
			// When the WebView has no URL yet, the tab's stored URL is loaded in place of a
			// reload.
			if (getBrowser().getUrl() != null && !getBrowser().getUrl().isEmpty()) {
				UserAgentUtil.applyUserAgent(getBrowser(), getBrowser().getUrl(), getTab().getForceUserAgent());
				getBrowser().reload();
			} else {
				UserAgentUtil.applyUserAgent(getBrowser(), getTab().getUrl(), getTab().getForceUserAgent());
				getBrowser().loadUrl(getTab().getUrl());
			}
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}

	/**
	 * Puts the cache mode back to default before stopping, so a cache-first mode from history
	 * navigation does not carry over.
	 */
	public void stop() {
		try {
			if (getBrowser().getSettings().getCacheMode() != WebSettings.LOAD_DEFAULT)
				getBrowser().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			getBrowser().stopLoading();
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}

	/**
	 * Fills in missing values. A null URL becomes the WebView's URL, the home URL gets a fixed
	 * title, a null title becomes the WebView's title and an empty title falls back to the URL.
	 * For example, setStatus(null, null) on a page without a title shows its URL as the title.
	 */
	private void setStatus(String url, String title) {
		try {
			if (url == null) url = getBrowser().getUrl();
			if ("habit:home".equals(url)) title = "Экспресс-панель";
			if (title == null) title = getBrowser().getTitle();
			if (title == null || title.isEmpty()) title = url;
			getTab().setUrl(url);
			getTab().setTitle(title);
			AppStatus.getTabManager().setAddressTextKeepState();
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}

	/**
	 * Focus is requested before the reflective call. On API 16 and above the call goes through the
	 * WebView provider, and false is returned only when no provider is found. Every other path
	 * returns true.
	 */
	public boolean selectTextMethod() {
		boolean result = true;
		getBrowser().requestFocus(View.FOCUS_DOWN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Object provider = PropertyUtil.invokeMethod(sGetWebViewProviderMethod, getBrowser());
			if (provider == null) return false;
			PropertyUtil.invokeMethod(sSelectTextMethod, provider);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			PropertyUtil.invokeMethod(sSelectTextMethod, getBrowser());
		} else {
			PropertyUtil.invokeMethod(sSelectTextMethod, getBrowser());
		}
		return result;
	}

	/**
	 * Answers at once when the bookmark set or either URL is missing. Otherwise it checks both
	 * lowercased URLs on a background thread, locking on the shared set, then posts the listener
	 * to the handler thread.
	 */
	public void checkAlreadyBookmark(final OnCheckAlreadyBookmarkListener listener) {
		if (AppStatus.getAlreadyBookmarks() == null || Is.isBlank(getBrowser().getUrl())
				|| Is.isBlank(getBrowser().getOriginalUrl())) {
			try {
				listener.onOnCheckAlreadyBookmark();
			} catch (Exception ex) {
				Util.LogError(ex);
			}
			return;
		}
		// Taking a new timestamp invalidates any check still running, and that check will not call
		// its listener.
		bookmarkCheckId = System.currentTimeMillis();
		final long id = bookmarkCheckId;
		final String u = getBrowser().getUrl().toLowerCase();
		final String u2 = getBrowser().getOriginalUrl().toLowerCase();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (AppStatus.getAlreadyBookmarks()) {
					isAlreadyBookmark = AppStatus.getAlreadyBookmarks().contains(u)
							|| AppStatus.getAlreadyBookmarks().contains(u2) ? true : false;
				}
				if (id == bookmarkCheckId && listener != null)
					try {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									listener.onOnCheckAlreadyBookmark();
								} catch (Exception ex) {
									Util.LogError(ex);
								}
							}
						});
					} catch (Exception ex) {
						Util.LogError(ex);
					}
			}
		}).start();
	}

	/**
	 * Starts a round of delayed invalidations only when forced drawing is enabled and no round is
	 * running. Resetting the counter to 0 is what starts it.
	 */
	public void redraw() {
		if (!App.getBoolean("conf_contents_force_draw", false)) return;
		if (redrawCount < MaxRedrawCount) return;
		redrawCount = 0;
		mHandler.sendEmptyMessageDelayed(MSG_REDRAW, RedrawDelay);
	}

	/**
	 * The data is set together with the MIME type so that apps registered for that type are
	 * offered. When no activity can handle it, or no activity is current, the call silently does
	 * nothing.
	 */
	public static void callImplicitIntent(String url, String type) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setDataAndType(Uri.parse(url), type);
			AppStatus.getNowActivity().startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * A tab deleted while the capture was queued has its WebView removed from the panels.
	 * Otherwise a thumbnail is drawn and the WebView is detached from the back panel that
	 * onPageFinished may have used.
	 */
	private void capture() {
		if (getTab().isDeleted()) {
			try {
				AppStatus.getTabManager().removeBrowserPanel(getBrowser());
			} catch (Exception ex) {
			}
		} else {
			try {
				Canvas c = new Canvas(mCapture);
				if ("habit:home".equals(getTab().getUrl())) {
					getTab().setBrowserSS(homeTabImage);
				} else {
					// The page is scaled so its width fits the thumbnail. For example, a 312 px
					// buffer and a 1080 px WebView give a scale of about 0.289, and anything past
					// the buffer's height is clipped.
					float scale = (float) mCapture.getWidth() / getBrowser().getWidth();
					c.clipRect(new Rect(0, 0, mCapture.getWidth(), mCapture.getHeight()));
					c.scale(scale, scale, 0, 0);
					getBrowser().draw(c);
					getTab().setBrowserSS(mCapture);
				}
			} catch (Exception ex) {
			}

			try {
				AppStatus.getTabManager().getPanelBack().removeView(getBrowser());
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Maps the touched element's hit-test type to a context action with its extra value. It
	 * returns whatever that action returns, and false for unknown or non-WebView targets. Both
	 * image-anchor types use the same action.
	 */
	private boolean handleHitTestResult(View v) {
		boolean b = false;
		if (v instanceof WebView) {
			final WebView webview = ((WebView) v);
			WebView.HitTestResult hitResult = webview.getHitTestResult();
			if (hitResult != null) {
				int type = hitResult.getType();
				String value = hitResult.getExtra();
				switch (type) {
					case WebView.HitTestResult.UNKNOWN_TYPE:
						break;
					case WebView.HitTestResult.EMAIL_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.EMAIL, value, getTab());
						break;
					case WebView.HitTestResult.GEO_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.GEO, value, getTab());
						break;
					case WebView.HitTestResult.PHONE_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.PHONE, value, getTab());
						break;
					case WebView.HitTestResult.IMAGE_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.IMAGE_DATA, value,
								getTab());
						break;
					case WebView.HitTestResult.SRC_ANCHOR_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.LINK, value, getTab());
						break;
					case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.IMAGE_ANCHER, value,
								getTab());
						break;
					case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.IMAGE_ANCHER, value,
								getTab());
						break;
					case WebView.HitTestResult.ANCHOR_TYPE:
						b = ContextMenuActionManager.Action(ContextMenuActionManager.ContextType.LINK, value, getTab());
						break;
				}
			}
		}
		return b;
	}

	/**
	 * Called on the handler thread when a bookmark check finishes, or at once when no check was
	 * possible.
	 */
	public interface OnCheckAlreadyBookmarkListener {
		public void onOnCheckAlreadyBookmark();
	}

	/**
	 * WebView subclass that opens protected scroll measurements, forwards scroll changes and sends
	 * touches to the app gesture detector first.
	 */
	public class HWebView extends WebView {
		/**
		 * When set, scroll callbacks are ignored, so none reach a listener after teardown.
		 */
		public boolean isDestroy = false;
		public OnScrollChangedListener scrollChangedListener = null;
		private boolean isInvalidate = false;

		public HWebView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			// Exceptions from the base class or the listener are logged, so they do not reach the
			// view system.
			if (isDestroy) return;
			try {
				super.onScrollChanged(l, t, oldl, oldt);
				if (scrollChangedListener != null) scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
			} catch (Exception ex) {
				Log.d(App.getAppName(), "onScrollChanged", ex);
			}
		}

		/**
		 * Public wrappers for the protected scroll measurements, so outside code can compute
		 * scroll positions.
		 */
		public int computeVerticalScrollRangeMethod() {
			return computeVerticalScrollRange();
		}

		public int computeVerticalScrollExtentMethod() {
			return computeVerticalScrollExtent();
		}

		public int computeHorizontalScrollRangeMethod() {
			return computeHorizontalScrollRange();
		}

		public int computeHorizontalScrollExtentMethod() {
			return computeHorizontalScrollExtent();
		}

		public int computeVerticalScrollOffsetMethod() {
			return computeVerticalScrollOffset();
		}

		public int computeHorizontalScrollOffsetMethod() {
			return computeHorizontalScrollOffset();
		}

		public void stopScroll() {
			try {
				flingScroll(computeHorizontalScrollOffset(), computeVerticalScrollOffset());
			} catch (Exception ex) {
				Util.LogError(ex);
			}
		}

		/**
		 * Detaches every client and listener set by init and onPageFinished, so callbacks no
		 * longer reach this BrowserClient.
		 */
		public void freeEvent() {
			try {
				scrollChangedListener = null;
				setWebViewClient(null);
				setWebChromeClient(null);
				setOnCreateContextMenuListener(null);
				setOnLongClickListener(null);
				setDownloadListener(null);
				setPictureListener(null);
			} catch (Exception ex) {
				Util.LogError(ex);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// Each new touch clears the long-click mark, so the next context-menu request is
			// handled again.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) isLongClicked = false;
			return AppStatus.gestureDetector != null && AppStatus.gestureDetector.onTouchEvent(ev) ? true
					: super.onTouchEvent(ev);
		}

		public void invalidateMethod() {
			invalidate();
		}

		/**
		 * Turns view coordinates into page coordinates by dividing by the current scale. For
		 * example, (300, 500) at scale 2.0 gives (150, 250), and a scale of 0 or less leaves them
		 * unchanged.
		 */
		public Point getPoint(int x, int y) {
			Point pos = new Point();
			if (getScale() > 0) {
				x = (int) (x / getScale());
				y = (int) (y / getScale());
			}
			pos.x = x;
			pos.y = y;
			return pos;
		}
	}

	/**
	 * Receives every scroll change of an HWebView that is not destroyed, with the new and old
	 * offsets.
	 */
	public interface OnScrollChangedListener {
		public void onScrollChanged(HWebView wv, int l, int t, int oldl, int oldt);
	}
}
