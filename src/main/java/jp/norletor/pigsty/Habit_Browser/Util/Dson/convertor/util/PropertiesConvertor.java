/*
 * Converts a source object into a new java.util.Properties through the shared INSTANCE. Null input
 * returns null; otherwise MapUtil.convertMap fills the empty Properties from obj using the given
 * destClasses.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.Properties;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * プロパティクラス コンバーター
 */
public class PropertiesConvertor implements IConvertor<Properties> {
    /** PropertiesConvertor Instance */
    public static final PropertiesConvertor INSTANCE = new PropertiesConvertor();
    
    @Override
    public Properties convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        Properties res;
        if (obj == null) {
            res = null;
        } else {
            // Properties is a Hashtable, so any null key or value written into it throws
            // NullPointerException.
            res = new Properties();
            MapUtil.convertMap(conf, obj, res, destClasses);
        }
        return res;
    }
}
