/*
 * Builds an ArrayList by passing a fresh empty list to ListUtil.convertList, which appends each
 * converted element in source order; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class ArrayListConvertor implements IConvertor<ArrayList<Object>> {

	public static final ArrayListConvertor INSTANCE = new ArrayListConvertor();

	@Override
	public ArrayList<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		ArrayList<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Stays empty when ListUtil stops early at the depth limit or on a value already under
			// conversion.
			res = new ArrayList<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
