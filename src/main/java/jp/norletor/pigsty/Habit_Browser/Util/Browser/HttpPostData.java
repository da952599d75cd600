/*
 * Collects a form submission (charset, encoding type and ordered name/value pairs) and turns it
 * into a POST body. The setters and addQuery are called while the form is read, then getPostByte
 * builds either a multipart body or an urlencoded string from the same list. Blank or unusable
 * settings keep their defaults.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Browser;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.Is;

/**
 * JavaScriptでフックしたフォームのPOSTを保持し、送信データを作ります。
 */
public class HttpPostData {
	/** multipart/form-data のエンコードタイプ */
	private static final String MULTIPART = "multipart/form-data";

	/** 送信元ページのURL */
	private String url = null;
	/** 文字コード */
	private String charset = "UTF-8";
	/** エンコードタイプ */
	private String encType = "application/x-www-form-urlencoded";
	/** 送信する項目(名前と値の組、送信順) */
	private List<String[]> queries = new ArrayList<String[]>();

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 文字コードを設定します。空や未対応の場合はUTF-8のままにします。
	 * @param charset 文字コード
	 */
	public void setCharset(String charset) {
		try {
			// Charset.isSupported throws IllegalCharsetNameException for a malformed name; that
			// case is caught below.
			if (!Is.isBlank(charset) && Charset.isSupported(charset)) {
				this.charset = charset;
			}
		} catch (IllegalCharsetNameException e) {
			// 名前が不正な場合もUTF-8のままにします。
		}
	}

	public String getEncType() {
		return encType;
	}

	/**
	 * エンコードタイプを設定します。空の場合は application/x-www-form-urlencoded のままにします。
	 * @param encType エンコードタイプ
	 */
	public void setEncType(String encType) {
		if (!Is.isBlank(encType)) {
			this.encType = encType;
		}
	}

	/**
	 * 送信する項目を追加します。同じ名前の項目も追加した順に送ります。
	 * @param key 名前
	 * @param value 値
	 */
	public void addQuery(String key, String value) {
		// A null value becomes "" here, so URLEncoder.encode never receives a null value.
		queries.add(new String[] { key, value == null ? "" : value });
	}

	/**
	 * POSTで送るデータを作ります。
	 * multipart/form-data の場合は指定の区切り文字列で、それ以外はURLエンコードで作ります。
	 * @param boundary multipartの区切り文字列 (Content-Typeと同じもの)
	 * @return 送信データ
	 * @throws UnsupportedEncodingException 文字コードが使えない場合
	 */
	public byte[] getPostByte(String boundary) throws UnsupportedEncodingException {
		// Lower-cased first, so "Multipart/Form-Data" matches too.
		if (MULTIPART.equals(encType.toLowerCase())) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (String[] q : queries) {
				// With boundary "XYZ" and the pair ("a","1") the body is --XYZ, the
				// Content-Disposition line naming a, a blank line, 1, then --XYZ--, each ended by
				// CRLF.
				write(bos, "--" + boundary + "\r\n");
				write(bos, "Content-Disposition: form-data; name=\"" + q[0] + "\"\r\n\r\n");
				write(bos, q[1] + "\r\n");
			}
			// With no pairs, only this closing line is written.
			write(bos, "--" + boundary + "--\r\n");
			return bos.toByteArray();
		}

		StringBuilder sb = new StringBuilder();
		for (String[] q : queries) {
			if (sb.length() > 0) sb.append('&');
			// ("q","a b") and ("q","c") give q=a+b&q=c; with no pairs the body is empty.
			sb.append(URLEncoder.encode(q[0], charset)).append('=').append(URLEncoder.encode(q[1], charset));
		}
		// Only ASCII is left after URL encoding.
		return sb.toString().getBytes("US-ASCII");
	}

	private void write(ByteArrayOutputStream bos, String s) throws UnsupportedEncodingException {
		// Each piece is encoded in the form's charset, so non-ASCII names and values reach the
		// server in that charset.
		byte[] b = s.getBytes(charset);
		bos.write(b, 0, b.length);
	}
}
