/*
 * Builds a HashMap by handing a fresh map to MapUtil.convertMap, which puts each converted key and
 * value; a null value gives null rather than an empty map.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.HashMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class HashMapConvertor implements IConvertor<HashMap<Object, Object>> {

	public static final HashMapConvertor INSTANCE = new HashMapConvertor();

	@Override
	public HashMap<Object, Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		HashMap<Object, Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Left empty when MapUtil stops early at the depth limit or on a value already under
			// conversion.
			res = new HashMap<>();
			MapUtil.convertMap(conf, obj, res, destClasses);
		}
		return res;
	}

}
