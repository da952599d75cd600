/*
 * Sorts Files and RunAppIntentInfo entries with the two name comparators, using Robolectric for
 * ResolveInfo. Both compare names without case, and an app whose name comes back null sorts after
 * all named ones.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComparatorTest {

	@Test
	public void fileNamesSortIgnoringCase() {
		List<File> files = new ArrayList<File>(Arrays.asList(
				new File("/d/b.txt"), new File("/d/C.txt"), new File("/d/a.txt"), new File("/d/A.txt")));
		Collections.sort(files, new FileNameComparator());

		List<String> names = new ArrayList<String>();
		for (File f : files) names.add(f.getName());
		// Names equal but for case come out uppercase first: "a.txt" is given before "A.txt" yet
		// sorts after it, so a tie is not left in input order.
		assertEquals(Arrays.asList("A.txt", "a.txt", "b.txt", "C.txt"), names);
	}

	@Test
	public void appNamesSortIgnoringCaseWithUnnamedAppsLast() {
		List<QuickMenuUtil.RunAppIntentInfo> apps = new ArrayList<QuickMenuUtil.RunAppIntentInfo>();
		apps.add(app("beta"));
		apps.add(app(null));
		apps.add(app("Alpha"));
		apps.add(app("alpha"));
		Collections.sort(apps, new RunAppIntentInfoComparator());

		assertEquals("Alpha", apps.get(0).getApplicationName());
		assertEquals("alpha", apps.get(1).getApplicationName());
		assertEquals("beta", apps.get(2).getApplicationName());
		// Added second, the unnamed entry still ends up last.
		assertNull(apps.get(3).getApplicationName());
	}

	/** A label that fails to load (no activity info) leaves the name null. */
	private static QuickMenuUtil.RunAppIntentInfo app(String label) {
		ResolveInfo info = new ResolveInfo();
		info.nonLocalizedLabel = label;
		QuickMenuUtil.RunAppIntentInfo r = new QuickMenuUtil.RunAppIntentInfo();
		r.setResolveInfo(info);
		return r;
	}
}
