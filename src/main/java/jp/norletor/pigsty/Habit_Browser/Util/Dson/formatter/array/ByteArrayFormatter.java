/*
 * Writes a byte[] as a quoted string: the prefix base64: and then the Base64 text. Past the
 * maximum hierarchy, or when CircularRef.put rejects the array's identity hash, it writes [] and
 * returns. Otherwise the hash is registered and conf.Hierarchy is raised while writing, and the
 * hash is removed at the end.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.Formatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.IFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream.OutputStreamWriterWrapper;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.encrypt.Base64;

/**
 * byte[] を JSON文字列化します.//
 * IFormatter の実装クラスです.
 */
public class ByteArrayFormatter implements IFormatter {
public static final ByteArrayFormatter	INSTANCE	= new ByteArrayFormatter();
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
	boolean isBase64 = true;
	conf.Hierarchy++;
	boolean isOutput = false;
	if (isBase64) {
		writer.write("\"base64:");
		try {
			// If Base64.encode throws, the prefix and closing quote are still written around an
			// empty payload, and isOutput stays false.
			writer.write(Base64.encode((byte[]) obj, false));
			isOutput = true;
		} catch (Exception e) {
		}
		writer.write('\"');
	} else {
		writer.write('[');
		try {
			for (byte k : (byte[]) obj) {
				if (isOutput)
					writer.write(',');
				else
					isOutput = true;
				writer.writeln(conf);
				writer.writelt(conf);
				writer.write(String.valueOf(k));
			}
		} catch (Exception e) {
		}
	}
	conf.Hierarchy--;
	// The writeln and writelt calls follow the closing quote only when encoding succeeded.
	if (isOutput) {
		writer.writeln(conf);
		writer.writelt(conf);
	}
	if (!isBase64)
		writer.write(']');
	Formatter.CircularRef.remove(hash);
}
}
