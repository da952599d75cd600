package jp.norletor.pigsty.Habit_Browser.Util.Dson.encoder;

import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * Object を JSON文字列化するエンコーダーのインターフェースです.
 */
public interface IEncoder {
/**
 * Objectを文字列化します.
 */
public String encode(Configration conf, Object obj);
/**
 * Objectを文字列化します.
 */
public void encode(Configration conf, Object obj, OutputStream out, Charset charset);
/**
 * Objectを文字列化します.
 */
public void encode(Configration conf, Object obj, Writer writer);
/**
 * エンコードエラーが発生したかを返します.
 */
public boolean isError();
/**
 * エンコードエラーの例外を返します. エラーが発生していない場合、nullを返します.
 */
public Exception getErrorException();
/**
 * エンコードエラーをクリアします.
 */
public void clearError();
}
