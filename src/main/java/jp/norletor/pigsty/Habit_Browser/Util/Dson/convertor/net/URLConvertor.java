/*
 * Converts a value loosely to URL: null and URL pass through, and any other value is parsed from
 * its string form, giving null on failure.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.net;

import java.net.URL;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * URL型弱変換
 */
public class URLConvertor implements IConvertor<URL> {
	
	/**
	 * The converter holds no state, so this one shared instance serves all callers.
	 */
	public static final URLConvertor INSTANCE = new URLConvertor();
	
	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public URL convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		if (obj == null) {
			return null;
		} else if (obj instanceof URL) {
			return (URL)obj;
		} else {
			URL url = null;
			// Unlike URI, the URL constructor needs a known protocol, so "a/b" or a bare host name
			// fails and null is returned.
			try {
				// new URl parse
				url = new URL(PropertyUtil.toString(obj));
			} catch (Exception e) {
				// Illegal URL etc.
			}
			return url;
		}
	}
}
