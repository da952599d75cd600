/*
 * Builds a Map of a class fixed at construction and fills it from a source object with
 * MapUtil.convertMap. Each call creates a fresh map through PropertyUtil.newInstance, and null
 * input returns null. A destClasses array of two or more entries is copied first, with its first
 * entry replaced by Map.class.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * ユーザーMapクラス コンバーター 
 */
public class UserMapConvertor implements IConvertor<Map<Object, Object>> {
    /** インスタンス化クラス */
    private Class<?> destInstanceClass;
    
    /**
     * コンストラクタ
     * @param destClass インスタンス化クラス
     */
    public UserMapConvertor(Class<?> destClass) {
        this.destInstanceClass = destClass;
    }
    
    @Override
    public Map<Object, Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        Map res;
        if (obj == null) {
            res = null;
        } else {
            res = (Map)PropertyUtil.newInstance(this.destInstanceClass);
            if (destClasses.length > 1) {
                // A copy is built so the caller's array is left unchanged. For example, {A.class,
                // String.class, Integer.class} becomes {Map.class, String.class, Integer.class}.
                Class<?>[] dClasses = new Class<?>[destClasses.length];
                dClasses[0] = Map.class;
                for (int i = 1; i < destClasses.length; i++) {
                    dClasses[i] = destClasses[i];
                }
                MapUtil.convertMap(conf, obj, res, dClasses);
            } else {
                // With zero or one entry there is no copy and no Map.class substitution, and the
                // array goes through as given.
                MapUtil.convertMap(conf, obj, res, destClasses);
            }
        }
        return res;
    }
}
