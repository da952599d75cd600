/*
 * Holds one suggestion row as plain mutable fields with no checks. title and url start null and
 * itemType starts at 0, so an item that was never set reads as a search keyword with no text.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter.Bean;

/**
 * サジェスト項目
 * itemTypeは 0:検索キーワード、1:ブックマーク、2:履歴 です。
 */
public class SuggestItem {

	/** 種類 */
	private int itemType = 0;

	/** タイトル */
	private String title = null;

	/** URL */
	private String url = null;

	/**
	 * @return itemType
	 */
	public int getItemType() {
		return itemType;
	}

	/**
	 * @param itemType セットする itemType
	 */
	public void setItemType(int itemType) {
		this.itemType = itemType;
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
