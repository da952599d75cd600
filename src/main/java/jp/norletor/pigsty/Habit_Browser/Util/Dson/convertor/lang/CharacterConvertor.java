/*
 * Converts a value to Character by taking the first char of its PropertyUtil.toString text, e.g.
 * "abc" gives 'a'. A Character passes through; null input or empty text gives char 0 for a
 * primitive target and null otherwise.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * StringからCharへの変換を行う。
 * 文字列の先頭の一文字を使う。
 *
 */
public class CharacterConvertor implements IConvertor<Character> {

  public static final CharacterConvertor INSTANCE = new CharacterConvertor();

  @Override
  public Character convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj instanceof Character) {
      return (Character) obj;
    } else {
      // Default returned only for primitive targets, which cannot hold null.
      Character res = new Character((char) 0);

      boolean isPrimitive = false;
      if (destClasses != null && destClasses.length > 0 && destClasses[0].isPrimitive()) {
        isPrimitive = true;
      }

      if (obj == null) {
        if (isPrimitive) {
          return res;
        }
        return null;
      }

      String str = PropertyUtil.toString(obj);
      if (str.isEmpty()) {
        if (isPrimitive) {
          return res;
        }
        return null;
      }
      // Characters after the first are ignored.
      return new Character(str.charAt(0));
    }
  }
}
