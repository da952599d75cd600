package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder;

/**
 * デコード設定キー
 */
public final class DecodeConfigKeys {
    /** Javascriptのプロトタイプを解釈する */
    public static final String DECODE_JSPROTOTYPE = "DECODE_JSPROTOTYPE";
    /** 文字列のアンエスケープを行う */
    public static final String DECODE_STRING_UNESCAPE = "DECODE_STRING_UNESCAPE";
}
