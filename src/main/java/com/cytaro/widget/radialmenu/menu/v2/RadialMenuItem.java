/*
 * One radial menu entry: its label, icon, id and disabled flag, plus the click listener the menu
 * calls for it. Only the constructor sets the name and the id; the icon, the flag and the listener
 * have setters.
 */
package com.cytaro.widget.radialmenu.menu.v2;

import android.graphics.Bitmap;

/**
 * クイックメニューの1項目
 */
public class RadialMenuItem {
	private String menuName = null;
	private Bitmap icon = null;
	private int id = 0;
	private boolean isDisable = false;
	/**
	 * Null until setOnRadialMenuClickListener is called, and the getter returns null until then.
	 */
	private RadialMenuRenderer.OnRadailMenuClick onRadailMenuClick = null;

	/**
	 * @param menuName メニュー名（ラベルに表示する。"HOLLOW"は何もしない項目）
	 * @param displayName 表示名（ラベルはメニュー名を使う）
	 * @param icon アイコン
	 * @param id メニューID
	 */
	public RadialMenuItem(String menuName, String displayName, Bitmap icon, int id) {
		this.menuName = menuName;
		this.icon = icon;
		this.id = id;
	}

	public String getMenuName() {
		return menuName;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	/**
	 * @return 無効状態のアイコンを表示中か
	 */
	public boolean isDisable() {
		return isDisable;
	}

	public void setDisable(boolean isDisable) {
		this.isDisable = isDisable;
	}

	public RadialMenuRenderer.OnRadailMenuClick getOnRadailMenuClick() {
		return onRadailMenuClick;
	}

	public void setOnRadialMenuClickListener(RadialMenuRenderer.OnRadailMenuClick listener) {
		this.onRadailMenuClick = listener;
	}
}
