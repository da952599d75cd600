/*
 * Converts a source object into a new TreeMap through the shared INSTANCE. Null input returns
 * null; otherwise MapUtil.convertMap fills the empty map from obj using the given destClasses.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.TreeMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * TreeMapクラス コンバーター
 */
public class TreeMapConvertor implements IConvertor<TreeMap<Object, Object>> {
    /** TreeMapConvertor Instance */
    public static final TreeMapConvertor INSTANCE = new TreeMapConvertor();
    
    @Override
    public TreeMap<Object, Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        TreeMap<Object, Object> res;
        if (obj == null) {
            res = null;
        } else {
            // The map orders keys by their natural ordering, so every key put into it must be
            // non-null and mutually Comparable, or the put throws.
            res = new TreeMap<>();
            MapUtil.convertMap(conf, obj, res, destClasses);
        }
        return res;
    }
}
