/*
 * Turns a decoded value into a java.util.Date. null stays null, and an existing Date is returned
 * as the same object. A number gives epoch milliseconds. Anything else is turned into text and
 * parsed in the default time zone.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * Date型変換。数値はミリ秒、文字列はStringConvertorと同じ書式で解釈する。
 */
public class DateConvertor implements IConvertor<Date> {

	public static final DateConvertor INSTANCE = new DateConvertor();

	@Override
	public Date convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		Date date;
		if (obj == null) {
			date = null;
		} else if (obj instanceof Date) {
			date = (Date) obj;
		} else if (obj instanceof Number) {
			// longValue drops any fraction, e.g. 1500.9 gives 1500 ms.
			date = new Date(((Number) obj).longValue());
		} else {
			// 書式に合わなければnull
			date = null;
			try {
				// A new SimpleDateFormat per call means no formatter is shared between threads. It
				// is lenient by default, so out-of-range fields roll over. parse reads only the
				// leading match, so trailing text is ignored.
				date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(PropertyUtil.toString(obj));
			} catch (final Exception e) {
			}
		}
		return date;
	}

}
