/*
 * Computes a MessageDigest over the input of a HashArgs and stores the digest as its output bytes.
 * hash reads the input to its end in 8 KB blocks, so an args object needs fresh input before it is
 * hashed again. setOutputBytes replaces any earlier output. A failure such as a null input leaves
 * the output as it was.
 */
package jp.norletor.pigsty.Habit_Browser.Util.encrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * ハッシュ化の処理
 *
 */
public final class HashUtil
{
	/**
	 * ハッシュ化の処理
	 *
	 * @param args ハッシュ化の引数
	 */
	public static void hash(HashArgs args)
	{
		try
		{
			// The enum's internal name is the standard digest algorithm name that MessageDigest
			// expects.
			MessageDigest hash = MessageDigest.getInstance(args.getType().getInternalName());
			InputStream is = args.getInput();
			byte[] buff = new byte[8192];
			int len;
			while (-1 != (len = is.read(buff, 0, buff.length)))
			{
				hash.update(buff, 0, len);
			}
			// The digest length follows the type: 16 bytes for MD5, and 32, 48 or 64 bytes for the
			// SHA types.
			args.setOutputBytes(hash.digest());
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * マルチインスタンス化防止用コンストラクタ
	 */
	private HashUtil()
	{
	}

	/**
	 * ハッシュ種別
	 */
	public enum HashType
	{
		/**
		 * メッセージダイジェスト (128bit) 16バイト
		 */
		MD5("MD5"),
		/**
		 * ハッシュ値	：32バイト
		 */
		SHA256("SHA-256"),
		/**
		 * ハッシュ値	：48バイト
		 */
		SHA384("SHA-384"),
		/**
		 * ハッシュ値	：64バイト
		 */
		SHA512("SHA-512")
		;
		private String internalName;

		private HashType(String internalName)
		{
			this.internalName = internalName;
		}

		/**
		 * ハッシュ種別内部名の取得
		 *
		 * @return ハッシュ種別内部名の取得
		 */
		public String getInternalName()
		{
			return this.internalName;
		}
	}

	/**
	 * ハッシュ化の引数
	 *
	 */
	public static class HashArgs extends AbstractStringOrBinaryArgs
	{
		/**
		 * MD5 applies unless setType is called before hash.
		 */
		private HashType Type = HashType.MD5;

		/**
		 * ハッシュ化引数
		 */
		public HashArgs()
		{
		}

		/**
		 * ファイルをインプットとしたハッシュ化引数
		 *
		 * @param file ファイル
		 * @throws FileNotFoundException ファイルが見つからなかった
		 */
		public HashArgs(File file) throws FileNotFoundException
		{
			// A missing file surfaces as the IllegalArgumentException thrown by setInputFile.
			setInputFile(file);
		}

		/**
		 * ストリームをインプットとしたハッシュ化引数
		 *
		 * @param is ストリーム
		 */
		public HashArgs(InputStream is)
		{
			setInput(is);
		}

		/**
		 * 文字列をインプットとしたハッシュ化引数
		 *
		 * @param value 文字列
		 */
		public HashArgs(String value)
		{
			setInputString(value);
		}

		/**
		 * byte配列をインプットとしたハッシュ化引数
		 *
		 * @param value byte配列
		 */
		public HashArgs(byte[] value)
		{
			setInputBytes(value);
		}

		/**
		 * ハッシュ種別の取得
		 *
		 * @return ハッシュ種別
		 */
		public HashType getType()
		{
			return Type;
		}

		/**
		 * ハッシュ種別の設定
		 *
		 * @param type ハッシュ種別
		 */
		public void setType(HashType type)
		{
			Type = type;
		}

		/**
		 * 出力ストリームを16進数の文字列で取得
		 *
		 * @return 出力ストリーム
		 */
		public String getOutputHexString()
		{
			// Reads the in-memory output that hash leaves behind, giving two hex digits per digest
			// byte.
			return convertHexString(getOutputBytes());
		}
	}
}
