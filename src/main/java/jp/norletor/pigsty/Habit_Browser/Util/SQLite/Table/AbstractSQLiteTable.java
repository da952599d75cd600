/*
 * Builds the CREATE TABLE and CREATE INDEX statements for a table from the columns a subclass
 * returns from getColumns. The columns are fetched once and cached on whichever of createSql or
 * indexSql runs first. Every table gets an autoincrement _id key ahead of its own columns.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

public abstract class AbstractSQLiteTable implements ISQLiteTable {
	private ISQLiteColumn[] columns = null;

	@Override
	public String createSql() {
		if (columns == null) columns = getColumns();

		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(tableName());
		sb.append(" (");

		sb.append("_id");
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT");

		final int length = columns.length;
		for (int i = 0; i < length; i++) {
			ISQLiteColumn col = columns[i];
			// A column named _id is skipped because the key was already written above; every other
			// column is appended as ", name type".
			if (!col.getName().equals("_id")) {
				sb.append(", ");
				sb.append(col.getName());
				sb.append(" ");
				sb.append(col.getType());
			}
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String[] indexSql() {
		if (columns == null) columns = getColumns();

		String[] res = null;

		int length = 0;
		int i = 0;
		final int len = columns.length;
		// The first pass only counts indexed columns that are not _id, so the array can be sized
		// exactly; the second pass fills it in the same order.
		for (i = 0; i < len; i++) {
			ISQLiteColumn col = columns[i];
			if (!col.getName().equals("_id") && col.isIndex()) {
				length++;
			}
		}

		// インデックス対象がない場合はnullを返す
		if (length != 0) {
			res = new String[length];

			int index = 0;
			for (i = 0; i < len; i++) {
				ISQLiteColumn col = columns[i];
				if (!col.getName().equals("_id") && col.isIndex()) {
					StringBuilder buf = new StringBuilder();
					// For table t and column c this yields "CREATE INDEX IDX_t_c ON t(c)".
					buf.append("CREATE INDEX IDX_");
					buf.append(tableName());
					buf.append("_");
					buf.append(col.getName());
					buf.append(" ON ");
					buf.append(tableName());
					buf.append("(");
					buf.append(col.getName());
					buf.append(")");
					res[index++] = buf.toString();
				}
			}
		}

		return res;
	}

	/**
	 * テーブルのカラムを返す。
	 * @return カラムクラス
	 */
	protected abstract ISQLiteColumn[] getColumns();
}
