/*
 * Starts downloads either directly or through DownloadDialog. The direct path, downloadInternal,
 * fills in whatever the DownloadRequest lacks, starts DownloadService with it and shows a toast
 * naming the file.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Download;

import android.content.Context;
import android.webkit.CookieManager;
import android.widget.Toast;

import jp.norletor.pigsty.Habit_Browser.Dialog.DownloadDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ダウンロードを始めるユーティリティです。
 */
public class DownloadUtil {

	/**
	 * MIMEタイプが動画か否かを返します。
	 * @param mime MIMEタイプ (nullは動画でない)
	 * @return 動画ならtrue
	 */
	public static boolean isMovie(String mime) {
		// Compares in lower case, so "VIDEO/MP4" counts as a movie while "application/mp4" does
		// not.
		return mime != null && mime.toLowerCase().startsWith("video/");
	}

	/**
	 * ダウンロードをすぐに始めます。
	 * @param context コンテキスト
	 * @param request ダウンロードのリクエスト
	 */
	public static void download(Context context, DownloadRequest request) {
		download(context, request, false);
	}

	/**
	 * ダウンロードを始めます。
	 * @param context コンテキスト (ダイアログを出す場合はアクティビティ)
	 * @param request ダウンロードのリクエスト
	 * @param isShowDialog trueなら保存先を選ぶダイアログを出し、OKで始める
	 */
	public static void download(Context context, DownloadRequest request, boolean isShowDialog) {
		if (isShowDialog) {
			// Nothing is filled in or started here; the request goes to DownloadDialog as it is.
			new DownloadDialog(context, request).show();
		} else {
			downloadInternal(context, request);
		}
	}

	/**
	 * 足りない項目を補ってダウンロードサービスに渡します。
	 * @param context コンテキスト
	 * @param request ダウンロードのリクエスト
	 */
	public static void downloadInternal(Context context, DownloadRequest request) {
		// Requests from the context menu carry only the URL, referer and UA.
		if (request.getDownloadId() == 0) {
			// The current time in milliseconds becomes the ID when none was set.
			request.setDownloadId(System.currentTimeMillis());
		}
		if (request.getSaveDir() == null) {
			// The folder is filled before the name, because the name is derived using the folder.
			request.setSaveDir(Util.getDownloadFolder());
		}
		if (Is.isBlank(request.getSaveName())) {
			request.setSaveName(Util.getFileName(request.getSaveDir(), request.getUrl(), request.getContentDispotion(), request.getMimeType()));
		}
		if (request.getCookie() == null) {
			// Only a null cookie is replaced, so a cookie string the caller set, even an empty
			// one, is kept; otherwise CookieManager supplies the cookies stored for the URL.
			request.setCookie(CookieManager.getInstance().getCookie(request.getUrl()));
		}

		DownloadService.startDownloadService(context, request);

		// The application context makes the toast independent of the context passed in, and the
		// name shown is the one just filled in.
		Toast.makeText(App.getContext(), request.getSaveName() + App.getStrings(R.string.toast_download_file_name)
				+ App.getStrings(R.string.toast_download_start), Toast.LENGTH_SHORT).show();
	}
}
