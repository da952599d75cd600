/*
 * Writes a char[] as a JSON array, handing each element to Formatter.format boxed as a Character.
 * Past the maximum hierarchy, or when CircularRef.put rejects the array's identity hash, it writes
 * [] and returns. Otherwise the hash stays registered until the closing bracket is written.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.array;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.Formatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.IFormatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream.OutputStreamWriterWrapper;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * Char[] を JSON文字列化します.//
 * IFormatter の実装クラスです.
 */
public class CharArrayFormatter implements IFormatter {
public static final CharArrayFormatter	INSTANCE	= new CharArrayFormatter();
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
	try {
		for (char k : (char[]) obj) {
			if (isOutput)
				writer.write(',');
			else
				isOutput = true;
			writer.writeln(conf);
			writer.writelt(conf);
			// Formatter.format decides how each char appears. An exception there ends the loop,
			// but the closing writes still run.
			Formatter.format(writer, conf, k);
		}
	} catch (Exception e) {
	}
	conf.Hierarchy--;
	if (isOutput) {
		writer.writeln(conf);
		writer.writelt(conf);
	}
	writer.write(']');
	Formatter.CircularRef.remove(hash);
}
}
