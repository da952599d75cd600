package jp.norletor.pigsty.Habit_Browser.Util.SQLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHistoryInfo;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;

@RunWith(RobolectricTestRunner.class)
public class SQLiteProviderTest {

	@Test
	public void historyRowGoesInAndComesBackThroughTheContentUri() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		SerializeHistoryInfo his = new SerializeHistoryInfo();
		his.setUrl("http://example.com/a");
		his.setTitle("Example A");
		TableHistoryList.insert(resolver, his);

		List<SerializeHistoryInfo> found = TableHistoryList.selectUrl(resolver, "example.com");
		assertEquals(1, found.size());
		assertEquals("Example A", found.get(0).getTitle());
		assertTrue(TableHistoryList.existsUrl(resolver, his));

		Uri uri = TableHistoryList.getUri();
		assertEquals("vnd.android.cursor.dir/vnd.habitbrowser.history_list", resolver.getType(uri));
		try (Cursor c = resolver.query(uri, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		ContentValues values = new ContentValues();
		values.put("url", "http://example.com/b");
		values.put("title", "B");
		values.put("date", 1L);
		Uri row = resolver.insert(uri, values);
		try (Cursor c = resolver.query(row, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("B", c.getString(c.getColumnIndexOrThrow("title")));
		}
		assertEquals(2, TableHistoryList.countAll(resolver));
		TableHistoryList.deleteAll(resolver);
		assertEquals(0, TableHistoryList.countAll(resolver));
	}
}
