/*
 * Converts a value loosely to Short. A Short is returned as is, any Number is narrowed with
 * shortValue, and anything else is parsed from its string form. When the first requested class is
 * primitive, null input or a failed parse gives 0 instead of null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * Short型弱変換
 */
public class ShortConvertor implements IConvertor<Short> {
	
	/** シングルトンとしてキャッシュ */
	public static final ShortConvertor INSTANCE = new ShortConvertor();
	
	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public Short convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		// インスタンスからhitしたらそのまま返す
		if (obj instanceof Short) {
			return (Short)obj;
		}
		
		// とりま変換結果
		Short res = new Short("0");
		// プリミティブチェック
		boolean primitive = (classes != null && classes.length > 0 && classes[0].isPrimitive());
		
		if (obj == null) {
			// nullの場合 プリミティブだったらデフォルト値（short型の場合は0）を
			// そうじゃなかったらnullをそのまま入れる
			if (primitive) {
				// doNothing
			} else {
				res = null;
			}
		} else if (obj instanceof Number) {
			// shortValue narrows without a range check, e.g. Integer 70000 becomes 70000 - 65536 =
			// 4464 and 3.9 becomes 3.
			res = new Short(((Number)obj).shortValue());
		} else {
			// Out-of-range text such as "70000" makes parseShort throw, so it takes the failure
			// path rather than wrapping like the Number branch.
			try {
				// Stringに変換後にparse
				res = new Short(Short.parseShort(PropertyUtil.toString(obj)));
			} catch (Exception e) {
				// できなければnull
				// でもプリミティブだったらnullじゃなくて0ね！
				if (primitive) {
					res = new Short("0");
				} else {
					res = null;
				}
			}
		}
		return res;
	}
}
