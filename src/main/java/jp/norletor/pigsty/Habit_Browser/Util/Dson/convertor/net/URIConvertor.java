/*
 * Converts a value loosely to URI: null and URI pass through, and any other value is parsed from
 * its string form, giving null when it is not valid URI syntax.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.net;

import java.net.URI;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * URI型弱変換
 */
public class URIConvertor implements IConvertor<URI> {
	
	/** シングルトンとしてキャッシュ */
	public static final URIConvertor INSTANCE = new URIConvertor();
	
	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public URI convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		if (obj == null) {
			return null;
		} else if (obj instanceof URI) {
			return (URI)obj;
		} else {
			URI uri = null;
			// Text such as "a b" with a space makes the constructor throw, so uri stays null;
			// relative references like "a/b" are accepted.
			try {
				// parse
				uri = new URI(PropertyUtil.toString(obj));
			} catch (Exception e) {
				// それ以外はとりあえずnull
			}
			return uri;
		}
	}
}
