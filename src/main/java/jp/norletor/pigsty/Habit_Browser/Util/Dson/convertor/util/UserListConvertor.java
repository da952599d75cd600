/*
 * Builds a List of a class fixed at construction and fills it from a source object. Each convert
 * call creates a fresh instance with PropertyUtil.newInstance, then ListUtil.convertList copies
 * obj into it using destClasses. Null input returns null without creating anything.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * ユーザーListクラス コンバーター 
 */
public class UserListConvertor implements IConvertor<List<Object>> {
    /** インスタンス化クラス */
    private Class<?> destInstanceClass;
    
    /**
     * コンストラクタ
     * @param destClass インスタンス化クラス
     */
    public UserListConvertor(Class<?> destClass) {
        this.destInstanceClass = destClass;
    }
    
    @Override
    public List<Object> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
        List res;
        if (obj == null) {
            res = null;
        } else {
            // The cast is unchecked, so if destInstanceClass is not a List, this line throws
            // ClassCastException.
            res = (List)PropertyUtil.newInstance(this.destInstanceClass);
            ListUtil.convertList(conf, obj, res, destClasses);
        }
        return res;
    }
}
