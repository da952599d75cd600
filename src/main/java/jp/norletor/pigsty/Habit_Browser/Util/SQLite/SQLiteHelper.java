/*
 * Builds and migrates the database schema from the Contract tables. Each table supplies its CREATE
 * statement, its index statements, the version it first appeared in and its own update step.
 */
package jp.norletor.pigsty.Habit_Browser.Util.SQLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteに関するヘルパー
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param name ファイル名
     * @param factory カーソルファクトリ
     * @param version DBバージョン
     */
    public SQLiteHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
        super( context, name, factory, version );
    }

    /**
     * DB作成時に呼ばれます。
     * @param sqLiteDatabase DBのインスタンス
     */
    @Override
    public void onCreate( SQLiteDatabase sqLiteDatabase ) {
        // All tables and indexes are created in one transaction, so a failing statement leaves
        // none of them committed.
        sqLiteDatabase.beginTransaction();
        try {
            for ( Contract c : Contract.values() ) {
                sqLiteDatabase.execSQL( c.table.createSql() );
                for ( String sql : c.table.indexSql() ) {
                    sqLiteDatabase.execSQL( sql );
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * DBバージョン更新時に呼ばれます。
     * @param sqLiteDatabase DBのインスタンス
     * @param oldVersion 旧バージョン
     * @param newVersion 新バージョン
     */
    @Override
    public void onUpgrade( SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion ) {
        sqLiteDatabase.beginTransaction();
        try {
            for ( Contract contract : Contract.values() ) {
                // Only tables introduced after oldVersion are created. For example, a table with
                // version 7 upgraded from 6 is created, while one with version 5 is left as it is.
                if ( contract.table.version() > oldVersion ) {
                    sqLiteDatabase.execSQL( contract.table.createSql() );
                    for ( String sql : contract.table.indexSql() ) {
                        sqLiteDatabase.execSQL( sql );
                    }
                }
            }

            // Every table's update hook runs after the new tables exist, so a hook can rely on
            // them.
            for ( Contract contract : Contract.values() ) {
                contract.table.update( sqLiteDatabase, oldVersion, newVersion );
            }

            sqLiteDatabase.setTransactionSuccessful();
        }
        catch ( Exception ex ) {
            Log.e( "Habit Browser", "SQLite定義の更新に失敗しました。", ex );
        }
        finally {
            sqLiteDatabase.endTransaction();
        }
    }

}
