/*
 * Builds a ConcurrentLinkedQueue by handing a fresh queue to ListUtil.convertList, which adds each
 * converted element in source order; a null value gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.concurrent.ConcurrentLinkedQueue;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public class ConcurrentLinkedQueueConvertor implements IConvertor<ConcurrentLinkedQueue<Object>> {

	public static final ConcurrentLinkedQueueConvertor INSTANCE = new ConcurrentLinkedQueueConvertor();

	@Override
	public ConcurrentLinkedQueue<Object> convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		ConcurrentLinkedQueue<Object> res;
		if (obj == null) {
			res = null;
		} else {
			// The queue rejects null elements, so an element converting to null makes add throw.
			res = new ConcurrentLinkedQueue<>();
			ListUtil.convertList(conf, obj, res, destClasses);
		}
		return res;
	}

}
