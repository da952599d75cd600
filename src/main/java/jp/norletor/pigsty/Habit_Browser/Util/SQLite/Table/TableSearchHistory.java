/*
 * Keeps the user's search keywords, each with a lowercased copy and a last-used time, through a
 * ContentResolver. Matching, duplicate checks and date updates all use the lowercased copy, so
 * keywords differing only in case share one row, and that row keeps the casing it was first
 * entered with. select returns up to twenty stored keywords, newest first, whose lowercased copy
 * contains the given text. clean removes rows older than two weeks, but only while the table holds
 * more than 300 rows.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class TableSearchHistory extends AbstractSQLiteTable {

    // テーブル名。
    private static final String table = "search_history";

    /**
     * DBカラム。
     */
    public enum Column implements ISQLiteColumn {
        /**
         * KEYWORD holds the text as entered; SEARCH holds its lowercased copy used for every
         * comparison.
         */
        PK("_id", "INTEGER", true),
        KEYWORD("keyword", "TEXT", true),
        SEARCH("search", "TEXT", true),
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
     * データ抽出。
     *
     * @param resolver ContentResolver。
     * @param keyword  検索ワード。
     * @return 検索ワードデータ。
     */
    public static List<String> select(ContentResolver resolver, String keyword) {
        // An exception, such as a null keyword or null cursor, returns what was collected so far,
        // possibly empty.
        List<String> ret = new ArrayList<>();
        Cursor c = null;
        try {
            c =  resolver.query(getUri(), null, Column.SEARCH.column + " Like ?", new String[] {"%" + keyword.toLowerCase() + "%"}, "date desc");
            if (c.moveToFirst()) {
                String s;
                do {
                    // The original-case keyword is returned, not the lowercased search copy.
                    s = c.getString(c.getColumnIndex(Column.KEYWORD.column));
                    if (s != null && !s.isEmpty()) {
                        ret.add(s);
                        // Stops after twenty non-empty keywords; empty or null values are skipped
                        // and not counted.
                        if(ret.size() >= 20) break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception ignore) {
        } finally {
            Util.closeCursor(c);
        }
        return ret;
    }

    /**
     * データ追加。
     *
     * @param resolver ContentResolver。
     * @param keyword  検索ワード。
     */
    public static void insert(ContentResolver resolver, String keyword) {
        try {
            // Case-insensitive duplicate check: "Foo" after "foo" only refreshes the date, keeping
            // "foo".
            if (existsKeyword(resolver, keyword)) {
                // 登録済みの場合は編集。
                TableSearchHistory.update(resolver, keyword);
            } else {
                // 新規登録。
                ContentValues values = new ContentValues();
                values.put(Column.KEYWORD.column, keyword);
                // The lowercased copy is what existsKeyword, update and select compare against.
                values.put(Column.SEARCH.column, keyword.toLowerCase());
                values.put(Column.DATE.column, System.currentTimeMillis());
                resolver.insert(getUri(), values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 日時のみ編集。
     *
     * @param resolver ContentResolver。
     * @param keyword  検索ワード。
     */
    public static void update(ContentResolver resolver, String keyword) {
        // Every row whose lowercased copy equals the lowercased keyword gets the current time;
        // failures are silently ignored.
        try {
            ContentValues values = new ContentValues();
            values.put(Column.DATE.column, System.currentTimeMillis());
            String where = Column.SEARCH.column + " = ?";
            String[] args = new String[]{keyword.toLowerCase()};
            resolver.update(getUri(), values, where, args);
        } catch (Exception e) {
        }
    }

    // 全件削除。
    public static void deleteAll(ContentResolver resolver) {
        // Not wrapped in a try, unlike the other writers, so provider errors reach the caller.
        resolver.delete(getUri(), null, null);
    }

    // クリーン。
    public static void clean(ContentResolver resolver) {
        try {
            final int KEEP = 300;
            // With 300 or fewer rows nothing is removed, whatever their age.
            if (TableSearchHistory.countAll(resolver) > KEEP) {
                // 2週間前に設定
                long time = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 14;
                resolver.delete(getUri(), Column.DATE.column + " < ?", new String[]{String.valueOf(time)});
            }
        } catch (Exception ignore) {
        }
    }

    // 存在チェック。
    public static boolean existsKeyword(ContentResolver resolver, String keyword) {
        Cursor c = null;
        try {
            // Compares lowercased text to the SEARCH column; any exception reports false.
            c = resolver.query(getUri(), null, Column.SEARCH.column + " = ?", new String[]{keyword.toLowerCase()}, null);
            return c.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            Util.closeCursor(c);
        }
    }

    // 件数取得。
    public static int countAll(ContentResolver resolver) {
        Cursor c = null;
        try {
            // Counts every row through the cursor size, returning 0 on failure.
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
        // Table version is 6, while the update hook below leaves the database unchanged.
        return 6;
    }

    @Override
    public void update(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected ISQLiteColumn[] getColumns() {
        return TableSearchHistory.Column.values();
    }


    // URI。
    public static Uri getUri() {
        return Contract.SEARCH_HISTORY.contentUri;
    }

}
