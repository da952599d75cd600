package jp.norletor.pigsty.Habit_Browser.Util.suggest.listener;

import java.util.List;

/**
 * サジェストの結果をコールバックさせるリスナー
 *
 */
public interface ISuggestListener
{
	/**
	 * コールバック用メソッド
	 *
	 * @param values コールバックする値
	 */
	void onCallback(List<String> values);
}
