/*
 * Converts a source object into a new WeakHashMap through the shared INSTANCE. Null input returns
 * null; otherwise MapUtil.convertMap fills the empty map from obj using the given destClasses.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.WeakHashMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * WeakHashMapクラス コンバーター
 */
public class WeakHashMapConvertor implements IConvertor<WeakHashMap<Object, Object>> {
    /** WeakHashMapConvertor Instance */
    public static final WeakHashMapConvertor INSTANCE = new WeakHashMapConvertor();
    
    @Override
    public WeakHashMap<Object, Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        WeakHashMap<Object, Object> res;
        if (obj == null) {
            res = null;
        } else {
            // Entries can vanish once their keys are no longer strongly reachable elsewhere, so
            // the result may shrink after it is returned.
            res = new WeakHashMap<>();
            MapUtil.convertMap(conf, obj, res, destClasses);
        }
        return res;
    }
}
