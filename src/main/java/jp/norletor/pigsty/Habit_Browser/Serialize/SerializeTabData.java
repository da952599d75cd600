/*
 * Serializable record of one tab's settings: tab and parent ids, an index, a history list, user
 * agent, zoom and text-wrap scales, the overview flag and the saved state bytes. It holds no logic
 * beyond plain getters and setters.
 */
package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializeTabData implements Serializable {
	private long tabId;
	private long parentId;
	private int index;
	/**
	 * Raw, untyped list that starts as null, so readers must cast its elements and check for null
	 * before iterating.
	 */
	private ArrayList history;
	private String userAgent;
	private float scale;
	private float textwrapScale;
	private boolean overview;
	/** WebView.saveState の Bundle 全体 (Parcel) */
	private byte[] state;

	/**
	 * Defaults are ids and index 0, an empty user agent, both scales 1.0 and overview true. The
	 * state field is not assigned here and stays null until setState is called.
	 */
	public SerializeTabData() {
		tabId = 0;
		parentId = 0;
		history = null;
		index = 0;
		userAgent = "";
		scale = 1.0f;
		textwrapScale = 1.0f;
		overview = true;
	}

	public long getTabId() {
		return tabId;
	}

	public void setTabId(long tabId) {
		this.tabId = tabId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public ArrayList getHistory() {
		return history;
	}

	public void setHistory(ArrayList history) {
		this.history = history;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getTextwrapScale() {
		return textwrapScale;
	}

	public void setTextwrapScale(float textwrapScale) {
		this.textwrapScale = textwrapScale;
	}

	public boolean isOverview() {
		return overview;
	}

	public void setOverview(boolean overview) {
		this.overview = overview;
	}

	public byte[] getState() {
		return state;
	}

	public void setState(byte[] state) {
		this.state = state;
	}

}
