/*
 * Passes every onSizeChanged call from this layout to an optional listener, with the framework's
 * new and old sizes and no filtering of repeats, after the superclass has handled the change.
 */
package jp.norletor.pigsty.Habit_Browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeChangeLinearLayout extends LinearLayout {
    private OnSizeChangeListener listener = null;

    public interface OnSizeChangeListener{
        public void onSizeChanged (int w, int h, int oldw, int oldh);
    }

    public SizeChangeLinearLayout(Context context) {
        super(context);
    }

    public SizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnSizeChangeListener getListener() {
        return listener;
    }

    public void setListener(OnSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the change is simply absorbed; any exception thrown by the
        // listener is caught and ignored, so layout is not interrupted.
        if (listener != null) {
            try {
                listener.onSizeChanged(w, h, oldw, oldh);
            } catch (Exception ignored) {
            }
        }
    }
}
