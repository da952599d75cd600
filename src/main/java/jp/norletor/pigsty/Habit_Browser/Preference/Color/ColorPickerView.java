/*
 * Custom view that keeps one colour as hue, saturation, value and alpha, and both draws and edits
 * it. onSizeChanged splits the area into a saturation/value square, a vertical hue bar and an
 * optional alpha bar. onDraw paints gradients from the current state and marks the selection.
 * onTouchEvent maps touch positions back into those fields and reports getColor to the listener
 * after each change, while setColor and getColor convert between the fields and an ARGB int.
 */
package jp.norletor.pigsty.Habit_Browser.Preference.Color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

/**
 * 色選択ビュー
 * 左の四角で彩度(横)と明度(縦)、右の帯で色相、下の帯(表示時のみ)で透明度を選択します。
 */
public class ColorPickerView extends View {

	/**
	 * 色の変更を通知するリスナー
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * Records which area owns the current gesture; chosen on ACTION_DOWN and cleared on UP or on
	 * other actions.
	 */
	private static final int TARGET_NONE = 0;
	private static final int TARGET_SV = 1;
	private static final int TARGET_HUE = 2;
	private static final int TARGET_ALPHA = 3;

	/**
	 * hue runs 0..360, sat and val 0..1, and alpha 0..255, the ranges Color.HSVToColor takes.
	 */
	private float hue = 0f;
	private float sat = 0f;
	private float val = 0f;
	private int alpha = 0xFF;
	private boolean alphaSliderVisible = false;
	private int touchTarget = TARGET_NONE;

	private final RectF svRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private OnColorChangedListener listener = null;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(UIUtil.convertDpPx(2));
		markerPaint.setColor(Color.WHITE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 透明度の帯の表示を設定します(非表示の場合は不透明のみ)
	 */
	public void setAlphaSliderVisible(boolean visible) {
		// Read by layoutRects, onDraw and setColor, so it must be set before the view is sized and
		// before setColor is called.
		alphaSliderVisible = visible;
	}

	public int getColor() {
		return Color.HSVToColor(alpha, new float[] {hue, sat, val});
	}

	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		// When the slider is hidden, the input's alpha is dropped and the colour becomes opaque.
		alpha = alphaSliderVisible ? Color.alpha(color) : 0xFF;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutRects(w, h);
	}

	/**
	 * With pad 4dp, bar 24dp and gap 8dp: without alpha, the hue bar is a 24dp strip on the right
	 * inside the padding and the square fills the rest, less an 8dp gap. With alpha, a 24dp bar
	 * takes the bottom and both other areas end 8dp above it.
	 */
	private void layoutRects(int w, int h) {
		float pad = UIUtil.convertDpPx(4);
		float bar = UIUtil.convertDpPx(24);
		float gap = UIUtil.convertDpPx(8);
		float bottom = h - pad;
		if (alphaSliderVisible) {
			alphaRect.set(pad, h - pad - bar, w - pad, h - pad);
			bottom = alphaRect.top - gap;
		} else {
			alphaRect.setEmpty();
		}
		hueRect.set(w - pad - bar, pad, w - pad, bottom);
		svRect.set(pad, pad, hueRect.left - gap, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 彩度(白→色相)の上に明度(透明→黒)を重ねる
		int hueColor = Color.HSVToColor(new float[] {hue, 1f, 1f});
		// The two layers combine: white to pure hue from left to right sets saturation, then
		// transparent to black from top to bottom darkens toward value 0.
		paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
		canvas.drawRect(svRect, paint);
		paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(svRect, paint);

		// 色相(上が360、下が0)
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			// Seven stops from 360 down to 0 in 60° steps; with null positions they are spread
			// evenly, so the top is hue 360 and the bottom hue 0.
			hues[i] = Color.HSVToColor(new float[] {360f - i * 60f, 1f, 1f});
		}
		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);

		if (alphaSliderVisible) {
			// The grey ground shows through the transparent end.
			int rgb = Color.HSVToColor(new float[] {hue, sat, val});
			paint.setShader(null);
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(alphaRect, paint);
			// The same RGB from transparent on the left to opaque on the right, matching how a
			// touch maps x to alpha.
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, rgb & 0x00FFFFFF, rgb | 0xFF000000, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
		}
		paint.setShader(null);

		// 選択位置
		canvas.drawCircle(svRect.left + sat * svRect.width(), svRect.top + (1f - val) * svRect.height(), UIUtil.convertDpPx(6), markerPaint);
		// Inverse of the touch mapping: hue 90 sits at top + 0.75 × height.
		float y = hueRect.top + (1f - hue / 360f) * hueRect.height();
		canvas.drawRect(hueRect.left, y - UIUtil.convertDpPx(2), hueRect.right, y + UIUtil.convertDpPx(2), markerPaint);
		if (alphaSliderVisible) {
			// For example, alpha 128 puts the marker just right of the middle.
			float x = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawRect(x - UIUtil.convertDpPx(2), alphaRect.top, x + UIUtil.convertDpPx(2), alphaRect.bottom, markerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The area touched first keeps the gesture until it ends.
			if (svRect.contains(x, y)) {
				touchTarget = TARGET_SV;
			} else if (hueRect.contains(x, y)) {
				touchTarget = TARGET_HUE;
			} else if (alphaSliderVisible && alphaRect.contains(x, y)) {
				touchTarget = TARGET_ALPHA;
			} else {
				touchTarget = TARGET_NONE;
				// Returning false on a press outside every area declines the gesture, so no
				// further events arrive for it.
				return false;
			}
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		// Other actions, such as cancel, end the gesture without changing the colour.
		default:
			touchTarget = TARGET_NONE;
			return true;
		}

		// 範囲外は端の値とする
		switch (touchTarget) {
		case TARGET_SV:
			// A touch one quarter across and one quarter down gives sat 0.25 and val 0.75.
			sat = clamp((x - svRect.left) / svRect.width());
			val = 1f - clamp((y - svRect.top) / svRect.height());
			break;
		case TARGET_HUE:
			hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
			break;
		case TARGET_ALPHA:
			// Halfway across gives round(127.5) = 128.
			alpha = Math.round(255 * clamp((x - alphaRect.left) / alphaRect.width()));
			break;
		default:
			// MOVE or UP with no owner, after a declined press or a cancel, is ignored.
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// The UP position has already been applied when the owner is cleared.
			touchTarget = TARGET_NONE;
		}

		invalidate();
		// Called on every move, so listeners track the whole drag and not only its end.
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		return true;
	}

	private static float clamp(float f) {
		return Math.max(0f, Math.min(1f, f));
	}
}
