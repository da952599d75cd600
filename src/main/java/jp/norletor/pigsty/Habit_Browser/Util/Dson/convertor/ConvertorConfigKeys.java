package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor;

/**
 * JSONをまたぐ設定値のキー
 *
 *
 */
public final class ConvertorConfigKeys {
  /**
   * プロパティ名のデリミタ
   */
  public static final String CONVERT_FIELDNAME_DELIMITER = "CONVERT_FIELDNAME_DELIMITER";
  /**
   * 文字列からDate型に変換する際の設定
   */
  public static final String CONVERT_STRING_TO_DATE = "CONVERT_STRING_TO_DATE";
  /**
   * Date型から文字列に変換する際の設定
   */
  public static final String CONVERT_DATE_TO_STRING = "CONVERT_DATE_TO_STRING";
}
