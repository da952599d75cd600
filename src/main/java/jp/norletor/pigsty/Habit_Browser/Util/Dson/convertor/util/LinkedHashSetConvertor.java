/*
 * Builds a LinkedHashSet by handing a fresh set to ListUtil.convertList; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.LinkedHashSet;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class LinkedHashSetConvertor implements IConvertor<LinkedHashSet<Object>> {

	public static final LinkedHashSetConvertor INSTANCE = new LinkedHashSetConvertor();

	@Override
	public LinkedHashSet<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		LinkedHashSet<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Keeps the first-seen order of converted elements and drops any later element equal
			// to an earlier one.
			res = new LinkedHashSet<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
