/*
 * Fills a caller's map with a value's converted keys and values, using the same depth and cycle
 * guards as ListUtil. destClasses lists the map type, then the key's type chain, then the value's.
 * getParamClasses measures where the key chain ends.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

public final class MapUtil {

	@SuppressWarnings("unchecked")
	public static void convertMap(
			final Configration conf,
			final Object obj,
			final Map<Object, Object> map,
			final Class<?>... destClasses) throws Exception {
		if (conf.isMaxHierarchy()) {
			return;
		}
		final int hash = System.identityHashCode(obj);
		if (Convertor.CircularRef.put(hash) == false) {
			return;
		}
		conf.Hierarchy++;

		final Class<?>[] argsKey;
		if (destClasses.length > 1) {
			// For {HashMap, String, List, Integer}, getParamClasses returns {String}, so values
			// get {List, Integer}.
			argsKey = getParamClasses(destClasses);
		} else {
			// A one-entry {Object} keeps the offset below consistent, so value types then start at
			// index 2.
			argsKey = new Class[] {Object.class};
		}
		final Class<?>[] argsValue;
		if (destClasses.length > argsKey.length + 1) {
			argsValue = Arrays.copyOfRange(destClasses, argsKey.length + 1, destClasses.length);
		} else {
			argsValue = new Class[] {Object.class};
		}
		// JSPrototype is checked before Iterable so its properties become entries by key instead
		// of by position. If two source keys convert to equal keys, the later put wins.
		if (obj instanceof Map) {
			final Map<?, ?> m = (Map<?, ?>) obj;
			for (final Object o : m.keySet()) {
				final Object key = Convertor.convert(conf, o, argsKey);
				final Object value = Convertor.convert(conf, m.get(o), argsValue);
				map.put(key, value);
			}
		} else if (obj instanceof JSPrototype) {
			final JSPrototype js = (JSPrototype) obj;
			for (final Object k : js) {
				final Object key = Convertor.convert(conf, k, argsKey);
				final Object value = Convertor.convert(conf, js.prop(k).get(), argsValue);
				map.put(key, value);
			}
		} else if (obj instanceof Iterable) {
			final Iterable<?> it = (Iterable<?>) obj;
			int index = 0;
			for (final Object o : it) {
				// Positions become the string keys "0", "1" and so on before key conversion.
				final Object key = Convertor.convert(conf, String.valueOf(index++), argsKey);
				final Object value = Convertor.convert(conf, o, argsValue);
				map.put(key, value);
			}
		} else if (obj.getClass().isArray()) {
			final Object[] objs = (Object[]) obj;
			int index = 0;
			for (final Object o : objs) {
				final Object key = Convertor.convert(conf, String.valueOf(index++), argsKey);
				final Object value = Convertor.convert(conf, o, argsValue);
				map.put(key, value);
			}
		}
		// Undone only after all entries have converted without throwing.
		conf.Hierarchy--;
		Convertor.CircularRef.remove(hash);
	}

	/**
	 * Walks from the outer map type, with count as the number of type slots still owed. The first
	 * decrement leaves -1, a class PropertyUtil matches as a Map adds 2 and an Iterable adds 1,
	 * each later class fills one slot, and the walk stops when none remain. For {HashMap, List,
	 * String, Integer}: HashMap gives 1, List is taken and adds 1, and String is taken and leaves
	 * 0, so {List, String} is returned. If the first class is neither, the walk stops at once with
	 * an empty result.
	 */
	public static Class<?>[] getParamClasses(final Class<?>[] destClasses) {
		final List<Class<?>> res = new ArrayList<>();
		int count = 0;
		for (final Class<?> cls : destClasses) {
			if (count-- > 0) {
				res.add(cls);
			}
			if (PropertyUtil.isAssignableFrom(java.util.Map.class, cls)) {
				count += 2;
			} else if (Iterable.class.isAssignableFrom(cls)) {
				count += 1;
			}
			if (count <= 0) {
				break;
			}
		}
		return res.toArray(new Class[0]);
	}
}
