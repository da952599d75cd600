/*
 * Writes any Java value as JSON text to an OutputStreamWriterWrapper. format asks getFormatter for
 * a singleton IFormatter chosen by the value's runtime type, and the container formatters call
 * format again for each element, so all recursion passes through that static entry point. Two
 * pieces of state are shared across the recursion. Configration.Hierarchy is raised and lowered
 * around each container and drives both indentation and the depth limit. CircularRef holds the
 * identity hashes of the containers being written. Nothing here flushes the writer.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.ByteArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.CharArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.DoubleArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.FloatArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.IntArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.LongArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.ShortArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream.OutputStreamWriterWrapper;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.prototype.JSPrototype;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * 値に合った IFormatter を選んで JSON文字列化します.
 */
public final class Formatter {
/**
 * 文字列化中の値の識別ハッシュ(循環参照チェック用)です.
 */
public static final Convertor.CircularReference	CircularRef	= new Convertor.CircularReference();
/**
 * プリミティブ配列のフォーマッター(boolean[] 以外)です.
 */
private static final Map<Class<?>, IFormatter>	ARRAY_FORMATTERS	= new HashMap<Class<?>, IFormatter>();
static {
	ARRAY_FORMATTERS.put(byte[].class, ByteArrayFormatter.INSTANCE);
	ARRAY_FORMATTERS.put(char[].class, CharArrayFormatter.INSTANCE);
	ARRAY_FORMATTERS.put(short[].class, ShortArrayFormatter.INSTANCE);
	ARRAY_FORMATTERS.put(int[].class, IntArrayFormatter.INSTANCE);
	ARRAY_FORMATTERS.put(long[].class, LongArrayFormatter.INSTANCE);
	ARRAY_FORMATTERS.put(float[].class, FloatArrayFormatter.INSTANCE);
	ARRAY_FORMATTERS.put(double[].class, DoubleArrayFormatter.INSTANCE);
}
/**
 * 文字列として出力するクラスです.
 */
private static final Class<?>[]	STRING_CLASSES	= { CharSequence.class, Character.class, Enum.class, Class.class,
		File.class, URI.class, URL.class, Pattern.class, Charset.class };
/**
 * Objectを文字列化します.
 */
public static void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
	getFormatter(obj).format(writer, conf, obj);
}
/**
 * 値に合ったフォーマッターを返します.
 */
public static IFormatter getFormatter(Object obj) {
	if (obj == null || obj instanceof Boolean || obj instanceof Number)
		return ValueFormatter.INSTANCE;
	// Lookup is by exact class, so boolean[] and object arrays miss this map and are handled later
	// by ArrayFormatter through isArray.
	IFormatter formatter = ARRAY_FORMATTERS.get(obj.getClass());
	if (formatter != null)
		return formatter;
	// JSPrototype は Iterable(キーの反復)なので先に判定する
	if (obj instanceof JSPrototype || obj instanceof Map)
		return ObjectFormatter.INSTANCE;
	if (obj.getClass().isArray() || obj instanceof Iterable)
		return ArrayFormatter.INSTANCE;
	if (obj instanceof Date)
		return DateFormatter.INSTANCE;
	// Date has already been tested before these classes, and anything matching none of them, such
	// as a bean with getters, falls through to ObjectFormatter.
	for (Class<?> cls : STRING_CLASSES) {
		if (cls.isInstance(obj))
			return StringFormatter.INSTANCE;
	}
	// その他は JavaBean として出力する
	return ObjectFormatter.INSTANCE;
}
/**
 * 文字列を引用符で囲んで出力します. FORMAT_STRING_ESCAPE が false の場合はエスケープしません.
 */
private static void writeString(OutputStreamWriterWrapper writer, Configration conf, String str) throws Exception {
	// Escaping stays on unless the setting is exactly Boolean.FALSE, so a missing key or the
	// string "false" still escapes.
	boolean isEscape = !Boolean.FALSE.equals(conf.get(FormatterConfigKeys.FORMAT_STRING_ESCAPE));
	writer.write('\"');
	for (int i = 0; i < str.length(); i++) {
		char c = str.charAt(i);
		if (!isEscape) {
			writer.write(c);
			continue;
		}
		switch (c) {
			case '\"':
				writer.write("\\\"");
				break;
			case '\\':
				writer.write("\\\\");
				break;
			case '\n':
				writer.write("\\n");
				break;
			case '\r':
				writer.write("\\r");
				break;
			case '\t':
				writer.write("\\t");
				break;
			case '\b':
				writer.write("\\b");
				break;
			case '\f':
				writer.write("\\f");
				break;
			default:
				if (c < 0x20)
					writer.write(String.format("\\u%04x", (int) c));
				else
					writer.write(c);
		}
	}
	writer.write('\"');
}
/**
 * null, Boolean, Number を出力します. 数値でない Double/Float(NaN, Infinity)は文字列にします.
 */
private static class ValueFormatter implements IFormatter {
	static final ValueFormatter	INSTANCE	= new ValueFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		if (obj == null) {
			writer.write("null");
		} else if ((obj instanceof Double && (((Double) obj).isNaN() || ((Double) obj).isInfinite()))
				|| (obj instanceof Float && (((Float) obj).isNaN() || ((Float) obj).isInfinite()))) {
			// JSON has no literal for NaN or Infinity, so these are written as quoted strings such
			// as "NaN" and "-Infinity".
			writeString(writer, conf, obj.toString());
		} else {
			writer.write(obj.toString());
		}
	}
}
/**
 * 文字列として出力します. Enum は名前, Class はクラス名です.
 */
private static class StringFormatter implements IFormatter {
	static final StringFormatter	INSTANCE	= new StringFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		String str;
		if (obj instanceof Enum)
			str = ((Enum<?>) obj).name();
		else if (obj instanceof Class)
			str = ((Class<?>) obj).getName();
		else
			str = obj.toString();
		writeString(writer, conf, str);
	}
}
/**
 * Date を出力します. FORMAT_DATE_TO_STRING(DateFormat または書式)があればその文字列, 無ければミリ秒の数値です.
 */
private static class DateFormatter implements IFormatter {
	static final DateFormatter	INSTANCE	= new DateFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		Object o = conf.get(FormatterConfigKeys.FORMAT_DATE_TO_STRING);
		if (o instanceof String) {
			try {
				// A pattern string is compiled once and stored back into conf, so later dates in
				// the same run reuse that DateFormat. An invalid pattern is removed, so every
				// later date falls back to milliseconds.
				o = new SimpleDateFormat(o.toString());
				conf.put(FormatterConfigKeys.FORMAT_DATE_TO_STRING, o);
			} catch (Exception e) {
				conf.remove(FormatterConfigKeys.FORMAT_DATE_TO_STRING);
				o = null;
			}
		}
		if (o instanceof DateFormat)
			writeString(writer, conf, ((DateFormat) o).format((Date) obj));
		else
			writer.write(String.valueOf(((Date) obj).getTime()));
	}
}
/**
 * 配列(Object[], boolean[])と Iterable を出力します.
 */
private static class ArrayFormatter implements IFormatter {
	static final ArrayFormatter	INSTANCE	= new ArrayFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		// The depth check comes before the increment: with MAX_HIERARCHY at 64, a container met
		// while Hierarchy is already 64 prints as an empty [] instead of its contents.
		if (conf.isMaxHierarchy()) {
			writer.write("[]", 0, 2);
			return;
		}
		int hash = System.identityHashCode(obj);
		// When put returns false, the value is written as [] instead of being entered. The hash is
		// released after ']', so only containers still being written count.
		if (!Formatter.CircularRef.put(hash)) {
			writer.write("[]", 0, 2);
			return;
		}
		conf.Hierarchy++;
		writer.write('[');
		boolean isOutput = false;
		if (obj instanceof Iterable) {
			for (Object o : (Iterable<?>) obj) {
				isOutput = writeElement(writer, conf, o, isOutput);
			}
		} else {
			for (int i = 0; i < Array.getLength(obj); i++) {
				isOutput = writeElement(writer, conf, Array.get(obj, i), isOutput);
			}
		}
		conf.Hierarchy--;
		// Worked example with isCompress false and Hierarchy 0: a list of 1 and 2 prints "[", then
		// a newline and one tab before each element, then a newline with no tab and "]", giving
		// [\n\t1,\n\t2\n]. An empty list prints [] with no line break because isOutput stays
		// false.
		if (isOutput) {
			writer.writeln(conf);
			writer.writelt(conf);
		}
		writer.write(']');
		Formatter.CircularRef.remove(hash);
	}
	private static boolean writeElement(OutputStreamWriterWrapper writer, Configration conf, Object o, boolean isOutput) throws Exception {
		// The comma goes before every element except the first, so no leading comma appears.
		if (isOutput)
			writer.write(',');
		writer.writeln(conf);
		writer.writelt(conf);
		Formatter.format(writer, conf, o);
		return true;
	}
}
/**
 * Map, JSPrototype, JavaBean をオブジェクトとして出力します.
 * Bean は PropertyUtil.getFieldNames のプロパティ(getter と setter が揃ったもの)を出力します.
 */
private static class ObjectFormatter implements IFormatter {
	static final ObjectFormatter	INSTANCE	= new ObjectFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		if (conf.isMaxHierarchy()) {
			writer.write("{}", 0, 2);
			return;
		}
		int hash = System.identityHashCode(obj);
		if (!Formatter.CircularRef.put(hash)) {
			writer.write("{}", 0, 2);
			return;
		}
		conf.Hierarchy++;
		writer.write('{');
		boolean isOutput = false;
		if (obj instanceof JSPrototype) {
			JSPrototype js = (JSPrototype) obj;
			for (Object key : js) {
				// Keys come from iterating the prototype and values from prop(key).get(), so a key
				// holding null is treated like any other null value by writeEntry.
				isOutput = writeEntry(writer, conf, key, js.prop(key).get(), isOutput);
			}
		} else if (obj instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				isOutput = writeEntry(writer, conf, e.getKey(), e.getValue(), isOutput);
			}
		} else {
			// Bean properties arrive sorted by name and include only getters with a matching
			// setter; e.g. a bean with getName/setName and a read-only getId writes only "name".
			for (PropertyUtil.MethodFieldInfo info : PropertyUtil.getFieldNames(obj.getClass())) {
				isOutput = writeEntry(writer, conf, info.getFieldName(), info.getProperty(obj), isOutput);
			}
		}
		conf.Hierarchy--;
		if (isOutput) {
			writer.writeln(conf);
			writer.writelt(conf);
		}
		writer.write('}');
		Formatter.CircularRef.remove(hash);
	}
	private static boolean writeEntry(OutputStreamWriterWrapper writer, Configration conf, Object key, Object value, boolean isOutput) throws Exception {
		// null を出力しない場合は値が null のプロパティを飛ばす
		if (value == null && !conf.isOutputNullValue)
			return isOutput;
		if (isOutput)
			writer.write(',');
		writer.writeln(conf);
		writer.writelt(conf);
		// Keys are always written as escaped strings: String.valueOf turns a null key into "null"
		// and an Integer key 5 into "5".
		writeString(writer, conf, String.valueOf(key));
		writer.write(':');
		Formatter.format(writer, conf, value);
		return true;
	}
}
private Formatter() {
}
}
