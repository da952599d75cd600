/*
 * Converts a value to Byte: a Byte passes through, other Numbers are narrowed with byteValue, and
 * anything else is parsed from its PropertyUtil.toString text. Null or unparsable input gives 0
 * when destClasses[0] is primitive, otherwise null.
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
public class ByteConvertor implements IConvertor<Byte> {

  public static final ByteConvertor INSTANCE = new ByteConvertor();

  @Override
  public Byte convert(Configration conf, Object obj, Class<?>... destClasses) {
    if (obj instanceof Byte) {
      return (Byte) obj;
    } else {

      boolean isPrimitive = false;
      Byte res = new Byte("0");
      if (destClasses != null && destClasses.length > 0 && destClasses[0].isPrimitive()) {
        isPrimitive = true;
      }
      if (obj == null) {

        if (isPrimitive) {
          return res;
        }

        return null;
      } else if (obj instanceof Number) {
        // Narrowing keeps the low 8 bits, so an Integer 300 becomes 44 and 128 becomes -128.
        res = new Byte(((Number) obj).byteValue());
      } else {
        try {
          // Parsing is range-checked instead, so "300" throws and falls to the default.
          res = new Byte(Byte.parseByte(PropertyUtil.toString(obj)));
        } catch (Exception e) {
          if (isPrimitive) {
            res = new Byte("0");
          } else {
            res = null;
          }
        }
      }
      return res;
    }
  }


}
