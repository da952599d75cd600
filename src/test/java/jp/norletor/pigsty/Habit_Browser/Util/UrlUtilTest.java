package jp.norletor.pigsty.Habit_Browser.Util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

	@Test
	public void trimUrlMendsTheSchemeAndKeepsSpecialOnes() {
		assertEquals("http://example.com", UrlUtil.trimUrl("example.com"));
		// A cut-off scheme ending in "s" becomes https and one ending in "p" becomes http.
		assertEquals("https://example.com", UrlUtil.trimUrl("ttps://example.com"));
		assertEquals("https://example.com", UrlUtil.trimUrl("s://example.com"));
		assertEquals("http://example.com", UrlUtil.trimUrl("p://example.com"));
		assertEquals("http://example.com/a", UrlUtil.trimUrl("//example.com/a"));
		// A single leading slash gives the same result as none.
		assertEquals("http://example.com", UrlUtil.trimUrl("/example.com"));
		assertEquals("habit:home", UrlUtil.trimUrl("habit:home"));
		assertEquals("about:blank", UrlUtil.trimUrl("about:blank"));
		assertEquals("file:///sdcard/a.html", UrlUtil.trimUrl("file:///sdcard/a.html"));
	}
}
