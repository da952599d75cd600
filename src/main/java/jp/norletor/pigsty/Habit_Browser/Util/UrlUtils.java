/*
 * Turns address-bar text into a loadable URL. Trimmed input is tried first as a host with a port,
 * then as anything with a scheme, then as a web address, and otherwise becomes a search URL.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.regex.Pattern;

/**
 * 外から渡された文字列をURLとして扱うためのユーティリティです。
 */
public class UrlUtils {
	/** スキームで始まる文字列 (例 "http:", "habit:", "javascript:") */
	private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:\\S");
	/** ポート番号付きのホストとlocalhost (例 "example.com:8080/path", "localhost:80", "localhost") */
	private static final Pattern HOST_PORT = Pattern.compile("^(([^\\s/:]+\\.[^\\s/:]+|localhost):\\d+|localhost)([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

	/** URLでない文字列を検索するURL (WEB_SEARCHインテントと同じ) */
	private static final String SEARCH_URL = "http://www.google.com/search?q=%s";

	/**
	 * 文字列をURLにします。
	 * ・スキームのあるもの(http:, habit:, javascript:, about:, data:, file:, intent: 等)はそのまま
	 * ・"example.com/path" や "localhost" のようにホストで始まるものは http:// を付ける
	 * ・それ以外の文字列は検索のURLにする
	 * @param url 文字列
	 * @return URL。null は null、空白だけの文字列は空文字列
	 */
	public static String smartUrlFilter(String url) {
		if (url == null) return null;
		String s = url.trim();
		if (s.isEmpty()) return s;

		if (HOST_PORT.matcher(s).matches()) {
			return "http://" + s;
		}
		if (SCHEME.matcher(s).find()) {
			return s;
		}
		if (Patterns.WEB_URL.matcher(s).matches()) {
			return "http://" + s;
		}

		// composeSearchUrl URL-encodes the text into the %s slot.
		return URLUtil.composeSearchUrl(s, SEARCH_URL, "%s");
	}
}
