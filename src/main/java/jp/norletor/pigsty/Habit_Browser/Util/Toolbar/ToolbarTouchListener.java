/*
 * Turns raw touch events on a toolbar button into tap, long-press, horizontal-swipe and
 * vertical-swipe callbacks, which subclasses implement. onTouch tracks the press itself, starts a
 * delayed long-press check and, on release, reports a recognised swipe. Events it does not consume
 * go to a GestureDetector, which calls back into onDown, onSingleTapUp and onScroll. onScroll sets
 * the direction flags that onTouch reads on release, and downId together with isLongpressTimer
 * lets the delayed timer tell whether its own touch is still held. Every subclass callback goes
 * through action(), which posts it 10 ms later on the shared Handler.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Toolbar;

import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

/**
 * ツールバーのボタンのタッチイベント処理を作成する際に必要なイベント群を定義したクラス.
 *
 */
public abstract class ToolbarTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /** 長押しのタイムアウト */
    public static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /** タップのタイムアウト */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    /** ボタン */
    @SuppressWarnings("unused")
	private ImageView imageButton = null;

    /** タップアクションID */
    @SuppressWarnings("unused")
	private int actionTapId = 0;

    /** 長押しアクションID */
    @SuppressWarnings("unused")
	private int actionLongTapId = 0;

    /** 水平フリックアクションID */
    @SuppressWarnings("unused")
	private int actionHSwipeId = 0;

    /** 垂直フリックアクションID */
    @SuppressWarnings("unused")
	private int actionVSwipeId = 0;

    /** ジェスチャー検出用リスナー */
    private GestureDetector gestureDetector = null;

    /** タッチ開始フラグ */
    private boolean isDown = false;

    /** タッチ開始ID */
    private long downId = 0;

    /** 長押しタイマーフラグ */
    private boolean isLongpressTimer = false;

    /** 水平方向フラグ */
    private boolean isHorizontal = false;

    /** 垂直方向フラグ */
    private boolean isVertical = false;

    /** スワイプ認識座標 */
    private int swipeDistance = UIUtil.convertDpPx(45);

    /** スワイプ認識座標(ぶれ無視用) */
    private int swipeSwingDistance = UIUtil.convertDpPx(45) / 2;

    /** 長押しキャンセル距離 */
    private int longpressDistance = UIUtil.convertDpPx(10);

    /** 水平スワイプ処理するかどうか */
    public boolean isHandleHorizontalScroll = true;

    /** 水平・垂直スワイプ後のタッチの移動でリセット */
    public boolean isResetScroll = true;

    /** ハンドラ */
    private Handler mHandler = null;

    /**
     * コンストラクタ.
     *
     * @param activity ブラウザアクティビティ
     */
    public ToolbarTouchListener(BrowserActivity activity) {
        // Handler() binds to the Looper of the thread that runs the constructor, so the listener
        // must be built on a thread that has a Looper. Both the long-press timer and every
        // callback from action() run on that thread.
        mHandler = new Handler();

        // ジェスチャー検出用リスナー生成
        gestureDetector = new GestureDetector(activity, this);
    }

    /**
     * タッチリスナー.
     *
     * @param v View
     * @param event MotionEvent
     * @return アクション実行済みの場合true
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction() is compared without masking, so pointer actions that carry an index fall to
        // the default branch and reach only the GestureDetector.
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new press clears any direction left by the previous gesture. The timestamp in
            // downId marks this touch, so a timer started by an earlier touch can recognise itself
            // as stale.
            isHorizontal = false;
            isVertical = false;
            isDown = true;
            isLongpressTimer = true;
            downId = System.currentTimeMillis();
            // カラーを変更する
            action(new Runnable() {
                @Override
				public void run() {
                    onBackgroundStateChange(true);
                }
            });
            // The timer is armed after isLongpressTimer is set true. Moving, lifting or tapping
            // clears that flag before the timer fires, and that cancels the long press.
            longTapTimer(downId);

            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // タイマー追加しているため、選択チェック
            isLongpressTimer = false;
            // 選択して無い場合
            if(!isDown) {
                // An UP or CANCEL without a matching DOWN skips the release callbacks but still
                // falls through to the GestureDetector below.
                break;
            }

            try {
                // isDown is cleared first, so a repeated UP or CANCEL cannot report the release
                // twice. The release posts the unpressed background and state 0 ahead of any swipe
                // callback, and action() keeps that order.
                isDown = false;
                // カラーを変更する
                action(new Runnable() {
                    @Override
					public void run() {
                        onBackgroundStateChange(false);
                        onStateChange(0);
                    }
                });

                boolean isScroll = false;

                // The direction flags were set by onScroll during the move, and onScroll leaves at
                // most one of them true. Example: after a horizontal swipe, releasing posts
                // onBackgroundStateChange(false), then onStateChange(0), then onHorizontalSwipe.
                if(isHorizontal) {
                    isScroll = true;
                    action(new Runnable() {
                        @Override
						public void run() {
                            onHorizontalSwipe();
                        }
                    });

                } else if(isVertical) {
                    isScroll = true;
                    action(new Runnable() {
                        @Override
						public void run() {
                            onVerticalSwipe();
                        }
                    });
                }

                // A swipe consumes the UP without passing it to the GestureDetector, so
                // onSingleTapUp is not raised for it.
                if(isScroll) {
                    return true;
                }

            } catch(Exception e) {
                // 無視

            } finally {
                // The finally block also runs on the early return above, so the next gesture
                // starts with no direction.
                isHorizontal = false;
                isVertical = false;
            }

            break;

        case MotionEvent.ACTION_OUTSIDE:
            // タイマー追加しているため、選択チェック
            isLongpressTimer = false;
            // OUTSIDE only stops the pending long press; isDown and the pressed background are
            // left as they are.
            break;

        default:
            break;
        }

        // ジェスチャー
        if(gestureDetector != null) {
            try {
                // The detector's return value decides whether onTouch reports the event as
                // handled.
                if(gestureDetector.onTouchEvent(event)) {
                    return true;
                }
            } catch(Exception e) {
                // 無視
            }
        }

        return false;
    }

    /**
     * 長押し待ちタイマー.
     */
    private void longTapTimer(final long id) {
        // The delay is the system long-press timeout plus the tap timeout. The runnable acts only
        // if the flag is still set and id equals downId, so a timer from an earlier touch does
        // nothing once a newer ACTION_DOWN has replaced downId.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run(){
                if(isLongpressTimer && id == downId) {
                    // Clearing the flag makes the long press fire once. isDown stays true, so the
                    // later UP still posts the release callbacks.
                    isLongpressTimer = false;
                    action(new Runnable() {
                        @Override
						public void run() {
                            onBackgroundStateChange(false);
                            onLongTap();
                        }
                    });
                }
            }
        }, LONGPRESS_TIMEOUT + TAP_TIMEOUT);
    }

    /**
     * ダウン時の状態変化イベント.
     *
     * @param isPressed 選択状態の場合true
     */
    public abstract void onBackgroundStateChange(boolean isPressed);

    /**
     * ダウン後の状態変化イベント.
     *
     * @param state 描画状態(0:通常, 1:縦スワイプ, 2:横スワイプ)
     */
    public abstract void onStateChange(int state);

    /**
     * Returning true keeps GestureDetector tracking this gesture, so onScroll and onSingleTapUp
     * can follow. The pressed state it posts repeats the one already posted on ACTION_DOWN.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        action(new Runnable() {
            @Override
			public void run() {
                onBackgroundStateChange(true);
            }
        });

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Clearing isLongpressTimer stops a pending long-press timer from also firing after a quick
     * tap.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        isLongpressTimer = false;
        Log.d(App.getAppName(), "onSingleTapUp:" + (isHorizontal ? "horizontal" : isVertical ? "vertical" : "none"));
        action(new Runnable() {
            @Override
			public void run() {
                onSingleTap();
            }
        });

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        if(isDown) {
            // The ranges use raw screen coordinates measured from the DOWN event e1, not the
            // per-call distanceX and distanceY, so they give the total travel since the press.
            int rangeX = (int)Math.abs(e2.getRawX() - e1.getRawX());
            int rangeY = (int)Math.abs(e2.getRawY() - e1.getRawY());

            //タップ状態で移動した時
            if(rangeX > longpressDistance || rangeY > longpressDistance) {
                // Moving past longpressDistance (10 dp) cancels the pending long press for the
                // rest of the touch.
                isLongpressTimer = false;
            }

            //一度方向いちるとリセットするかどうか
            if(isResetScroll) {
                // With isResetScroll true, the direction is recomputed from scratch on each scroll
                // event, so a finger that drifts back loses its swipe. With it false, a direction
                // once set stays set.
                isHorizontal = false;
                isVertical = false;
            }

            //横スクロール
            if(rangeX >= swipeDistance && rangeY <= swipeSwingDistance) {
                // 無視しない
                isHorizontal = true;
            }
            //縦スクロール
            if(rangeY >= swipeDistance && rangeX <= swipeSwingDistance) {
                // Example: if convertDpPx(45) gives 90 px, the swing limit is 45. A move of rangeX
                // 100 and rangeY 30 marks horizontal, while rangeX 100 and rangeY 60 marks neither
                // direction.
                isVertical = true;
            }
            // Both flags can be true only when isResetScroll is false and an earlier event set the
            // other flag. The axis with the larger range wins, and a tie keeps horizontal.
            if(isHorizontal && isVertical) {
                if(rangeX < rangeY) {
                    isHorizontal = false;
                } else {
                    isVertical = false;
                }
            }

            // 横フリック中
            if(isHorizontal) {
                // 状態変更
                action(new Runnable() {
                    @Override
					public void run() {
                        onStateChange(2);
                    }
                });
                // When isHandleHorizontalScroll is false, execution falls through to the end, so
                // state 0 is posted right after state 2.
                if(isHandleHorizontalScroll) {
                    return false;
                }

            // 縦フリック中
            } else if(isVertical) {
                // 状態変更
                action(new Runnable() {
                    @Override
					public void run() {
                        onStateChange(1);
                    }
                });
                return false;
            }

            // 状態変更
            action(new Runnable() {
                @Override
				public void run() {
                    onStateChange(0);
                }
            });
        }

        // onScroll returns false on every path, so scrolling never consumes the event.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        return false;
    }

    /**
     * 横スワイプ時のイベント.
     *
     */
    public abstract void onHorizontalSwipe();

    /**
     * 縦スワイプ時のイベント.
     *
     */
    public abstract void onVerticalSwipe();

    /**
     * タップ時のイベント.
     *
     */
    public abstract void onSingleTap();

    /**
     * 長押し時のイベント.
     *
     */
    public abstract void onLongTap();

    /**
     * 引数で指定したアクションを少し遅延させて実行する.
     *
     * @param run 実行するアクション
     */
    private void action(final Runnable run) {
        // Every callback goes through this 10 ms post, so callbacks run after onTouch returns and
        // in the order they were posted. An exception thrown by a subclass is logged and dropped
        // rather than reaching touch dispatch.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run(){
                try {
                    run.run();
                    
                } catch(Exception e) {
                    Log.d(App.getAppName(), "touchAction", e);
                }
            }
        }, 10);
    }
}
