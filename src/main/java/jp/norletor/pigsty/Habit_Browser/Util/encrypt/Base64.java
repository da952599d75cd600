/*
 * Thin wrapper over android.util.Base64. encode returns text with or without line wrapping, and
 * decode reads Base64 input from a Base64Args and writes the decoded bytes to its output stream.
 */
package jp.norletor.pigsty.Habit_Browser.Util.encrypt;

import java.io.OutputStream;

/**
 * Base64の処理
 *
 */
public final class Base64
{
	/**
	 * Base64文字列化
	 *
	 * @param data byte配列
	 * @param lineBreak 76文字ごとに改行する場合true
	 * @return Base64文字列
	 */
	public static String encode(byte[] data, boolean lineBreak)
	{
		return android.util.Base64.encodeToString(data, lineBreak ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
	}

	/**
	 * 復号化(入力のBase64文字列を出力へbyte列で書き込む)
	 *
	 * @param args 復号化の引数
	 */
	public static void decode(Base64Args args)
	{
		try
		{
			OutputStream os = args.getOutput();
			// Failures such as invalid Base64 or a write error are caught below, so callers get no
			// signal. The stream is flushed but not closed.
			os.write(android.util.Base64.decode(args.getInputBytes(), android.util.Base64.DEFAULT));
			os.flush();
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * マルチインスタンス化防止用コンストラクタ
	 */
	private Base64()
	{
	}

	/**
	 * Base64の引数
	 *
	 */
	public static class Base64Args extends AbstractStringOrBinaryArgs
	{
		/**
		 * Base64引数
		 */
		public Base64Args()
		{
		}
	}
}
