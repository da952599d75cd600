/*
 * Static, process-wide store shared between screens: the current and main activities, the tab
 * manager, forwarding and editing targets, and loaded lists of bookmarks, scripts, user agents,
 * intents and themes. Most members are unsynchronized static getters and setters that hand back
 * the stored references themselves. A few getters load on first use: getSaveInfo calls
 * App.readConf, getTabManager creates a manager, and getIntentActionList and getSelectTheme read
 * lists through Util.read and fall back to defaults. createAlreadyBookmarks derives a lowercase
 * URL set from bookmarkList, so it has to be rerun after the bookmark list changes.
 */
package jp.norletor.pigsty.Habit_Browser.Status;

import android.app.Activity;
import android.view.GestureDetector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializableNewTabInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeConf;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Browser.WebStorageSizeManager;
import jp.norletor.pigsty.Habit_Browser.Util.ForwardInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.TabManager;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class AppStatus {
	private static SerializeConf saveInfo = null;
	private static Activity nowActivity = null;
	private static BrowserActivity mainActivity = null;
	private static TabManager tabManager = null;
	private static ForwardInfo forwardInfo = null;
	private static List<ForwardInfo> forwardInfoList = null;
	private static ForwardInfo intentForwardInfo = null;
	private static UserScriptInfo editUserScriptInfo = null;
	private static boolean isNewScript = false;
	private static SerializeHomeLinkInfo homeLinkInfo = null;
	public static boolean isUpdateBookmarks = false;
	private static ArrayList<SerializeBookmarkInfo> bookmarkList = null;
	private static Stack<String> tabHistorys = null;
	private static ArrayList<SerializableNewTabInfo> tabRestoreList = null;
	public static boolean isUpdateHomelinks = false;
	private static ArrayList<IntentInfo> intentInfoList = null;
	private static ArrayList<UserScriptInfo> userScriptInfoList = null;
	private static ArrayList<UserAgentInfo> userAgentInfoList = null;
	private static ArrayList<UserAgentPatternInfo> userAgentPatternList = null;
	private static ArrayList<IntentActionInfo> intentActionList = null;
	private static ArrayList<ThemeInfo> themeList = null;
	private static ThemeInfo selectTheme = null;
	private static boolean importSetting = false;
	private static ThemeInfo editTheme = null;
	private static WebStorageSizeManager webStorageSizeManager = null;
	/**
	 * Created once and never replaced, so getAlreadyBookmarks never returns null. Callers receive
	 * this live set, not a copy.
	 */
	private static HashSet<String> alreadyBookmarks = new HashSet<String>();

	public static GestureDetector gestureDetector = null;

	public static SerializeConf getSaveInfo() {
		// After App.readConf this returns the field as it then stands, so the result is still null
		// unless that call assigned saveInfo.
		if (saveInfo == null) {

			App.readConf();

		}

		return saveInfo;
	}

	public static void setSaveInfo(SerializeConf saveInfo) {
		AppStatus.saveInfo = saveInfo;
	}

	public static Activity getNowActivity() {
		return nowActivity;
	}

	public static void setNowActivity(Activity nowActivity) {
		AppStatus.nowActivity = nowActivity;
	}

	public static BrowserActivity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(BrowserActivity mainActivity) {
		AppStatus.mainActivity = mainActivity;
	}

	public static TabManager getTabManager() {
		// Lazily built on first request; passing null to setTabManager makes the next call build a
		// fresh manager.
		if (tabManager == null) {
			tabManager = new TabManager();
		}
		return tabManager;
	}

	public static void setTabManager(TabManager tabManager) {
		AppStatus.tabManager = tabManager;
	}

	public static ForwardInfo getForwardInfo() {
		return forwardInfo;
	}

	public static void setForwardInfo(ForwardInfo forwardInfo) {
		AppStatus.forwardInfo = forwardInfo;
	}

	public static List<ForwardInfo> getForwardInfoList() {
		return forwardInfoList;
	}

	public static void setForwardInfoList(List<ForwardInfo> forwardInfoList) {
		AppStatus.forwardInfoList = forwardInfoList;
	}

	public static ForwardInfo getIntentForwardInfo() {
		return intentForwardInfo;
	}

	public static void setIntentForwardInfo(ForwardInfo intentForwardInfo) {
		AppStatus.intentForwardInfo = intentForwardInfo;
	}

	public static UserScriptInfo getEditUserScriptInfo() {
		return editUserScriptInfo;
	}

	public static void setEditUserScriptInfo(UserScriptInfo editUserScriptInfo) {
		AppStatus.editUserScriptInfo = editUserScriptInfo;
	}

	public static boolean isNewScript() {
		return isNewScript;
	}

	public static void setNewScript(boolean isNewScript) {
		AppStatus.isNewScript = isNewScript;
	}

	public static SerializeHomeLinkInfo getHomeLinkInfo() {
		return homeLinkInfo;
	}

	public static void setHomeLinkInfo(SerializeHomeLinkInfo homeLinkInfo) {
		AppStatus.homeLinkInfo = homeLinkInfo;
	}

	public static ArrayList<SerializeBookmarkInfo> getBookmarkList() {
		return bookmarkList;
	}

	public static void setBookmarkList(
			ArrayList<SerializeBookmarkInfo> bookmarkList) {
		AppStatus.bookmarkList = bookmarkList;
	}

	public static Stack<String> getTabHistorys() {
		return tabHistorys;
	}

	public static void setTabHistorys(Stack<String> tabHistorys) {
		AppStatus.tabHistorys = tabHistorys;
	}

	public static ArrayList<SerializableNewTabInfo> getTabRestoreList() {
		return tabRestoreList;
	}

	public static void setTabRestoreList(
			ArrayList<SerializableNewTabInfo> tabRecoveryList) {
		AppStatus.tabRestoreList = tabRecoveryList;
	}

	public static ArrayList<IntentInfo> getIntentInfoList() {
		return intentInfoList;
	}

	public static void setIntentInfoList(ArrayList<IntentInfo> intentInfoList) {
		AppStatus.intentInfoList = intentInfoList;
	}

	public static ArrayList<UserScriptInfo> getUserScriptInfoList() {
		return userScriptInfoList;
	}

	public static void setUserScriptInfoList(
			ArrayList<UserScriptInfo> userScriptInfoList) {
		AppStatus.userScriptInfoList = userScriptInfoList;
	}

	public static ArrayList<UserAgentInfo> getUserAgentInfoList() {
		return userAgentInfoList;
	}

	public static void setUserAgentInfoList(
			ArrayList<UserAgentInfo> userAgentInfoList) {
		AppStatus.userAgentInfoList = userAgentInfoList;
	}

	public static ArrayList<UserAgentPatternInfo> getUserAgentPatternList() {
		return userAgentPatternList;
	}

	public static void setUserAgentPatternList(
			ArrayList<UserAgentPatternInfo> userAgentPatternList) {
		AppStatus.userAgentPatternList = userAgentPatternList;
	}

	@SuppressWarnings("unchecked")
	public static ArrayList<IntentActionInfo> getIntentActionList() {
		// Storage is read only while the cached list is null. A null read result is replaced with
		// an empty list that is cached in memory but not saved.
		if (intentActionList == null) {
			intentActionList = (ArrayList<IntentActionInfo>) Util
					.read("intent_action_list");

			if (intentActionList == null)
				intentActionList = new ArrayList<IntentActionInfo>();

		}
		return intentActionList;
	}

	public static void setIntentActionList(
			ArrayList<IntentActionInfo> intentActionList) {
		AppStatus.intentActionList = intentActionList;
	}

	public static ArrayList<ThemeInfo> getThemeList() {
		return themeList;
	}

	public static void setThemeList(ArrayList<ThemeInfo> themeList) {
		AppStatus.themeList = themeList;
	}

	public static void setSelectTheme(ThemeInfo selectTheme) {
		AppStatus.selectTheme = selectTheme;
	}

	/**
	 * Resolution order is the cached theme first, then the first listed theme flagged as selected,
	 * then ThemeInfo.getDefaultTheme2. Whichever is found is cached, so later changes to the flags
	 * in the list have no effect until setSelectTheme(null) clears the cache.
	 */
	public static ThemeInfo getSelectTheme() {
		if (selectTheme != null) {
			return selectTheme;
		}

		// The stored "theme_info" list is loaded only when no list is set yet. A list installed
		// through setThemeList is used as is, and if nothing is stored the defaults are created
		// and saved.
		if (getThemeList() == null) {
			@SuppressWarnings("unchecked")
			ArrayList<ThemeInfo> list = (ArrayList<ThemeInfo>) Util
					.read("theme_info");
			if (list != null) {
				setThemeList(list);
			} else {
				initThemeList();
			}

		}

		// Iteration stops at the first theme marked selected, so if several are marked, the
		// earliest in the list wins.
		if (getThemeList() != null) {
			for (ThemeInfo theme : getThemeList()) {
				if (theme.isSelectTheme()) {
					selectTheme = theme;
					break;
				}
			}
		}

		// The fallback theme is cached here but not added to the theme list or saved.
		if (selectTheme == null) {
			selectTheme = ThemeInfo.getDefaultTheme2();
		}

		return selectTheme;
	}

	/**
	 * The defaults are written to "theme_info" before being cached, so the next Util.read in
	 * getSelectTheme finds them instead of rebuilding them.
	 */
	private static void initThemeList() {

		ArrayList<ThemeInfo> list = ThemeInfo.getInitThemeList();

		Util.save("theme_info", list);

		setThemeList(list);
	}

	public static boolean isImportSetting() {
		return importSetting;
	}

	public static void setImportSetting(boolean importSetting) {
		AppStatus.importSetting = importSetting;
	}

	public static ThemeInfo getEditTheme() {
		return editTheme;
	}

	public static void setEditTheme(ThemeInfo editTheme) {
		AppStatus.editTheme = editTheme;
	}

	public static WebStorageSizeManager getWebStorageSizeManager() {
		return webStorageSizeManager;
	}

	public static void setWebStorageSizeManager(
			WebStorageSizeManager webStorageSizeManager) {
		AppStatus.webStorageSizeManager = webStorageSizeManager;
	}

	public static HashSet<String> getAlreadyBookmarks() {
		return alreadyBookmarks;
	}

	public static void createAlreadyBookmarks() {
		// When bookmarkList is null the set is left untouched, so any entries from an earlier
		// build remain.
		if (getBookmarkList() != null) {

			alreadyBookmarks.clear();

			for (SerializeBookmarkInfo b : getBookmarkList()) {
				// Null entries, directories and entries without a URL are skipped, so the set only
				// ever holds real bookmark URLs.
				if (b == null || b.isDirectory() || b.getUrl() == null)
					continue;
				// URLs are stored in lowercase, so a bookmark "ABC/Page" is stored as "abc/page",
				// and lookups in getAlreadyBookmarks must lowercase their key to match.
				alreadyBookmarks.add(b.getUrl().toLowerCase());
			}
		}

	}

	/**
	 * Private and empty, so the class is used only through its static members.
	 */
	private AppStatus() {
	}

}
