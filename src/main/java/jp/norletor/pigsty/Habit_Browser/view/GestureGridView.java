/*
 * Grid view that watches each touch sequence for a fling and exposes the result in isFlicked. It
 * also passes every event to the shared activity gesture detector before the grid's normal
 * handling.
 */
package jp.norletor.pigsty.Habit_Browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;

/**
 * スピードダイヤルのグリッド
 * タッチがフリックだったかを記録し、項目の上で終わったフリックをタップとして扱わないようにします。
 * タッチはブラウザのビューと同じく、アクティビティのフリック操作にも渡します。
 */
public class GestureGridView extends GridView {
    /** 今のタッチがフリックだったか (次のタッチの開始で戻る) */
    public boolean isFlicked = false;

    private GestureDetector flingDetector = null;

    public GestureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener only sets the flag and returns false, so detecting a fling consumes
        // nothing.
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                isFlicked = true;
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reset on ACTION_DOWN so each touch starts unflicked; after ACTION_UP the flag stays set
        // until the next touch begins.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) isFlicked = false;
        // Read before the grid handles ACTION_UP, where the item click is decided.
        flingDetector.onTouchEvent(ev);
        if (AppStatus.gestureDetector != null) AppStatus.gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
