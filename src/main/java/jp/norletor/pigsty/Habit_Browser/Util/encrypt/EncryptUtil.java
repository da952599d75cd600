/*
 * Encrypts or decrypts the input of an EncryptArgs into its output with a JCE Cipher, deriving the
 * secret key by hashing the key stream. createSecretKey and createKeyHash pick a digest wide
 * enough for the algorithm's key length and trim it to that many bytes. cipher then copies a
 * CipherInputStream over the input into the output. An error at any step ends the call quietly, so
 * callers must check the output.
 */
package jp.norletor.pigsty.Habit_Browser.Util.encrypt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 暗号/復号化の処理
 *
 */
public final class EncryptUtil
{
	/**
	 * 暗号化
	 *
	 * @param args 暗号化の引数
	 */
	public static void enrypt(EncryptArgs args)
	{
		// 1 and 2 equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE and are passed straight to
		// Cipher.init.
		cipher(args, 1);
	}
	/**
	 * 復号化
	 *
	 * @param args 復号化の引数
	 */
	public static void decrypt(EncryptArgs args)
	{
		cipher(args, 2);
	}

	/**
	 * 暗号処理
	 *
	 * @param args 暗号/復号化の引数
	 * @param mode  モード1:暗号過、2:復号化
	 */
	private static void cipher(EncryptArgs args, int mode)
	{
		try
		{
			SecretKeySpec secretKey = createSecretKey(args);

			// Only the algorithm name is given, so the provider's default mode and padding apply;
			// decryption must use the same type as encryption.
			Cipher cipher = Cipher.getInstance(args.getType().getInternalName());
			cipher.init(mode, secretKey);

			// The cipher is applied as the input is read; neither stream is closed here, so the
			// caller finishes with exit on the args.
			InputStream is = new CipherInputStream(args.getInput(), cipher);
			OutputStream os = args.getOutput();

			streamCopy(is,os);
		}
		catch (Exception ex)
		{
			// 何もしない
		}
	}

	/**
	 * ストリームのコピー
	 *
	 * @param is 入力ストリーム
	 * @param os 出力ストリーム
	 * @throws IOException
	 */
	private static void streamCopy(InputStream is, OutputStream os) throws IOException
	{
		byte[] buff =new byte[8192];
		int len;
		while (-1!=(len=is.read(buff,0,buff.length)))
		{
			os.write(buff,0,len);
		}
		// Flushing pushes the last bytes through when the output is a buffered file stream.
		os.flush();
	}

	private static SecretKeySpec createSecretKey(EncryptArgs args)
	{
		SecretKeySpec spec = null;
		try
		{
			// If hashing fails, spec stays null, so the Cipher.init that follows throws and cipher
			// swallows it.
			byte[] key =createKeyHash(args);
			spec = new SecretKeySpec(key, args.getType().getInternalName());
		}
		catch (Exception ex)
		{
			// 何もしない
		}
		return spec;
	}

	private static byte[] createKeyHash(EncryptArgs args) throws IOException
	{
		// The key length in bits picks the narrowest digest that covers it: AES's 128 uses MD5's
		// 16 bytes, and DESede's 192 uses SHA-256's 32 bytes.
		int keyLength = args.getType().getKeyLength();

		// Hashing reads the key stream to its end, so the key must be set again before the same
		// args run a second time.
		HashUtil.HashArgs hash =new HashUtil.HashArgs(args.getKey());
		byte[] res = null;

		if (keyLength<=128)
		{
			hash.setType(HashUtil.HashType.MD5);
		}
		else if (keyLength<=256)
		{
			hash.setType(HashUtil.HashType.SHA256);
		}
		else if (keyLength<=384)
		{
			hash.setType(HashUtil.HashType.SHA384);
		}
		else if (keyLength<=512)
		{
			hash.setType(HashUtil.HashType.SHA512);
		}
		else
		{
			res = createOriginalHash(hash, keyLength);
			hash = null;
		}

		if (hash!=null)
		{
			HashUtil.hash(hash);
			res = hash.getOutputBytes();
		}

		// Digests longer than the key are cut to keyLength/8 bytes: SHA-256's 32 bytes become 24
		// for DESede, and MD5's 16 become 8 for DES.
		if (res.length>keyLength/8)
		{
			res = Arrays.copyOfRange(res, 0, keyLength/8);
		}
		return res;
	}

	private static byte[] createOriginalHash(HashUtil.HashArgs hash, int bit) throws IOException
	{
		hash.setType(HashUtil.HashType.SHA512);
		HashUtil.hash(hash);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Counts 512-bit blocks, rounded up: for bit 600, 1 + min(88,1) gives 2, so the 64-byte
		// SHA-512 digest is written twice and then cut to 75 bytes.
		int loop = (bit/512)+Math.min(bit%512, 1);
		for(int i=0;i<loop;i++)
		{
			os.write(hash.getOutputBytes());
		}
		byte[] res = os.toByteArray();
		os.close();
		return Arrays.copyOf(res, bit/8);
	}

	/**
	 * マルチインスタンス化防止用コンストラクタ
	 */
	private EncryptUtil()
	{
	}

	/**
	 * 暗号化タイプ
	 *
	 */
	public enum EncryptType
	{
		/**
		 * シングルDES<br/>
		 * 鍵長 :64bit
		 */
		DES("DES",64),
		/**
		 * トリプルDES<br/>
		 * 鍵長 :192bit
		 */
		DESEDE("DESede",192),
		/**
		 * Blowfish<br/>
		 * 鍵長 : 128bit
		 */
		BLOWFISH("Blowfish",128),
		/**
		 * RC2<br/>
		 * 鍵長 : 128bit
		 */
		RC2("RC2",128),
		/**
		 * RC4<br/>
		 * 鍵長 : 128bit
		 */
		RC4("RC4",128),
		/**
		 * AES<br/>
		 * 鍵長 : 128bit
		 */
		AES("AES",128)
		;

		/**
		 * Algorithm name handed to both Cipher.getInstance and SecretKeySpec.
		 */
		private String internalName;
		/**
		 * Key size in bits; createKeyHash turns it into a key of keyLength/8 bytes.
		 */
		private int keyLength;

		private EncryptType(String internalName, int keyLength)
		{
			this.internalName = internalName;
			this.keyLength = keyLength;
		}

		/**
		 * 暗号化タイプ内部名の取得
		 *
		 * @return 暗号化タイプ内部名の取得
		 */
		public String getInternalName()
		{
			return this.internalName;
		}

		public int getKeyLength()
		{
			return this.keyLength;
		}
	}

	/**
	 * 暗号化の引数
	 *
	 */
	public static class EncryptArgs extends AbstractStringOrBinaryArgs
	{
		/**
		 * AES applies when setType is never called.
		 */
		private EncryptType Type = EncryptType.AES;
		private InputStream key = null;

		/**
		 * 暗号化タイプの取得
		 *
		 * @return 暗号化タイプ
		 */
		public EncryptType getType()
		{
			return Type;
		}

		/**
		 * 暗号化タイプの設定
		 *
		 * @param type 暗号化タイプ
		 */
		public void setType(EncryptType type)
		{
			Type = type;
		}

		/**
		 * パスワードの設定
		 *
		 * @param key パスワード
		 */
		public void setKeyString(String key)
		{
			try
			{
				// Encoded with the charset in effect at this call, so setCharset must come first.
				this.key = new ByteArrayInputStream(key.getBytes(charset));
			}
			catch (Exception ex)
			{
				// 何もしない
			}
		}

		/**
		 * パスワードファイルの設定
		 *
		 * @param key パスワードファイル
		 * @throws FileNotFoundException ファイルが存在しない
		 */
		public void setKeyFile(File key) throws FileNotFoundException
		{
			this.key = new BufferedInputStream(new FileInputStream(key));
		}

		/**
		 * パスワードファイルのbyte配列設定
		 *
		 * @param key パスワードファイルのbyte配列
		 */
		public void setKeyBytes(byte[] key)
		{
			this.key = new BufferedInputStream(new ByteArrayInputStream(key));
		}

		/**
		 * パスワードファイルのストリーム
		 *
		 * @param key パスワードファイルのストリーム
		 */
		public void setKeyStream(InputStream key)
		{
			this.key = key;
		}

		/**
		 * パスワードファイルストリームの取得
		 *
		 * @return パスワードファイルストリーム
		 */
		public InputStream getKey()
		{
			return key;
		}

		/**
		 * 出力ストリームを16進数の文字列で取得
		 *
		 * @return 出力ストリーム
		 */
		public String getOutputHexString()
		{
			// Renders the default in-memory output as two lowercase hex digits per byte.
			return convertHexString(getOutputBytes());
		}

		/**
		 * 入力ストリームを16進数の文字列で設定
		 *
		 * @param value 16進数の文字列
		 */
		public void setInputHexString(String value)
		{
			// Decodes through conbertBytes, so "0aff" becomes input bytes {10, -1}.
			setInputBytes(conbertBytes(value));
		}
	}
}
