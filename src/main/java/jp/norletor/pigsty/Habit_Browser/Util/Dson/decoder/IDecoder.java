package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * デコーダー
 */
public interface IDecoder {
    /**
     * エラーかどうかを返す。
     * @return エラーが出ていたら真を返す
     */
    public boolean isError();
    
    /**
     * エラーが出ていたらそのエラーを得る。無ければ null が返る。
     * @return エラー
     */
    public Exception getErrorException();
    
    /** エラーをクリアする */
    public void clearError();
    
    
    /**
     * 文字列を解釈する
     * @param conf 設定
     * @param value 解釈する文字列
     * @return 解釈後オブジェクト
     */
    public Object decode(Configration conf, String value);
    
    /**
     * Readerから文字列を解釈する
     * @param conf 設定
     * @param reader 読み込み
     * @return 解釈後オブジェクト
     */
    public Object decode(Configration conf, Reader reader);
    
    /**
     * InputStreamから文字列を解釈する
     * @param conf 設定
     * @param stream 入力ストリーム
     * @param charset 文字コード
     * @return 解釈後オブジェクト
     * @throws Exception 例外
     */
    public Object decode(Configration conf, InputStream stream, Charset charset) throws Exception;
    
    /**
     * ファイルから文字列を解釈する
     * @param conf 設定
     * @param file ファイル
     * @param charset 文字コード
     * @return 解釈後オブジェクト
     * @throws Exception 例外
     */
    public Object decode(Configration conf, File file, Charset charset) throws Exception;
}
