/*
 * Simulates a single finger on the browser's window for Robolectric tests. It builds MotionEvents,
 * dispatches them through the activity and runs the main looper after each, so the app's handlers
 * react at once. A gesture starts with open or touch, which set the shared down time, goes on with
 * move or over, and ends with release; press and swipe wrap a whole gesture. The last point sent
 * is kept so the finger lifts where it is. Quick menus are found as RadialMenuView children of the
 * QuickMenuRootPanel view.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytaro.widget.radialmenu.menu.v2.RadialMenuView;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.norletor.pigsty.Habit_Browser.R;

/**
 * One finger on a screen, delivered to the activity as the host does: it presses a view (a toolbar
 * button, a tap or a long press) or swipes across it, or it touches near an edge of the main
 * screen, swipes inwards to open that side's quick menu, moves over the ring and lifts.
 */
public class EdgeGesture {

	private final Activity activity;
	/**
	 * Down time shared by every event of one gesture; open and touch set it anew.
	 */
	private long down;
	/**
	 * Last point sent, where release and a failed open lift the finger.
	 */
	private float x, y;
	/** Where the finger went down. */
	private float startX, startY;

	public EdgeGesture(Activity activity) {
		this.activity = activity;
	}

	/** Touches at (x, y) and swipes 92 px inwards; true when a quick menu opened (else lifts). */
	public boolean open(float x, float y) {
		down = SystemClock.uptimeMillis();
		send(MotionEvent.ACTION_DOWN, x, y);
		// The move goes 92 px towards the middle, split at the panel's integer half-width: x=3
		// moves to 95, and on a 320 px panel x=317 is past 160 and moves to 225.
		send(MotionEvent.ACTION_MOVE, x < panel().getWidth() / 2 ? x + 92 : x - 92, y);
		if (shown() != null) {
			return true;
		}
		// When no menu opened, the finger lifts at the moved point so no gesture is left open.
		send(MotionEvent.ACTION_UP, this.x, this.y);
		return false;
	}

	/** Puts the finger down at (x, y). */
	public void touch(float x, float y) {
		down = SystemClock.uptimeMillis();
		startX = x;
		startY = y;
		send(MotionEvent.ACTION_DOWN, x, y);
	}

	/** Puts the finger down on the view's centre. */
	public void touch(View view) {
		touch(view, 0, 0);
	}

	/** Puts the finger down at (dx, dy) from the view's centre. */
	public void touch(View view, float dx, float dy) {
		int[] at = new int[2];
		// Window coordinates are used because the events are dispatched to the activity's window.
		view.getLocationInWindow(at);
		touch(at[0] + view.getWidth() / 2f + dx, at[1] + view.getHeight() / 2f + dy);
	}

	/** Moves the finger by (dx, dy) from where it went down, and holds it there for 20 ms. */
	public void move(float dx, float dy) {
		// The offset is counted from the last touch point, not from the last move, so two moves do
		// not add up.
		send(MotionEvent.ACTION_MOVE, startX + dx, startY + dy);
		// 20 ms of looper time runs the delayed tasks due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Touches the view's centre, holds the finger there for holdMs and lifts it. */
	public void press(View view, long holdMs) {
		touch(view);
		// holdMs of looper time lets delayed tasks fire while the finger is down; 0 gives a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
		release();
	}

	/** Swipes across the view from its centre by (dx, dy). */
	public void swipe(View view, float dx, float dy) {
		touch(view);
		move(dx, dy);
		release();
	}

	/** Moves the finger to (dx, dy) from the ring's centre; returns the label shown, or null. */
	public String over(float dx, float dy) throws Exception {
		View ring = shown();
		// The private RadialMenuView fields mWidth and mHeight, read by reflection, are taken as
		// the ring's centre; over(71, -71) lands about 100 px up and to the right of it.
		send(MotionEvent.ACTION_MOVE, field(ring, "mWidth") + dx, field(ring, "mHeight") + dy);
		// The top label is tried before the bottom one, and the first visible label is returned.
		for (int id : new int[] {R.id.QuickMenuLabelTop, R.id.QuickMenuLabelBottom}) {
			TextView label = (TextView) activity.findViewById(id);
			if (label.getVisibility() == View.VISIBLE) {
				return label.getText().toString();
			}
		}
		return null;
	}

	/** Lifts the finger where it is. */
	public void release() {
		send(MotionEvent.ACTION_UP, x, y);
		// A second of looper time lets the chosen action run and the menu close before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The quick menu shown now, or null. */
	public View shown() {
		ViewGroup panel = panel();
		for (int i = 0; i < panel.getChildCount(); i++) {
			View child = panel.getChildAt(i);
			// Hidden rings stay in the panel, so only a visible one counts as shown.
			if (child instanceof RadialMenuView && child.getVisibility() == View.VISIBLE) {
				return child;
			}
		}
		return null;
	}

	/** How many quick menus the main screen has built. */
	public int menus() {
		int n = 0;
		ViewGroup panel = panel();
		for (int i = 0; i < panel.getChildCount(); i++) {
			if (panel.getChildAt(i) instanceof RadialMenuView) n++;
		}
		return n;
	}

	private ViewGroup panel() {
		return (ViewGroup) activity.findViewById(R.id.QuickMenuRootPanel);
	}

	private void send(int action, float x, float y) {
		this.x = x;
		this.y = y;
		// Every event carries the gesture's down time and the current uptime, with no meta keys.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static float field(View ring, String name) throws Exception {
		// The field is looked up on RadialMenuView itself; if it is absent the exception goes to
		// the caller.
		Field f = RadialMenuView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getFloat(ring);
	}
}
