/*
 * Stores, for each download query id, what to do once the download finishes, plus a temp flag and
 * two paths. The static helpers read and write rows through a ContentResolver at the
 * DOWNLOAD_COMPLETE content URI. The instance methods supply the table name, version, column list
 * and upgrade steps that the base class uses to build the schema. Rows are looked up and deleted
 * by the queryid column, and each read helper returns a value from the first matching row or a
 * default.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class TableDownloadComplete extends AbstractSQLiteTable {
	/**
	 * The declaration order here is the column order of the created table. _id is listed, but the
	 * base class writes it itself as the autoincrement key and never indexes it. The true index
	 * flags on queryid, operation and temp give three indexes, for example
	 * IDX_download_complete_queryid.
	 */
	public enum Column implements ISQLiteColumn{
		/** プライマリ*/
		PK("_id", "INTEGER", true),

		/** ダウンロードのクエリID */
		QUERYID("queryid", "INTEGER", true),

		/** ダウンロード完了後の処理 */
		OPERATION("operation", "INTEGER", true),

		/** テンポラリの場合のみ */
		TEMP("temp", "INTEGER", true),

		/** テンポラリの場合のみ */
		TEMPPATH("temppath", "TEXT", false),

		/** テンポラリの場合のみ */
		SAVEPATH("savepath", "TEXT", false)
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

	private static final String table = "download_complete";

	/**
	 * ダウンロード完了時
	 * @param resolver Resoler
	 * @param queryId ダウンロードのクエリID
	 * @param operation ダウンロード完了時の処理
	 */
	public static void insert(ContentResolver resolver, long queryId, int operation, int temp, String tempsrc, String tempdst) {
		// Values are keyed by the enum column names so the insert lines up with the schema;
		// tempsrc is stored in temppath and tempdst in savepath.
		ContentValues values = new ContentValues();
		values.put(Column.QUERYID.column, queryId);
		values.put(Column.OPERATION.column, operation);
		values.put(Column.TEMP.column, temp);
		values.put(Column.TEMPPATH.column, tempsrc);
		values.put(Column.SAVEPATH.column, tempdst);

		resolver.insert(Contract.DOWNLOAD_COMPLETE.contentUri, values);
	}

	/**
	 * ダウンロードIDを指定して完了時処理を取得する。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 * @return 完了時処理
	 */
	public static int select(ContentResolver resolver, long downloadId) {
		int res = 0;

		Cursor cursor = null;
		try {
			// Matches queryid against the id, passed as a bound string argument; if several rows
			// share the id, only the first is read. Any exception, including one from a null
			// cursor, leaves res at 0, which is the same value returned when no row matches.
			cursor = resolver.query(getUri(), null, Column.QUERYID.column + " = ?", new String[]{String.valueOf(downloadId)}, null);
			if (cursor.moveToFirst()) {
				res = cursor.getInt(cursor.getColumnIndex(Column.OPERATION.column));
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}

		return res;
	}

	/**
	 * ダウンロードIDを指定して完了時処理を削除する。
	 * 実際には関係するレコードが削除される。
	 * @param resolver Resolver
	 * @param downloadId ダウンロードのクエリID
	 */
	public static void delete(ContentResolver resolver, long downloadId) {
		try {
			// Removes every row with this queryid; any exception from the resolver is caught and
			// dropped, so the caller gets no signal either way.
			resolver.delete(getUri(), Column.QUERYID.column + " = ?", new String[]{String.valueOf(downloadId)});
		} catch (Exception e) {}
	}

	public static int selectTemp(ContentResolver resolver, long queryId) {
		int res = 0;
		Cursor cursor = null;
		try {
			cursor = resolver.query(getUri(), null, Column.QUERYID.column + " = ?", new String[]{String.valueOf(queryId)}, null);

			if (cursor.moveToFirst()) {
				// Same lookup as select, but reads the temp column; 0 covers no match, a failed
				// query and a stored 0 alike.
				res = cursor.getInt(cursor.getColumnIndex(Column.TEMP.column));
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}

		return res;
	}

	public static String selectTempPath(ContentResolver resolver, long queryId) {
		// The empty string is returned when no row matches or the query throws.
		String res = "";
		Cursor cursor = null;
		try {
			cursor = resolver.query(getUri(), null, Column.QUERYID.column + " = ?", new String[]{String.valueOf(queryId)}, null);
			if (cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex(Column.TEMPPATH.column));
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}
		return res;
	}

	public static String selectSavePath(ContentResolver resolver, long queryId) {
		String res = "";
		Cursor cursor = null;
		try {
			cursor = resolver.query(getUri(), null, Column.QUERYID.column + " = ?", new String[]{String.valueOf(queryId)}, null);
			if (cursor.moveToFirst()) {
				res = cursor.getString(cursor.getColumnIndex(Column.SAVEPATH.column));
			}
		} catch (Exception e) {
		} finally {
			Util.closeCursor(cursor);
		}
		return res;
	}

	public static Uri getUri() {
		return Contract.DOWNLOAD_COMPLETE.contentUri;
	}

	@Override
	public String tableName() {
		return table;
	}

	@Override
	public int version() {
		return 2;
	}

	@Override
	protected ISQLiteColumn[] getColumns() {
		return Column.values();
	}


	@Override
	public void update(SQLiteDatabase db, int currentVersion, int newVersion) {
		// For a stored version below 4, adds temp, temppath and savepath with one ALTER TABLE
		// each, reusing the enum names and types so the added columns match those in a freshly
		// created table.
		if (currentVersion < 4) {
			db.execSQL("ALTER TABLE " + tableName() + " ADD " + Column.TEMP.column + " " + Column.TEMP.type);
			db.execSQL("ALTER TABLE " + tableName() + " ADD " + Column.TEMPPATH.column + " " + Column.TEMPPATH.type);
			db.execSQL("ALTER TABLE " + tableName() + " ADD " + Column.SAVEPATH.column + " " + Column.SAVEPATH.type);
		}
	}
}
