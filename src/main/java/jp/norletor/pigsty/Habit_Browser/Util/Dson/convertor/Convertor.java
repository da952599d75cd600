package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.array.ArrayConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.BeanConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.BooleanConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.IntegerConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.LongConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.ObjectConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.StringConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.ArrayListConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.LinkedHashMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.encrypt.Base64;

/**
 * 変換先クラスに合ったIConvertorを選んで値を変換する入口。
 *
 */
public final class Convertor {

  /**
   * 変換中の値の識別ハッシュ(循環参照チェック用)
   */
  public static final CircularReference CircularRef = new CircularReference();

  /**
   * 変換先クラスとコンバータの対応(完全一致)
   */
  private static final Map<Class<?>, IConvertor<?>> CONVERTORS = new HashMap<Class<?>, IConvertor<?>>();

  static {
    CONVERTORS.put(Object.class, ObjectConvertor.INSTANCE);
    CONVERTORS.put(String.class, StringConvertor.INSTANCE);
    CONVERTORS.put(int.class, IntegerConvertor.INSTANCE);
    CONVERTORS.put(long.class, LongConvertor.INSTANCE);
    CONVERTORS.put(Boolean.class, BooleanConvertor.INSTANCE);
    CONVERTORS.put(boolean.class, BooleanConvertor.INSTANCE);
    CONVERTORS.put(byte[].class, new ByteArrayConvertor());
    CONVERTORS.put(ArrayList.class, ArrayListConvertor.INSTANCE);
    CONVERTORS.put(List.class, ArrayListConvertor.INSTANCE);
    CONVERTORS.put(Map.class, LinkedHashMapConvertor.INSTANCE);
  }

  /**
   * 値を変換する。
   * @param conf コンフィグレーション。nullなら既定の設定で変換する
   * @param value 変換元の値
   * @param destClasses 変換先クラス。[0]が変換先で、残りはコレクションの要素型など
   * @return 変換後の値
   * @throws Exception 変換時の例外
   */
  public static Object convert(Configration conf, Object value, Class<?>... destClasses) throws Exception {
    if (conf == null) {
      conf = new Configration();
    }
    return getConvertor(conf, true, destClasses[0]).convert(conf, value, destClasses);
  }

  /**
   * 変換先クラスに合ったコンバータを返す。nullは返さない。
   * @param conf コンフィグレーション
   * @param isBean 表に無いクラスをBeanとして変換するか(偽ならObjectConvertor)
   * @param cls 変換先クラス
   * @return コンバータ
   */
  public static IConvertor<?> getConvertor(Configration conf, boolean isBean, Class<?> cls) {
    IConvertor<?> convertor = CONVERTORS.get(cls);
    if (convertor != null) {
      return convertor;
    }
    if (cls.isArray()) {
      return ArrayConvertor.INSTANCE;
    }
    if (isBean && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())) {
      return BeanConvertor.INSTANCE;
    }
    return ObjectConvertor.INSTANCE;
  }

  /**
   * byte[]へのコンバータ。"base64:"で始まる文字列(ByteArrayFormatterの出力)は復号する。
   */
  private static class ByteArrayConvertor implements IConvertor<Object> {
    private static final String PREFIX = "base64:";

    @Override
    public Object convert(Configration conf, Object obj, Class<?>... destClasses) throws Exception {
      if (obj instanceof String && ((String) obj).startsWith(PREFIX)) {
        Base64.Base64Args args = new Base64.Base64Args();
        args.setInputString(((String) obj).substring(PREFIX.length()));
        Base64.decode(args);
        return args.getOutputBytes();
      }
      return ArrayConvertor.INSTANCE.convert(conf, obj, destClasses);
    }
  }

  /**
   * 識別ハッシュの集合。スレッドごとに持つ。
   */
  public static final class CircularReference {
    private final ThreadLocal<Set<Integer>> hashes = new ThreadLocal<Set<Integer>>() {
      @Override
      protected Set<Integer> initialValue() {
        return new HashSet<Integer>();
      }
    };

    /**
     * 登録する。
     * @param hash 識別ハッシュ
     * @return 既に登録されていたら偽
     */
    public boolean put(int hash) {
      return this.hashes.get().add(hash);
    }

    /**
     * 登録を解除する。
     * @param hash 識別ハッシュ
     */
    public void remove(int hash) {
      this.hashes.get().remove(hash);
    }
  }

  private Convertor() {
  }
}
