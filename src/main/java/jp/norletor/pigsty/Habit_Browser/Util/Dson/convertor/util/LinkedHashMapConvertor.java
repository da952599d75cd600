/*
 * Builds a LinkedHashMap by handing a fresh map to MapUtil.convertMap; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.LinkedHashMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class LinkedHashMapConvertor implements IConvertor<LinkedHashMap<Object, Object>> {

	public static final LinkedHashMapConvertor INSTANCE = new LinkedHashMapConvertor();

	@Override
	public LinkedHashMap<Object, Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		LinkedHashMap<Object, Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Insertion order keeps entries in the order MapUtil visits the source, such as index
			// order for a list or array.
			res = new LinkedHashMap<>();
			MapUtil.convertMap(conf, obj, res, destClasses);
		}
		return res;
	}

}
