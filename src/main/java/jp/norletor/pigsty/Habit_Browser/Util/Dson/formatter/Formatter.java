package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter;

import java.util.Arrays;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array.ByteArrayFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream.OutputStreamWriterWrapper;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/**
 * 値に合った IFormatter を選んで DSON文字列化します.
 */
public final class Formatter {
/**
 * 文字列化中の値の識別ハッシュ(循環参照チェック用)です.
 */
public static final Convertor.CircularReference	CircularRef	= new Convertor.CircularReference();
/**
 * Objectを文字列化します.
 */
public static void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
	getFormatter(obj).format(writer, conf, obj);
}
/**
 * 値に合ったフォーマッターを返します.
 */
private static IFormatter getFormatter(Object obj) {
	if (obj == null || obj instanceof Boolean || obj instanceof Number)
		return ValueFormatter.INSTANCE;
	if (obj instanceof byte[])
		return ByteArrayFormatter.INSTANCE;
	if (obj instanceof Object[] || obj instanceof Iterable)
		return ArrayFormatter.INSTANCE;
	if (obj instanceof CharSequence)
		return StringFormatter.INSTANCE;
	// Map とその他(JavaBean)はオブジェクトとして出力する
	return ObjectFormatter.INSTANCE;
}
/**
 * 文字列を引用符で囲み, エスケープして出力します.
 */
private static void writeString(OutputStreamWriterWrapper writer, String str) throws Exception {
	writer.write('\"');
	for (int i = 0; i < str.length(); i++) {
		char c = str.charAt(i);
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
 * null, Boolean, Number を出力します.
 */
private static class ValueFormatter implements IFormatter {
	static final ValueFormatter	INSTANCE	= new ValueFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		writer.write(String.valueOf(obj));
	}
}
/**
 * 文字列を出力します.
 */
private static class StringFormatter implements IFormatter {
	static final StringFormatter	INSTANCE	= new StringFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		writeString(writer, obj.toString());
	}
}
/**
 * 配列(Object[])と Iterable を出力します.
 */
private static class ArrayFormatter implements IFormatter {
	static final ArrayFormatter	INSTANCE	= new ArrayFormatter();
	@Override
	public void format(OutputStreamWriterWrapper writer, Configration conf, Object obj) throws Exception {
		if (conf.isMaxHierarchy()) {
			writer.write("[]", 0, 2);
			return;
		}
		int hash = System.identityHashCode(obj);
		if (!Formatter.CircularRef.put(hash)) {
			writer.write("[]", 0, 2);
			return;
		}
		conf.Hierarchy++;
		writer.write('[');
		boolean isOutput = false;
		Iterable<?> it = obj instanceof Iterable ? (Iterable<?>) obj : Arrays.asList((Object[]) obj);
		for (Object o : it) {
			isOutput = writeElement(writer, conf, o, isOutput);
		}
		conf.Hierarchy--;
		if (isOutput) {
			writer.writeln(conf);
			writer.writelt(conf);
		}
		writer.write(']');
		Formatter.CircularRef.remove(hash);
	}
	private static boolean writeElement(OutputStreamWriterWrapper writer, Configration conf, Object o, boolean isOutput) throws Exception {
		if (isOutput)
			writer.write(',');
		writer.writeln(conf);
		writer.writelt(conf);
		Formatter.format(writer, conf, o);
		return true;
	}
}
/**
 * Map, JavaBean をオブジェクトとして出力します.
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
		if (obj instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) obj).entrySet()) {
				isOutput = writeEntry(writer, conf, e.getKey(), e.getValue(), isOutput);
			}
		} else {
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
		writeString(writer, String.valueOf(key));
		writer.write(':');
		Formatter.format(writer, conf, value);
		return true;
	}
}
private Formatter() {
}
}
