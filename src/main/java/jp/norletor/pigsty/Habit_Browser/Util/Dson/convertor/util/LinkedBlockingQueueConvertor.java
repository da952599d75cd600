/*
 * Builds a LinkedBlockingQueue by handing a fresh queue to ListUtil.convertList, which adds each
 * converted element in source order; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.concurrent.LinkedBlockingQueue;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class LinkedBlockingQueueConvertor implements IConvertor<LinkedBlockingQueue<Object>> {

	public static final LinkedBlockingQueueConvertor INSTANCE = new LinkedBlockingQueueConvertor();

	@Override
	public LinkedBlockingQueue<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		LinkedBlockingQueue<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Created without a capacity, so it is bounded only by Integer.MAX_VALUE; null
			// elements are rejected, so an element converting to null makes add throw.
			res = new LinkedBlockingQueue<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
