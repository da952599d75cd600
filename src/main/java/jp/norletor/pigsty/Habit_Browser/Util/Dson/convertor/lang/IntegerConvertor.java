/*
 * Converts a value to Integer: an Integer passes through, other Numbers use intValue, and anything
 * else is parsed from its PropertyUtil.toString text. Null or unparsable input gives 0 when
 * destClasses[0] is primitive, otherwise null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * @TODO エラー制御
 *
 *
 */
public class IntegerConvertor implements IConvertor<Integer> {

  public static final IntegerConvertor INSTANCE = new IntegerConvertor();

  @Override
  public Integer convert(Configration conf, Object obj, Class<?>... destClasses) {
    if (obj instanceof Integer) {
      return (Integer) obj;
    } else {
      boolean isPrimitive = false;
      Integer res = new Integer(0);
      if (destClasses != null && destClasses.length > 0 && destClasses[0].isPrimitive()) {
        isPrimitive = true;
      }

      if (obj == null) {
        if (isPrimitive) {
          return res;
        }
        return null;
      } else if (obj instanceof Number) {
        // intValue drops any fraction, so a Double 3.9 gives 3.
        res = new Integer(((Number) obj).intValue());
      } else {
        try {
          // parseInt accepts only whole decimal text, so "3.9" or " 3" fail and give 0 or null
          // depending on the target.
          res = new Integer(Integer.parseInt(PropertyUtil.toString(obj)));
        } catch (Exception e) {
          if (isPrimitive) {
            res = new Integer(0);
          } else {
            res = null;
          }
        }
      }
      return res;
    }
  }
}
