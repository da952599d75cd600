/*
 * Serializable title and URL of one history entry; both start null and are set and read with no
 * checks.
 */
package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;

/**
 * 履歴情報
 */
public class SerializeHistoryInfo implements Serializable {

	/** タイトル */
	private String title = null;

	/** URL */
	private String url = null;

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

}
