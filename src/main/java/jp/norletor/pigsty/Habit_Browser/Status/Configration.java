/*
 * Fixed values for the home page link and title, the history limits and the tab history limit.
 */
package jp.norletor.pigsty.Habit_Browser.Status;

public class Configration {

	public final static String URL_HOME_LINK = "habit:home";
	public final static String URL_HOME_TITLE = "Экспресс-панель";

	public final static long HISTORY_MAX = 180;

	public final static long HISTORY_ADD_COUNT = 100;

	public static final int TAB_HISTORY_MAX = 100;

}
