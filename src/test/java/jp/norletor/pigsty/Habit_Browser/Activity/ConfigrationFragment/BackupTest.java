/*
 * Checks that the settings backup on the Other screen brings everything back after a wipe. The
 * first test fills preferences of four types, the bookmark and agent lists and a list kept with
 * Util.save. It exports to a .habit file in external storage, clears all of it, imports that file,
 * and checks each value returns with its Java type and the browser is restarted. The second test
 * feeds the import a JSON text cut off mid-value and expects no change. The third saves intent
 * rules in the older JSON form and launches twice, expecting one converted rule both times.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;

/** Settings → Other → export / import. */
public class BackupTest extends SettingsScreens {

	@Test
	public void exportThenImportBringsTheSettingsBackWithTheirTypes() throws Exception {
		// Saved through Util before the settings open, then removed before the import and read
		// back at the end, so it passes only if the backup carries lists stored with Util.save as
		// well as preferences.
		Util.save("replace_info", new ArrayList<>(Arrays.asList(new ReplaceInfo("tracker.example.net"))));
		openSettings();
		// One preference of each type: boolean, String, int and long. The assertions compare
		// against Boolean.TRUE, "…", Integer 20 and Long 42L, so an import that brought 20 back as
		// a long or 42 as an int would fail.
		App.setBoolean("conf_general_privatemode", true);
		App.setString("conf_general_home_url", "http://example.com/home");
		App.setInt("conf_view_textzoom", 20);
		App.setLong("history_add_counter", 42L);
		// The bookmark and agent go straight into AppStatus's in-memory lists, with no settings
		// screen involved.
		SerializeBookmarkInfo bookmark = new SerializeBookmarkInfo();
		bookmark.setId(7L);
		bookmark.setTitle("Example");
		bookmark.setUrl("http://example.com/");
		AppStatus.getBookmarkList().add(bookmark);
		AppStatus.getUserAgentInfoList().add(new UserAgentInfo("Mine", "Mine/1.0"));
		PreferenceFragment other = header(R.string.conf_other_title);

		tap(other, "setting_export");
		// The export is confirmed on two dialogs in a row; both positive buttons must be pressed
		// before the completion toast appears.
		button(DialogInterface.BUTTON_POSITIVE);
		button(DialogInterface.BUTTON_POSITIVE);
		waitToast(R.string.setting_export_complete);
		// Lists only names ending in ".habit" in the storage root. The count of exactly one
		// requires that the export wrote there under that suffix and that no other backup file
		// lies there.
		File[] backups = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".habit"));
		assertEquals(1, backups.length);

		// Everything the backup holds is wiped so the later checks can only pass through the
		// import. Here commit runs synchronously, so the clear is finished before the import
		// starts.
		App.getSharedPreferences().edit().clear().commit();
		AppStatus.setBookmarkList(new ArrayList<SerializeBookmarkInfo>());
		AppStatus.setUserAgentInfoList(new ArrayList<UserAgentInfo>());
		Util.remove("replace_info");
		tap(other, "setting_import");
		// The import's chooser lists files by name, so the exported file is picked by its own
		// name.
		chooseItem(backups[0].getName());
		button(DialogInterface.BUTTON_POSITIVE);
		waitToast(R.string.setting_import_complete);

		Map<String, ?> prefs = App.getSharedPreferences().getAll();
		assertEquals(Boolean.TRUE, prefs.get("conf_general_privatemode"));
		assertEquals("http://example.com/home", prefs.get("conf_general_home_url"));
		assertEquals(20, prefs.get("conf_view_textzoom"));
		assertEquals(42L, prefs.get("history_add_counter"));
		// Reads the last entry of each list, not the first, so any entries the lists gain besides
		// the imported ones do not shift the check.
		assertEquals("Example", AppStatus.getBookmarkList().get(AppStatus.getBookmarkList().size() - 1).getTitle());
		assertEquals(7L, AppStatus.getBookmarkList().get(AppStatus.getBookmarkList().size() - 1).getId());
		assertEquals("Mine/1.0", AppStatus.getUserAgentInfoList().get(AppStatus.getUserAgentInfoList().size() - 1).getUa());
		assertEquals("tracker.example.net", ((List<ReplaceInfo>) Util.read("replace_info")).get(0).getWhere());
		// A finished import starts the browser activity again and sets AppStatus's import flag;
		// both are checked.
		Intent browser = shadowOf(settings).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertTrue(AppStatus.isImportSetting());
	}

	@Test
	public void malformedBackupImportsNothing() throws Exception {
		// The ".habit" suffix makes the import chooser list the file. Its text is JSON broken off
		// inside the literal after "conf_general_privatemode".
		File bad = new File(Environment.getExternalStorageDirectory(), "habit_backup_bad.habit");
		try (FileOutputStream os = new FileOutputStream(bad)) {
			os.write("{\"SharedPreferences\":{\"conf_general_privatemode\":tru".getBytes("UTF-8"));
		}
		openSettings();
		// The bookmark count is taken after the settings open, so the check compares against
		// whatever list the app already holds.
		int bookmarks = AppStatus.getBookmarkList().size();
		PreferenceFragment other = header(R.string.conf_other_title);
		tap(other, "setting_import");
		chooseItem(bad.getName());
		button(DialogInterface.BUTTON_POSITIVE);
		// The same completion toast is awaited as for a good file, so a failed parse still ends
		// with it. The checks then show that nothing was applied: not the preference named before
		// the cut, and no bookmark.
		waitToast(R.string.setting_import_complete);
		assertFalse(App.getSharedPreferences().contains("conf_general_privatemode"));
		assertEquals(bookmarks, AppStatus.getBookmarkList().size());
	}

	@Test
	public void oldIntentInfoJsonIsConvertedOnceAndKept() throws Exception {
		// A rule in the older form, saved as JSON under "intent_info_json". Its rules array starts
		// with an empty string, and the converted rule must keep "example.com/app" at index 1.
		ArrayList<IntentInfo> old = new ArrayList<IntentInfo>();
		old.add(new IntentInfo("*example.com/app*", new String[] {"", "example.com/app"}, true,
				"com.example.app", "com.example.app.Main", "Example"));
		Util.saveJson("intent_info_json", old);
		launch();
		assertEquals(1, AppStatus.getIntentInfoList().size());
		assertEquals("com.example.app", AppStatus.getIntentInfoList().get(0).getIntentPackageName());
		assertEquals("example.com/app", AppStatus.getIntentInfoList().get(0).getRules()[1]);
		// Ending the process and launching again shows two things. The converted list was saved,
		// and the conversion did not run a second time, which would give two rules.
		endProcess();
		launch();
		assertEquals(1, AppStatus.getIntentInfoList().size());
		assertEquals("*example.com/app*", AppStatus.getIntentInfoList().get(0).getSrc());
	}
}
