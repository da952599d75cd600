/*
 * Builds a LinkedBlockingDeque by handing a fresh deque to ListUtil.convertList, which adds each
 * converted element in source order; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.concurrent.LinkedBlockingDeque;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class LinkedBlockingDequeConvertor implements IConvertor<LinkedBlockingDeque<Object>> {

	public static final LinkedBlockingDequeConvertor INSTANCE = new LinkedBlockingDequeConvertor();

	@Override
	public LinkedBlockingDeque<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		LinkedBlockingDeque<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Created without a capacity, so it is bounded only by Integer.MAX_VALUE; null
			// elements are rejected, so an element converting to null makes add throw.
			res = new LinkedBlockingDeque<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
