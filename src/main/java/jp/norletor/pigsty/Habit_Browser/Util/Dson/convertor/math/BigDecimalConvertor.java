/*
 * Converts a value loosely to BigDecimal: null and BigDecimal pass through, and any other value is
 * parsed from its PropertyUtil.toString form.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.math;

import java.math.BigDecimal;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.PropertyUtil;

/** 
 * BigDecimal型弱変換
 */
public class BigDecimalConvertor implements IConvertor<BigDecimal> {
	
	/** シングルトン */
	public static final BigDecimalConvertor INSTANCE = new BigDecimalConvertor();

	/**
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public BigDecimal convert(Configration conf, Object obj, Class<?>... classes)
			throws Exception {
		if (obj == null) {
			return null;
		} else if (obj instanceof BigDecimal){
			return (BigDecimal)obj;
		} else {
			// Any exception while parsing, e.g. for text "abc", gives zero rather than null, so a
			// bad value cannot be told apart from a real 0.
			try {
				// toStringパース
				return new BigDecimal(PropertyUtil.toString(obj));
			} catch (Exception e) {
				// エラーの場合はとりあえず0
				return new BigDecimal("0");
			}
		}
	}
}
