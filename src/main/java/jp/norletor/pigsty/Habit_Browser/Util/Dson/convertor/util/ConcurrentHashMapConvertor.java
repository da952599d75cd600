/*
 * Builds a ConcurrentHashMap by handing a fresh map to MapUtil.convertMap, which puts each
 * converted key and value; a null value gives null rather than an empty map.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.concurrent.ConcurrentHashMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class ConcurrentHashMapConvertor implements IConvertor<ConcurrentHashMap<Object, Object>> {

	public static final ConcurrentHashMapConvertor INSTANCE = new ConcurrentHashMapConvertor();

	@Override
	public ConcurrentHashMap<Object, Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		ConcurrentHashMap<Object, Object> res;
		if (obj == null) {
			res = null;
		} else {
			// ConcurrentHashMap rejects null keys and values, so any entry that converts to null
			// makes put throw.
			res = new ConcurrentHashMap<>();
			MapUtil.convertMap(conf, obj, res, destClasses);
		}
		return res;
	}

}
