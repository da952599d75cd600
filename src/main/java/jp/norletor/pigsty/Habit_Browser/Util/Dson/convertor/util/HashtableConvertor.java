/*
 * Builds a Hashtable by handing a fresh table to MapUtil.convertMap, which puts each converted key
 * and value; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.Hashtable;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class HashtableConvertor implements IConvertor<Hashtable<Object, Object>> {

	public static final HashtableConvertor INSTANCE = new HashtableConvertor();

	@Override
	public Hashtable<Object, Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		Hashtable<Object, Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Hashtable rejects null keys and values, so an entry converting to null makes put
			// throw.
			res = new Hashtable<>();
			MapUtil.convertMap(conf, obj, res, destClasses);
		}
		return res;
	}

}
