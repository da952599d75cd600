/*
 * Static entry points for reading JSON into Java values and writing values as JSON. Each call
 * builds a fresh Configration. A read passes it to StreamDecoder, which parses into generic
 * values, and then to Convertor.convert, which shapes them into the requested classes. A write
 * passes it to Formatter through an OutputStreamWriterWrapper.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Dson;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.decoder.StreamDecoder;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.Formatter;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.formatter.stream.OutputStreamWriterWrapper;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.util.Configration;

/**
 * JSONの読み書きの入口。
 *
 */
public final class Dson {

	/**
	 * ストリームのJSONを解釈して指定クラスに変換する。ストリームは閉じない。
	 * @param is 入力ストリーム
	 * @param charsetName 文字コード
	 * @param destClasses 変換先クラス(例: Map.class, String.class, Object.class)
	 * @return 変換後の値
	 * @throws Exception 解釈・変換時の例外
	 */
	public static Object decodes(InputStream is, String charsetName, Class<?>... destClasses) throws Exception {
		Configration conf = new Configration();
		// Charset.forName runs before decoding, so an unknown or malformed charset name throws
		// before any input is read.
		Object obj = new StreamDecoder().decode(conf, is, Charset.forName(charsetName));
		// The same Configration used for parsing goes to conversion. With no destination classes,
		// Convertor falls back to Object.class.
		return Convertor.convert(conf, obj, destClasses);
	}

	/**
	 * ファイルのJSONを解釈して指定クラスに変換する。
	 * @param file ファイル
	 * @param charsetName 文字コード
	 * @param destClasses 変換先クラス
	 * @return 変換後の値
	 * @throws Exception 解釈・変換時の例外
	 */
	public static Object decodes(File file, String charsetName, Class<?>... destClasses) throws Exception {
		Configration conf = new Configration();
		Object obj = new StreamDecoder().decode(conf, file, Charset.forName(charsetName));
		return Convertor.convert(conf, obj, destClasses);
	}

	/**
	 * 値をJSONにしてストリームに書き込む。ストリームはflushするが閉じない。
	 * @param obj 値
	 * @param os 出力ストリーム
	 * @param charsetName 文字コード
	 * @throws Exception 書き込み時の例外
	 */
	public static void encodes(Object obj, OutputStream os, String charsetName) throws Exception {
		OutputStreamWriterWrapper writer = new OutputStreamWriterWrapper(os, Charset.forName(charsetName));
		Formatter.format(writer, new Configration(), obj);
		// The stream is not closed here, so without this flush text held in the writer could stay
		// unwritten.
		writer.flush();
	}

	private Dson() {
	}
}
