/*
 * Builds a PriorityBlockingQueue by handing a fresh queue to ListUtil.convertList; a null value
 * gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.concurrent.PriorityBlockingQueue;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class PriorityBlockingQueueConvertor implements IConvertor<PriorityBlockingQueue<Object>> {

	public static final PriorityBlockingQueueConvertor INSTANCE = new PriorityBlockingQueueConvertor();

	@Override
	public PriorityBlockingQueue<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		PriorityBlockingQueue<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// With no comparator, elements are ordered by natural order, so converted elements
			// must be mutually Comparable and non-null or add throws; iteration order is not
			// sorted order.
			res = new PriorityBlockingQueue<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
