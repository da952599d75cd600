/*
 * Turns a value into a Charset: null stays null, a Charset is returned as is, and any other value
 * is rendered as text through PropertyUtil and looked up by charset name.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.nio;

import java.nio.charset.Charset;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

public class CharsetConvertor implements IConvertor<Charset> {

	public static final CharsetConvertor INSTANCE = new CharsetConvertor();

	@Override
	public Charset convert(final Configration conf, final Object obj, final Class<?>... destClasses) throws Exception {
		Charset charset;
		if (obj == null) {
			charset = null;
		} else if (obj instanceof Charset) {
			charset = (Charset) obj;
		} else {
			// Stays null when either step throws, for example on an unsupported charset name.
			charset = null;
			try {
				charset = Charset.forName(PropertyUtil.toString(obj));
			} catch (final Exception e) {
			}
		}
		return charset;
	}

}
