/*
 * Turns a value into a File: null stays null, a File is returned as is, and any other value's
 * PropertyUtil.toString text is given to the File constructor.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.io;

import java.io.File;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * StringからFileへの変換を行う。 変換不可能な場合はnullを返す
 *
 *
 */
public class FileConvertor implements IConvertor<File> {
  public static final FileConvertor INSTANCE = new FileConvertor();

  @Override
  public File convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
    if (obj == null) {
      return null;
    } else if (obj instanceof File) {
      return (File) obj;
    } else {
      // Any exception while building the File is swallowed, leaving null as the result.
      File f = null;
      try {
        f = new File(PropertyUtil.toString(obj));
      } catch (Exception e) {
      }
      return f;
    }
  }
}
