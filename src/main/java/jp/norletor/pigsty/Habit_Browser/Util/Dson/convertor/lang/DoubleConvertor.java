/*
 * Converts a value to Double: a Double passes through, other Numbers are read back from their
 * text, and anything else is parsed from its PropertyUtil.toString text. Null or unparsable input
 * gives 0.0 for a primitive target and null otherwise.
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
public class DoubleConvertor implements IConvertor<Double> {

  public static final DoubleConvertor INSTANCE = new DoubleConvertor();

  @Override
  public Double convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj instanceof Double) {
      return (Double) obj;
    } else {

      boolean isPrimitive = false;
      Double res = new Double("0");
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
          // Going through toString keeps the printed decimal, so a Float 0.1f gives 0.1 instead of
          // the 0.10000000149011612 that doubleValue gives; doubleValue is used only when the text
          // does not parse.
          res = new Double(((Number) obj).toString());
        } catch (Exception e) {
          res = new Double(((Number) obj).doubleValue());
        }
      } else {
        try {
          res = new Double(Double.parseDouble(PropertyUtil.toString(obj)));
        } catch (Exception e) {
          if (isPrimitive) {
            res = new Double("0");
          } else {
            res = null;
          }
        }
      }
      return res;

    }
  }
}
