package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

/**
 * The type string is copied verbatim after the name in the generated SQL.
 */
public interface ISQLiteColumn {
	/**
	 * カラム名を取得する。
	 * @return カラム名
	 */
	String getName();

	/**
	 * カラムの型を取得する。
	 * @return カラムの型
	 */
	String getType();

	/**
	 * インデックスが必要なカラムかどうかを取得する。
	 * @return インデックスが必要かどうか。
	 */
	boolean isIndex();
}
