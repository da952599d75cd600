/*
 * Builds a PriorityQueue by handing a fresh queue to ListUtil.convertList; a null value gives
 * null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.PriorityQueue;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class PriorityQueueConvertor implements IConvertor<PriorityQueue<Object>> {

	public static final PriorityQueueConvertor INSTANCE = new PriorityQueueConvertor();

	@Override
	public PriorityQueue<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		PriorityQueue<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// Uses natural ordering, so converted elements must be non-null and mutually
			// Comparable or add throws.
			res = new PriorityQueue<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
