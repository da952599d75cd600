/*
 * Reflection helpers that find bean properties through public get, is and set methods, and read or
 * write them. getFieldNames pairs each getter with a setter of the same name and exact type for
 * output. setProperty finds the setter by name and lets Convertor turn the value into the setter's
 * declared type, expanded by addClasses into a sequence of classes. Methods are rescanned with
 * getMethods on every call.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.util;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;

/**
 * JavaBeanのプロパティ操作用ユーティリティ。<br>
 * プロパティはgetter(getXxx/isXxx)とsetter(setXxx)の組で扱う。
 *
 */
public final class PropertyUtil {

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
		// A missing or inaccessible no-argument constructor makes reflection throw, and that
		// exception passes on to the caller.
		return cls.getDeclaredConstructor().newInstance();
	}

	/**
	 * clsにsubの値を代入できるかを返す。
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isAssignableFrom(Class cls, Class sub) {
		return cls.isAssignableFrom(sub);
	}

	/**
	 * 名前をプロパティ名にする。名前はそのままプロパティ名として使う。
	 * @param name 名前
	 * @param conf コンフィグレーション
	 * @return プロパティ名
	 */
	public static String createFieldName(String name, Configration conf) {
		return name;
	}

	/**
	 * getterとsetterが揃ったプロパティの一覧を名前順で返す。getterだけのプロパティは含まない。
	 * @param cls クラス
	 * @return プロパティ一覧
	 */
	public static List<MethodFieldInfo> getFieldNames(Class<?> cls) {
		Map<String, Method> setters = getSetters(cls);
		TreeMap<String, MethodFieldInfo> infos = new TreeMap<String, MethodFieldInfo>();
		// getMethods includes inherited public methods, so getClass yields the name "class", which
		// is dropped because no setClass exists.
		for (Method m : cls.getMethods()) {
			String name = getGetterName(m);
			Method setter = setters.get(name);
			// Types must match exactly, so int getAge() with setAge(Integer) is not a property. A
			// non-getter gives a null name, which no setter key equals, so the lookup misses.
			if (setter != null && setter.getParameterTypes()[0] == m.getReturnType()) {
				// If both getFoo and isFoo qualify, the one visited later replaces the earlier
				// entry under "foo".
				infos.put(name, new MethodFieldInfo(name, m));
			}
		}
		return new ArrayList<MethodFieldInfo>(infos.values());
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
		Method setter = getSetters(bean.getClass()).get(name);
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
		Map<String, Method> res = new HashMap<String, Method>();
		for (Method m : cls.getMethods()) {
			String mName = m.getName();
			// Any public one-argument method named "set" plus at least one character counts,
			// whatever it returns. Among overloads, the one getMethods returns last is kept, and
			// Java does not specify that order.
			if (m.getParameterTypes().length == 1 && mName.length() > 3 && mName.startsWith("set")) {
				res.put(decapitalize(mName.substring(3)), m);
			}
		}
		return res;
	}

	/**
	 * getterならプロパティ名を、そうでなければnullを返す。
	 */
	private static String getGetterName(Method m) {
		String name = m.getName();
		if (m.getParameterTypes().length != 0) {
			return null;
		}
		if (name.length() > 3 && name.startsWith("get")) {
			return decapitalize(name.substring(3));
		}
		// isXxx counts only for primitive boolean, so a method returning Boolean is not a getter
		// under this prefix.
		if (name.length() > 2 && name.startsWith("is") && m.getReturnType() == boolean.class) {
			return decapitalize(name.substring(2));
		}
		return null;
	}

	/**
	 * 先頭を小文字にする。
	 */
	private static String decapitalize(String name) {
		// Only the first character changes: "Name" becomes "name" and "URL" becomes "uRL".
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * 型をConvertorに渡すクラス列に展開する。例: List&lt;String[]&gt; は {List, String[]}
	 */
	private static void addClasses(Type type, List<Class<?>> classes) {
		if (type instanceof ParameterizedType) {
			// Example: Map<String, List<Integer>> expands to Map, String, List, Integer in that
			// order. A type variable or wildcard is not a Class, so the cast throws
			// ClassCastException.
			classes.add((Class<?>) ((ParameterizedType) type).getRawType());
			for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
				addClasses(arg, classes);
			}
		} else {
			classes.add((Class<?>) type);
		}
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
