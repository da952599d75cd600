/*
 * Stores browsing history rows (URL, title, millisecond timestamp) through a ContentResolver at
 * the table's content URI, not through direct SQLite calls. insert adds a row without checking for
 * an existing URL, while update(his) rewrites the title and time of rows with the same URL, and
 * existsUrl reports whether such a row exists. The two select methods return at most ten newest
 * non-blank matches. clean trims the table by age or by row count, chosen from an app setting, and
 * runs only after the stored add counter passes 100.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHistoryInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * Static helpers work on the provider URI, while the instance overrides give the base table class
 * its name, version and columns.
 */
public class TableHistoryList extends AbstractSQLiteTable {

    // テーブル名。
    private static final String table = "history_list";

    /**
     * DBカラム。
     */
    public enum Column implements ISQLiteColumn {
        /**
         * Every column is flagged as indexed; the enum order is the order getColumns hands to the
         * base class.
         */
        PK("_id", "INTEGER", true),
        URL("url", "TEXT", true),
        TITLE("title", "TEXT", true),
        DATE("date", "INTEGER", true);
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
        public String getType() { return type; }
        @Override
        public boolean isIndex() { return index;}
    }

    /**
     * データ追加。
     *
     * @param resolver ContentResolver。
     * @param his      履歴データ。
     */
    public static void insert(ContentResolver resolver, SerializeHistoryInfo his) {
        // The stored date is always the current time, so any time held in his is ignored.
        ContentValues values = new ContentValues();
        values.put(Column.URL.column, his.getUrl());
        values.put(Column.TITLE.column, his.getTitle());
        values.put(Column.DATE.column, System.currentTimeMillis());
        resolver.insert(getUri(), values);
    }

    /**
     * データ編集。
     *
     * @param resolver ContentResolver。
     * @param his      履歴データ。
     */
    public static void update(ContentResolver resolver, SerializeHistoryInfo his) {
        // Rows are matched by exact URL, and every matching row gets the new title and the current
        // time.
        ContentValues values = new ContentValues();
        values.put(Column.TITLE.column, his.getTitle());
        values.put(Column.DATE.column, System.currentTimeMillis());
        String where = Column.URL.column + " = ?";
        String[] args = new String[] {his.getUrl()};
        resolver.update(getUri(), values, where, args);
    }

    /**
     * データ編集。日付のみ編集。
     *
     * @param resolver ContentResolver。
     * @param pk       履歴データ主キー。
     * @param date       履歴データ日付。
     */
    public static void update(ContentResolver resolver, long pk, long date) {
        // Matches by primary key and writes the caller's date as given, leaving URL and title
        // unchanged.
        ContentValues values = new ContentValues();
        values.put(Column.DATE.column, date);
        String where = Column.PK.column + " = ?";
        String[] args = new String[] {String.valueOf(pk)};
        resolver.update(getUri(), values, where, args);
    }

    /**
     * データ削除。全件削除。
     *
     * @param resolver ContentResolver。
     */
    public static void deleteAll(ContentResolver resolver) {
        // Null selection and arguments delete every row at the URI.
        resolver.delete(getUri(), null, null);
    }

    /**
     * データ削除。1件削除。
     *
     * @param resolver ContentResolver。
     * @param url         履歴url。
     */
    public static void delete(ContentResolver resolver, String url) {
        // Exact URL match, so every row with that URL is removed at once.
        String where = Column.URL.column + " = ?";
        String[] args = new String[] {url};
        resolver.delete(getUri(), where, args);
    }

    /**
     * クリーン。
     *
     * @param resolver ContentResolver。
     */
    public static void clean(ContentResolver resolver) {
        // Nothing is deleted until the stored counter exceeds 100; the counter is reset only after
        // a delete, so a setting outside 0 to 6 leaves it growing.
        if (App.getLong("history_add_counter", 0) > 100) {
            String where = null;
            String[] args = null;
            switch (App.getInt("conf_history_save_where", 0)) {
                case 0 :
                    // 1年以上
                    where = TableHistoryList.Column.DATE.column + " < ?";
                    // 365 days in milliseconds is 31,536,000,000, so rows whose date is older than
                    // one year before now are deleted.
                    args = new String[] {String.valueOf(System.currentTimeMillis() - 60 * 60 * 24 * 365 * 1000L)};
                    break;
                case 1 :
                    // 半年以上
                    where = TableHistoryList.Column.DATE.column + " < ?";
                    // 180 days is 15,552,000,000 ms; rows older than about half a year are
                    // deleted.
                    args = new String[] {String.valueOf(System.currentTimeMillis() - 60 * 60 * 24 * 180 * 1000L)};
                    break;
                // Count-based cases keep the newest N rows by date: LIMIT -1 OFFSET N selects
                // every key after the first N, and those rows are deleted. With 1,200 rows and N =
                // 1000, the 200 oldest go.
                case 2 :
                    // 1万件以上
                    where = TableHistoryList.Column.PK.column
                            + " IN (SELECT " + TableHistoryList.Column.PK.column + " FROM " + table
                            + " ORDER BY " + TableHistoryList.Column.DATE.column + " DESC LIMIT -1 OFFSET 10000)";
                    break;
                case 3 :
                    // 5千件以上
                    where = TableHistoryList.Column.PK.column
                            + " IN (SELECT " + TableHistoryList.Column.PK.column + " FROM " + table
                            + " ORDER BY " + TableHistoryList.Column.DATE.column + " DESC LIMIT -1 OFFSET 5000)";
                    break;
                case 4 :
                    // 1千件以上
                    where = TableHistoryList.Column.PK.column
                            + " IN (SELECT " + TableHistoryList.Column.PK.column + " FROM " + table
                            + " ORDER BY " + TableHistoryList.Column.DATE.column + " DESC LIMIT -1 OFFSET 1000)";
                    break;
                case 5 :
                    // 5百件以上
                    where = TableHistoryList.Column.PK.column
                            + " IN (SELECT " + TableHistoryList.Column.PK.column + " FROM " + table
                            + " ORDER BY " + TableHistoryList.Column.DATE.column + " DESC LIMIT -1 OFFSET 500)";
                    break;
                case 6 :
                    // 百件以上
                    where = TableHistoryList.Column.PK.column
                            + " IN (SELECT " + TableHistoryList.Column.PK.column + " FROM " + table
                            + " ORDER BY " + TableHistoryList.Column.DATE.column + " DESC LIMIT -1 OFFSET 100)";
                    break;
            }
            // Only a recognised setting builds a selection; the counter reset follows the delete
            // so trimming starts over.
            if (where != null) {
                resolver.delete(getUri(), where, args);
                App.setLong("history_add_counter", 0);
            }
        }
    }

    /**
     * 履歴抽出。タイトル。
     *
     * @param resolver ContentResolver。
     * @param keyword 検索キーワード。
     *
     * @return 抽出データ。
     */
    public static List<SerializeHistoryInfo> selectTitle(ContentResolver resolver, String keyword) {
        // Results come back newest first and stop at ten; an exception, such as a null keyword or
        // a null cursor, ends the loop and returns what was gathered so far, possibly empty.
        List<SerializeHistoryInfo> res = new ArrayList<>();
        Cursor c = null;
        try {
            // The keyword is lowercased and wrapped in % wildcards, so it matches anywhere inside
            // the title.
            c = resolver.query(getUri(), null, TableHistoryList.Column.TITLE.column + " Like ?", new String[] {"%" + keyword.toLowerCase() + "%"}, "date desc");
            if (c.moveToFirst()) {
                do {
                    String title = c.getString(c.getColumnIndex(Column.TITLE.column));
                    String url = c.getString(c.getColumnIndex(Column.URL.column));
                    // Rows with a blank title or URL are skipped and do not count toward the limit
                    // of ten.
                    if (!Is.isBlank(title) && !Is.isBlank(url)) {
                        SerializeHistoryInfo his = new SerializeHistoryInfo();
                        his.setTitle(title);
                        his.setUrl(url);
                        res.add(his);
                        if(res.size() >= 10) break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including the swallowed exception, so the cursor is released.
            Util.closeCursor(c);
        }
        return res;
    }

    /**
     * 履歴抽出。URL。
     *
     * @param resolver ContentResolver。
     * @param keyword 検索キーワード。
     *
     * @return 抽出データ。
     */
    public static List<SerializeHistoryInfo> selectUrl(ContentResolver resolver, String keyword) {
        // Same flow as selectTitle, but the LIKE filter is on the URL column.
        List<SerializeHistoryInfo> res = new ArrayList<>();
        Cursor c = null;
        try {
            // Lowercased keyword between wildcards, ordered newest first by date.
            c = resolver.query(getUri(), null, TableHistoryList.Column.URL.column + " Like ?", new String[] {"%" + keyword.toLowerCase() + "%"}, "date desc");
            if (c.moveToFirst()) {
                do {
                    String title = c.getString(c.getColumnIndex(Column.TITLE.column));
                    String url = c.getString(c.getColumnIndex(Column.URL.column));
                    if (!Is.isBlank(title) && !Is.isBlank(url)) {
                        SerializeHistoryInfo his = new SerializeHistoryInfo();
                        his.setTitle(title);
                        his.setUrl(url);
                        res.add(his);
                        // Stops at ten kept rows even when the cursor holds more.
                        if(res.size() >= 10) break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            Util.closeCursor(c);
        }
        return res;
    }

    /**
     * URL存在チェック。
     *
     * @param resolver ContentResolver。
     * @param his URLデータ。
     *
     * @return true 存在する、false 存在しない。
     */
    public static boolean existsUrl(ContentResolver resolver, SerializeHistoryInfo his) {
        // Any exception, including a null cursor, is reported as false rather than thrown.
        Cursor c = null;
        try {
            // Exact, case-sensitive equality on the URL; the row count decides the result.
            c = resolver.query(getUri(), null, TableHistoryList.Column.URL.column + " = ?", new String[] {his.getUrl()}, null);
            return (c.getCount() > 0) ? true :false;
        } catch (Exception e) {
            return false;
        } finally {
            Util.closeCursor(c);
        }
    }

    /**
     * 全件取得。
     *
     * @param resolver ContentResolver。
     * @return 全件数。
     */
    public static int countAll(ContentResolver resolver) {
        // Counts by querying every row and reading the cursor's size; failure yields 0.
        Cursor c = null;
        try {
            c = resolver.query(getUri(), null, null, null, null);
            int cnt = c.getCount();
            return cnt;
        } catch (Exception e) {
            return 0;
        } finally {
            Util.closeCursor(c);
        }
    }

    @Override
    public String tableName() {
        return table;
    }

    @Override
    public int version() {
        // Version stays at 1, and the schema update hook below does nothing.
        return 1;
    }

    @Override
    public void update(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected ISQLiteColumn[] getColumns() {
        // Returns every Column constant so the base class can build the table from them.
        return Column.values();
    }


    // URI。
    public static Uri getUri() {
        // The single URI used by every static method here.
        return Contract.HISTORY_LIST.contentUri;
    }

}
