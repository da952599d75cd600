/*
 * Holds string configuration keys for date formatting and string escaping; each value equals its
 * name.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter;

public final class FormatterConfigKeys {
/**
 * Date型の JSON 文字列化のフォーマットを指定します.
 */
public static final String	FORMAT_DATE_TO_STRING	= "FORMAT_DATE_TO_STRING";
/**
 * 文字列のエスケープを指定します.
 */
public static final String	FORMAT_STRING_ESCAPE	= "FORMAT_STRING_ESCAPE";
}
