/*
 * Holds the settings and items of a radial menu and builds the RadialMenuView that draws it,
 * passing itself in so the view reads sizes, colours and content back through the getters. The
 * show, hide, invalidate, visibility, click and gesture calls are handed unchanged to that view.
 * renderView must run before any of them, because menuView stays null until then and each of these
 * calls dereferences it.
 */
package com.cytaro.widget.radialmenu.menu.v2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * クイックメニューの設定を持ち、描画する RadialMenuView を作る。
 * 表示・非表示とタッチの判定は RadialMenuView が行い、ここからはそれを呼ぶだけ。
 * 内容と設定は renderView のときに読むので、先に設定する。
 */
public class RadialMenuRenderer {

	/**
	 * 項目が選ばれたときのリスナー
	 */
	public interface OnRadailMenuClick {
		/**
		 * @param index 選ばれた項目の番号（その他の項目は-1）
		 */
		void onRadailMenuClickedListener(int index);
	}

	/**
	 * Used only for its Context when the view is built.
	 */
	private View parentView = null;
	/**
	 * Replaced on every renderView call, so the forwarding methods act on the latest view only.
	 */
	private RadialMenuView menuView = null;
	/**
	 * Starts empty, so a view built before setRadialMenuContent gets no items.
	 */
	private ArrayList<RadialMenuItem> radialMenuContent = new ArrayList<RadialMenuItem>(0);
	private RadialMenuItem otherMenuContent = null;
	private boolean isSettingMode = false;

	private float menuThickness;
	private float radius;
	private float border;
	private int iconWidth;
	private TextView labelTop;
	private TextView labelBottom;
	private int tapMargin;
	private int menuBackgroundColor;
	/**
	 * Fixed ARGB values with no setters; the view reads them through the getters.
	 */
	private int menuSelectedColor = 0xCC33B5E5;
	private int menuTextColor = 0xFFFFFFFF;

	/**
	 * @param parent メニューを置くビュー
	 * @param isAlt 描画には使わない
	 * @param menuThickness 輪の太さ(px)
	 * @param radius 輪の中心までの半径(px)
	 * @param border 枠の太さ(px)
	 * @param iconWidth アイコンの幅(px)
	 * @param labelTop 輪の上に出すラベル（なければnull）
	 * @param labelBottom 輪の下に出すラベル（なければnull）
	 * @param tapMargin 輪と画面の左右の端との余白(px)
	 * @param menuBackgroundColor 項目の背景色
	 */
	public RadialMenuRenderer(View parent, boolean isAlt, int menuThickness, int radius, int border, int iconWidth,
			TextView labelTop, TextView labelBottom, int tapMargin, int menuBackgroundColor) {
		// Pixel sizes arrive as int and are widened to float for the drawing maths.
		this.parentView = parent;
		this.menuThickness = menuThickness;
		this.radius = radius;
		this.border = border;
		this.iconWidth = iconWidth;
		this.labelTop = labelTop;
		this.labelBottom = labelBottom;
		this.tapMargin = tapMargin;
		this.menuBackgroundColor = menuBackgroundColor;
	}

	/**
	 * 描画するビューを作る。呼び出し側が親に追加する。
	 */
	public View renderView() {
		// Each call builds a new view; the caller adds it to the hierarchy and removes any earlier
		// one.
		menuView = new RadialMenuView(parentView.getContext(), this);
		return menuView;
	}

	public void show(float x, float y) {
		menuView.show(x, y);
	}

	public void hide() {
		menuView.hide();
	}

	public void invalidate() {
		menuView.invalidate();
	}

	/**
	 * @return メニューを表示中か
	 */
	public boolean isVisibility() {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
		return menuView.getVisibility() == View.VISIBLE;
	}

	/**
	 * タップした位置の項目を実行する（設定画面用）
	 */
	public boolean click(float x, float y) {
		return menuView.click(x, y);
	}

	/**
	 * 表示中のメニューにタッチを渡す
	 *
	 * @param result 離したとき以外に返す値
	 */
	public boolean gestureHandler(MotionEvent event, boolean result) {
		return menuView.gestureHandler(event, result);
	}

	public boolean isSettingMode() {
		return isSettingMode;
	}

	/**
	 * @param isSettingMode true: 名前のない項目も描く
	 */
	public void setSettingMode(boolean isSettingMode) {
		this.isSettingMode = isSettingMode;
	}

	public ArrayList<RadialMenuItem> getRadialMenuContent() {
		return radialMenuContent;
	}

	public void setRadialMenuContent(ArrayList<RadialMenuItem> radialMenuContent) {
		// Stores the caller's list itself, not a copy, so later changes to that list are what gets
		// read.
		this.radialMenuContent = radialMenuContent;
	}

	public RadialMenuItem getOtherMenuContent() {
		return otherMenuContent;
	}

	/**
	 * @param otherMenuContent 輪の外の帯に出す項目
	 */
	public void setOtherMenuContent(RadialMenuItem otherMenuContent) {
		this.otherMenuContent = otherMenuContent;
	}

	public float getMenuThickness() {
		return menuThickness;
	}

	public float getRadius() {
		return radius;
	}

	public float getBorder() {
		return border;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public TextView getLabelTop() {
		return labelTop;
	}

	public TextView getLabelBottom() {
		return labelBottom;
	}

	public int getTapMargin() {
		return tapMargin;
	}

	public int getMenuBackgroundColor() {
		return menuBackgroundColor;
	}

	public int getMenuSelectedColor() {
		return menuSelectedColor;
	}

	public int getMenuTextColor() {
		return menuTextColor;
	}
}
