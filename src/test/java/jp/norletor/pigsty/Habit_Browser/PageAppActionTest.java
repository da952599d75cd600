/*
 * Registers fake apps with Robolectric's package manager, picks them through QuickMenuUtil's
 * run-app dialogs as the menu editors would, then runs the returned id as an action on a loaded
 * page. App actions are numbered from 10001 and saved under intent_action_list, which the first
 * test reads back and then uses after a restart. pick needs the main activity already launched,
 * since its dialogs and the shortcut request run on it.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.widget.Adapter;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;

/** App actions (ids over 10000): picked through QuickMenuUtil's lists, saved, and run on the page. */
public class PageAppActionTest extends Browsing {

	private static final String PAGE = "http://example.com/page";

	/** An installed app whose activity answers the intent. */
	private static void installApp(Intent answers, String pkg, String cls, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = cls;
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = label;
		// The label set here is what pick later matches against getApplicationName.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(answers, ri);
	}

	/**
	 * The menu editors' part: the run-app kinds, a kind, then the app of that label; returns the
	 * new id. A shortcut is asked for as they ask for it, through the main screen's request
	 * QuickMenuUtil.REQUEST_CREATE_SHORTCUT.
	 */
	private int pick(int kind, String label) {
		// A one-element array lets the anonymous listener hand the id back; it stays 0 when
		// onSelect is never called, as for a shortcut.
		final int[] picked = new int[1];
		QuickMenuUtil.showChoiceRunAppKindList(activity, new QuickMenuUtil.QuickMenuChoiceListener() {
			public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
				picked[0] = info.getMenuId();
			}

			public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
				// The activity gets the handler before the request starts, so it already holds it
				// when the shortcut result comes back.
				activity.onSelectShortcut(handler);
				activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(
						info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name), QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
			}

			public void onCancel() {
			}
		}, 0);
		// The first dialog lists the kinds; picking one opens the app dialog, which is then the
		// latest.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		Adapter list = shadowOf(apps).getAdapter();
		for (int i = 0; i < list.getCount(); i++) {
			// Every row with the label is clicked; when none matches, the returned id stays 0.
			if (label.equals(((QuickMenuUtil.RunAppIntentInfo) list.getItem(i)).getApplicationName())) {
				shadowOf(apps).clickOnItem(i);
			}
		}
		return picked[0];
	}


	@Test
	public void aShareTargetIsSavedAndSharesThePage() throws Exception {
		installApp(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.notes", "com.example.notes.Share", "Notes");
		launch();
		int id = pick(2, "Notes");
		// The first saved app action gets id 10001.
		assertEquals(10001, id);
		ArrayList<IntentActionInfo> saved = Util.read("intent_action_list");
		assertEquals(1, saved.size());
		assertEquals(2, saved.get(0).getKind());

		// The restart shows the action is read back from storage, not only held in memory.
		endProcess();
		launch();
		visit(PAGE, "Page title");
		assertTrue(action(id));
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.example.notes.Share", sent.getComponent().getClassName());
		// The share carries the page url as its text and the page title as its subject.
		assertEquals(PAGE, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Page title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void eachKindStartsItsAppAsItSays() {
		installApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.game", "com.example.game.Main", "Game");
		installApp(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")), "com.example.reader", "com.example.reader.Open", "Reader");
		launch();
		int app = pick(0, "Game");
		// Kind 0 starts the launcher activity with no data; kind 3 views the current page's url in
		// the chosen app.
		int view = pick(3, "Reader");
		visit(PAGE, "Page title");

		action(app);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals("com.example.game.Main", started.getComponent().getClassName());
		assertNull(started.getData());

		action(view);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("com.example.reader.Open", started.getComponent().getClassName());
		assertEquals(PAGE, started.getDataString());
	}

	@Test
	public void aShortcutComesBackThroughTheMainScreen() {
		installApp(new Intent(Intent.ACTION_CREATE_SHORTCUT), "com.example.maps", "com.example.maps.MakeShortcut", "Maps");
		launch();
		// Kind 1 asks the app for a shortcut instead of finishing the pick, so no id comes back
		// yet.
		int none = pick(1, "Maps");
		assertEquals(0, none);
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ask.getAction());
		Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=station")).setClassName("com.example.maps", "com.example.maps.Show");
		Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, home).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Station");
		// The shortcut result, a VIEW intent and a name, goes to the main activity, which saves it
		// as action 10001 under that name.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, result);
		idle();

		IntentActionInfo saved = QuickMenuUtil.readIntentAction(10001);
		assertEquals(1, saved.getKind());
		assertEquals("Station", saved.getName());
		visit(PAGE, "Page title");
		action(10001);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.maps.Show", started.getComponent().getClassName());
		assertEquals("geo:0,0?q=station", started.getDataString());
	}
}
