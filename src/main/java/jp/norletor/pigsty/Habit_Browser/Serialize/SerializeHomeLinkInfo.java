/*
 * Serializable home-screen link holding a title, a URL and icon bytes. Every field starts null, so
 * a newly built instance counts as the add entry until setUrl gives it a URL.
 */
package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;

/**
 * ホームリンク情報
 * URLがnullの項目は追加用の「+」として扱われます。
 */
public class SerializeHomeLinkInfo implements Serializable {

	/** タイトル */
	private String title = null;

	/** URL */
	private String url = null;

	/** アイコン画像 */
	private byte[] favicon = null;

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title セットする title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url セットする url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return favicon
	 */
	public byte[] getFavicon() {
		return favicon;
	}

	/**
	 * @param favicon セットする favicon
	 */
	public void setFavicon(byte[] favicon) {
		// Keeps the caller's array, not a copy.
		this.favicon = favicon;
	}

}
