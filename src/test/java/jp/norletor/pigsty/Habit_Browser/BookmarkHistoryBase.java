/*
 * Base class for the bookmark and history tests that adds waits for the app's background work to
 * the shared browsing steps. visit and backToBrowser call settle after the inherited step.
 * backToBrowser first asserts that the screen finished itself, so a screen left open fails there.
 * The list helpers read only the rows a ListView has laid out.
 */
package jp.norletor.pigsty.Habit_Browser;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/**
 * Helpers of the bookmark and history tests: the screens the browser starts finish themselves,
 * and the app's worker threads write the lists they show.
 */
public abstract class BookmarkHistoryBase extends Browsing {

	/** The page's load, then its writes end (the history row is written on a thread). */
	@Override
	protected void visit(String url, String title) {
		super.visit(url, title);
		// The history row is written on a worker thread, so the visit waits for it before the test
		// goes on.
		settle();
	}

	/** The screen has finished: the browser comes back to the front. */
	@Override
	protected void backToBrowser(ActivityController<?> screen) {
		// The returning screen must have called finish; only then is the browser brought back.
		assertTrue(screen.get().isFinishing());
		super.backToBrowser(screen);
		settle();
	}

	/**
	 * Lets the app's worker threads finish and runs what they post, and half a second of the main
	 * looper's clock (the 200 ms forward, the 300 ms return of the search field's listeners).
	 */
	protected static void settle() {
		// 25 rounds of a 10 ms real sleep and 20 ms of looper time give about 250 ms of wall time
		// and 500 ms of looper clock, enough for the 200 ms and 300 ms delays.
		for (int i = 0; i < 25; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of cutting the wait short.
				throw new AssertionError(e);
			}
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

	/** The rows the list shows, laid out. */
	protected static List<View> rows(ListView list) {
		// 20 ms of looper time first lets the list apply posted changes and lay out; rows not laid
		// out as children are not returned.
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
			// Each row must hold a TextView with the given id.
			res.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return res;
	}
}
