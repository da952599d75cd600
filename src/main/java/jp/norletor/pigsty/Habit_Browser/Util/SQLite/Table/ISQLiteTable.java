package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table definition. createSql and indexSql supply the DDL. The base implementation returns null
 * from indexSql when no column is indexed.
 */
public interface ISQLiteTable {
	/**
	 * テーブル名を取得する。
	 * @return テーブル名
	 */
	String tableName();

	/**
	 * テーブルのバージョンを取得する。
	 * @return バージョン
	 */
	int version();

	/**
	 * テーブル更新時に呼ばれる。
	 * 現在のバージョンを判定して、必要な処理を実行する。
	 * @param db DB
	 * @param currentVersion DBの現在の各テーブルのバージョン
	 * @param newVersion バージョンアップ後のDBのバージョン
	 */
	void update(SQLiteDatabase db, int currentVersion, int newVersion);

	/**
	 * テーブル作成用のSQL文を作成する。
	 * @return SQL文
	 */
	String createSql();

	/**
	 * テーブル作成後に作成するINDEXの作成用SQL文を作成する。
	 * @return SQL文
	 */
	String[] indexSql();
}
