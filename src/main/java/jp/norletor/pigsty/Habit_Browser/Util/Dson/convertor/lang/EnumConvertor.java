/*
 * Finds the constant of the enum type destClasses[0] whose name matches the value's
 * PropertyUtil.toString text ignoring case, e.g. "red" or "Red" both give RED; null input or no
 * match gives null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * Enumのコンバータ。
 *
 *
 */
public class EnumConvertor implements IConvertor<Enum<?>> {

  public static final EnumConvertor INSTANCE = new EnumConvertor();

  /**
   * null以外は文字列にして、大文字小文字を区別せずに名前が一致する定数を返す。
   */
  @Override
  public Enum<?> convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {

    if (obj == null) {
      return null;
    }

    String str = PropertyUtil.toString(obj);
    Object[] enums = destClasses[0].getEnumConstants();
    // Constants are checked in declaration order and the first match is returned.
    for (Object e : enums) {
      if (e instanceof Enum && ((Enum) e).name().toLowerCase().equals(str.toLowerCase())) {
        return (Enum) e;
      }
    }

    return null;
  }
}
