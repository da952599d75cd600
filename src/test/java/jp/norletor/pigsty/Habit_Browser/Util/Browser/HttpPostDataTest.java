/*
 * Checks that a url-encoded body keeps field order and duplicates, turns spaces into +, and
 * escapes reserved and non-ASCII characters using the bytes of the set charset.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Browser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HttpPostDataTest {

	@Test
	public void urlencodedBodyIsEncodedInThePagesCharset() throws Exception {
		HttpPostData data = new HttpPostData();
		data.setCharset("Shift_JIS");
		data.setEncType("application/x-www-form-urlencoded");
		data.addQuery("q", "a b&c");
		data.addQuery("name", "日本");
		data.addQuery("q", "2");

		assertEquals("q=a+b%26c&name=%93%FA%96%7B&q=2", new String(data.getPostByte("1"), "US-ASCII"));
	}
}
