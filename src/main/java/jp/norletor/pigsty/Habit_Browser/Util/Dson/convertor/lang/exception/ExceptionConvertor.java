/*
 * Converts a value loosely to Exception: null and existing Exceptions pass through, and anything
 * else is wrapped in a new Exception whose message is the value's PropertyUtil.toString form.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang.exception;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * Exception型弱変換
 */
public class ExceptionConvertor implements IConvertor<Exception> {
	
	/** シングルトンとしてキャッシュ */
	public static final ExceptionConvertor INSTANCE = new ExceptionConvertor();
	
	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public Exception convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		if (obj == null) {
			return null;
		} else if (obj instanceof Exception) {
			// A Throwable that is not an Exception, such as an Error, is not returned here but
			// wrapped as a message.
			return (Exception)obj;
		} else {
			// それ以外の場合、変換できるかどうかは分からないが
			// とりあえずメッセージ表示
			return new Exception(PropertyUtil.toString(obj));
		}
	}

}
