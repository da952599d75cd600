package jp.norletor.pigsty.Habit_Browser.Util;

public class UrlUtil {

	/**
	 * URLを調整する
	 * ・頭文字が欠落している場合＝欠落した"http"の文字を付ける
	 * ・スキームがない場合＝http://を付ける
	 * @param url 処理したいURL
	 * @return 調整したURL
	 */
	public static String trimUrl(String url) {
		
		// A null url throws NullPointerException here.
		if (url.startsWith("about:") ||
			url.startsWith("ftp:") ||
			url.startsWith("habit:")) {

			// 特殊なスキームはリターンする
			return url;
			
		} else {

			// ----------------------------------
			// ○『URLの頭に欠落がある場合は訂正する』

			if (url.startsWith("ttps://")) {
				url = "h" + url;
			}
			else if (url.startsWith("tps://")) {
				url = "ht" + url;
			}
			else if (url.startsWith("ps://")) {
				url = "htt" + url;
			}
			else if (url.startsWith("s://")) {
				url = "http" + url;
			}
			else if (url.startsWith("ttp://")) {
				url = "h" + url;
			}
			else if (url.startsWith("tp://")) {
				url = "ht" + url;
			}
			else if (url.startsWith("p://")) {
				url = "htt" + url;
			}
			else if (url.startsWith("://")) {
				url = "http" + url;
			}
			
			// ----------------------------------
			// ○『スラッシュで始まる場合は"http:"を補う』

			else if (url.startsWith("//")) {
				url = "http:" + url;
			}
			else if (url.startsWith("/")) {
				url = "http:/" + url;
			}

			// ----------------------------------
			// ○『プロトコル名がない場合は付ける』

			else if (!url.contains("://")) {
				url = "http://" + url;
			}

		}
		
		return url;
		
	}	// End trimUrl
	
}	// End public class
