/*
 * Keeps properties in insertion order. Iteration yields the keys, and values are read or written
 * through short-lived Property handles that share the outer map. Formatter writes it as an object
 * even though it is Iterable. convertMap turns it into nested LinkedHashMaps.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Javascriptのオブジェクトのようにプロパティを持つクラス。<br>
 * 反復はプロパティのキーを順に返す。値はprop(key)から取り出す。
 *
 */
public class JSPrototype implements Iterable<Object> {

	/** プロパティ(追加順) */
	private final Map<Object, Object> props = new LinkedHashMap<Object, Object>();

	/**
	 * プロパティを得る。
	 * @param key キー
	 * @return プロパティ
	 */
	public Property prop(Object key) {
		// A new handle is made on every call and holds only the key, so several handles for one
		// key all see the same stored value.
		return new Property(key);
	}

	/**
	 * @return プロパティの数
	 */
	public int size() {
		return this.props.size();
	}

	@Override
	public Iterator<Object> iterator() {
		return this.props.keySet().iterator();
	}

	/**
	 * プロパティをMapに入れる。値のJSPrototypeもMapにする。
	 * @param map 入れ先
	 */
	public void convertMap(Map<Object, Object> map) {
		for (Map.Entry<Object, Object> e : this.props.entrySet()) {
			Object v = e.getValue();
			// Only direct JSPrototype values are converted; other values, including Maps or lists
			// that contain prototypes, are put into map as the same references.
			if (v instanceof JSPrototype) {
				Map<Object, Object> child = new LinkedHashMap<Object, Object>();
				((JSPrototype) v).convertMap(child);
				v = child;
			}
			map.put(e.getKey(), v);
		}
	}

	/**
	 * 一つのプロパティ
	 */
	public class Property {
		private final Object key;

		Property(Object key) {
			this.key = key;
		}

		/**
		 * @return 値。無ければnull
		 */
		public Object get() {
			return props.get(this.key);
		}

		/**
		 * @param value 値
		 */
		public void set(Object value) {
			props.put(this.key, value);
		}
	}
}
