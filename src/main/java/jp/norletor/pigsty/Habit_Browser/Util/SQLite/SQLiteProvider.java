/*
 * Serves the app's SQLite tables through a ContentProvider. A URI is either authority/table or
 * authority/table/id, and checkUri rejects anything else. The first path segment names the table,
 * and an id segment becomes "_id = ?" ahead of the caller's where clause, with the id as the first
 * argument. Insert, update and delete notify the ContentResolver, so cursors registered in query
 * are refreshed. onCreate stores the instance statically; rawQuery, execSQL and beginTransaction
 * reach the database through it, so they need onCreate to have run first. beginTransaction runs a
 * listener's batch in one transaction through TransactionDatabase, which stays bound to one URI.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.widget.Adapter;
import android.widget.CursorAdapter;
import android.widget.ListView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * SQLiteアクセス用プロバイダ
 */
public class SQLiteProvider extends ContentProvider {

    /**
     * コンストラクタ
     */
    public SQLiteProvider() {
    }

    /** URIマッチャ */
    private static final UriMatcher sUriMatcher = new UriMatcher( UriMatcher.NO_MATCH );

    /** 現在のインスタンス。staticな処理からアクセスするために保持します。 */
    private static SQLiteProvider instance = null;

    //UriMatcher のセットアップ
    static {
        // Each table registers two patterns: its name alone, and its name plus "#", which matches
        // a numeric segment. HISTORY_LIST, for example, maps to codes 0 and 1.
        sUriMatcher.addURI( Contract.AUTHORITY, Contract.HISTORY_LIST.table.tableName(), Contract.HISTORY_LIST.allCode );
        sUriMatcher.addURI( Contract.AUTHORITY, Contract.HISTORY_LIST.table.tableName() + "/#", Contract.HISTORY_LIST.byIdCode );

        sUriMatcher.addURI( Contract.AUTHORITY, Contract.DOWNLOAD_COMPLETE.table.tableName(), Contract.DOWNLOAD_COMPLETE.allCode );
        sUriMatcher.addURI( Contract.AUTHORITY, Contract.DOWNLOAD_COMPLETE.table.tableName() + "/#", Contract.DOWNLOAD_COMPLETE.byIdCode );

        sUriMatcher.addURI( Contract.AUTHORITY, Contract.SEARCH_HISTORY.table.tableName(), Contract.SEARCH_HISTORY.allCode );
        sUriMatcher.addURI( Contract.AUTHORITY, Contract.SEARCH_HISTORY.table.tableName() + "/#", Contract.SEARCH_HISTORY.byIdCode );

        sUriMatcher.addURI( Contract.AUTHORITY, Contract.DOWNLOAD_STATE.table.tableName(), Contract.DOWNLOAD_STATE.allCode );
        sUriMatcher.addURI( Contract.AUTHORITY, Contract.DOWNLOAD_STATE.table.tableName() + "/#", Contract.DOWNLOAD_STATE.byIdCode );

        // instance stays null until onCreate runs, so a static helper called before then fails
        // with NullPointerException.
        instance = null;
    }

    /** databaseへのアクセスを受け持つ */
    private SQLiteHelper sqLiteHelper = null;

    /**
     * セーブデータを受け持つSQLiteHelperを取得します。
     * @return SQLiteHelper
     */
    public SQLiteHelper getSqLiteHelper() {
        return sqLiteHelper;
    }

    /**
     * 現在のインスタンスを取得します。
     * @return SQLiteProvider
     */
    public static SQLiteProvider getInstance() {
        return instance;
    }

    /**
     * インスタンス作成時のイベント。
     * @return trueを返し、常に有効にします。
     */
    @Override
    public boolean onCreate() {
        // The database is opened lazily by getReadableDatabase or getWritableDatabase. The first
        // open runs SQLiteHelper's onCreate or onUpgrade against DB_VERSION.
        sqLiteHelper = new SQLiteHelper( getContext(), Contract.SQLITE_FILENAME, null, Contract.DB_VERSION );
        instance = this;
        return true;
    }

    /**
     * 検索処理。
     * @param uri ContentProviderのURI (SQLiteのテーブル名)。
     * @param projection (SELECT句)
     * @param selection (WHERE句)
     * @param selectionArgs (prepareStatementの?に渡すパラメータ)
     * @param sortOrder (ORDER BY 句)
     * @return 処理結果
     */
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
        //uriの妥当性チェック
        checkUri( uri );

        //照会実行
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        // After checkUri passes, the first segment is one of the Contract table names; for an id
        // URI, appendSelection limits the rows to that id.
        Cursor cursor = db.query(
                uri.getPathSegments().get( 0 ),
                projection,
                appendSelection( uri, selection ),
                appendSelectionArgs( uri, selectionArgs ),
                null, null, sortOrder );

        // Registering the URI lets this cursor be notified by the notifyChange calls in insert,
        // update and delete.
        cursor.setNotificationUri( getContext().getContentResolver(), uri );
        return cursor;
    }

    /**
     * 自由にSQLを実行可能とするSelect文。
     * @param sql 実行するsql
     * @param bindArgs ?に対応する値
     * @return Cursor 検索結果。忘れずに close() を呼ぶこと。
     */
    public static Cursor rawQuery( String sql, String[] bindArgs ) {
        // Skips URI checks and change notification; the caller must close the returned cursor.
        SQLiteDatabase db = getInstance().getSqLiteHelper().getReadableDatabase();
        return db.rawQuery( sql, bindArgs );
    }

    /**
     * 自由に任意のSQLを実行。
     * @param sql 実行するSQL
     */
    public static void execSQL( String sql ) {
        // Runs on the writable database and sends no change notification, so open cursors are not
        // refreshed.
        SQLiteDatabase db = getInstance().getSqLiteHelper().getWritableDatabase();
        db.execSQL( sql );
    }

    /**
     * トランザクション実行します。
     * @param resolver ContentResolver (トランザクション後に通知を行います)
     * @param uri ContentProvider経由のURI
     * @param listener トランザクション実行リスナー
     */
    public static synchronized void beginTransaction( ContentResolver resolver, Uri uri, OnTransactionListener listener ) {

        //処理を行わないなら、トランザクションを実施する必要なし
        if ( listener == null ) {
            // With no listener, no database is opened and no notification is sent.
            return;
        }

        // The outer catch handles a bad URI or a failure to open the database; in that case
        // onError runs and no notification is sent.
        try {
            //uriチェック
            checkUri( uri );

            //トランザクション開始
            SQLiteDatabase db = getInstance().getSqLiteHelper().getWritableDatabase();
            db.beginTransaction();

            // This records whether the listener already committed and closed the transaction
            // through tdb.endTransaction. When it has, this method skips both
            // setTransactionSuccessful and endTransaction, because no transaction would be open
            // for them to act on.
            boolean isEndTransaction = false;
            try {
                TransactionDatabase tdb = new TransactionDatabase( db, uri );
                listener.onExecuteDatabase( tdb );
                isEndTransaction = tdb.isEndTransaction();

                //呼び出し側でトランザクションを終了していなければ、ここで成功とする。
                if ( !isEndTransaction ) {
                    db.setTransactionSuccessful();
                }
            }
            catch ( Exception ex ) {
                // The transaction is not marked successful, so the finally block ends it without
                // committing. Because this catch swallows the error, the change notification below
                // is still sent.
                listener.onError( ex );
            }
            finally {
                if ( !isEndTransaction ) {
                    db.endTransaction();
                }
            }

            //変更の通知
            resolver.notifyChange( uri, null );
        }
        catch ( Exception ex ) {
            listener.onError( ex );
        }
    }

    /**
     * アイテムの追加。
     * @param uri ContentProvider経由のURI (SQLiteのテーブル名)。
     * @param values (列名および値情報)
     * @return 処理結果
     */
    @Override
    public Uri insert( Uri uri, ContentValues values ) {
        //uriの妥当性チェック
        checkUri( uri );

        //追加処理実行
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        // insertOrThrow throws on failure instead of returning -1. The new row id is appended,
        // e.g. a table URI plus id 42 gives ".../table/42".
        long id = db.insertOrThrow( uri.getPathSegments().get( 0 ), null, values );
        Uri insertUri = ContentUris.withAppendedId( uri, id );

        //変更の通知
        getContext().getContentResolver().notifyChange( insertUri, null );
        // The notification uses the row URI, not the table URI.
        return insertUri;
    }

    /**
     * アイテムの削除。
     * @param uri ContentProvider経由のURI (SQLiteのテーブル名)。
     * @param selection (WHERE句)
     * @param selectionArgs (prepareStatementの?に渡すパラメータ)
     * @return 処理結果
     */
    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs ) {
        //uriの妥当性チェック
        checkUri( uri );

        //削除処理実行
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        // On a table URI with a null selection every row is deleted; on an id URI only that row
        // can match. The return value is the number of rows removed.
        int count = db.delete(
                uri.getPathSegments().get( 0 ),
                appendSelection( uri, selection ),
                appendSelectionArgs( uri, selectionArgs ) );

        //変更の通知
        getContext().getContentResolver().notifyChange( uri, null );
        return count;
    }

    /**
     * アイテムの変更。
     * @param uri ContentProvider経由のURI (SQLiteのテーブル名)。
     * @param values (変更する列名および値情報)
     * @param selection (WHERE句)
     * @param selectionArgs (prepareStatementの?に渡すパラメータ)
     * @return 処理結果
     */
    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        //uriの妥当性チェック
        checkUri( uri );

        //更新処理実行
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        // Row selection follows the same rules as delete; the result is the number of rows
        // changed.
        int count = db.update(
                uri.getPathSegments().get( 0 ),
                values,
                appendSelection( uri, selection ),
                appendSelectionArgs( uri, selectionArgs ) );

        //変更の通知
        getContext().getContentResolver().notifyChange( uri, null );
        return count;
    }

    /**
     * URIに応じたMime-Typeの取得。
     * @param uri ContentProvider経由のURI (SQLiteのテーブル名)。
     * @return Mime-Type
     */
    @Override
    public String getType( Uri uri ) {
        // UriMatcher.NO_MATCH is -1 and every Contract code is 0 or more, so an unknown URI falls
        // through to the exception.
        int match = sUriMatcher.match( uri );
        for ( Contract contract : Contract.values() ) {
            if ( match == contract.allCode ) {
                return contract.mimeTypeForMany;
            }
            else if ( match == contract.byIdCode ) {
                return contract.mimeTypeForOne;
            }
        }
        throw new IllegalArgumentException( "unknown uri : " + uri );
    }

    /**
     * uriからPKを取得。
     * @param uri URI
     * @return PK
     */
    public static long getPk( Uri uri ) {
        // The second segment is the id for an id URI; a table URI has no second segment and gives
        // 0.
        List<String> segments = uri.getPathSegments();
        if ( segments.size() > 1 ) {
            return Util.parseLong( segments.get( 1 ) );
        }
        return 0;
    }

    /**
     * URIチェック。
     * @param uri チェック対象のURI
     */
    private static void checkUri( Uri uri ) {
        int match = sUriMatcher.match( uri );
        for ( Contract contract : Contract.values() ) {
            if ( match == contract.allCode || match == contract.byIdCode ) {
                return;
            }
        }
        throw new IllegalArgumentException( "unknown uri : " + uri );
    }

    /**
     * where句組み立て。
     * @param uri ContentProviderのUri
     * @param originSelection uriに指定が無い場合、この値を返す
     * @return 組み立てたselection句
     */
    static String appendSelection( Uri uri, String originSelection ) {
        // For a matched URI, a segment count other than 1 means the id form. For example, table/5
        // with "title LIKE ?" gives "_id = ? AND (title LIKE ?)". The parentheses keep an OR in
        // the caller's clause from escaping the id condition.
        List<String> segments = uri.getPathSegments();
        if ( segments.size() != 1 ) {
            String id = "_id = ?";
            String selection = ( originSelection == null ) ? "" : " AND (" + originSelection + ")";
            return id + selection;
        }
        return originSelection;
    }

    /**
     * prepareStatement に渡すパラメータ組み立て。
     * @param uri ContentProviderのUri
     * @param originSelectionArgs uriに指定が無い場合、この値を返す
     * @return 組み立てたパラメータ
     */
    static String[] appendSelectionArgs( Uri uri, String[] originSelectionArgs ) {
        // The id must come first to fill the leading "_id = ?" placeholder, e.g. table/5 with
        // ["%a%"] gives ["5", "%a%"].
        List<String> segments = uri.getPathSegments();
        if ( segments.size() != 1 ) {
            if ( originSelectionArgs == null || originSelectionArgs.length == 0 ) {
                originSelectionArgs = new String[] { segments.get( 1 ) };
            }
            else {
                String[] array = new String[ originSelectionArgs.length + 1 ];
                array[0] = segments.get( 1 );
                System.arraycopy( originSelectionArgs, 0, array, 1, originSelectionArgs.length );
                originSelectionArgs = array;
            }
        }
        return originSelectionArgs;
    }

    /**
     * ListViewのCursorAdapterをcloseします。
     * @param listView close対象のListView
     */
    public static void closeListViewCursor( ListView listView ) {
        // Only a CursorAdapter's cursor is closed; the adapter stays on the ListView, and errors
        // are logged rather than thrown.
        try {
            if ( listView != null ) {
                Adapter adapter = listView.getAdapter();
                if ( adapter != null && adapter instanceof CursorAdapter ) {
                    CursorAdapter cursorAdapter = (CursorAdapter) adapter;
                    Cursor cursor = cursorAdapter.getCursor();
                    closeCursor( cursor );
                }
            }
        }
        catch ( Exception ex ) {
            Log.e( App.getAppName(), "", ex );
        }
    }

    /**
     * Cursorをcloseします。
     * @param cursor close対象のCursor。null可。
     */
    public static void closeCursor( Cursor cursor ) {
        try {
            // A null or already-closed cursor is skipped, so this may be called more than once on
            // the same cursor.
            if ( cursor != null && ! cursor.isClosed() ) {
                cursor.close();
            }
        }
        catch ( Exception ex ) {
            Log.e( App.getAppName(), "", ex );
        }
    }

    /**
     * トランザクションリスナー
     */
    public interface OnTransactionListener {
        /**
         * トランザクション実行時のメソッド。
         * @param tdb DBに対する処理を行います。
         */
        void onExecuteDatabase( TransactionDatabase tdb );

        /**
         * エラー発生時に呼ばれます。
         * @param ex エラー
         */
        void onError( Exception ex );
    }

    /**
     * トランザクション中に処理するDB。
     * <p>
     * 対象のuriは、処理中のuriのみ
     */
    public static class TransactionDatabase {

        /** DB */
        private SQLiteDatabase db = null;

        /** Uri */
        private Uri uri = null;

        /** 終了フラグ */
        private boolean endTransaction = false;

        /**
         * コンストラクタ。
         * @param db SQLiteDatabase
         * @param uri Uri
         */
        TransactionDatabase( SQLiteDatabase db, Uri uri ) {
            // db is the connection on which beginTransaction already opened the transaction. uri
            // limits every operation to that table and, for an id URI, to that row.
            this.db = db;
            this.uri = uri;
        }

        /**
         * 追加処理 ({@link ContentProvider#insert} 相当)
         * @param values (列名および値情報)
         * @return 処理結果
         */
        public long insert( ContentValues values ) {
            // Only the table segment is used, so an id in the URI is ignored here. No per-row
            // notification is sent; beginTransaction sends one for the URI afterwards.
            return db.insertOrThrow( uri.getPathSegments().get(0), null, values );
        }

        /**
         * 更新処理 ({@link ContentProvider#update} 相当)
         * @param values (変更する列名および値情報)
         * @param selection (WHERE句)
         * @param selectionArgs (prepareStatementの?に渡すパラメータ)
         * @return 処理結果
         */
        public int update( ContentValues values, String selection, String[] selectionArgs ) {
            return db.update(
                    uri.getPathSegments().get(0),
                    values,
                    appendSelection( uri, selection ),
                    appendSelectionArgs( uri, selectionArgs ) );
        }

        /**
         * 削除処理 ({@link ContentProvider#delete} 相当)
         * @param selection (WHERE句)
         * @param selectionArgs (prepareStatementの?に渡すパラメータ)
         * @return 処理結果
         */
        public int delete( String selection, String[] selectionArgs ) {
            return db.delete(
                    uri.getPathSegments().get(0),
                    appendSelection( uri, selection ),
                    appendSelectionArgs( uri, selectionArgs ) );
        }

        /**
         * トランザクションを成功として完了させます。
         */
        public void endTransaction() {
            // The flag makes a second call do nothing. Once the transaction is committed here,
            // later insert, update or delete calls run outside any transaction.
            if ( ! endTransaction ) {
                endTransaction = true;
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        /**
         * トランザクションが終了済みかを判定します。
         * @return true : トランザクションが既に終了済みの場合
         */
        public boolean isEndTransaction() {
            // beginTransaction reads this after the listener returns to decide whether it still
            // has to commit and end the transaction itself.
            return endTransaction;
        }
    }
}
