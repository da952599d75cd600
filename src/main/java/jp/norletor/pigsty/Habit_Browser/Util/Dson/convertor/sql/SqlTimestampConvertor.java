/*
 * Produces a java.sql.Timestamp from any value: null gives null, a Timestamp is returned
 * unchanged, and other values go through DateConvertor, whose millisecond time seeds a new
 * Timestamp.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.sql;

import java.sql.Timestamp;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.DateConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class SqlTimestampConvertor implements IConvertor<Timestamp> {

	public static final SqlTimestampConvertor INSTANCE = new SqlTimestampConvertor();

	@Override
	public Timestamp convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		Timestamp timestamp;
		if (obj == null) {
			timestamp = null;
		} else if (obj instanceof Timestamp) {
			timestamp = (Timestamp) obj;
		} else {
			// A failure inside DateConvertor, or a null date that makes getTime throw, is
			// swallowed, so bad input and null input both end as null.
			timestamp = null;
			try {
				timestamp = new Timestamp(DateConvertor.INSTANCE
					.convert(conf, obj, destClasses)
					.getTime());
			} catch (final Exception e) {
			}
		}
		return timestamp;
	}

}
