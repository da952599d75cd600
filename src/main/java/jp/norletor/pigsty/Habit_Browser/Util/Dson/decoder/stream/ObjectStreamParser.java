/*
 * Reads JSON text one character at a time from an IInputStream, descending recursively. parse and
 * ArrayStreamParser.parse expect the opening bracket to be consumed already, and they stop after
 * the matching closing bracket. parseValue chooses a reader from the first character and recurses
 * for nested containers. Separators are found only through skipSpace. Readers that overshoot by
 * one character (numbers and literal words) call returnPos so that the next skipSpace still sees
 * the terminator. Every malformed input ends in an IllegalArgumentException built by error.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.stream.util.IInputStream;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * オブジェクト {...} の解釈.
 * 結果は LinkedHashMap. 数値は int に収まれば Integer,
 * long に収まれば Long, それ以外は Double. 書式が誤っていれば IllegalArgumentException.
 */
public class ObjectStreamParser {
public static final ObjectStreamParser	INSTANCE	= new ObjectStreamParser();
/**
 * '{' の直後から対応する '}' までを読みます.
 */
public Object parse(Configration conf, IInputStream stream) {
	Map<Object, Object> map = new LinkedHashMap<Object, Object>();
	int c = skipSpace(stream);
	if (c != '}') {
		while (true) {
			// Keys must be quoted strings, so an unquoted key or a trailing comma such as {"a":1,}
			// fails here.
			if (c != '\"')
				throw error(c);
			String key = parseString(stream);
			c = skipSpace(stream);
			if (c != ':')
				throw error(c);
			Object value = parseValue(conf, stream, skipSpace(stream));
			// A repeated key overwrites the earlier value, and LinkedHashMap keeps the position
			// where the key first appeared.
			map.put(key, value);
			c = skipSpace(stream);
			if (c == '}')
				break;
			if (c != ',')
				throw error(c);
			c = skipSpace(stream);
		}
	}
	return map;
}
/**
 * 空白を読み飛ばし, 次の文字を返します.
 */
static int skipSpace(IInputStream stream) {
	int c;
	do {
		// readInt gives -1 at end of input, which is not whitespace, so the loop stops and the
		// caller's next check turns -1 into an "unexpected end of input" error.
		c = stream.readInt();
	} while (c == ' ' || c == '\t' || c == '\n' || c == '\r');
	return c;
}
/**
 * 先頭の文字 c から値を一つ読みます.
 */
static Object parseValue(Configration conf, IInputStream stream, int c) {
	if (c == '{')
		return INSTANCE.parse(conf, stream);
	if (c == '[')
		return ArrayStreamParser.INSTANCE.parse(conf, stream);
	if (c == '\"')
		return parseString(stream);
	if (c == '-' || (c >= '0' && c <= '9'))
		return parseNumber(stream, c);
	// Only lowercase letters form a word, so "True" or "NULL" falls through to error at the
	// bottom, while "nulls" is read whole and rejected as an unexpected word.
	if (c >= 'a' && c <= 'z') {
		StringBuilder sb = new StringBuilder();
		while (c >= 'a' && c <= 'z') {
			sb.append((char) c);
			c = stream.readInt();
		}
		if (c != -1)
			stream.returnPos();
		String word = sb.toString();
		if ("true".equals(word))
			return Boolean.TRUE;
		if ("false".equals(word))
			return Boolean.FALSE;
		if ("null".equals(word))
			return null;
		throw new IllegalArgumentException("unexpected word: " + word);
	}
	throw error(c);
}
/**
 * 数値を読みます.
 */
private static Object parseNumber(IInputStream stream, int c) {
	StringBuilder sb = new StringBuilder();
	boolean isDecimal = false;
	while ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E') {
		if (c == '.' || c == 'e' || c == 'E')
			isDecimal = true;
		sb.append((char) c);
		c = stream.readInt();
	}
	// 終端(-1)は戻さない
	if (c != -1)
		stream.returnPos();
	String str = sb.toString();
	// Examples: "42" gives Integer 42, "2147483648" gives Long, "1e3" or "1.5" gives Double, and
	// an integer beyond long range falls through to Double.
	if (!isDecimal) {
		try {
			long l = Long.parseLong(str);
			if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
				return Integer.valueOf((int) l);
			return Long.valueOf(l);
		} catch (NumberFormatException e) {
			// long に収まらない
		}
	}
	return Double.valueOf(str);
}
/**
 * '\"' の直後から閉じる '\"' までの文字列を読みます.
 */
static String parseString(IInputStream stream) {
	StringBuilder sb = new StringBuilder();
	while (true) {
		int c = stream.readInt();
		if (c == -1)
			throw error(c);
		if (c == '\"')
			break;
		if (c != '\\') {
			sb.append((char) c);
			continue;
		}
		c = stream.readInt();
		if (c == -1)
			throw error(c);
		switch (c) {
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'u':
				char[] hex = new char[4];
				for (int i = 0; i < 4; i++) {
					int h = stream.readInt();
					if (h == -1)
						throw error(h);
					hex[i] = (char) h;
				}
				sb.append((char) Integer.parseInt(new String(hex), 16));
				break;
			default:
				// \" \\ \/ など
				sb.append((char) c);
		}
	}
	return sb.toString();
}
/**
 * 予期しない文字の例外を作ります.
 */
static IllegalArgumentException error(int c) {
	if (c == -1)
		return new IllegalArgumentException("unexpected end of input");
	return new IllegalArgumentException("unexpected character: " + (char) c);
}
}
