/*
 * Polar geometry for a radial menu, with no shared state. distance gives how far a touch is from
 * the centre. angle turns the direction of the touch into a slice number.
 */
package com.cytaro.widget.radialmenu.menu.v2;

/**
 * RadialMenuView が使う座標計算
 */
public class RadialMenuHelperFunctions {

	/**
	 * 中心からタッチ位置までの距離
	 *
	 * @param cx 中心のx
	 * @param cy 中心のy
	 * @param x タッチ位置のx
	 * @param y タッチ位置のy
	 * @return 距離(px)
	 */
	public double distance(float cx, float cy, float x, float y) {
		return Math.hypot(x - cx, y - cy);
	}

	/**
	 * タッチ位置にある項目の番号。項目0が真上を中心とし、画面上で時計回りに番号が増える。
	 * 項目0の左半分は size になる。
	 *
	 * @param cx 中心のx
	 * @param cy 中心のy
	 * @param x タッチ位置のx
	 * @param y タッチ位置のy
	 * @param isCentered 項目0を真上の中心に置く(呼び出しは常にtrue)
	 * @param size 項目数
	 * @return 項目の番号(0からsizeまで)
	 */
	public double angle(float cx, float cy, float x, float y, boolean isCentered, int size) {
		// Screen y grows downwards, so atan2 runs clockwise from +x; +90 puts 0 straight up.
		double degree = Math.toDegrees(Math.atan2(y - cy, x - cx)) + 90;
		// atan2 gives -180..180, so after +90 the upper-left quadrant lies in -90..0 and is lifted
		// to 270..360.
		if (degree < 0) {
			degree += 360;
		}
		double slice = 360.0 / size;
		// Half a slice is added so each slice is centred on its angle; with size 8 (slice 45),
		// straight up 0 → floor(22.5/45) = 0, straight right 90 → floor(112.5/45) = 2, 350 →
		// floor(372.5/45) = 8; size 0 makes slice infinite and the result NaN.
		return Math.floor((degree + slice / 2) / slice);
	}
}
