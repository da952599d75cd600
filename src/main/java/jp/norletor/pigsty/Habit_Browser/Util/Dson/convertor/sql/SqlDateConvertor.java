/*
 * Produces a java.sql.Date from any value: null gives null, a java.sql.Date is returned unchanged,
 * and other values are parsed by DateConvertor and rewrapped by copying its millisecond time.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.sql;

import java.sql.Date;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.DateConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class SqlDateConvertor implements IConvertor<Date> {

	public static final SqlDateConvertor INSTANCE = new SqlDateConvertor();

	@Override
	public Date convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		Date date;
		if (obj == null) {
			date = null;
		} else if (obj instanceof Date) {
			date = (Date) obj;
		} else {
			// Any exception in DateConvertor, or a null result that makes getTime throw, leaves
			// the result null.
			date = null;
			try {
				date = new Date(DateConvertor.INSTANCE
					.convert(conf, obj, destClasses)
					.getTime());
			} catch (final Exception e) {
			}
		}
		return date;
	}

}
