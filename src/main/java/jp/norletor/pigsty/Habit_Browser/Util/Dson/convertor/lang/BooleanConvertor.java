/*
 * Converts a value to Boolean from its text: a Boolean passes through, null gives FALSE for a
 * primitive target and null otherwise, and any other value is TRUE unless PropertyUtil.toString
 * gives an empty string or "0".
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * Booleanへの変換を行う。空文字と"0"はfalse、それ以外はtrueとする。
 *
 *
 */
public class BooleanConvertor implements IConvertor<Boolean> {

  public static final BooleanConvertor INSTANCE = new BooleanConvertor();

  @Override
  public Boolean convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj instanceof Boolean) {
      return (Boolean) obj;
    } else {

      boolean isPrimitive = false;
      Boolean res = Boolean.FALSE;
      if (destClasses != null && destClasses.length > 0 && destClasses[0].isPrimitive()) {
        isPrimitive = true;
      }
      if (obj == null) {
        if (isPrimitive) {
          return res;
        }
        return null;
      }

      if (obj instanceof Boolean) {
        return (Boolean) obj;
      }
      try {
        String str = PropertyUtil.toString(obj);
        // Only these two texts are false, so any other text, such as "false" or "no", yields TRUE.
        if (str.length() == 0 || "0".equals(str)) {
          res = Boolean.FALSE;
        } else {
          res = Boolean.TRUE;
        }
      } catch (Exception e) {
        // If toString fails, a primitive target still gets FALSE while a wrapper target gets null.
        if (isPrimitive) {
          res = Boolean.FALSE;
        } else {
          res = null;
        }
      }
      return res;
    }

  }


}
