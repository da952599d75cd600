/*
 * Shows short toasts one at a time from static state. Each call stamps a request id from the
 * clock, and delayed runnables act only while their id is still the latest. If a toast is still
 * held, it is cancelled and the new one appears after 350 ms; otherwise the new one shows at once.
 * 2500 ms after showing, the reference is cleared so the next call counts as fresh. The Handler is
 * created on the first call's thread and runs every runnable there.
 */
package jp.norletor.pigsty.Habit_Browser.view;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastManager {
    static private Toast toast = null;
    static private Handler mHandler = null;
    static private long id = 0;

    static public void show(final Context context, final String text) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Two calls within the same millisecond share an id.
        final long requestId = System.currentTimeMillis();
        id = requestId;
        if (toast != null) {
            try {
                toast.cancel();
                toast = null;
            } catch (Exception ignored) {
            }
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Only the latest request shows; calls at t=0 and t=100 while a toast is held display
            // just the second.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (id == requestId) {
                        toast.show();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clears only if no newer call replaced the toast, so a newer
                                // toast's reference is kept.
                                if (id == requestId) {
                                    toast = null;
                                }
                            }
                        }, 2500);
                    }
                }
            }, 350);
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (id == requestId) {
                        toast = null;
                    }
                }
            }, 2500);
        }
    }
}
