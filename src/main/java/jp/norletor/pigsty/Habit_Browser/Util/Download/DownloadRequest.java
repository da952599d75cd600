/*
 * Holds everything about one download: where to fetch it from, how to request it, where to save it
 * and how far it has got. DownloadUtil fills in the ID, folder, file name and cookie when they are
 * unset, then hands this same object to DownloadService. Because the object is passed by
 * reference, its setters change state that every holder sees. The title and connection live only
 * in memory. The static string builders format progress for values that are not stored in an
 * instance.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Download;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.net.HttpURLConnection;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * ダウンロードのリクエストです。項目は download_state テーブルの列に対応します。
 */
public class DownloadRequest {
	/** ダウンロードID */
	private long downloadId = 0;
	/** ダウンロードURL */
	private String url = null;
	/** 保存するファイル名 */
	private String saveName = null;
	/** 保存先ディレクトリ */
	private File saveDir = null;
	/** 完了時の操作 (0:なし 1:開く) */
	private int completeOparation = 0;
	/** リファラ */
	private String referer = null;
	/** UA */
	private String userAgent = null;
	/** COOKIE */
	private String cookie = null;
	/** MIMETYPE */
	private String mimeType = null;
	/** Content-Disposition */
	private String contentDispotion = null;
	/** POSTで送るデータ (GETの場合はnull) */
	private byte[] postData = null;
	/** ダウンロードサイズ (0以下は不明) */
	private long downloadSize = 0;
	/** 処理済データ量 */
	private long progress = 0;
	/** POSTデータがmultipart/form-dataか否か */
	private boolean formEncode = false;
	/** ステータス (0:ダウンロード中 1:完了 2:キャンセル 3:停止 100:失敗) */
	private int status = 0;
	/** DL開始時間 */
	private long startDate = 0;
	/** ページのタイトル (保存しない) */
	private String title = null;
	/** 開いている接続 (保存しない) */
	private HttpURLConnection connection = null;

	/**
	 * 進捗の文字列を作ります。
	 * @param context コンテキスト
	 * @return 進捗の文字列
	 */
	public String createProgressString(Context context) {
		// Uses the current progress and size fields, so the text reflects the latest setProgress
		// and setDownloadSize calls.
		return createProgressString(context, progress, downloadSize);
	}

	/**
	 * 進捗の文字列を作ります。例 "1.00 MB / 4.00 MB (25%)"、サイズ不明なら "1.00 MB"
	 * @param context コンテキスト
	 * @param pos 処理済データ量
	 * @param size ダウンロードサイズ (0以下は不明)
	 * @return 進捗の文字列
	 */
	public static String createProgressString(Context context, long pos, long size) {
		// A size of 0 or below means the size is unknown. Returning only the amount done also
		// avoids a division by zero.
		if (size <= 0) {
			return Formatter.formatFileSize(context, pos);
		}
		// The percentage uses integer division and truncates: 1 MB of 4 MB shows 25%, and 999 of
		// 1000 bytes shows 99%. Formatter.formatFileSize picks the unit and format for the
		// context.
		return Formatter.formatFileSize(context, pos) + " / " + Formatter.formatFileSize(context, size)
				+ " (" + (pos * 100 / size) + "%)";
	}

	/**
	 * 停止中の文字列を作ります。進捗の文字列に停止の表示を付けます。
	 * @param context コンテキスト
	 * @param pos 処理済データ量
	 * @param size ダウンロードサイズ (0以下は不明)
	 * @return 停止中の文字列
	 */
	public static String createStopString(Context context, long pos, long size) {
		// The stop label from resources is joined straight onto the progress text, with no
		// separator added here.
		return createProgressString(context, pos, size) + App.getStrings(R.string.download_list_completed_stop);
	}

	/**
	 * Accessors store and return values as given, with no checks. DownloadUtil treats a downloadId
	 * of 0 as unassigned.
	 */
	public long getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(long downloadId) {
		this.downloadId = downloadId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public File getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(File saveDir) {
		this.saveDir = saveDir;
	}

	public int getCompleteOparation() {
		return completeOparation;
	}

	public void setCompleteOparation(int completeOparation) {
		this.completeOparation = completeOparation;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getContentDispotion() {
		return contentDispotion;
	}

	public void setContentDispotion(String contentDispotion) {
		this.contentDispotion = contentDispotion;
	}

	public byte[] getPostData() {
		return postData;
	}

	/**
	 * The array reference is kept as passed, so later changes by the caller show up in the
	 * request.
	 */
	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public boolean isFormEncode() {
		return formEncode;
	}

	public void setFormEncode(boolean formEncode) {
		this.formEncode = formEncode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public String getTitle() {
		return title;
	}

	public HttpURLConnection getConnection() {
		return connection;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
	}
}
