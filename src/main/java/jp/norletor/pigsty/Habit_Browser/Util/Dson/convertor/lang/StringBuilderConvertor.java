package jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.lang;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.IConvertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/** 
 * StringBuilder型弱変換
 */
public class StringBuilderConvertor implements IConvertor<StringBuilder> {
	
	/** とりまキャッシュ */
	public static final StringBuilderConvertor INSTANCE = new StringBuilderConvertor();
	
	/**
	 * Stringに変換してからStringBuilderにするよ
	 * @see IConvertor#convert(Configration, Object, Class[])
	 */
	public StringBuilder convert(Configration conf, Object obj, Class<?>... classes) throws Exception {
		// nullはnullで
		// インスタンスの場合はそのまま
		return (obj == null ? null :
				obj instanceof StringBuilder ? (StringBuilder)obj
				: new StringBuilder(StringConvertor.INSTANCE.convert(conf, obj, classes)));
	}

}
