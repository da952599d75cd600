/*
 * Sorts app entries by label without regard to case, with a case-sensitive tiebreak, and puts
 * entries whose label is null at the end.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Comparator;

import java.util.Comparator;

import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

/**
 * アプリの一覧をアプリ名の順 (大文字と小文字を区別しない) に並べます。
 * 名前の取れないアプリは最後に置きます。
 */
public class RunAppIntentInfoComparator implements Comparator<QuickMenuUtil.RunAppIntentInfo> {
	@Override
	public int compare(QuickMenuUtil.RunAppIntentInfo lhs, QuickMenuUtil.RunAppIntentInfo rhs) {
		String l = lhs.getApplicationName();
		String r = rhs.getApplicationName();
		// The label can fail to load and be null.
		if (l == null || r == null) {
			// A null lhs returns 1 and a null rhs returns -1, so null labels collect at the end,
			// and two null labels are equal.
			return l == null ? (r == null ? 0 : 1) : -1;
		}
		int res = l.compareToIgnoreCase(r);
		return res != 0 ? res : l.compareTo(r);
	}
}
