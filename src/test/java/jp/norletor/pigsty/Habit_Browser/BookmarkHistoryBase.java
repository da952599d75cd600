package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the bookmark and history tests: the screens the browser starts, played as the host
 * plays them (the browser is paused and stopped under the screen and resumed when it finishes).
 */
public abstract class BookmarkHistoryBase extends Browsing {

	/** Loads the page in the current tab as the address bar does, plays the finished load and lets its writes end. */
	protected void visit(String url, String title) throws Exception {
		tabs().loadUrl(url);
		idle();
		pageLoaded(tab(), url, title);
		settle();
	}

	/** Starts the screen the browser has just asked for, over the browser. */
	protected <T extends Activity> ActivityController<T> openScreen(Class<T> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		controller.pause();
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		controller.stop();
		idle();
		return screen;
	}

	/** The screen has finished: the browser comes back to the front. */
	protected void backToBrowser(ActivityController<?> screen) throws Exception {
		assertTrue(screen.get().isFinishing());
		screen.pause();
		controller.restart().resume();
		screen.stop().destroy();
		settle();
	}

	/**
	 * Lets the app's worker threads finish and runs what they post, and half a second of the main
	 * looper's clock (the 200 ms forward, the 300 ms return of the search field's listeners).
	 */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			Thread.sleep(10);
			idle(20);
		}
	}

	/** A short press of the back key. */
	protected static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The rows the list shows, laid out. */
	protected static List<View> rows(ListView list) {
		idle(20);
		List<View> res = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			res.add(list.getChildAt(i));
		}
		return res;
	}

	/** The text of the given view in each row the list shows. */
	protected static List<String> texts(ListView list, int id) {
		List<String> res = new ArrayList<String>();
		for (View row : rows(list)) {
			res.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return res;
	}
}
