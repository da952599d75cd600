/*
 * Turns any value into a String: null and Strings pass through, Dates are formatted, and anything
 * else goes through PropertyUtil.toString. The Date format comes from the configuration entry
 * CONVERT_DATE_TO_STRING when present, otherwise from a per-thread default pattern.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * String型弱変換
 */
public class StringConvertor implements IConvertor<String> {
	
	/** 何もしないのでキャッシュしておく */
	public static final StringConvertor INSTANCE = new StringConvertor();
	
	/** スレッドセーフ版デフォルトDateFormat */
	private static final ThreadLocal<DateFormat> DEFAULT_DATE_FORMAT = new ThreadLocal<DateFormat>() {
		// SimpleDateFormat keeps internal state while formatting, so each thread gets its own
		// instance with a year/month/day and 24-hour time pattern.
		protected DateFormat initialValue() {return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");};
	};
	
	/**
	 * なんやかんやで何でもかんでもStringに変換していく
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public String convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		if (obj == null) {
			// なければなし
			return null;
		} else if (obj instanceof String) {
			// Stringでもそのまま返す
			return (String)obj;
		} else if (obj instanceof Date) {
			// Configrationチェック
			if (conf != null) {
				// The configuration is changed here. A String pattern is compiled once and written
				// back as a DateFormat, so later calls with the same configuration take the
				// DateFormat branch. An invalid pattern is removed, and the default format is used
				// from then on.
				Object o = conf.get("CONVERT_DATE_TO_STRING");
				// DateFormatならそのまま利用
				if (o != null && o instanceof DateFormat) {
					return ((DateFormat)o).format((Date)obj);
				} else if (o != null && o instanceof String) {
					// Stringの場合新たにDateFormatを作成
					try {
						SimpleDateFormat format = new SimpleDateFormat(o.toString());
						// つくれたらDateFormatを入れ替えて、フォーマットを結果とする
						conf.put("CONVERT_DATE_TO_STRING", format);
						return format.format((Date)obj);
					} catch (Exception e) {
						// できなかったらkeyを消しておく
						conf.remove("CONVERT_DATE_TO_STRING");
					}
				}
			}
			// デフォルトはDateFormatを利用する
			return DEFAULT_DATE_FORMAT.get().format((Date)obj);
		} else {
			// その他型はtoStringで！
			return PropertyUtil.toString(obj);
		}
	}

}
