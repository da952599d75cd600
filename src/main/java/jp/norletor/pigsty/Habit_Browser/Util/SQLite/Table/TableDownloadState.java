/*
 * Persists each in-flight download request, keyed by its download id, so it can later be rebuilt
 * as a DownloadRequest. insert writes the full request with status 0 and the current time as the
 * start date. The update helpers then change one column at a time (start date, status, progress or
 * size) on the row with that id. Status 0 marks a running download: isDownloading and
 * selectDownloading filter on it, and deleteHistory without an id removes every row with any other
 * status. All access goes through a ContentResolver at the DOWNLOAD_STATE content URI.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ダウンロード処理途中のリクエストデータとプロセスの状態を保持しているテーブル。
 */
public class TableDownloadState extends AbstractSQLiteTable {
	/**
	 * The declaration order is the schema order. Only downloadid and status get indexes, because
	 * the base class skips _id even though it is flagged.
	 */
	public enum Column implements ISQLiteColumn{
		/** プライマリ*/
		PK("_id", "INTEGER", true),

		/** ダウンロードのクエリID */
		DOWNLOADID("downloadid", "INTEGER", true),

		/** ダウンロードURL */
		URL("url", "TEXT", false),

		/** ダウンロード時のファイル名 */
		FILE("file", "TEXT", false),

		/** DL開始時間 */
		STARTDATE("startdate", "INTEGER", false),

		/** DLステータス */
		STATUS("status", "INTEGER", true),

		/** 保存先ディレクトリ */
		SAVEDIR("savedir", "TEXT", false),

		/** ダウンロード完了時操作 */
		OP("op", "INTEGER", false),

		/** リファラ */
		REFERER("referer", "TEXT", false),

		/** UA */
		UA("ua", "TEXT", false),

		/** COOKIE */
		COOKIE("cookie", "TEXT", false),

		/** MIMETYPE */
		MIMETYPE("mimetype", "TEXT", false),

		/** Content-Dispotion */
		CONTENTDISPOTION("contentdispotion", "TEXT", false),

		/** POST DATA */
		POSTDATA("postdata", "BLOB", false),

		/** ダウンロードサイズ */
		DOWNLOADSIZE("downloadsize", "INTEGER", false),

		/** 処理済データ量 */
		PROGRESS("progress", "INTEGER", false),

		/**
		 * insert writes 1 or 0 here from isFormEncode.
		 */
		ENCFORM("encform", "INTEGER", false)
		;

		public final String column;
		public final String type;
		public final boolean index;

		Column(String column, String type, boolean index) {
			this.column = column;
			this.type = type;
			this.index = index;
		}

		@Override
		public String getName() {
			return column;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public boolean isIndex() {
			return index;
		}
	}

	private static final String table = "download_state";

	/**
	 * ステータスを「ダウンロード中」で条件指定して、ダウンロード中があるかどうかをチェックする。
	 * ある場合はtrue
	 * @param resolver Resolver
	 * @return ダウンロード中がある場合true
	 */
	public static boolean isDownloading(ContentResolver resolver) {
		boolean res = false;

		Cursor cursor = null;
		try {
			// Only checks whether at least one row has status 0, so the sort order does not change
			// the result; a failed query leaves false.
			cursor = resolver.query(getUri(), null, Column.STATUS.column + " = ?", new String[]{String.valueOf(0)}, Column.STARTDATE.column + " ASC");
			if (cursor.moveToFirst()) {
				res = true;
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}

		return res;
	}

	/**
	 * ステータス条件「ダウンロード中」でレコードを取得して、コレクションを作成して返す。
	 * 何もない場合はlist.isEmptyとなる。
	 * @param resolver Resolver
	 * @return 処理中DLリスト
	 */
	public static List<DownloadRequest> selectDownloading(ContentResolver resolver) {
		List<DownloadRequest> list = new ArrayList<DownloadRequest>();
		Cursor	cursor = null;
		try {
			// Rows come back oldest start date first, so the list follows the start dates as last
			// written by insert or updateStartDate.
			cursor = resolver.query(getUri(), null, Column.STATUS.column + " = ?", new String[]{String.valueOf(0)}, Column.STARTDATE.column + " ASC");
			if (cursor.moveToFirst()) {
				do {
					DownloadRequest res = new DownloadRequest();
					res.setDownloadId(cursor.getLong(cursor.getColumnIndex(Column.DOWNLOADID.column)));
					// The savedir string is passed straight to new File. If this or any other read
					// throws, the catch ends the loop and the list holds only the rows built
					// before the failure.
					res.setSaveDir(new File(cursor.getString(cursor.getColumnIndex(Column.SAVEDIR.column))));
					res.setCompleteOparation(cursor.getInt(cursor.getColumnIndex(Column.OP.column)));
					res.setContentDispotion(cursor.getString(cursor.getColumnIndex(Column.CONTENTDISPOTION.column)));
					res.setCookie(cursor.getString(cursor.getColumnIndex(Column.COOKIE.column)));
					res.setMimeType(cursor.getString(cursor.getColumnIndex(Column.MIMETYPE.column)));
					res.setPostData(cursor.getBlob(cursor.getColumnIndex(Column.POSTDATA.column)));
					res.setReferer(cursor.getString(cursor.getColumnIndex(Column.REFERER.column)));
					res.setSaveName(cursor.getString(cursor.getColumnIndex(Column.FILE.column)));
					res.setUrl(cursor.getString(cursor.getColumnIndex(Column.URL.column)));
					res.setUserAgent(cursor.getString(cursor.getColumnIndex(Column.UA.column)));
					res.setStatus(cursor.getInt(cursor.getColumnIndex(Column.STATUS.column)));
					res.setStartDate(cursor.getLong(cursor.getColumnIndex(Column.STARTDATE.column)));
					res.setDownloadSize(cursor.getLong(cursor.getColumnIndex(Column.DOWNLOADSIZE.column)));
					res.setProgress(cursor.getLong(cursor.getColumnIndex(Column.PROGRESS.column)));
					// Only a stored 1 becomes true; 0 or any other integer becomes false.
					res.setFormEncode(cursor.getInt(cursor.getColumnIndex(Column.ENCFORM.column))==1);
					list.add(res);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}

		return list;
	}

	/**
	 * ダウンロードIDを指定して必要な情報を取得する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 * @return ダウンロードリクエストの情報
	 */
	public static DownloadRequest select(ContentResolver resolver, long downloadId) {
		DownloadRequest res = null;

		Cursor cursor = null;
		try {
			// Looks up by downloadid and uses only the first matching row. It returns null when
			// nothing matches or any read fails. The id on the result is taken from the argument
			// rather than read back from the cursor.
			cursor = resolver.query(getUri(), null, Column.DOWNLOADID.column + " = ?", new String[]{String.valueOf(downloadId)}, null);
			if (cursor.moveToFirst()) {
				res = new DownloadRequest();
				res.setDownloadId(downloadId);
				res.setSaveDir(new File(cursor.getString(cursor.getColumnIndex(Column.SAVEDIR.column))));
				res.setCompleteOparation(cursor.getInt(cursor.getColumnIndex(Column.OP.column)));
				res.setContentDispotion(cursor.getString(cursor.getColumnIndex(Column.CONTENTDISPOTION.column)));
				res.setCookie(cursor.getString(cursor.getColumnIndex(Column.COOKIE.column)));
				res.setMimeType(cursor.getString(cursor.getColumnIndex(Column.MIMETYPE.column)));
				res.setPostData(cursor.getBlob(cursor.getColumnIndex(Column.POSTDATA.column)));
				res.setReferer(cursor.getString(cursor.getColumnIndex(Column.REFERER.column)));
				res.setSaveName(cursor.getString(cursor.getColumnIndex(Column.FILE.column)));
				res.setUrl(cursor.getString(cursor.getColumnIndex(Column.URL.column)));
				res.setUserAgent(cursor.getString(cursor.getColumnIndex(Column.UA.column)));
				res.setStatus(cursor.getInt(cursor.getColumnIndex(Column.STATUS.column)));
				res.setStartDate(cursor.getLong(cursor.getColumnIndex(Column.STARTDATE.column)));
				res.setDownloadSize(cursor.getLong(cursor.getColumnIndex(Column.DOWNLOADSIZE.column)));
				res.setProgress(cursor.getLong(cursor.getColumnIndex(Column.PROGRESS.column)));
				res.setFormEncode(cursor.getInt(cursor.getColumnIndex(Column.ENCFORM.column))==1);
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}

		return res;
	}

	/**
	 * ダウンロード開始時に最初に挿入する情報。
	 * @param resolver Resolver
	 * @param info ダウンロードリクエストの情報
	 */
	public static void insert(ContentResolver resolver, DownloadRequest info) {
		ContentValues values = new ContentValues();
		values.put(Column.DOWNLOADID.column, info.getDownloadId());
		values.put(Column.URL.column, info.getUrl());
		values.put(Column.FILE.column, info.getSaveName());
		// The start date comes from the clock at insert time, not from the request. Status is
		// forced to 0 so the new row counts as running for isDownloading and selectDownloading.
		values.put(Column.STARTDATE.column, System.currentTimeMillis());
		values.put(Column.STATUS.column, 0);
		// insert has no try/catch, so a null save directory or a resolver exception reaches the
		// caller.
		values.put(Column.SAVEDIR.column, info.getSaveDir().getAbsolutePath());
		values.put(Column.OP.column, info.getCompleteOparation());
		values.put(Column.REFERER.column, info.getReferer());
		values.put(Column.UA.column, info.getUserAgent());
		values.put(Column.COOKIE.column, info.getCookie());
		values.put(Column.MIMETYPE.column, info.getMimeType());
		values.put(Column.CONTENTDISPOTION.column, info.getContentDispotion());
		values.put(Column.POSTDATA.column, info.getPostData());
		values.put(Column.DOWNLOADSIZE.column, info.getDownloadSize());
		values.put(Column.PROGRESS.column, info.getProgress());
		values.put(Column.ENCFORM.column, info.isFormEncode()?1:0);

		resolver.insert(Contract.DOWNLOAD_STATE.contentUri, values);
	}

	/**
	 * ダウンロード開始時間を更新する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 * @param startDate DL開始時間
	 */
	public static void updateStartDate(ContentResolver resolver, long downloadId, long startDate) {
		ContentValues values = new ContentValues();
		values.put(Column.STARTDATE.column, startDate);

		// Each updater sets a single column on every row whose downloadid matches. A missing row
		// means nothing is updated, and resolver exceptions propagate because there is no catch.
		resolver.update(getUri(), values, Column.DOWNLOADID.column + " = ?", new String[]{String.valueOf(downloadId)});
	}

	/**
	 * ダウンロード状態(ステータス)を更新する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 * @param state ダウンロードの状態
	 */
	public static void updateState(ContentResolver resolver, long downloadId, int state) {
		ContentValues values = new ContentValues();
		values.put(Column.STATUS.column, state);
		resolver.update(getUri(), values, Column.DOWNLOADID.column + " = ?", new String[]{String.valueOf(downloadId)});
	}

	/**
	 * 処理したデータサイズ(処理済DLデータサイズ)を更新する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 * @param progress 処理済DLデータサイズ
	 */
	public static void updateProgress(ContentResolver resolver, long downloadId, long progress) {
		ContentValues values = new ContentValues();
		values.put(Column.PROGRESS.column, progress);
		resolver.update(getUri(), values, Column.DOWNLOADID.column + " = ?", new String[]{String.valueOf(downloadId)});
	}

	/**
	 * ダウンロードデータのサイズを更新する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 * @param downloadSize ダウンロードデータのサイズ
	 */
	public static void updateDownloadSize(ContentResolver resolver, long downloadId, long downloadSize) {
		ContentValues values = new ContentValues();
		values.put(Column.DOWNLOADSIZE.column, downloadSize);
		resolver.update(getUri(), values, Column.DOWNLOADID.column + " = ?", new String[]{String.valueOf(downloadId)});
	}

	/**
	 * ステータスが「ダウンロード中以外」で条件指定してレコードを削除する。
	 * @param resolver Resolver
	 */
	public static void deleteHistory(ContentResolver resolver) {
		// Keeps only status 0 rows; for example, with rows at statuses 0, 1 and 2, the rows at 1
		// and 2 are deleted.
		resolver.delete(getUri(), Column.STATUS.column + " <> ?", new String[]{String.valueOf(0)});
	}

	/**
	 * ダウンロードIDが一致するレコードを削除する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 */
	public static void deleteHistory(ContentResolver resolver, long downloadId) {
		// Removes the row or rows for one download id whatever their status, unlike the overload
		// above, which filters on status.
		resolver.delete(getUri(), Column.DOWNLOADID.column + " = ?", new String[]{String.valueOf(downloadId)});
	}

	public static Uri getUri() {
		return Contract.DOWNLOAD_STATE.contentUri;
	}

	@Override
	public String tableName() {
		return table;
	}

	@Override
	public int version() {
		return 7;
	}

	@Override
	protected ISQLiteColumn[] getColumns() {
		return Column.values();
	}

	/**
	 * Does nothing for any version pair, so an existing download_state table is left unchanged on
	 * upgrade.
	 */
	@Override
	public void update(SQLiteDatabase db, int currentVersion, int newVersion) {
	}
}
