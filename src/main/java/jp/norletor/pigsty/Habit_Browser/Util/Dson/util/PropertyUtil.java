package jp.norletor.pigsty.Habit_Browser.Util.Dson.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.ConvertorConfigKeys;

/**
 * JavaBeanのプロパティ操作用ユーティリティ。<br>
 * プロパティはgetter(getXxx/isXxx)とsetter(setXxx)の組で扱う。
 *
 */
public final class PropertyUtil {

  /** クラスごとの読み書きできるプロパティ一覧 */
  private static final Map<Class<?>, List<MethodFieldInfo>> FIELD_NAMES = new ConcurrentHashMap<Class<?>, List<MethodFieldInfo>>();

  /** クラスごとのsetter一覧 */
  private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

  /**
   * 文字列化する。
   * @param obj 値
   * @return 文字列。nullの場合はnull
   */
  public static String toString(Object obj) {
    if (obj == null) {
      return null;
    }
    return obj.toString();
  }

  /**
   * 引数なしコンストラクタでインスタンスを作る。
   * @param cls クラス
   * @return インスタンス
   * @throws Exception 作れなかったときの例外
   */
  public static <T> T newInstance(Class<T> cls) throws Exception {
    return cls.getDeclaredConstructor().newInstance();
  }

  /**
   * clsにsubの値を代入できるかを返す。どちらかがnullなら偽。
   */
  @SuppressWarnings("rawtypes")
  public static boolean isAssignableFrom(Class cls, Class sub) {
    if (cls == null || sub == null) {
      return false;
    }
    return cls.isAssignableFrom(sub);
  }

  /**
   * CONVERT_FIELDNAME_DELIMITERが設定されていれば、区切られた名前をキャメルケースのプロパティ名にする。<br>
   * 例: "_" なら "user_agent_id" は "userAgentId"
   * @param name 名前
   * @param conf コンフィグレーション
   * @return プロパティ名
   */
  public static String createFieldName(String name, Configration conf) {
    Object delimiter = null;
    if (conf != null) {
      delimiter = conf.get(ConvertorConfigKeys.CONVERT_FIELDNAME_DELIMITER);
    }
    if (name == null || delimiter == null || delimiter.toString().length() == 0) {
      return name;
    }
    StringBuilder sb = new StringBuilder();
    for (String part : name.split(java.util.regex.Pattern.quote(delimiter.toString()))) {
      if (part.length() == 0) {
        continue;
      }
      if (sb.length() == 0) {
        sb.append(part);
      } else {
        sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
      }
    }
    return sb.toString();
  }

  /**
   * getterとsetterが揃ったプロパティの一覧を名前順で返す。getterだけのプロパティは含まない。
   * @param cls クラス
   * @return プロパティ一覧
   */
  public static List<MethodFieldInfo> getFieldNames(Class<?> cls) {
    List<MethodFieldInfo> res = FIELD_NAMES.get(cls);
    if (res != null) {
      return res;
    }
    Map<String, Method> setters = getSetters(cls);
    TreeMap<String, MethodFieldInfo> infos = new TreeMap<String, MethodFieldInfo>();
    for (Method m : cls.getMethods()) {
      String name = getGetterName(m);
      if (name == null) {
        continue;
      }
      Method setter = setters.get(name);
      if (setter != null && setter.getParameterTypes()[0] == m.getReturnType()) {
        infos.put(name, new MethodFieldInfo(name, m));
      }
    }
    res = Collections.unmodifiableList(new ArrayList<MethodFieldInfo>(infos.values()));
    FIELD_NAMES.put(cls, res);
    return res;
  }

  /**
   * プロパティに値を設定する。値はsetterの引数の型(ジェネリクスの型引数を含む)に変換する。<br>
   * setterの無い名前は何もしない。
   * @param conf コンフィグレーション
   * @param bean 設定先
   * @param name プロパティ名
   * @param value 値
   * @throws Exception 変換・設定時の例外
   */
  public static void setProperty(Configration conf, Object bean, String name, Object value) throws Exception {
    if (bean == null || name == null || name.length() == 0) {
      return;
    }
    Map<String, Method> setters = getSetters(bean.getClass());
    Method setter = setters.get(name);
    if (setter == null) {
      setter = setters.get(decapitalize(name));
    }
    if (setter == null) {
      return;
    }
    List<Class<?>> classes = new ArrayList<Class<?>>();
    addClasses(setter.getGenericParameterTypes()[0], classes);
    setter.invoke(bean, Convertor.convert(conf, value, classes.toArray(new Class<?>[0])));
  }

  /**
   * setter一覧(プロパティ名→メソッド)
   */
  private static Map<String, Method> getSetters(Class<?> cls) {
    Map<String, Method> res = SETTERS.get(cls);
    if (res != null) {
      return res;
    }
    Map<String, Method> getters = new HashMap<String, Method>();
    for (Method m : cls.getMethods()) {
      String name = getGetterName(m);
      if (name != null) {
        getters.put(name, m);
      }
    }
    res = new HashMap<String, Method>();
    for (Method m : cls.getMethods()) {
      String mName = m.getName();
      if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getParameterTypes().length != 1
          || mName.length() <= 3 || !mName.startsWith("set")) {
        continue;
      }
      String name = decapitalize(mName.substring(3));
      // 同名のsetterが複数あればgetterの型に合うものを使う
      Method getter = getters.get(name);
      if (!res.containsKey(name) || (getter != null && m.getParameterTypes()[0] == getter.getReturnType())) {
        res.put(name, m);
      }
    }
    SETTERS.put(cls, res);
    return res;
  }

  /**
   * getterならプロパティ名を、そうでなければnullを返す。
   */
  private static String getGetterName(Method m) {
    String name = m.getName();
    if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getParameterTypes().length != 0
        || m.getDeclaringClass() == Object.class) {
      return null;
    }
    if (name.length() > 3 && name.startsWith("get") && m.getReturnType() != void.class) {
      return decapitalize(name.substring(3));
    }
    if (name.length() > 2 && name.startsWith("is") && m.getReturnType() == boolean.class) {
      return decapitalize(name.substring(2));
    }
    return null;
  }

  /**
   * 先頭を小文字にする。先頭2文字が大文字ならそのまま("URL"など)。
   */
  private static String decapitalize(String name) {
    if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) {
      return name;
    }
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * 型をConvertorに渡すクラス列に展開する。例: List&lt;String[]&gt; は {List, String[]}
   */
  private static void addClasses(Type type, List<Class<?>> classes) {
    if (type instanceof ParameterizedType) {
      classes.add(getRawClass(type));
      for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
        addClasses(arg, classes);
      }
    } else {
      classes.add(getRawClass(type));
    }
  }

  /**
   * 型のクラス。型変数などはObject。
   */
  private static Class<?> getRawClass(Type type) {
    if (type instanceof Class) {
      return (Class<?>) type;
    } else if (type instanceof ParameterizedType) {
      return getRawClass(((ParameterizedType) type).getRawType());
    } else if (type instanceof GenericArrayType) {
      return Array.newInstance(getRawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
    } else if (type instanceof WildcardType) {
      return getRawClass(((WildcardType) type).getUpperBounds()[0]);
    }
    return Object.class;
  }

  /**
   * プロパティ名とgetterの組
   */
  public static class MethodFieldInfo {
    private final String fieldName;
    private final Method getter;

    MethodFieldInfo(String fieldName, Method getter) {
      this.fieldName = fieldName;
      this.getter = getter;
    }

    /**
     * @return プロパティ名
     */
    public String getFieldName() {
      return this.fieldName;
    }

    /**
     * @param bean 取得元
     * @return プロパティの値
     * @throws Exception 取得時の例外
     */
    public Object getProperty(Object bean) throws Exception {
      return this.getter.invoke(bean);
    }
  }

  private PropertyUtil() {
  }
}
