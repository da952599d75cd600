/*
 * Converts a value loosely to BigInteger: null and BigInteger pass through, and any other value is
 * parsed from its PropertyUtil.toString form.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.math;

import java.math.BigInteger;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * BigInteger型弱変換
 */
public class BigIntegerConvertor implements IConvertor<BigInteger> {
	
	/** シングルトン */
	public static final BigIntegerConvertor INSTANCE = new BigIntegerConvertor();

	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public BigInteger convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		if (obj == null) {
			return null;
		} else if (obj instanceof BigInteger) {
			// インスタンスはそのまま
			return (BigInteger)obj;
		} else {
			// Decimal text such as "1.5" does not parse as BigInteger, so it gives zero rather
			// than a rounded value; this path never returns null.
			try {
				// toStringパース
				return new BigInteger(PropertyUtil.toString(obj));
			} catch (Exception e) {
				// エラーの場合はとりあえず0
				return new BigInteger("0");
			}
		}
	}
}
