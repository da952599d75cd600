package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream.OutputStreamWriterWrapper;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * Object を JSON文字列化するフォーマッターのインターフェースです.
 */
public interface IFormatter {
/**
 * Objectを文字列化します.
 */
public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception;
}
