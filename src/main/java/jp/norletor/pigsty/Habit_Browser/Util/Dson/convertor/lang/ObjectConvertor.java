/*
 * Converts a value loosely to Object by rebuilding containers. A JSPrototype becomes a new
 * insertion-ordered map that its convertMap fills. A Collection or Map is copied into a new
 * container of the same runtime class when one can be made, and each element, key and value is
 * passed back through Convertor.convert with Object as the target. Null and every other value are
 * returned as they are.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * Object型弱変換
 */
public class ObjectConvertor implements IConvertor<Object> {
	
	/** 何もしないのでキャッシュしておく */
	public static final ObjectConvertor INSTANCE = new ObjectConvertor();
	
	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	@SuppressWarnings("unchecked")
	public Object convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		Object result = null;
		if (obj == null) {
			// なにもしない(nullのまま)
			
		} else if (obj instanceof JSPrototype) {
			// JSPrototypeの時 -> mapへ変換
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			result = map;
			((JSPrototype)obj).convertMap(map);
		} else if (obj instanceof Collection) {
			// CollectionのTypeΟbjectのコピーを作っていくぜ-
			Collection<Object> newCollection;
			try {
				// The copy is built from the source's runtime class; if that throws for any
				// reason, an ArrayList is used instead, so the copy may lose the source's set or
				// sorting behaviour.
				newCollection = PropertyUtil.newInstance((Class<Collection<Object>>)obj.getClass());
			} catch (Exception e) {
				// できなければArrayListをつくっとこ
				newCollection = new ArrayList<Object>();
			}
			
			// Elements are converted and added in the source's iteration order.
			for (Object val : (Collection<Object>)obj) {
				// 再帰でconvert！ 型指定はObject
				Object nVal = Convertor.convert(conf, val, Object.class);
				newCollection.add(nVal);
			}
			
			result = newCollection;
		} else if (obj instanceof Map) {
			// MapのTypeは何もしない
			// keyもvalueも変換する
			Map<Object, Object> newMap;
			try {
				newMap = PropertyUtil.newInstance((Class<Map<Object, Object>>)obj.getClass());
			} catch (Exception e) {
				// できなければLinkedHashMapをつくっとこ
				newMap = new LinkedHashMap<Object, Object>();
			}
			result = newMap;
			
			Map<Object, Object> objectMap = (Map<Object, Object>)obj;
			// Keys are converted too, so two different keys that convert to equal objects end up
			// as one entry, and the later put wins.
			for (Object key : objectMap.keySet()) {
				// keyを変換
				Object nKey = Convertor.convert(conf, key, Object.class);
				// value変換
				Object val = objectMap.get(key);
				val = Convertor.convert(conf, val, Object.class);
				// 突っ込む
				newMap.put(nKey, val);
			}
		} else {
			// その他型はコピーが必要とは限らないのでそのまま
			result = obj;
		}
		return result;
	}

}
