/*
 * Chooses the converter that turns a decoded value into a target Java type, and runs it. convert
 * fills in defaults and looks up a converter for the first destination class. getConvertor tries
 * an exact-match table first, then type checks in a fixed order, then falls back to bean or plain
 * Object conversion. The full destination array goes to the chosen converter, so element types
 * reach the collection and array converters. CircularRef is a per-thread set of identity hashes
 * that converters can share across nested calls. ByteArrayConvertor adds support for Base64 text
 * in byte arrays.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor;

import java.io.File;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.array.ArrayConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.dialonet.JSPrototypeConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.io.FileConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.BeanConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.BooleanConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.ByteConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.CharacterConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.ClassConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.DoubleConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.EnumConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.FloatConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.IntegerConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.LongConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.ObjectConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.ShortConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.StringBufferConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.StringBuilderConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.StringConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.exception.ExceptionConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.math.BigDecimalConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.math.BigIntegerConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.net.InetAddressConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.net.URIConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.net.URLConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.nio.CharsetConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.sql.SqlDateConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.sql.SqlTimestampConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.ArrayDequeConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.ArrayListConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.ConcurrentHashMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.ConcurrentLinkedQueueConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.ConcurrentSkipListMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.DateConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.HashMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.HashSetConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.HashtableConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.LinkedBlockingDequeConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.LinkedBlockingQueueConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.LinkedHashMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.LinkedHashSetConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.LinkedListConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.PriorityBlockingQueueConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.PriorityQueueConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.PropertiesConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.StackConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.TreeMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.TreeSetConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.UserListConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.UserMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.VectorConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.WeakHashMapConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.util.regex.PatternConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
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
		// The table is filled once during class initialization and only read afterward. Keys must
		// match exactly, so a subclass of a listed class, such as a custom ArrayList, misses here
		// and is handled by the later checks in getConvertor.
		CONVERTORS.put(Object.class, ObjectConvertor.INSTANCE);
		CONVERTORS.put(String.class, StringConvertor.INSTANCE);
		CONVERTORS.put(Integer.class, IntegerConvertor.INSTANCE);
		// Primitive and wrapper classes share one converter, so int.class and Integer.class
		// resolve the same way.
		CONVERTORS.put(int.class, IntegerConvertor.INSTANCE);
		CONVERTORS.put(Long.class, LongConvertor.INSTANCE);
		CONVERTORS.put(long.class, LongConvertor.INSTANCE);
		CONVERTORS.put(Short.class, ShortConvertor.INSTANCE);
		CONVERTORS.put(short.class, ShortConvertor.INSTANCE);
		CONVERTORS.put(Byte.class, ByteConvertor.INSTANCE);
		CONVERTORS.put(byte.class, ByteConvertor.INSTANCE);
		CONVERTORS.put(Float.class, FloatConvertor.INSTANCE);
		CONVERTORS.put(float.class, FloatConvertor.INSTANCE);
		CONVERTORS.put(Double.class, DoubleConvertor.INSTANCE);
		CONVERTORS.put(double.class, DoubleConvertor.INSTANCE);
		CONVERTORS.put(Boolean.class, BooleanConvertor.INSTANCE);
		CONVERTORS.put(boolean.class, BooleanConvertor.INSTANCE);
		CONVERTORS.put(Character.class, CharacterConvertor.INSTANCE);
		CONVERTORS.put(char.class, CharacterConvertor.INSTANCE);
		CONVERTORS.put(StringBuilder.class, StringBuilderConvertor.INSTANCE);
		CONVERTORS.put(StringBuffer.class, StringBufferConvertor.INSTANCE);
		CONVERTORS.put(Class.class, ClassConvertor.INSTANCE);
		CONVERTORS.put(BigDecimal.class, BigDecimalConvertor.INSTANCE);
		CONVERTORS.put(BigInteger.class, BigIntegerConvertor.INSTANCE);
		CONVERTORS.put(URI.class, URIConvertor.INSTANCE);
		CONVERTORS.put(URL.class, URLConvertor.INSTANCE);
		CONVERTORS.put(File.class, FileConvertor.INSTANCE);
		CONVERTORS.put(Pattern.class, PatternConvertor.INSTANCE);
		CONVERTORS.put(Date.class, DateConvertor.INSTANCE);
		CONVERTORS.put(java.sql.Date.class, SqlDateConvertor.INSTANCE);
		CONVERTORS.put(java.sql.Timestamp.class, SqlTimestampConvertor.INSTANCE);
		CONVERTORS.put(JSPrototype.class, JSPrototypeConvertor.INSTANCE);
		// A new instance is made because this private converter has no shared INSTANCE field.
		CONVERTORS.put(byte[].class, new ByteArrayConvertor());
		// コレクション
		CONVERTORS.put(ArrayList.class, ArrayListConvertor.INSTANCE);
		CONVERTORS.put(LinkedList.class, LinkedListConvertor.INSTANCE);
		CONVERTORS.put(Vector.class, VectorConvertor.INSTANCE);
		CONVERTORS.put(Stack.class, StackConvertor.INSTANCE);
		CONVERTORS.put(HashSet.class, HashSetConvertor.INSTANCE);
		CONVERTORS.put(LinkedHashSet.class, LinkedHashSetConvertor.INSTANCE);
		CONVERTORS.put(TreeSet.class, TreeSetConvertor.INSTANCE);
		CONVERTORS.put(ArrayDeque.class, ArrayDequeConvertor.INSTANCE);
		CONVERTORS.put(PriorityQueue.class, PriorityQueueConvertor.INSTANCE);
		CONVERTORS.put(PriorityBlockingQueue.class, PriorityBlockingQueueConvertor.INSTANCE);
		CONVERTORS.put(LinkedBlockingQueue.class, LinkedBlockingQueueConvertor.INSTANCE);
		CONVERTORS.put(LinkedBlockingDeque.class, LinkedBlockingDequeConvertor.INSTANCE);
		CONVERTORS.put(ConcurrentLinkedQueue.class, ConcurrentLinkedQueueConvertor.INSTANCE);
		CONVERTORS.put(HashMap.class, HashMapConvertor.INSTANCE);
		CONVERTORS.put(LinkedHashMap.class, LinkedHashMapConvertor.INSTANCE);
		CONVERTORS.put(TreeMap.class, TreeMapConvertor.INSTANCE);
		CONVERTORS.put(Hashtable.class, HashtableConvertor.INSTANCE);
		CONVERTORS.put(Properties.class, PropertiesConvertor.INSTANCE);
		CONVERTORS.put(WeakHashMap.class, WeakHashMapConvertor.INSTANCE);
		CONVERTORS.put(ConcurrentHashMap.class, ConcurrentHashMapConvertor.INSTANCE);
		CONVERTORS.put(ConcurrentSkipListMap.class, ConcurrentSkipListMapConvertor.INSTANCE);
		// インターフェース
		CONVERTORS.put(Iterable.class, ArrayListConvertor.INSTANCE);
		// These entries, and the Iterable entry above, give interface targets a concrete default.
		// Iterable, Collection and List build an ArrayList, Queue a LinkedList, Set a
		// LinkedHashSet and Map a LinkedHashMap. The linked choices keep insertion order.
		CONVERTORS.put(Collection.class, ArrayListConvertor.INSTANCE);
		CONVERTORS.put(List.class, ArrayListConvertor.INSTANCE);
		CONVERTORS.put(Queue.class, LinkedListConvertor.INSTANCE);
		CONVERTORS.put(Set.class, LinkedHashSetConvertor.INSTANCE);
		CONVERTORS.put(SortedSet.class, TreeSetConvertor.INSTANCE);
		CONVERTORS.put(Map.class, LinkedHashMapConvertor.INSTANCE);
		CONVERTORS.put(SortedMap.class, TreeMapConvertor.INSTANCE);
		CONVERTORS.put(ConcurrentMap.class, ConcurrentHashMapConvertor.INSTANCE);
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
		// A null conf gets default settings, and null or empty destClasses means Object.class, so
		// convert(null, v) is a valid call.
		if (conf == null) {
			conf = new Configration();
		}
		if (destClasses == null || destClasses.length == 0) {
			destClasses = new Class<?>[] { Object.class };
		}
		// isBean is true here, so an unknown concrete class goes to BeanConvertor. The whole array
		// is passed on: for (List.class, String.class), ArrayListConvertor receives String.class
		// as the element type.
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
		// A null class yields ObjectConvertor rather than an error.
		if (cls == null) {
			return ObjectConvertor.INSTANCE;
		}
		IConvertor<?> convertor = CONVERTORS.get(cls);
		if (convertor != null) {
			return convertor;
		}
		// These checks run in order and the first match wins. Inet4Address, for example, is not a
		// table key but matches the InetAddress branch below.
		if (cls.isArray()) {
			return ArrayConvertor.INSTANCE;
		} else if (Enum.class.isAssignableFrom(cls)) {
			return EnumConvertor.INSTANCE;
		} else if (JSPrototype.class.isAssignableFrom(cls)) {
			return JSPrototypeConvertor.INSTANCE;
		} else if (Charset.class.isAssignableFrom(cls)) {
			return CharsetConvertor.INSTANCE;
		} else if (InetAddress.class.isAssignableFrom(cls)) {
			return InetAddressConvertor.INSTANCE;
		} else if (Exception.class.isAssignableFrom(cls)) {
			// Any Exception subclass, checked or unchecked, shares one converter. Other
			// Throwables, such as Error, are not matched here and go on to the later checks.
			return ExceptionConvertor.INSTANCE;
		}
		// Interfaces and abstract classes cannot be instantiated, so below they get a stock
		// implementation, while a concrete user class is built as itself.
		boolean isConcrete = !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers());
		if (List.class.isAssignableFrom(cls)) {
			// List is checked before Map, so a class that implements both is treated as a List. A
			// new UserListConvertor is made on every lookup for a concrete class.
			return isConcrete ? new UserListConvertor(cls) : ArrayListConvertor.INSTANCE;
		} else if (Map.class.isAssignableFrom(cls)) {
			return isConcrete ? new UserMapConvertor(cls) : LinkedHashMapConvertor.INSTANCE;
		} else if (Set.class.isAssignableFrom(cls)) {
			// Every Set target that missed the table, concrete or not, gets
			// LinkedHashSetConvertor; a subclass of TreeSet, for example, ends up here.
			return LinkedHashSetConvertor.INSTANCE;
		} else if (Iterable.class.isAssignableFrom(cls)) {
			// Reached only by Iterables that are not a List, Map or Set, such as a subclass of
			// ArrayDeque.
			return ArrayListConvertor.INSTANCE;
		}
		// Remaining classes become beans only when isBean is set and the class is concrete. An
		// abstract class that is not a collection falls to ObjectConvertor.
		if (isBean && isConcrete) {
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
			// Only strings with the prefix are decoded, and the seven-character prefix is cut off
			// before the rest goes to Base64. Any other input, including a string without the
			// prefix, goes to ArrayConvertor with the same destClasses.
			if (obj instanceof String && ((String) obj).startsWith(PREFIX)) {
				Base64.Base64Args args = new Base64.Base64Args();
				args.setInputString(((String) obj).substring(PREFIX.length()));
				args.getOutput();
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
		/**
		 * The ThreadLocal gives each thread its own set, created empty on first use, so
		 * conversions on different threads never see each other's entries.
		 */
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
			// Set.add returns false for a hash that is already present, which is how a repeat is
			// reported.
			return this.hashes.get().add(hash);
		}

		/**
		 * 登録を解除する。
		 * @param hash 識別ハッシュ
		 */
		public void remove(int hash) {
			// Removing a hash that is not present does nothing.
			this.hashes.get().remove(hash);
		}
	}

	private Convertor() {
	}
}
