/*
 * Converts a value to Float: a Float passes through, other Numbers are read back from their text,
 * and anything else is parsed from its PropertyUtil.toString text. Null or unparsable input gives
 * 0.0f for a primitive target and null otherwise.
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
public class FloatConvertor implements IConvertor<Float> {

  public static final FloatConvertor INSTANCE = new FloatConvertor();

  @Override
  public Float convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj instanceof Float) {
      return (Float) obj;
    } else {

      boolean isPrimitive = false;
      Float res = new Float("0");
      if (destClasses != null && destClasses.length > 0 && destClasses[0].isPrimitive()) {
        isPrimitive = true;
      }
      if (obj == null) {

        if (isPrimitive) {
          return res;
        }

        return null;
      } else if (obj instanceof Number) {
        try {
          // The number's printed text is parsed first, e.g. a BigDecimal printing "1.25" gives
          // 1.25f; floatValue is the fallback when that text does not parse.
          res = new Float(((Number) obj).toString());
        } catch (Exception e) {
          res = new Float(((Number) obj).floatValue());
        }
      } else {
        try {
          res = new Float(Float.parseFloat(PropertyUtil.toString(obj)));
        } catch (Exception e) {
          if (isPrimitive) {
            res = new Float("0");
          } else {
            res = null;
          }
        }
      }
      return res;

    }
  }
}
