/*
 * Converts a source object into a new java.util.Stack through the shared INSTANCE. Null stays
 * null; anything else goes, with the empty stack and destClasses, to ListUtil.convertList.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.Stack;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * スタッククラス コンバーター
 */
public class StackConvertor implements IConvertor<Stack<Object>> {
    /** StackConvertor Instance */
    public static final StackConvertor INSTANCE = new StackConvertor();
    
    @Override
    public Stack<Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        Stack<Object> res;
        if (obj == null) {
            res = null;
        } else {
            // Stack extends Vector, so elements sit in the order convertList adds them, and the
            // last one added is the top.
            res = new Stack<>();
            ListUtil.convertList(conf, obj, res, destClasses);
        }
        return res;
    }
}
