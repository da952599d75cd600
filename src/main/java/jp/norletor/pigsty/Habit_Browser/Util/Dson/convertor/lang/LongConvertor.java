/*
 * Converts a value to Long: a Long passes through, other Numbers use longValue, and anything else
 * is parsed from its PropertyUtil.toString text. Null or unparsable input gives 0 when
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
public class LongConvertor implements IConvertor<Long> {

  public static final LongConvertor INSTANCE = new LongConvertor();

  @Override
  public Long convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj instanceof Long) {
      return (Long) obj;
    } else {

      boolean isPrimitive = false;
      Long res = new Long(0);
      if (destClasses != null && destClasses.length > 0 && destClasses[0].isPrimitive()) {
        isPrimitive = true;
      }

      if (obj == null) {
        if (isPrimitive) {
          return res;
        }
        return null;

      } else if (obj instanceof Number) {
        // longValue drops any fraction, so a Double 2.5 gives 2.
        res = new Long(((Number) obj).longValue());
      } else {
        try {
          // parseLong accepts only whole decimal text, so "2.5" or an empty string fail and give 0
          // or null depending on the target.
          res = new Long(Long.parseLong(PropertyUtil.toString(obj)));
        } catch (Exception e) {
          if (isPrimitive) {
            res = new Long(0);
          } else {
            res = null;

          }
        }
      }
      return res;
    }
  }


}
