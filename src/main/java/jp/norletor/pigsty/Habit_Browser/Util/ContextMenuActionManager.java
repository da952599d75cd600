/*
 * Routes long-press actions on web content (links, images, images inside links, email addresses
 * and phone numbers) to the matching handler. Action picks a handler by ContextType. Each link or
 * image handler reads a saved preference index and either runs one fixed action at once or, on 0
 * or an unknown value, shows a dialog whose item positions map to the same kinds of action.
 * Downloads are built as DownloadRequest objects that carry the tab's URL as referer and the
 * WebView's user agent. Image-link actions that need the wrapped anchor's address go through
 * requestFocusNodeHref with a WebSrcImageAnchorHandler callback. sharePhoto fetches or decodes an
 * image on a worker thread into a share folder, then hands the file to a send chooser back on the
 * calling thread.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Browser.WebSrcImageAnchorHandler;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadUtil;
import jp.norletor.pigsty.Habit_Browser.Util.encrypt.Base64;

/**
 * Holds only static methods; the private constructor at the bottom keeps it from being
 * instantiated.
 */
public class ContextMenuActionManager {
	/**
	 * The kind of element under the press. IMAGE_DATA is routed exactly like IMAGE, so a data: URI
	 * reaches ActionImage and, if shared, the data: branch of sharePhoto; GEO and PAGE have no
	 * case in Action.
	 */
	public static enum ContextType {IMAGE, IMAGE_ANCHER, IMAGE_DATA, LINK, EMAIL, PHONE, GEO, PAGE}

	/**
	 * Returns true when the type was handled here, and false for GEO, PAGE and anything else so
	 * the caller can handle it itself. value is the address, URL or number from the hit test; tab
	 * supplies the page URL and the WebView for navigation and downloads.
	 */
	public static boolean Action(ContextType type, final String value, final TabClient tab) {
		switch(type) {
			case EMAIL:
				ActionEmail(value, tab);
				return true;
			case IMAGE:
				ActionImage(value, tab);
				return true;
			case IMAGE_ANCHER:
				ActionImageLink(value, tab);
				return true;
			case IMAGE_DATA:
				ActionImage(value, tab);
				return true;
			case LINK:
				ActionLink(value, tab);
				return true;
			case PHONE:
				ActionPhone(value, tab);
				return true;
			default:
				break;
		}

		return false;
	}

	/**
	 * Handles a long-pressed link. The preference conf_operation_linklongpress selects a fixed
	 * action: 1 background tab, 2 switched-to tab, 3 download, 4 download later, 5 nothing, 6 open
	 * in this tab, 7 open through the app chooser, 8 text selection. 0 or any other value shows
	 * the menu.
	 */
	private static void ActionLink(final String value, final TabClient tab) {
		final int index;
		index = App.getInt("conf_operation_linklongpress", 0);
		switch(index) {
			case 1:
				AppStatus.getTabManager().addContextmenuTab(value, false);
				break;
			case 2:
				AppStatus.getTabManager().addContextmenuTab(value, true);
				break;
			case 3:
			{
				// The referer is the page that holds the link, and the user agent is copied from
				// the WebView settings so the download sends the same one as the page. The
				// completion behavior comes from a separate general download preference.
				DownloadRequest request = new DownloadRequest();
				request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
				request.setReferer(tab.getUrl());
				request.setUrl(value);
				request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
				DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
			}
				break;
			case 4:
			{
				DownloadRequest request = new DownloadRequest();
				request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
				request.setReferer(tab.getUrl());
				request.setUrl(value);
				request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
				// Same request as case 3; the only difference is the trailing true passed to
				// DownloadUtil.download, which the menu's comments label as download later.
				DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
			}
				break;
			case 5:
				break;
			case 6:
				tab.getBrowserClient().loadUrl(value);
				break;
			case 7:
				try {
					// Wrapping in Intent.createChooser makes the system ask every time rather than
					// use a default handler. Any failure, including no matching activity, is
					// swallowed and nothing happens.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
					AppStatus.getNowActivity().startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
				} catch(Exception e) {
				}
				break;
			case 8:
				// Switches the browser client into text selection; value is not used here.
				tab.getBrowserClient().selectTextMethod();
				break;
			case 0:
			default:
			{
				// Item positions follow the order of contextmenu_array_link, and the switch below
				// assumes 0 is open here through 8 share, so reordering the array changes what
				// each item does.
				String[] items = App.getContext().getResources().getStringArray(R.array.contextmenu_array_link);

				// Built on the main activity and titled with the link URL itself; cancelable, so
				// back or an outside tap closes it with no action.
				AlertDialog.Builder dialog = new AlertDialog.Builder(AppStatus.getMainActivity());
				dialog.setTitle(value);
				dialog.setCancelable(true);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismissed before acting, so the menu is already gone when a new tab or
						// another app comes up.
						dialog.dismiss();
						switch(which) {
							case 0:
								//このタブで開く
								tab.getBrowserClient().loadUrl(value);
								break;
							case 1:
								//新しいタブ（背景）
								AppStatus.getTabManager().addContextmenuTab(value, false);
								break;
							case 2:
								//新しいタブ（切替）
								AppStatus.getTabManager().addContextmenuTab(value, true);
								break;
							case 3:
								try {
									//ホームのブラウザで開く
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
									AppStatus.getNowActivity().startActivity(Intent.createChooser(i, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
								} catch(Exception e) {
								}
								break;
							case 4:
								//クリップボードにコピー
								ClipboardManager cmb = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
								// The clip label is null; only the URL text is stored.
								cmb.setPrimaryClip(ClipData.newPlainText(null, value));
								Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.toast_clipboard_copy_url), Toast.LENGTH_SHORT).show();
								break;
							case 5:
							{
								DownloadRequest request = new DownloadRequest();
								request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
								request.setReferer(tab.getUrl());
								request.setUrl(value);
								request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
								DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
							}
								break;
							case 6://後でダウンロード
							{
								DownloadRequest request = new DownloadRequest();
								request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
								request.setReferer(tab.getUrl());
								request.setUrl(value);
								request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
								DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
							}
								break;
							case 7:
								tab.getBrowserClient().selectTextMethod();
								break;
							case 8://共有
								// The empty subject means intent() adds no EXTRA_SUBJECT.
								intent(value, "", "text/plain");
								break;
						}
					}
				});
				dialog.show();
			}
				break;
		}

	}

	/**
	 * Handles a long-pressed image inside a link; value is the image source. Actions that need the
	 * link target (preferences 6, 7, 8 and 11, menu items 8 to 15) ask the WebView for the focused
	 * node's href and act in the callback. Other preferences: 1 open image here, 2 and 3 image in
	 * background or switched tab, 4 and 5 download now or later, 9 nothing, 10 image through the
	 * chooser.
	 */
	private static void ActionImageLink(final String value, final TabClient tab) {
		final int index;
		index = App.getInt("conf_operation_imagelinklongpress", 0);
		switch(index) {
			case 1:
				// Opens the image source, not the link, in this tab.
				tab.getBrowserClient().loadUrl(value);
				break;
			case 4:
			{
				DownloadRequest request = new DownloadRequest();
				request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
				request.setReferer(tab.getUrl());
				request.setUrl(value);
				request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
				DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
			}
				break;
			case 5:
			{
				DownloadRequest request = new DownloadRequest();
				request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
				request.setReferer(tab.getUrl());
				request.setUrl(value);
				request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
				DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
			}
				break;
			case 2:
				AppStatus.getTabManager().addContextmenuTab(value, false);
				break;
			case 3:
				AppStatus.getTabManager().addContextmenuTab(value, true);
				break;
			case 6:
				// requestFocusNodeHref fills the obtained Message with the tapped element's data
				// and sends it to its target handler, so the link URL arrives later in onHandle;
				// value is also given to the handler.
				tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
					@Override
					public void onHandle(String url) {
						// tab is captured here, so the link loads in the tab that was long-pressed
						// even if another tab became current meanwhile.
						tab.getBrowserClient().loadUrl(url);
					}
				})).obtainMessage());
				break;
			case 7:
				tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
					@Override
					public void onHandle(String url) {
						AppStatus.getTabManager().addContextmenuTab(url, false);
					}
				})).obtainMessage());
				break;
			case 8:
				tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
					@Override
					public void onHandle(String url) {
						AppStatus.getTabManager().addContextmenuTab(url, true);
					}
				})).obtainMessage());
				break;
			case 9:
				break;
			case 10:
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
					AppStatus.getNowActivity().startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
				} catch(Exception e) {
				}
				break;
			case 11:
				// Like case 10, but the chooser gets the resolved link target instead of the image
				// address.
				tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
					@Override
					public void onHandle(String url) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							AppStatus.getNowActivity().startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
						} catch(Exception e) {
						}
					}
				})).obtainMessage());
				break;
			case 0:
			default:
			{
				// Positions 0 to 7 act on the image URL directly, 8 to 15 resolve the enclosing
				// link first and repeat the same eight actions on it, and 16 shares the image
				// file; the order must match contextmenu_array_image_link.
				String[] items = App.getContext().getResources().getStringArray(R.array.contextmenu_array_image_link);

				AlertDialog.Builder dialog = new AlertDialog.Builder(AppStatus.getMainActivity());
				dialog.setTitle(value);
				dialog.setCancelable(true);

				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Not dismissed explicitly here; an AlertDialog item list closes itself
						// when an item is clicked.
						switch(which) {
							case 0:
								tab.getBrowserClient().loadUrl(value);
								break;
							case 1:
								//新しいタブ（背景）
								AppStatus.getTabManager().addContextmenuTab(value, false);
								break;
							case 2:
								//新しいタブ（切替）
								AppStatus.getTabManager().addContextmenuTab(value, true);
								break;
							case 3:
								try {
									//デフォルトのブラウザで開く
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
									AppStatus.getNowActivity().startActivity(Intent.createChooser(i, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
								} catch(Exception e) {
								}
								break;
							case 4:
								//クリップボードにコピー
								ClipboardManager cmb = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setPrimaryClip(ClipData.newPlainText(null, value));
								Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.toast_clipboard_copy_url), Toast.LENGTH_SHORT).show();
								break;
							case 5:
							{
								DownloadRequest request = new DownloadRequest();
								request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
								request.setReferer(tab.getUrl());
								request.setUrl(value);
								request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
								DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
							}
								break;
							case 6:
							{
								DownloadRequest request = new DownloadRequest();
								request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
								request.setReferer(tab.getUrl());
								request.setUrl(value);
								request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
								DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
							}
								break;
							case 7:
								intent(value, "", "text/plain");
								break;
							case 8:
								//このタブで開く
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										tab.getBrowserClient().loadUrl(url);
									}
								})).obtainMessage());
								break;
							case 9:
								//新しいタブ（背景）
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										AppStatus.getTabManager().addContextmenuTab(url, false);
									}
								})).obtainMessage());
								break;
							case 10:
								//新しいタブ（切替）
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										AppStatus.getTabManager().addContextmenuTab(url, true);
									}
								})).obtainMessage());
								break;
							case 11:
								//デフォルトのブラウザで開く
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										try {
											Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											AppStatus.getNowActivity().startActivity(Intent.createChooser(i, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
										} catch(Exception e) {
										}
									}
								})).obtainMessage());
								break;
							case 12:
								//クリップボードにコピー
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										// Copies the resolved link URL, not the image source in
										// value.
										ClipboardManager cmb = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setPrimaryClip(ClipData.newPlainText(null, url));
										Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.toast_clipboard_copy_url), Toast.LENGTH_SHORT).show();
									}
								})).obtainMessage());
								break;
							case 13:
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										DownloadRequest request = new DownloadRequest();
										request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
										// The referer stays the page URL even though the download
										// target is the resolved link.
										request.setReferer(tab.getUrl());
										request.setUrl(url);
										request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
										DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
									}
								})).obtainMessage());
								break;
							case 14:
								//後でダウンロード
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										DownloadRequest request = new DownloadRequest();
										request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
										request.setReferer(tab.getUrl());
										request.setUrl(url);
										request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
										DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
									}
								})).obtainMessage());
								break;
							case 15:
								//共有
								tab.getBrowserClient().getBrowser().requestFocusNodeHref((new WebSrcImageAnchorHandler(value, new WebSrcImageAnchorHandler.OnHandleMessage() {
									@Override
									public void onHandle(String url) {
										intent(url, "", "text/plain");
									}
								})).obtainMessage());
								break;
							case 16:
								// Shares the image itself from value, not the link; sharePhoto
								// fetches it first.
								sharePhoto(value);
								break;
						}
					}
				});
				dialog.show();
			}
				break;
		}
	}

	/**
	 * Handles a long-pressed image, and also IMAGE_DATA where value is a data: URI. Preference
	 * conf_operation_imagelongpress: 1 and 2 open in a background or switched tab, 3 and 4
	 * download now or later, 5 nothing, 6 open here, 7 chooser. 0 and others show
	 * contextmenu_array_image, whose positions 0 to 8 must stay in the order this switch expects.
	 */
	private static void ActionImage(final String value, final TabClient tab) {
		final int index;
		index = App.getInt("conf_operation_imagelongpress", 0);
		switch(index) {
			case 1: {
				AppStatus.getTabManager().addContextmenuTab(value, false);
			}
			break;
			case 2: {
				AppStatus.getTabManager().addContextmenuTab(value, true);
			}
			break;
			case 3: {
				DownloadRequest request = new DownloadRequest();
				request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
				request.setReferer(tab.getUrl());
				request.setUrl(value);
				request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
				DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
			}
			break;
			case 4: {
				DownloadRequest request = new DownloadRequest();
				request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
				request.setReferer(tab.getUrl());
				request.setUrl(value);
				request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
				DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
			}
			break;
			case 5: {
			}
			break;
			case 6: {
				tab.getBrowserClient().loadUrl(value);
			}
			break;
			case 7: {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
					AppStatus.getNowActivity().startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
				} catch(Exception e) {
				}
			}
			break;
			case 0:
			default: {
				String[] items = App.getContext().getResources().getStringArray(R.array.contextmenu_array_image);

				AlertDialog.Builder dialog = new AlertDialog.Builder(AppStatus.getMainActivity());
				// The title is the full image address, which for IMAGE_DATA is the whole data:
				// URI.
				dialog.setTitle(value);
				dialog.setCancelable(true);
				dialog.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							case 0: {
								//このタブで開く
								tab.getBrowserClient().loadUrl(value);
							}
							break;
							case 1: {
								AppStatus.getTabManager().addContextmenuTab(value, false);
							}
							break;
							case 2: {
								AppStatus.getTabManager().addContextmenuTab(value, true);
							}
							break;
							case 3: {
								try {
									//デフォルトのブラウザで開く
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
									AppStatus.getNowActivity().startActivity(Intent.createChooser(i, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
								} catch(Exception e) {
								}
							}
							break;
							case 4: {
								//クリップボードにコピー
								ClipboardManager cmb = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setPrimaryClip(ClipData.newPlainText(null, value));
								Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.toast_clipboard_copy_url), Toast.LENGTH_SHORT).show();
							}
							break;
							case 5: {
								DownloadRequest request = new DownloadRequest();
								request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
								request.setReferer(tab.getUrl());
								request.setUrl(value);
								request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
								DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request);
							}
							break;
							case 6: {
								//後でダウンロード
								DownloadRequest request = new DownloadRequest();
								request.setCompleteOparation(App.getInt("conf_general_download_complete_operation", 0));
								request.setReferer(tab.getUrl());
								request.setUrl(value);
								request.setUserAgent(tab.getBrowserClient().getBrowser().getSettings().getUserAgentString());
								DownloadUtil.download(tab.getBrowserClient().getBrowser().getContext(), request, true);
							}
							break;
							case 7: {
								//共有
								intent(value, "", "text/plain");
							}
							break;
							case 8: {
								// sharePhoto accepts both network URLs and data: URIs, so this
								// item works for IMAGE and IMAGE_DATA alike.
								sharePhoto(value);
							}
							break;
						}
					}
				});
				dialog.show();
			}
			break;
		}
	}

	/**
	 * Opens a compose screen through ACTION_SENDTO; failures such as no mail app are swallowed.
	 */
	private static void ActionEmail(final String value, final TabClient tab) {
		try {
			// The hit test gives the address without its scheme
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
			// FLAG_ACTIVITY_NEW_TASK starts the target in its own task instead of on this app's
			// back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppStatus.getNowActivity().startActivity(i);
		} catch(Exception e) {
		}
	}

	private static void ActionPhone(final String value, final TabClient tab) {
		try {
			// ACTION_DIAL only fills the dialer with the number; the user still has to press call.
			// The tel: prefix is added because the hit test gives the bare number.
			Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppStatus.getNowActivity().startActivity(i);
		} catch(Exception e) {
		}
	}

	//相手を選択
	public static void intent(String value, String subject, String type) {
		// Sends value as an extra of the given MIME type through a chooser started from the
		// application context. Only ActivityNotFoundException is caught and logged; any other
		// exception reaches the caller.
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType(type);
			sendIntent.putExtra(Intent.EXTRA_TEXT, value);
			// A null or empty subject leaves EXTRA_SUBJECT out; every caller in this class passes
			// an empty string.
			if(subject != null && !subject.isEmpty()) {
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			sendIntent = Intent.createChooser(sendIntent, App.getContext().getResources().getString(R.string.dialog_intent));
			// Set on the chooser intent, since that is what starts from the application context,
			// which cannot start an activity without FLAG_ACTIVITY_NEW_TASK.
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getContext().startActivity(sendIntent);
		} catch(ActivityNotFoundException e) {
			Log.d("ContextMenuActionManager", "インテントに失敗しました。", e);
		}
	}

	// 写真を共有する。
	public static void sharePhoto(final String value) {
		// Created on the calling thread, which needs a Looper. The dialog-click callers here run
		// on the main thread, so the runnables posted below dismiss the dialog and start the
		// chooser there.
		final Handler handler = new Handler();
		// A spinner that cannot be cancelled; it stays up until one of the posted runnables
		// dismisses it, either the early-return path or the final post.
		final ProgressDialog dialog = new ProgressDialog(AppStatus.getMainActivity());
		dialog.setMessage(App.getStrings(R.string.contextmenu_photo_share_progress));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String mime = "";
				File dir = Util.getDownloadFolder();
				// Files go into a share subfolder of the download folder, created on first use.
				File shareDir = new File(dir.getPath() + "/share/");
				if(!shareDir.exists()) {
					shareDir.mkdirs();
				}
				File file = null;
				try {
					// data: URIs are decoded locally instead of fetched. Example:
					// data:image/png;base64,AAAA splits at commas into data:image/png;base64 and
					// AAAA; the text before the first semicolon without data: gives mime
					// image/png, the part after the slash gives extension png, and the file is
					// named from the current time in milliseconds plus .png.
					if(value.startsWith("data:")) {
						String[] parse = value.split(Pattern.quote(","));
						// Without a comma there is no payload, so the dialog is dismissed and
						// nothing is shared.
						if(parse.length < 2) {
							handler.post(new Runnable() {
								@Override public void run() {
									dialog.dismiss();
								}
							});
							return;
						}
						mime = parse[0].split(Pattern.quote(";"))[0].substring("data:".length());
						String[] types = mime.split(Pattern.quote("/"));
						String extension = "";
						// A mime with no slash, such as image, leaves the extension empty and the
						// name ends in a bare dot.
						if(types.length > 1) {
							extension = types[1];
						}
						file = new File(shareDir, System.currentTimeMillis() + "." + extension);
						BufferedOutputStream bos = null;
						try {
							// The text after the comma is given to Base64.decode as input, with a
							// buffered stream on the new file as its output.
							Base64.Base64Args args = new Base64.Base64Args();
							args.setInputString(parse[1]);
							args.setOutput(new BufferedOutputStream(new FileOutputStream(file)));
							Base64.decode(args);
						} finally {
							Util.close(bos);
						}
					} else {
						HttpURLConnection con = null;
						InputStream in = null;
						BufferedOutputStream bos = null;
						try {
							Uri.parse(value);
							// The cast means a scheme that does not yield an HttpURLConnection
							// throws here into the outer catch, leaving file null; the final step
							// then dismisses the dialog and the share fails inside its own catch.
							con = (HttpURLConnection) new URL(value).openConnection();
							try {
								// Cookies that CookieManager holds for this URL are forwarded, so
								// an image that needs the user's session can still be fetched; any
								// failure here only drops the cookie.
								String cookie = CookieManager.getInstance().getCookie(value);
								if(cookie != null && !cookie.isEmpty()) {
									con.addRequestProperty("Cookie", cookie);
								}
							} catch(Exception e) {
							}

							// Connection: close asks the server not to keep the socket alive.
							// Unlike downloads, the user agent here is a fixed string, not the
							// WebView's.
							con.setRequestProperty("Connection", "close");
							con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/535.7 (KHTML, like Gecko) Chrome/16.0.912.75 Safari/535.7");
							con.setRequestMethod("GET");
							con.connect();

							//mimeの取得
							mime = con.getContentType();
							String contentDispos = "";
							try {
								contentDispos = con.getHeaderField("Content-Disposition");
							} catch(Exception e) {
							}
							//ファイル名の決定
							String name = Util.getFileName(shareDir, value, contentDispos, mime);

							file = new File(shareDir, name);

							in = con.getInputStream();
							bos = new BufferedOutputStream(new FileOutputStream(file));
							// Copies in 8192-byte chunks until read returns -1.
							byte buff[] = new byte[8192];
							int len;
							while((len = in.read(buff, 0, buff.length)) > -1) {
								bos.write(buff, 0, len);
							}
							bos.flush();
						} finally {
							// Wrapped because con is still null if the URL constructor or
							// openConnection failed; the resulting NullPointerException must not
							// replace the exception that is already propagating.
							try {
								con.disconnect();
							} catch(Exception e) {
							}
							Util.close(in, bos);
						}
					}
				} catch(Exception e) {
				}

				// Copied into effectively final locals so the runnable can capture them. After a
				// failure, file may be null or partly written and mime may be empty.
				final String mime_copy = mime;
				final File file_copy = file;
				handler.post(new Runnable() {
					@Override public void run() {
						try {
							dialog.dismiss();
							Intent photoShareIntent = new Intent(Intent.ACTION_SEND);
							photoShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							photoShareIntent.setType(mime_copy);
							photoShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file_copy));
							photoShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// Started for a result on the main activity under the request code
							// BrowserActivity.INTENT_RESULT_IMAGE_SHARE, not from the application
							// context as intent() does.
							AppStatus.getMainActivity().startActivityForResult(Intent.createChooser(photoShareIntent, App.getContext().getResources().getString(R.string.dialog_intent)), BrowserActivity.INTENT_RESULT_IMAGE_SHARE);
						} catch(Exception e) {

						}
					}
				});
			}
		}).start();
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ContextMenuActionManager() {
	}
}
