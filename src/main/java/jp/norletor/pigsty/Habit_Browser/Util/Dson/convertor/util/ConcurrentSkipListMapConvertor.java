/*
 * Builds a ConcurrentSkipListMap by handing a fresh map to MapUtil.convertMap, which puts each
 * converted entry; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.concurrent.ConcurrentSkipListMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class ConcurrentSkipListMapConvertor implements IConvertor<ConcurrentSkipListMap<Object, Object>> {

	public static final ConcurrentSkipListMapConvertor INSTANCE = new ConcurrentSkipListMapConvertor();

	@Override
	public ConcurrentSkipListMap<Object, Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		ConcurrentSkipListMap<Object, Object> res;
		if (obj == null) {
			res = null;
		} else {
			// With no comparator the map sorts keys by natural order, so converted keys must be
			// mutually Comparable and non-null, and values must be non-null.
			res = new ConcurrentSkipListMap<>();
			MapUtil.convertMap(conf, obj, res, destClasses);
		}
		return res;
	}

}
