/*
 * Fills a caller's collection with a value's converted elements. It uses the shared depth counter
 * in Configration and the identity-hash set Convertor.CircularRef to cut off deep or cyclic
 * nesting. destClasses lists the collection type first, then the element types.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

public final class ListUtil {

	@SuppressWarnings("unchecked")
	public static void convertList(
		final Configration conf,
		final Object obj,
		final Collection<Object> list,
		final Class<?>... destClasses) throws Exception {
		// At the depth limit nothing is added and the collection stays empty.
		if (conf.isMaxHierarchy()) {
			return;
		}
		final int hash = System.identityHashCode(obj);
		// A value whose identity hash is already registered belongs to an enclosing conversion, so
		// it is skipped to break the cycle.
		if (Convertor.CircularRef.put(hash) == false) {
			return;
		}
		conf.Hierarchy++;
		final Class<?>[] args;
		// For example, {ArrayList, String} gives {String} for each element, while a lone
		// {ArrayList} falls back to {Object}.
		if (destClasses.length > 1) {
			args = Arrays.copyOfRange(destClasses, 1, destClasses.length);
		} else {
			args = new Class[] { Object.class };
		}
		IConvertor<?> convertor = Convertor.getConvertor(conf, true, args[0]);
		// JSPrototype is tested before Iterable so its properties are read by key, and each value
		// picks its convertor through Convertor.convert instead of the one chosen above.
		if (obj instanceof JSPrototype) {
			final JSPrototype js = (JSPrototype) obj;
			for (final Object o : js) {
				list.add(Convertor.convert(conf, js.prop(o).get(), args));
			}
		} else if (obj instanceof Iterable) {
			for (final Object o : (Iterable<Object>) obj) {
				list.add(convertor.convert(conf, o, args));
			}
		} else if (obj instanceof java.util.Map) {
			// Only map values are kept; keys are dropped.
			for (final Object o : ((java.util.Map<?, Object>) obj).values()) {
				list.add(convertor.convert(conf, o, args));
			}
		} else if (obj.getClass().isArray()) {
			// Elements are read through reflection, so reference and primitive arrays both work.
			final int length = Array.getLength(obj);
			for (int i = 0; i < length; i++) {
				list.add(convertor.convert(conf, Array.get(obj, i),  args));
			}
		} else {
			// Any other single value becomes a one-element collection.
			list.add(convertor.convert(conf, obj, args));
		}
		// The depth and identity mark are undone only here, after every element has converted
		// without throwing.
		conf.Hierarchy--;
		Convertor.CircularRef.remove(hash);
	}
}
