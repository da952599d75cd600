/*
 * Checks the General settings screen end to end. Each test opens the General header, taps a
 * preference row, and answers its dialog or chooser by position, text or button. The effect is
 * then read back in the browser, which can be a search URL, the locale, a loaded page, the
 * download folder, the WebView's user agent, or stored proxy values.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/** Settings → General. */
public class GeneralSettingsTest extends SettingsScreens {

	@Test
	public void searchProviderChangesTheSearchUrl() {
		openSettings();
		ConfigrationGeneralFragmentActivity general = header(R.string.conf_general_title);
		tap(general, "conf_general_search_provider");
		// Item 1 of the provider list; the query "cats" must then appear at the end of that
		// provider's search URL prefix.
		chooseItem(1);
		backToBrowser();
		assertTrue(search("cats").startsWith("http://yandex.ru/yandsearch?text=cats"));
	}

	@Test
	public void languageIsAppliedAtOnce() {
		openSettings();
		ConfigrationGeneralFragmentActivity general = header(R.string.conf_general_title);
		// Item 2 switches the app's resources to Russian while still in the settings, before
		// leaving. The search URL built afterwards carries "hl=ru&".
		tap(general, "conf_language_locale");
		chooseItem(2);
		assertEquals("ru", App.getContext().getResources().getConfiguration().locale.getLanguage());
		backToBrowser();
		String url = search("cats");
		assertTrue(url, url.contains("hl=ru&"));
	}

	@Test
	public void homeUrlEntryIsEnabledOnlyWhenHomeIsAUrl() {
		openSettings();
		ConfigrationGeneralFragmentActivity general = header(R.string.conf_general_title);
		Preference homeUrl = general.findPreference("conf_general_home_url");
		// The URL row starts disabled while the home choice is at its default. Picking item 1 of
		// the home list enables it.
		assertFalse(homeUrl.isEnabled());
		tap(general, "conf_general_home");
		chooseItem(1);
		assertTrue(homeUrl.isEnabled());
		tap(general, "conf_general_home_url");
		((EditTextPreference) homeUrl).getEditText().setText("http://example.com/home");
		button(DialogInterface.BUTTON_POSITIVE);
		backToBrowser();
		// The test expects action 21 to load the home page. idle(100) gives the tab time to load
		// before its URL is read.
		action(21);
		idle(100);
		assertEquals("http://example.com/home", loadedUrl(tab()));
	}

	@Test
	public void downloadFolderIsChosenInTheFileChooser() {
		File dir = new File(Environment.getExternalStorageDirectory(), "saved");
		// The folder is created before the chooser opens so it is listed. It appears as "saved/",
		// the trailing slash marking a directory entry.
		dir.mkdirs();
		openSettings();
		ConfigrationGeneralFragmentActivity general = header(R.string.conf_general_title);
		Preference pref = tap(general, "conf_general_downloaddir");
		chooseItem("saved/");
		button(DialogInterface.BUTTON_POSITIVE);
		// The row's summary shows the absolute path, and Util.getDownloadFolder returns the same
		// File.
		assertEquals(dir.getAbsolutePath(), pref.getSummary());
		assertEquals(dir, Util.getDownloadFolder());
	}

	@Test
	public void userAgentPickedIsTheBrowsers() {
		openSettings();
		ConfigrationGeneralFragmentActivity general = header(R.string.conf_general_title);
		tap(general, "conf_general_useragent");
		chooseItem(1);
		backToBrowser();
		search("cats");
		WebView view = tab().getBrowserClient().getBrowser();
		// Chooser item 1 and AppStatus's agent list index 1 must be the same agent, so the chooser
		// lists agents in the list's order.
		assertEquals(AppStatus.getUserAgentInfoList().get(1).getUa(), view.getSettings().getUserAgentString());
	}

	@Test
	public void proxyScreenOpensFromGeneralAndStoresTheProxy() {
		openSettings();
		ConfigrationGeneralFragmentActivity general = header(R.string.conf_general_title);
		tap(general, "conf_general_proxysetting");
		ConfigrationGeneralProxyFragmentActivity proxy = (ConfigrationGeneralProxyFragmentActivity) screen();
		// Tapping the checkbox row turns the proxy on. The port is typed as text but is checked
		// with getInt as 8080, so it is stored as an int.
		tap(proxy, "conf_general_proxysetting_enable");
		EditTextPreference host = (EditTextPreference) tap(proxy, "conf_general_proxysetting_host");
		host.getEditText().setText("proxy.example.com");
		button(DialogInterface.BUTTON_POSITIVE);
		EditTextPreference port = (EditTextPreference) tap(proxy, "conf_general_proxysetting_port");
		port.getEditText().setText("8080");
		button(DialogInterface.BUTTON_POSITIVE);
		assertTrue(App.getBoolean("conf_general_proxysetting_enable", false));
		assertEquals("proxy.example.com", App.getString("conf_general_proxysetting_host", ""));
		// A default of 0 keeps the check from passing if the port was never saved.
		assertEquals(8080, App.getInt("conf_general_proxysetting_port", 0));
	}
}
