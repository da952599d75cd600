/*
 * Builds a LinkedList by handing a fresh list to ListUtil.convertList, which appends each
 * converted element in source order; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.LinkedList;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class LinkedListConvertor implements IConvertor<LinkedList<Object>> {

	public static final LinkedListConvertor INSTANCE = new LinkedListConvertor();

	@Override
	public LinkedList<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		LinkedList<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Stays empty when ListUtil returns early at the depth limit or on a value already
			// being converted.
			res = new LinkedList<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
