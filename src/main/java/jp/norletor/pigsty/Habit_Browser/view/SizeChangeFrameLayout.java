/*
 * Reports this layout's size changes and measure passes to one optional listener, but only when
 * the dimensions differ from the last ones it reported. onSizeChanged and onMeasure each keep
 * their own remembered width and height, so each callback is filtered on its own. The superclass
 * always runs first. Any exception thrown by the listener is caught and dropped, so layout carries
 * on.
 */
package jp.norletor.pigsty.Habit_Browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SizeChangeFrameLayout extends FrameLayout {
    private OnSizeChangeListener listener = null;

    /**
     * beforeWidth and beforeHeight hold the last sizes sent to listener.onMeasure, and the
     * beforeSize pair holds those sent to listener.onSizeChanged. All start at 0, so a first
     * report of 0x0 is never delivered.
     */
    private int  beforeWidth      = 0;
    private int  beforeSizeWidth  = 0;
    private int  beforeHeight     = 0;
    private int  beforeSizeHeight = 0;

    public interface OnSizeChangeListener{
        public void onSizeChanged(int w, int h, int oldw, int oldh);
        public void onMeasure(int w, int h, int oldw, int oldh);
    }

    public SizeChangeFrameLayout(Context context) {
        super(context);
    }

    public SizeChangeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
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
        if (listener != null) {
            // Compares against the last size reported rather than oldw and oldh, and only updates
            // it while a listener is set; reporting 720x1280 twice calls the listener once.
            if (w!=beforeSizeWidth || h != beforeSizeHeight) {
                beforeSizeWidth = w;
                beforeSizeHeight = h;
                try {
                    listener.onSizeChanged(w, h, oldw, oldh);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (listener != null) {
            // getSize strips the mode bits, so these are the sizes the parent offers; a change of
            // mode alone at the same size does not notify.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            if (w!=beforeWidth || h != beforeHeight) {
                // Keeps the previous pair so the listener gets both new and old; from 0x0 to
                // 1080x1920 it receives onMeasure(1080, 1920, 0, 0).
                int bwidth = beforeWidth;
                int bheight = beforeHeight;
                beforeWidth = w;
                beforeHeight = h;
                try {
                    listener.onMeasure(beforeWidth, beforeHeight, bwidth, bheight);
                } catch (Exception ignored) {
                }
            }
        }
    }

}
