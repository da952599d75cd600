/*
 * Lists each SQLite table the app keeps, together with its ContentProvider URI, MIME types and
 * UriMatcher codes. Each of these is derived from the table's name and from the constant's
 * position. SQLiteHelper walks these values to create and upgrade tables, and SQLiteProvider uses
 * them to match and describe URIs.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite;

import android.net.Uri;

import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.ISQLiteTable;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableDownloadComplete;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableDownloadState;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableSearchHistory;

/**
 * SQLiteに関する契約クラス。
 */
public enum Contract {

    /** 履歴リスト */
    HISTORY_LIST		( new TableHistoryList() ),

    /** ダウンロード完了リスト */
    DOWNLOAD_COMPLETE	( new TableDownloadComplete() ),

    /** 検索履歴 */
    SEARCH_HISTORY		( new TableSearchHistory() ),

    /** ダウンロード状態の保存。次回起動時に復元を行うための情報を保持します。 */
    DOWNLOAD_STATE		( new TableDownloadState() ),

    /**
     * The codes below come from ordinal(), so the order of the constants sets them: SEARCH_HISTORY
     * has ordinal 2, which gives allCode 20 and byIdCode 21.
     */
    ;

    /**
     * コンストラクタ
     * @param table テーブル定義。
     */
    private Contract( ISQLiteTable table ) {
        this.table = table;
        // AUTHORITY can be read inside an enum constructor only because it is a compile-time
        // constant; an enum constructor may not read a non-constant static field.
        contentUri = Uri.parse( "content://" + AUTHORITY + "/" + table.tableName() );
        // For a table named "t" this gives "vnd.android.cursor.item/vnd.habitbrowser.t", and the
        // "dir" form below is used for the whole table.
        mimeTypeForOne = "vnd.android.cursor.item/vnd.habitbrowser." + table.tableName();
        mimeTypeForMany = "vnd.android.cursor.dir/vnd.habitbrowser." + table.tableName();
    }

    /** SQLiteファイル名 */
    public final static String SQLITE_FILENAME = "habitbrowser.sqlite";

    /** DBバージョン */
    public final static int DB_VERSION = 7;

    /** 管理しているテーブル */
    public final ISQLiteTable table;

    /** 認可：パッケージ名 */
    public static final String AUTHORITY = "jp.norletor.pigsty.Habit_Browser.provider";

    /** ContentProvider のエンドポイント */
    public final Uri contentUri;

    /** getType のMIMEタイプ (アイテム) */
    public final String mimeTypeForOne;

    /** getType のMIMEタイプ (アイテムの集合) */
    public final String mimeTypeForMany;

    /** 取得用コード (テーブルID * 10) */
    public final int allCode = ordinal() * 10;

    /** 取得用コード (テーブルID * 10 + 1) */
    public final int byIdCode = ordinal() * 10 + 1;

}
