/*
 * Serializable container for the persisted lists of tabs, history entries, home links and
 * bookmarks, plus the index of the selected tab. Plain getters and setters store and return the
 * references as given, with no copying or validation.
 */
package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SerializeConf implements Serializable {
	private ArrayList<SerializeTabInfo> tabs;
	/**
	 * Not checked against the size of tabs; it starts at 0 even while tabs is empty, so readers
	 * must bound it themselves.
	 */
	private int selectTabIndex;

	private ArrayList<SerializeHistoryInfo> historyList;

	private List<SerializeHomeLinkInfo> links;

	private ArrayList<SerializeBookmarkInfo> bookmarkList;

	public ArrayList<SerializeTabInfo> getTabs() {
		return tabs;
	}

	public void setTabs(ArrayList<SerializeTabInfo> tabs) {
		this.tabs = tabs;
	}

	public int getSelectTabIndex() {
		return selectTabIndex;
	}

	public void setSelectTabIndex(int selectTabIndex) {
		this.selectTabIndex = selectTabIndex;
	}

	public SerializeConf() {
		tabs = new ArrayList<SerializeTabInfo>();
		selectTabIndex = 0;
		historyList = new ArrayList<SerializeHistoryInfo>();
		// Unlike the other lists, links starts as null rather than empty, so getLinks callers must
		// handle null until setLinks assigns a list.
		links = null;
		bookmarkList = new ArrayList<SerializeBookmarkInfo>();
	}

	public ArrayList<SerializeHistoryInfo> getHistoryList() {
		return historyList;
	}

	public void setHistoryList(ArrayList<SerializeHistoryInfo> historyList) {
		this.historyList = historyList;
	}

	public List<SerializeHomeLinkInfo> getLinks() {
		return links;
	}

	public void setLinks(List<SerializeHomeLinkInfo> links) {
		this.links = links;
	}

	public ArrayList<SerializeBookmarkInfo> getBookmarkList() {
		return bookmarkList;
	}

	public void setBookmarkList(ArrayList<SerializeBookmarkInfo> bookmarkList) {
		this.bookmarkList = bookmarkList;
	}

}
