/*
 * Static helpers for views: flags and animators kept as view tags under resource-id keys, dp/sp/px
 * conversions from the app context's display metrics, theme colour setters that swallow errors,
 * and text width measurement. Flags are stored as the strings "1" and "0", so isUsing and
 * isVisible return false for a view whose tag was never set.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.R;

public class UIUtil {

	public static final long UI_PARTS_ANIMATE_DULATION = 300;

	public static final long UI_PARTS_ANIMATE_ALPHA_DULATION = 150;

	// 使用中
	public static boolean isUsing(View view){
		String tag = getTag(view, R.id.KEY_USING);
		return (tag == null) ? false : ("1".equals(tag));
	}

	// 使用中
	public static void setUsing(View view, boolean using){
		view.setTag(R.id.KEY_USING, (using ? "1": "0"));
	}

	// 可視状態
	public static boolean isVisible(View view){
		String tag = getTag(view, R.id.KEY_VISIBLE);
		return (tag == null) ? false : ("1".equals(tag));
	}

	// 可視状態
	public static void setVisible(View view, boolean visible){
		view.setTag(R.id.KEY_VISIBLE, (visible ? "1": "0"));
	}

	// アニメーション中
	public static boolean isObjectAnimatorRunning(View view){
		// False when no animator was stored under KEY_OBJECT_ANIMATION.
		ObjectAnimator targetObject = getObjectAnimator(view);
		return (targetObject == null) ? false : targetObject.isRunning();
	}

	// アニメーション
	public static ObjectAnimator getObjectAnimator(View view){
		return getTag(view, R.id.KEY_OBJECT_ANIMATION);
	}

	// アニメーション
	public static void setObjectAnimator(View view, ObjectAnimator targetObject){
		view.setTag(R.id.KEY_OBJECT_ANIMATION, targetObject);
	}

	// TAGアイテム取得
	public static <T> T getTag(View v, int keyId){
		// The result is an unchecked cast to the caller's type, so a tag of another type fails at
		// the caller rather than here. An exception thrown by getTag itself yields null.
		Object obj = null;
		try{
			obj = v.getTag(keyId);
			obj = (obj == null) ? null : obj;
		}catch(Exception e){
		}
		return (T)obj;
	}

	// DPをPXに変換する
	public static int convertDpPx(int src) {
		float densityScale = App.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 140 dp at density
		// 2.625 gives 367.5 + 0.5 = 368 px.
		return (int)(src * densityScale + 0.5f);
	}

	// DPをPXに変換する
	public static double convertDpPxDouble(double src) {
		float densityScale = App.getContext().getResources().getDisplayMetrics().density;
		// Keeps the 0.5 offset but does not truncate, so 10 dp at density 2.0 gives 20.5.
		return (src * densityScale + 0.5);
	}

	// PXをDPに変換する
	public static float convertPxDp(int src) {
		float densityScale = App.getContext().getResources().getDisplayMetrics().density;
		// Truncates toward zero; for example, 5 px at density 2.0 gives 2.
		return (int)(src / densityScale);
	}

	// SPをPXに変換する
	public static float convertSpPx(float src) {
		// scaledDensity also includes the user's font scale, unlike density.
		float densityScale = App.getContext().getResources().getDisplayMetrics().scaledDensity;
		return (src * densityScale);
	}

	// PXをSPに変換する
	public static int convertPxSp(float src) {
		float densityScale = App.getContext().getResources().getDisplayMetrics().scaledDensity;
		return (int)(src / densityScale);
	}

	// 各種項目の背景色をセットする
	public static void setBackgroundThemeColor(View view, int color) {

		try {
			if (view != null) {
				view.setBackgroundColor(color);
			}
		} catch (Exception ex) {
		}

	}

	// 各種項目の背景色をセットする
	public static void setBackgroundThemeColor(View view, ColorDrawable cd) {

		try {
			// View が nullの場合、以降の処理を実行しない
			if ((view == null)) return;

			// 現在の背景と引数を比較
			// 同じ場合は、背景をセットしない
			if (!cd.equals(view.getBackground())) {
				// Skips the call when the drawable already equals the current background; a null
				// cd throws inside the try and is ignored.
				view.setBackgroundDrawable(cd);
			}
		} catch (Exception ex) {
		}

	}

	// 各種テキストの文字設定
	public static void setForegroundThemeColor(TextView view, int color) {

		try {

			// Writes only when the colour differs, and a null view is ignored.
			if ((view != null) && (view.getCurrentTextColor() != color)) {
				view.setTextColor(color);
			}

		} catch (Exception ex) {
		}

	}


	public static float getTextWidth(String text, int textSize) {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		// textSize is taken as sp and converted to px before measuring.
		p.setTextSize(UIUtil.convertSpPx(textSize));
		p.setAntiAlias(true);
		return p.measureText(text);
	}

}
