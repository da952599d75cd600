package jp.norletor.pigsty.Habit_Browser.Util;

import java.lang.reflect.Method;

public class PropertyUtil {

	/**
	 * 指定クラスの指定名のメソッドを返す
	 *
	 * @param cls 対象のクラス
	 * @param name メソッド名
	 * @param param パラメタクラス
	 * @return メソッド(見つからない場合はnull)
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>... param){
		Method m = null;
		try {
			// Finds only methods declared on cls itself, not inherited ones. Exceptions other than
			// NoSuchMethodException still propagate.
			m = cls.getDeclaredMethod(name, param);
		} catch (NoSuchMethodException e) {
			/* */
		}
		return m;
	}

	/**
	 * メソッドを実施する
	 *
	 * @param m メソッド
	 * @param receiver 呼び出し対象のインスタンス
	 * @param args 引数
	 * @return 結果(メソッドがない場合、実行失敗の場合はnull)
	 */
	public static Object invokeMethod(Method m, Object receiver, Object... args){
		Object o = null;
		if(m != null){
			try {
				// Any failure, including an exception thrown by the method, yields null, just like
				// a null return.
				o = m.invoke(receiver, args);
			} catch (Exception e) {
				/* なにもせん */
			}
		}
		return o;
	}
}
