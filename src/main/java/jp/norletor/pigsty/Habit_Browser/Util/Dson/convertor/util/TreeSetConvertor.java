/*
 * Converts a source object into a new TreeSet through the shared INSTANCE. Null returns null;
 * otherwise ListUtil.convertList fills the empty set from obj using destClasses.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.TreeSet;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * TreeSetクラス コンバーター
 */
public class TreeSetConvertor implements IConvertor<TreeSet<Object>> {
    /** TreeSetConvertor Instance */
    public static final TreeSetConvertor INSTANCE = new TreeSetConvertor();
    
    @Override
    public TreeSet<Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        TreeSet<Object> res;
        if (obj == null) {
            res = null;
        } else {
            // Natural ordering applies, so elements must be non-null and mutually Comparable, and
            // values that compare equal collapse into one entry.
            res = new TreeSet<>();
            ListUtil.convertList(conf, obj, res, destClasses);
        }
        return res;
    }
}
