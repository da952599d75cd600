/*
 * Decides whether a URL may be loaded for ad blocking. It checks a fixed set of URL substrings
 * that always allow loading, and a block list of ReplaceInfo entries. init copies the allow
 * entries into an array once, and rebuilds the block array on every call. The block list comes
 * from the saved "replace_info" data, or from the bundled asset file when that read gives null.
 * isWhiteList and init hold the same lock, so a lookup never sees a half-built array.
 * isPageWhiteList is separate and only tests the fixed page list.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Replace;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * 置換情報のユーティリティクラス
 */
public class ReplaceUtil {

    static class StringSearchInfo {
        /** 検索パターン */
        public byte[] pattern = null;

        /** 検索結果に対する処理 */
        public Object process = null;
    }

    /** 排他制御用のオブジェクト */
    private static final Object lock = new Object();

    /**
     * 広告ブロックのホワイトリスト
     */
    private static ArrayList<String> whiteFilter = new ArrayList<String>();

    /**
     * 広告ブロックのブラックリスト
     */
    private static ArrayList<ReplaceInfo> blackFilter = null;

    /**
     * ページ単位のホワイトリスト
     */
    private static String[] pageWhiteList = {
            "amazon.",
            "rakuten.",
            "google.",
            "wikipedia.",
    };

    /** ホワイトリスト：検索用 */
    private static String[] whiteList = null;

    /** ブラックリスト：検索用 */
    private static String[] blackList = null;

    /** ホワイトリスト数 */
    private static int whiteListLength = 0;

    /** ブラックリスト数 */
    private static int blackListLength = 0;

    //広告ブロックのホワイトリスト設定
    static {
        // Entries are matched with String.contains, not as host names, so "wikipedia" allows any
        // URL that contains that text anywhere.
        whiteFilter.add( "amazon.co.jp" );
        whiteFilter.add( "rakuten.co.jp" );
        whiteFilter.add( "wikipedia" );
        whiteFilter.add( "espncdn" );
        whiteFilter.add( "google-analytics.com" );
    }

    /**
     * ブラックリストを取得します。
     * @return ブラックリスト
     */
    public static ArrayList<ReplaceInfo> getList() {
        // This check is made outside the lock; init builds the list under the lock.
        if ( blackFilter == null ) {
            init();
        }
        return blackFilter;
    }

    /**
     * 初期化。
     */
    @SuppressWarnings("unchecked")
    public static void init() {
        // isWhiteList calls this while it already holds lock; Java monitors are re-entrant, so
        // that nested entry does not deadlock.
        synchronized ( lock ) {
            //ホワイトリスト
            if ( whiteList == null ) {
                // This is filled only while whiteList is null, so the copy is made once;
                // whiteFilter is filled only in the static block.
                whiteListLength = whiteFilter.size();
                whiteList = new String[whiteListLength];
                for ( int i = 0; i < whiteListLength; ++i ) {
                    whiteList[i] = whiteFilter.get( i );
                }
            }

            //ブラックリスト
            {
                //広告ブロック用ブラックリスト設定
                // The list the user edits (replace_info) when saved, else the shipped list. Read
                // again on every init, so a saved edit or an import takes effect at once.
                blackFilter = (ArrayList<ReplaceInfo>) Util.read( "replace_info" );
                // Only a null result falls back to the asset file; an empty saved list stays empty
                // and blocks nothing.
                if ( blackFilter == null ) {
                    blackFilter = new ArrayList<ReplaceInfo>();

                    // If reading fails, the list keeps the lines read so far.
                    readAdblockList( "adblock/AdBlock.txt" );
                }

                // The lengths and arrays are cached so that isWhiteList loops over plain arrays in
                // the same order as blackFilter; each slot holds that entry's getWhere() text.
                blackListLength = blackFilter.size();
                blackList = new String[blackListLength];
                for ( int i = 0; i < blackListLength; ++i ) {
                    blackList[i] = blackFilter.get(i).getWhere();
                }
            }
        }
    }

    /**
     * ページ単位でのホワイトリストに登録されているかを確認します。
     * @param url 取得対象のページ。
     * @return true : ホワイトリストに登録されている場合。
     */
    public static boolean isPageWhiteList( String url ) {
        for ( String target : pageWhiteList ) {
            if ( url.contains( target ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * ホワイトリストに登録されているかを確認します。
     * @param url 表示しようとしているリンク先のURL。
     * @return true : ホワイトリストの条件に当てはめて取得できる場合。
     */
    public static boolean isWhiteList( String url ) {
        synchronized ( lock ) {
            if ( blackFilter == null ) {
                init();
            }

            // Allow entries win over block entries: a URL containing "google-analytics.com" is
            // loaded even if a block entry also matches it.
            try {
                //ホワイトリストに引っかかるなら抜ける
                for ( int i = 0; i < whiteListLength; ++i ) {
                    if ( url.contains( whiteList[i] ) ) {
                        return true;
                    }
                }

                //ブラックリストに引っかかるなら取得しない
                for ( int i = 0; i < blackListLength; ++i ) {
                    if ( url.contains( blackList[i] ) ) {
                        return false;
                    }
                }
            }
            catch ( Exception ex ) {
            }
            // Reached when no entry matched, or when the swallowed exception (e.g. a null url) cut
            // the loops short; in both cases the URL is allowed.
            return true;
        }
    }

    /**
     * 指定したファイルを読み込みます。
     * @param filename 読み込むファイル名。
     */
    private static void readAdblockList( String filename ) {
        try {
            AssetManager assetMgr = App.getContext().getAssets();
            BufferedReader br = null;
            try {
                br = new BufferedReader( new InputStreamReader( assetMgr.open( filename ), "utf-8" ) );
                String line;
                while ( ( line = br.readLine() ) != null ) {
                    // Blank lines and lines starting with "!" are skipped; each other line becomes
                    // one lower-cased entry.
                    if ( !Is.isBlank( line ) && !line.startsWith( "!" ) ) {
                        blackFilter.add( new ReplaceInfo( line.toLowerCase() ) );
                    }
                }
            }
            catch ( Exception ex ) {
            }
            finally {
                // Closing in finally releases the reader even after a read error; the outer catch
                // covers a failure in getting the context or assets.
                Util.close( br );
            }
        }
        catch ( Exception ex ) {
        }
    }

}
