/*
 * Converts a source object into a new java.util.Vector through the shared INSTANCE. Null input
 * returns null; otherwise ListUtil.convertList fills the empty vector from obj using destClasses.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.Vector;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * Vectorクラス コンバーター
 */
public class VectorConvertor implements IConvertor<Vector<Object>> {
    /** VectorConvertor Instance */
    public static final VectorConvertor INSTANCE = new VectorConvertor();
    
    @Override
    public Vector<Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        Vector<Object> res;
        if (obj == null) {
            res = null;
        } else {
            // Elements sit in the order convertList adds them, and the Vector grows as needed.
            res = new Vector<>();
            ListUtil.convertList(conf, obj, res, destClasses);
        }
        return res;
    }
}
