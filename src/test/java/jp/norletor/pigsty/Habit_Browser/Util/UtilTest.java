/*
 * Parse helpers give 0 for unreadable text: 2147483648, one past Integer.MAX_VALUE, gives 0 as an
 * int but reads as a long.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	@Test
	public void parseGivesZeroForWhatItCannotRead() {
		assertEquals(12, Util.parseInt("12"));
		assertEquals(0, Util.parseInt("2147483648"));
		assertEquals(2147483648L, Util.parseLong("2147483648"));
		assertEquals(0L, Util.parseLong(""));
		assertEquals(1.5f, Util.parseFloat("1.5"), 0f);
		assertEquals(0d, Util.parseDouble("x"), 0d);
	}
}
