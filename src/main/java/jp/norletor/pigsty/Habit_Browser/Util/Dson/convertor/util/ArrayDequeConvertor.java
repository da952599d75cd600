/*
 * Builds an ArrayDeque by passing a fresh empty deque to ListUtil.convertList, which adds each
 * converted element; a null value gives null instead of an empty deque.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.ArrayDeque;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class ArrayDequeConvertor implements IConvertor<ArrayDeque<Object>> {

	public static final ArrayDequeConvertor INSTANCE = new ArrayDequeConvertor();

	@Override
	public ArrayDeque<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		ArrayDeque<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// ArrayDeque rejects null elements, so an element that converts to null makes add
			// throw.
			res = new ArrayDeque<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
