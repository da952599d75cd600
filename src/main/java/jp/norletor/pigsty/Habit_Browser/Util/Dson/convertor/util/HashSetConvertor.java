/*
 * Builds a HashSet by handing a fresh set to ListUtil.convertList; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.HashSet;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class HashSetConvertor implements IConvertor<HashSet<Object>> {

	public static final HashSetConvertor INSTANCE = new HashSetConvertor();

	@Override
	public HashSet<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		HashSet<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Elements that convert to equal values collapse into one, so the set can be smaller
			// than the source.
			res = new HashSet<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
