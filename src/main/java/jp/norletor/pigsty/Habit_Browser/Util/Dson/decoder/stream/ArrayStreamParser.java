/*
 * Reads the body of a JSON array into an ArrayList. It leans on ObjectStreamParser for skipping
 * whitespace, choosing how to read each value and building errors. parseValue calls back into
 * parse here whenever it meets '[', so nested arrays recurse.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream;

import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util.IInputStream;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * 配列 [...] の解釈. 結果は ArrayList. 要素は ObjectStreamParser と同じ規則で読みます.
 */
public class ArrayStreamParser {
public static final ArrayStreamParser	INSTANCE	= new ArrayStreamParser();
/**
 * '[' の直後から対応する ']' までを読みます.
 */
public Object parse(Configration conf, IInputStream stream) {
	List<Object> list = new ArrayList<Object>();
	int c = ObjectStreamParser.skipSpace(stream);
	if (c != ']') {
		while (true) {
			list.add(ObjectStreamParser.parseValue(conf, stream, c));
			c = ObjectStreamParser.skipSpace(stream);
			if (c == ']')
				break;
			if (c != ',')
				throw ObjectStreamParser.error(c);
			// A trailing comma, as in "[1,]", passes ']' to parseValue, which rejects it through
			// error.
			c = ObjectStreamParser.skipSpace(stream);
		}
	}
	return list;
}
}
