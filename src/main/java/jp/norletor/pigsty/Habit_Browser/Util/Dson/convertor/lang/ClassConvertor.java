/*
 * Resolves a class from its name: a Class passes through, and any other value's
 * PropertyUtil.toString text is looked up with Class.forName, e.g. "java.lang.String" gives
 * String.class.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * Class定義。
 *
 *
 */
public class ClassConvertor implements IConvertor<Class<?>> {
  public static final ClassConvertor INSTANCE = new ClassConvertor();

  @SuppressWarnings("rawtypes")
  @Override
  public Class<?> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj == null) {
      return null;
    }
    if (obj instanceof Class) {
      return (Class) obj;
    }

    Class cls = null;
    // Unknown names and load failures are swallowed and give null.
    try {
      cls = Class.forName(PropertyUtil.toString(obj));
    } catch (Exception e) {
    }
    return cls;
  }
}
