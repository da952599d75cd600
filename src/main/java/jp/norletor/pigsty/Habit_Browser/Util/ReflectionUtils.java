/*
 * Wraps Java reflection lookups, calls, field access and construction so that every failure comes
 * back as null or false instead of an exception; callers test the result and stop on null. Lookups
 * by class name go through Class.forName, so they also return null when the class is absent on the
 * running platform.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {

	public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes){
		Method m = null;
		try {
			// getDeclaredMethod sees any access level but only methods declared on this exact
			// class, not inherited ones.
			m = cls.getDeclaredMethod(name, parameterTypes);
		} catch (Exception e) {
			/* なにもせん */
		}
		return m;
	}

	public static Method getMethod(String clsname, String name, Class<?>... parameterTypes){
		Method m = null;
		try {
			Class<?> cls = Class.forName(clsname);
			m = cls.getDeclaredMethod(name, parameterTypes);
		} catch (Exception e) {
			/* なにもせん */
		}
		return m;
	}

	public static Object invokeMethod(Method m, Object receiver, Object... args){
		Object o = null;
		if (m != null){
			try {
				// A null result is ambiguous: it may come from a void or null-returning method, or
				// from a failed call.
				o = m.invoke(receiver, args);
			} catch (Exception e) {
				/* なにもせん */
			}
		}
		return o;
	}

	public static Class<?> getClass(String clsname){
		Class<?> cls = null;
		try {
			cls = Class.forName(clsname);
		} catch (Exception e) {
			/* なにもせん */
		}
		return cls;
	}

	public static Object getMemberObject(Object source, String name){
		Object ans = null;
		if (source != null){
			try {
				// Only fields declared on the object's own runtime class are found; a field
				// declared in a superclass gives null.
				Field f = source.getClass().getDeclaredField(name);
				f.setAccessible(true);
				ans = f.get(source);
			} catch(Exception e){
				/* 見つかんねーヽ(`Д´)ﾉﾑﾁｬｸﾁｬ  */
			}
		}
		return ans;
	}

	public static boolean setMemberObject(Object source, String name, Object val){
		boolean ans = false;
		if (source != null){
			try {
				Field f = source.getClass().getDeclaredField(name);
				f.setAccessible(true);
				f.set(source, val);
				ans = true;
			} catch (Exception e) {
				/* 設定失敗ヽ(`Д´)ﾉﾑﾁｬｸﾁｬ  */
			}
		}
		return ans;
	}

	public static Constructor<?> getConstructor(String clsname, Class<?>... parameterTypes){
		Constructor<?> con = null;
		try {
			Class<?> cs = Class.forName(clsname);
			// Unlike getMethod, this finds public constructors only.
			con = cs.getConstructor(parameterTypes);
		} catch (Exception e) {
			/* なにもせん */
		}
		return con;
	}

	public static Object newInstance(Constructor<?> con, Object... val){
		Object ans = null;
		if(con != null) {
			try {
				ans = con.newInstance(val);
			} catch (Exception e) {
				/* なにもしないお */
			}
		}
		return ans;
	}

	public static Object newInstance(String clsname){
		Object ans = null;
		try {
			Class<?> cs = Class.forName(clsname);
			ans = cs.getConstructor().newInstance();
		} catch (Exception e) {
			/* なにもせん */
		}
		return ans;
	}
}
