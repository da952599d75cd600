/*
 * Progress bar that, when the "conf_progressbar_smooth" setting is on, climbs to a requested value
 * one unit at a time instead of jumping. setProgress posts the target to a Handler.
 * MSG_SETPROGRESS records the target and the step delay, then starts a chain of
 * MSG_INCREMENTPROGRESS messages. Each of these adds one through setSuperProgress and reposts
 * itself until the target is reached or the bar is hidden. isProgressIncrementing keeps a single
 * chain running, and later targets only change the maxProgress and interval it reads.
 */
package jp.norletor.pigsty.Habit_Browser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import jp.norletor.pigsty.Habit_Browser.Util.App;

public class SmoothProgressBar extends ProgressBar {
	private static final int MSG_SETPROGRESS      = 1;
	private static final int MSG_INCREMENTPROGRESS= 2;
	private static final int Magnification        = 1;
	/**
	 * Total time budget in milliseconds for reaching a target from the current value.
	 */
	private static final double progressCompleteTime   = 150*Magnification;
	private int maxProgress = 0;
	private int intervalProgress = 0;
	private boolean isProgressIncrementing = false;
	
	public SmoothProgressBar(Context context) {
		super(context);
	}
	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private Handler handler  = new Handler(){
	    @Override
	    public void handleMessage(Message m) {
	        switch(m.what) {
	        case MSG_SETPROGRESS:
	        	synchronized(this) {
	        		maxProgress = m.arg1;
	        		int nowProgress = getProgress();
	        		// Delay per unit is the budget split over the remaining gap, at least 1 ms;
	        		// going from 20 to 50 gives 150/30 = 5 ms per step.
	        		if (maxProgress > nowProgress) {
	        			// 1単位進捗にかかる時間を算出
	        			intervalProgress = (int)Math.max(1,Math.ceil( progressCompleteTime / (maxProgress - nowProgress)) ) ;
	        			// If a chain is already running, the new target and interval take effect
	        			// at its next step.
	        			if (isProgressIncrementing == false) {
	        				isProgressIncrementing = true;
	        				handler.sendEmptyMessageDelayed(MSG_INCREMENTPROGRESS, intervalProgress);
	        			}
	        		}
	        	}
	        	break;
	        case MSG_INCREMENTPROGRESS:
	        	synchronized(this) {
					// A hidden bar ends the chain, and the next MSG_SETPROGRESS starts a new one.
					if (getVisibility() != View.VISIBLE) {
						isProgressIncrementing = false;
						break;
					}
	        		int nowProgress = getProgress();
	        		// 次のプログレスを取得する(1ずつ進める)
	        		if (nowProgress < maxProgress) {
	        			nowProgress = Math.min(++nowProgress, maxProgress);
	        			setSuperProgress(nowProgress);
		        		if (nowProgress >= maxProgress) {
		        			// 目標のプログレスまでついた
		        			isProgressIncrementing = false;
		        		} else {
		        			handler.sendEmptyMessageDelayed(MSG_INCREMENTPROGRESS, intervalProgress);
		        		}
	        		} else {
	        			// 目標のプログレスまでついた
	        			isProgressIncrementing = false;
	        		}
				}
	        	break;
	        default:
	        	break;
	        }
	    };
	};
	@Override
	public synchronized void  setProgress(int progress) {
		// Field initializers run after the superclass constructor, so any setProgress call made
		// during that constructor sees a null handler and sets the value directly.
		if (App.getBoolean("conf_progressbar_smooth", false) && handler != null) {
			if (progress >= 100) {
				// 終了時にはすぐに変更する
				setSuperProgress(progress);
			} else {
				// A target at or below the current value resets the bar to 0 first so the
				// animation climbs from the bottom; at 80, a request for 30 shows 0 and then rises
				// to 30.
				if (getProgress() >= progress) {
					// 逆流する場合、一度プログレスを0にする。 
					setSuperProgress(0);
				}
				// なめらかにするためにタイミングを調整
				handler.sendMessage(Message.obtain(null, MSG_SETPROGRESS, progress, 0));
			}
		}else {
			// なめらかにしない
			setSuperProgress(progress);
		}
	}
	public synchronized void setSuperProgress(int progress) {
		super.setProgress(progress);
	}
}
