/*
 * Holds one input stream and one output stream for a hash or cipher run. Callers can fill the
 * input from a string, bytes, a file or any stream, and read the result back as a string or bytes.
 * Strings are converted with the charset field, so setCharset must come before any string setter
 * or getter it should affect. The string and byte getters only see data while the stream is an
 * in-memory ByteArray stream, and return null once setInput, setOutput or a file setter has put a
 * buffered stream in place. exit closes both streams.
 */
package jp.norletor.pigsty.Habit_Browser.Util.encrypt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 入出力が文字列またはbinaryの処理用ユーティリティ。主に暗号・複合用。
 *
 */
public abstract class AbstractStringOrBinaryArgs
{
	/**
	 * Charset name used by every string conversion here and in subclasses; an unknown name makes
	 * the string setters keep the old stream and the string getters return null.
	 */
	protected String charset = "UTF-8";
	protected InputStream input = null;
	protected OutputStream output = null;

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Calls exit so that streams still open when the object is collected get closed.
		exit();
	}

	public void exit()
	{
		// Output is closed before input, and each field is nulled even when close throws, so a
		// second call has nothing left to close.
		try
		{
			if (output != null)
			{
				output.close();
				output = null;
			}
		}
		catch (Exception ex)
		{
			output = null;
		}
		try
		{
			if (input != null)
			{
				input.close();
				input = null;
			}
		}
		catch (Exception ex)
		{
			input = null;
		}
	}

	/**
	 * 文字列の文字コードドの取得
	 *
	 * @return 文字列の文字コード(初期値:UTF-8)
	 */
	public String getCharset()
	{
		return this.charset;
	}

	/**
	 * 文字列の文字コードドの設定
	 *
	 * @param charset
	 *            文字列の文字コード(初期値:UTF-8)
	 */
	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	/**
	 * 入力ストリームを取得
	 *
	 * @return 入力ストリーム
	 */
	public InputStream getInput()
	{
		return input;
	}

	/**
	 * 入力ストリームを設定
	 *
	 * @param input
	 *            入力ストリーム
	 */
	public void setInput(InputStream input)
	{
		// Non-buffered streams are wrapped, so a ByteArrayInputStream passed here is no longer
		// seen by getInputString or getInputBytes, which then return null.
		if (input instanceof BufferedInputStream)
		{
			this.input = input;
			return;
		}
		this.input = new BufferedInputStream(input);
	}

	/**
	 * 出力ストリームを取得<br/>
	 * 出力ストリームが作成されていない場合での空のを出力ストリームを設定後
	 *
	 * @return 出力ストリーム
	 */
	public OutputStream getOutput()
	{
		// Lazily creates an in-memory sink, so a run with no output set leaves its result where
		// getOutputBytes and getOutputString can read it.
		if (output == null)
		{
			output = new ByteArrayOutputStream();
		}
		return output;
	}

	/**
	 * 出力ストリームを設定
	 *
	 * @param output
	 *            出力ストリーム
	 */
	public void setOutput(OutputStream output)
	{
		// A non-buffered stream is wrapped, so the output getters return null afterwards; null
		// clears the field so getOutput will create a fresh buffer.
		if (output == null)
		{
			this.output = null;
		}
		else if (output instanceof BufferedOutputStream)
		{
			this.output = output;
		}
		else
		{
			this.output = new BufferedOutputStream(output);
		}
	}

	/**
	 * 入力ストリームを文字列で取得
	 *
	 * @return 入力ストリーム
	 */
	public String getInputString()
	{
		String s = null;
		if (input != null)
		{
			try
			{
				if (input instanceof ByteArrayInputStream)
				{
					ByteArrayInputStream o = (ByteArrayInputStream) input;
					// mark then reset restores the read position, so the text is read without
					// consuming the input; available counts only the bytes left from the current
					// position.
					o.mark(0);
					byte[] buff = new byte[o.available()];
					o.read(buff, 0, buff.length);
					o.reset();
					s = new String(buff, charset);
				}
			}
			catch (Exception ex)
			{
				// 何もしない
			}
		}
		return s;
	}

	/**
	 * 入力ストリームを文字列で設定します。<br/>
	 *
	 * @param value
	 *            文字列
	 */
	public void setInputString(String value)
	{
		try
		{
			// A null value or a bad charset is caught, and the previous input stays in place.
			this.input = new ByteArrayInputStream(value.getBytes(charset));
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * 入力ストリームをbyte配列で取得
	 *
	 * @return 入力ストリーム
	 */
	public byte[] getInputBytes()
	{
		if (input == null)
		{
			return null;
		}
		try
		{
			if (input instanceof ByteArrayInputStream)
			{
				ByteArrayInputStream o = (ByteArrayInputStream) input;
				// Same non-consuming read: for a fresh stream over {1,2,3} this returns {1,2,3},
				// and a later reader still sees all three bytes.
				o.mark(0);
				byte[] s = new byte[o.available()];
				o.read(s, 0, s.length);
				o.reset();
				return s;
			}
		}
		catch (Exception ex)
		{
			// 何もしない
		}
		return null;
	}

	/**
	 * 入力ストリームをbyte配列で設定します。<br/>
	 *
	 * @param value
	 *            byte配列
	 */
	public void setInputBytes(byte[] value)
	{
		try
		{
			this.input = new ByteArrayInputStream(value);
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * 入力ストリームをbyte配列で設定します。<br/>
	 * サイズも指定することで指定サイズのbyte配列を設定します。
	 *
	 * @param value
	 *            byte配列
	 * @param offset
	 *            オフセット
	 * @param len
	 *            bbyte配列のサイズ
	 */
	public void setInputBytes(byte[] value, int offset, int len)
	{
		try
		{
			// Copies value[offset, offset+len), so ({9,8,7,6}, 1, 2) gives {8,7}; an out-of-range
			// offset or len is caught and leaves the previous input unchanged.
			this.input = new ByteArrayInputStream(Arrays.copyOfRange(value, offset, offset + len));
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * 入力ストリームをFIleで設定します。<br/>
	 *
	 * @param file
	 *            ファイル
	 */
	public void setInputFile(File file)
	{
		try
		{
			// Unlike the other setters, a missing or unreadable file is rethrown as
			// IllegalArgumentException.
			this.input = new BufferedInputStream(new FileInputStream(file));
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * 出力ストリームを文字列で取得
	 *
	 * @return 出力ストリーム
	 */
	public String getOutputString()
	{
		String s = null;
		if (output != null)
		{
			try
			{
				if (output instanceof ByteArrayOutputStream)
				{
					ByteArrayOutputStream o = (ByteArrayOutputStream) output;
					s = o.toString(charset);
				}
			}
			catch (Exception ex)
			{
				// 何もしない
			}
		}
		return s;
	}

	/**
	 * 出力ストリームを文字列で設定します。<br/>
	 *
	 * @param value
	 *            文字列
	 */
	public void setOutputString(String value)
	{
		try
		{
			// Replaces the current output with a new in-memory buffer that already holds the
			// encoded text, so later writes are appended after it.
			this.output = new ByteArrayOutputStream();
			this.output.write(value.getBytes(charset));
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * 出力ストリームをbyte配列で取得
	 *
	 * @return 出力ストリーム
	 */
	public byte[] getOutputBytes()
	{
		byte[] s = null;
		if (output != null)
		{
			try
			{
				if (output instanceof ByteArrayOutputStream)
				{
					ByteArrayOutputStream o = (ByteArrayOutputStream) output;
					// toByteArray returns everything written so far; any other output type yields
					// null.
					s = o.toByteArray();
				}
			}
			catch (Exception ex)
			{
				// 何もしない
			}
		}
		return s;
	}

	/**
	 * 出力ストリームをbyte配列で設定します
	 *
	 * @param value
	 *            byte配列
	 */
	public void setOutputBytes(byte[] value)
	{
		try
		{
			this.output = new ByteArrayOutputStream();
			this.output.write(value);
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * 出力ストリームをFileで設定します。
	 *
	 * @param file
	 *            ファイル
	 */
	public void setOutputFile(File file)
	{
		try
		{
			// The file stream is buffered, so bytes reach the file only when a run flushes or exit
			// closes it.
			this.output = new BufferedOutputStream(new FileOutputStream(file));
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * byte配列を16進数のStringに変換
	 *
	 * @param bytes
	 *            byte配列
	 * @return 16進数の文字列
	 */
	public static String convertHexString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes)
		{
			// bをintにするときに0～255の間に変換
			int int10 = (int) b & 0xff;
			// String型の16進数に変換
			String str16 = Integer.toHexString(int10);
			// Masking maps a negative byte into 0..255, so -1 becomes 255 and prints as "ff"; byte
			// 10 gives "a", which is padded to "0a" so every byte takes two characters.
			if (str16.length() != 2)
			{
				// 0～15は1桁なので先頭に0を補う
				sb.append("0");
			}
			sb.append(str16);
		}
		return sb.toString();
	}

	/**
	 * toHexStringにより変換された16進数の文字列をbyte配列に変換します。<br/>
	 *
	 * @param value
	 *            16進数の文字列
	 * @return byte配列
	 */
	public static byte[] conbertBytes(String value)
	{
		// Two characters make one byte, so "0aff" becomes {10, -1}; a trailing odd character is
		// dropped.
		byte[] result = new byte[value.length() / 2];
		for (int i = 0, j = 0; i < value.length() / 2; i++, j += 2)
		{
			String str16 = value.substring(j, j + 2);

			int int10 = parseInt16(str16);

			result[i] = new Integer(int10).byteValue();
		}
		return result;
	}

	/**
	 * １６進数のString表現の数字をIntへ変換（エラー発生時は0にする）
	 *
	 * @param str16
	 *            １６進数のString表現の数字
	 * @return 変換したInt
	 */
	public static int parseInt16(String str16)
	{
		int i = 0;
		try
		{
			// A non-hex pair such as "zz" yields 0 instead of an error, so it decodes to a 0x00
			// byte.
			i = Integer.parseInt(str16, 16);
		}
		catch (Exception ex)
		{
			// 何もしない
		}
		return i;
	}
}
