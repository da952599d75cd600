package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/** 
 * StringBuffer型弱変換
 */
public class StringBufferConvertor implements IConvertor<StringBuffer> {
	
	/** シングルトンにしておく */
	public static final StringBufferConvertor INSTANCE = new StringBufferConvertor();
	
	/**
	 * Stringに変換してから
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public StringBuffer convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		// nullはnullで
		// インスタンスの場合はそのまま
		return (obj == null ? null :
				obj instanceof StringBuffer ? (StringBuffer)obj
				: new StringBuffer(StringConvertor.INSTANCE.convert(conf, obj, classes)));
	}

}
