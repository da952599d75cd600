/*
 * Serializable node of the bookmark tree: directory tells folders from links, and parentId points
 * at the id of the containing folder. All fields are plain mutable values with no checks.
 */
package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;

/**
 * ブックマーク情報
 * フォルダもこのクラスで表し、parentIdで親フォルダのidを指します。ルートフォルダのidは0です。
 */
public class SerializeBookmarkInfo implements Serializable {

	/** ID */
	private long id = 0;

	/** 親フォルダのID */
	private long parentId = 0;

	/** タイトル */
	private String title = null;

	/** URL */
	private String url = null;

	/** フォルダかどうか */
	private boolean directory = false;

	/** 一覧で削除チェックされているかどうか */
	private boolean deleteCheck = false;

	/**
	 * @return id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id セットする id
	 */
	public void setId(long id) {
		// A fresh instance has id 0, the same value as the root folder, until setId is called.
		this.id = id;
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
		this.parentId = parentId;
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

	/**
	 * @return directory
	 */
	public boolean isDirectory() {
		return directory;
	}

	/**
	 * @param directory セットする directory
	 */
	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	/**
	 * @return deleteCheck
	 */
	public boolean isDeleteCheck() {
		return deleteCheck;
	}

	/**
	 * @param deleteCheck セットする deleteCheck
	 */
	public void setDeleteCheck(boolean deleteCheck) {
		// Though it marks a selection in the list, it is a non-transient field, so it is
		// serialized along with the bookmark data.
		this.deleteCheck = deleteCheck;
	}

}
