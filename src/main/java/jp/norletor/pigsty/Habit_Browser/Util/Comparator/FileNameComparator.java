/*
 * Orders files by name alone, ignoring case and then breaking ties by exact case, so "A.txt"
 * precedes "a.txt" and only identical names compare equal.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Comparator;

import java.io.File;
import java.util.Comparator;

/**
 * ファイルを名前の順 (大文字と小文字を区別しない) に並べます。
 */
public class FileNameComparator implements Comparator<File> {
	@Override
	public int compare(File lhs, File rhs) {
		int res = lhs.getName().compareToIgnoreCase(rhs.getName());
		// Names equal but for case keep a fixed order.
		return res != 0 ? res : lhs.getName().compareTo(rhs.getName());
	}
}
