package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.ConvertorConfigKeys;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * Date型変換。数値はミリ秒、文字列はCONVERT_STRING_TO_DATEの書式(無ければ既定の書式)で解釈する。
 */
public class DateConvertor implements IConvertor<Date> {

	public static final DateConvertor INSTANCE = new DateConvertor();

	/** スレッドセーフ版デフォルトDateFormat(StringConvertorと同じ書式) */
	private static final ThreadLocal<DateFormat> DEFAULT_DATE_FORMAT = new ThreadLocal<DateFormat>() {
		protected DateFormat initialValue() {return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");};
	};

	@Override
	public Date convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		Date date;
		if (obj == null) {
			date = null;
		} else if (obj instanceof Date) {
			date = (Date) obj;
		} else if (obj instanceof Number) {
			date = new Date(((Number) obj).longValue());
		} else {
			// 書式に合わなければnull
			String str = PropertyUtil.toString(obj);
			DateFormat format = DEFAULT_DATE_FORMAT.get();
			if (conf != null) {
				// DateFormatならそのまま、文字列なら書式として作ったDateFormatと入れ替える
				Object o = conf.get(ConvertorConfigKeys.CONVERT_STRING_TO_DATE);
				if (o instanceof DateFormat) {
					format = (DateFormat) o;
				} else if (o instanceof String) {
					try {
						format = new SimpleDateFormat(o.toString());
						conf.put(ConvertorConfigKeys.CONVERT_STRING_TO_DATE, format);
					} catch (final Exception e) {
						conf.remove(ConvertorConfigKeys.CONVERT_STRING_TO_DATE);
					}
				}
			}
			date = null;
			try {
				date = format.parse(str);
			} catch (final Exception e) {
			}
		}
		return date;
	}

}
