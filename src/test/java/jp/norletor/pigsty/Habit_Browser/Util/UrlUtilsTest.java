package jp.norletor.pigsty.Habit_Browser.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

	@Test
	public void smartUrlFilterKeepsUrlsWithASchemeAsTheyAre() {
		assertEquals("habit:home", UrlUtils.smartUrlFilter("habit:home"));
		assertEquals("javascript:alert(1)", UrlUtils.smartUrlFilter("javascript:alert(1)"));
	}

	@Test
	public void smartUrlFilterGivesABareHostHttp() {
		assertEquals("http://example.com", UrlUtils.smartUrlFilter(" example.com "));
		assertEquals("http://example.com:8080/x", UrlUtils.smartUrlFilter("example.com:8080/x"));
		assertEquals("http://localhost", UrlUtils.smartUrlFilter("localhost"));
	}

	@Test
	public void smartUrlFilterTurnsAPhraseIntoASearch() {
		assertEquals("http://www.google.com/search?q=hello+world", UrlUtils.smartUrlFilter("hello world"));
		// The colon followed by a space does not count as a scheme, so the text is searched, with
		// ":" sent as %3A and the space as +.
		assertEquals("http://www.google.com/search?q=note%3A+something", UrlUtils.smartUrlFilter("note: something"));
	}

	@Test
	public void smartUrlFilterLeavesNothingToOpenForEmptyText() {
		assertEquals("", UrlUtils.smartUrlFilter("   "));
		assertNull(UrlUtils.smartUrlFilter(null));
	}
}
