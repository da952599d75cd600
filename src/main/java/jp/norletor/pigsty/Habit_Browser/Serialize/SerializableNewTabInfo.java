/*
 * Serializable record of one tab to reopen: its id, page, title, screenshot bytes, parent tab id
 * and a user agent for that tab. It is a plain bean with no checks; ids default to 0 and
 * everything else to null until set.
 */
package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;

/**
 * タブ復元用の情報
 */
public class SerializableNewTabInfo implements Serializable {

	/** タブID */
	private long tabId = 0;

	/** URL */
	private String url = null;

	/** タイトル */
	private String title = null;

	/** スクリーンショット */
	private byte[] ss = null;

	/** 親タブのID */
	private long parentId = 0;

	/** タブ固有のUserAgent */
	private String tabUserAgent = null;

	/**
	 * @return tabId
	 */
	public long getTabId() {
		return tabId;
	}

	/**
	 * @param tabId セットする tabId
	 */
	public void setTabId(long tabId) {
		this.tabId = tabId;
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
	 * @return ss
	 */
	public byte[] getSs() {
		return ss;
	}

	/**
	 * @param ss セットする ss
	 */
	public void setSs(byte[] ss) {
		// Stores the caller's array itself, so later changes to that array show in getSs and in
		// what is serialized.
		this.ss = ss;
	}

	/**
	 * @return parentId
	 */
	public long getParentId() {
		return parentId;
	}

	/**
	 * @param parentId セットする parentId
	 */
	public void setParentId(long parentId) {
		// A tab that is never given a parent keeps 0.
		this.parentId = parentId;
	}

	/**
	 * @return tabUserAgent
	 */
	public String getTabUserAgent() {
		return tabUserAgent;
	}

	/**
	 * @param tabUserAgent セットする tabUserAgent
	 */
	public void setTabUserAgent(String tabUserAgent) {
		this.tabUserAgent = tabUserAgent;
	}

}
