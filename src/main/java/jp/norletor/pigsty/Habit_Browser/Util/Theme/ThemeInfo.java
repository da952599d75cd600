/*
 * Holds one serializable color theme for the browser interface: ARGB colors for the toolbar, tab
 * toolbar, quick menu and progress bar, three on/off flags, a selected marker and an integer
 * activity style. Plain getters and setters carry the stored values. The highlight and progress
 * getters replace a stored 0 with a built-in default, and they write that default back into the
 * field. Derived getters and drawable builders turn these fields into colors, style resource ids
 * and drawables for views. Static factories build nine preset themes, getInitThemeList gives them
 * ids and marks one selected, and copy makes an unselected duplicate.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Theme;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;

import java.io.Serializable;
import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;

/**
 * テーマを管理するクラス
 *
 */
public class ThemeInfo implements Serializable{
	/**
	 *serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/** テーマID */
	private long themeId = System.currentTimeMillis();
	/** テーマ名称 */
	private String themeName = "";
	/** アプリアイコンを変更するかどうか */
	private boolean applyAppIcon = false;
	/** メニューアイコンの色を変更するかどうか */
	private boolean applyMenuIcon =false;
	/** スクロールバーの色をテーマ色にするかどうか */
	private boolean applyScrollbar = false;
	/** このテーマが選択されているかどうか */
	private boolean isSelectTheme =false;
	
	/** ツールバーの背景色 */
	private int toolbarBackground = 0xFF444444;
	/** ツールバーテキストの色 */
	private int toolbarForeground = 0xFFDDDDDD;
	/** ツールバーハイライトの色 */
	private int toolbarHightlight = 0xFF0099CC;
	/** ツールバーアイコンの色 */
	private int toolbarIcon = 0xFFEEEEEE;

	/** タブツールバーの背景色 */
	private int tabtoolbarBackground = 0xFF000000;
	/** タブツールバーテキストの色 */
	private int tabtoolbarForeground = 0xFFDDDDDD;
	/** 選択されているタブツールバーの背景色 */
	private int selectTabtoolbarBackground = 0xFF444444;
	/** 選択されているタブツールバーのテキストの色 */
	private int selectTabtoolbarForeground = 0xFFDDDDDD;
	
	/** クイックメニューの背景色 */
	private int quickmenuBackground = 0xCC555555;
	/** クイックメニューのアイコンの色 */
	private int quickmenuIcon = 0xFFEEEEEE;
	
	/** 進捗率バーの背景色 */
	private int progressbarBackground = 0xFF000000;
	/** 進捗率バーの前景色 */
	private int progressbarForeground = 0xFF33B5E5;
	
	/** アクティビティのスタイル */
	private int activityTheme = 0;

	/**
	 * テーマIDの取得
	 * @return テーマID
	 */
	public long getThemeId() {
		return themeId;
	}
	
	/**
	 * テーマIDの参照
	 * @param newThemeId テーマID
	 */
	public void setThemeId(long newThemeId) {
		this.themeId = newThemeId;
	}

	/**
	 * テーマ名称の取得
	 * @return テーマ名称
	 */
	public String getThemeName() {
		return themeName;
	}
	
	/**
	 * テーマ名称の参照
	 * @param newThemeName テーマ名称
	 */
	public void setThemeName(String newThemeName) {
		this.themeName = newThemeName;
	}

	/**
	 * アプリアイコンを変更するかどうかの取得
	 * @return アプリアイコンを変更するかどうか
	 */
	public boolean isApplyAppIcon() {
		return applyAppIcon;
	}
	
	/**
	 * アプリアイコンを変更するかどうかの参照
	 * @param newApplyAppIcon アプリアイコンを変更するかどうか
	 */
	public void setApplyAppIcon(boolean newApplyAppIcon) {
		this.applyAppIcon = newApplyAppIcon;
	}
	
	/**
	 * メニューアイコンを変更するかどうかの取得
	 * @return　メニューアイコンを変更するかどうか
	 */
	public boolean isApplyMenuIcon(){
		return applyMenuIcon;
	}
	
	/**
	 * メニューアイコンを変更するかどうかの参照
	 * @param newApplyMenuIcon メニューアイコンを変更するかどうか
	 */
	public void setApplyMenuIcon(boolean newApplyMenuIcon){
		this.applyMenuIcon = newApplyMenuIcon;
	}

	/**
	 * メニューアイコンの色の取得
	 * @return 　メニューアイコンの色
	 */
	public int getMenuIconColor(){
		// Uses the toolbar background as the menu icon color only when the menu icon flag is set;
		// otherwise returns fixed 0xFFEEEEEE. For example, the second preset with the flag on
		// yields 0xFF002B3D.
		return (isApplyMenuIcon())?getToolbarBackground():0xFFEEEEEE;
	}
	
	/**
	 * スクロールバーを変更するかどうかの取得
	 * @return スクロールバーを変更するかどうか
	 */
	public boolean isApplyScrollbar(){
		return applyScrollbar;
	}
	
	/**
	 * スクロールバーを変更するかどうかの参照
	 * @param newApplyScrollbar スクロールバーを変更するかどうか
	 */
	public void setApplyScrollbar(boolean newApplyScrollbar){
		this.applyScrollbar = newApplyScrollbar;
	}

	/**
	 * スクロールバーの色の取得
	 * @return スクロールバーの色
	 */
	public int getScrollBarColor(){
		// Works the same way as the menu icon color: the toolbar background when the scrollbar
		// flag is on, otherwise fixed grey 0xFF888888.
		return (isApplyScrollbar())?getToolbarBackground():0xFF888888;
	}
	
	/**
	 * このテーマが選択されているテーマかどうかの取得
	 * @return このテーマが選択されているテーマかどうか
	 */
	public boolean isSelectTheme(){
		return isSelectTheme;
	}
	
	/**
	 * このテーマが選択されているテーマかどうかの参照
	 * @param newIsSelectTheme このテーマが選択されているテーマかどうか
	 */
	public void setSelectTheme(boolean newIsSelectTheme){
		this.isSelectTheme = newIsSelectTheme;
	}

	/**
	 * ツールバーの背景色の取得
	 * @return　ツールバーの背景色
	 */
	public int getToolbarBackground() {
		return toolbarBackground;
	}

	/**
	 * ツールバーの背景色の参照
	 * @param newToolbarBackground	ツールバーの背景色
	 */
	public void setToolbarBackground(int newToolbarBackground) {
		this.toolbarBackground = newToolbarBackground;
	}

	/**
	 * ツールバーの文字列の色の取得
	 * @return	ツールバーの前景色
	 */
	public int getToolbarForeground() {
		return toolbarForeground;
	}

	/**
	 * ツールバーの文字列の色の参照
	 * @param newToolbarForeground ツールバーの前景色
	 */
	public void setToolbarForeground(int newToolbarForeground) {
		this.toolbarForeground = newToolbarForeground;
	}

	/**
	 * ツールバーハイライトの色の取得
	 * @return　ツールバーハイライトの色
	 */
	public int getToolbarHightlight() {
		// A stored 0 counts as unset here, so a fully transparent black highlight can never be
		// returned. This getter is not read-only, because it writes the default back into the
		// field on first call.
		if(toolbarHightlight == 0){
			toolbarHightlight = 0xFF0099CC;
		}
		return toolbarHightlight;
	}

	/**
	 * ツールバーハイライトの色の参照
	 * @param newToolbarHightlight ツールバーハイライトの色
	 */
	public void setToolbarHightlight(int newToolbarHightlight) {
		this.toolbarHightlight = newToolbarHightlight;
	}
	
	/**
	 * アプリ側で押下状態のハイライト表現用のドローアブルを作成
	 * @return アプリ側で押下状態のハイライト表現用のドローアブル
	 */
	public StateListDrawable getToolbarHightlightStateListDrawable(){
		StateListDrawable sd = new StateListDrawable();

		// Registers only the pressed state, so the drawable shows nothing in any other state. It
		// reads the field directly, so a stored 0 stays 0 here unless getToolbarHightlight has
		// already replaced it.
		sd.addState(new int[]{android.R.attr.state_pressed} , new ColorDrawable(toolbarHightlight));
		
		return sd;
	}

	/**
	 * ツールバーアイコンの色の取得
	 * @return　ツールバーアイコンの色
	 */
	public int getToolbarIcon() {
		return toolbarIcon;
	}

	/**
	 * ツールバーアイコンの色の参照
	 * @param newToolbarIcon	ツールバーアイコンの色
	 */
	public void setToolbarIcon(int newToolbarIcon) {
		this.toolbarIcon = newToolbarIcon;
	}

	/**
	 * タブツールバーの背景色の取得
	 * @return	タブツールバーの背景色
	 */
	public int getTabtoolbarBackground() {
		return tabtoolbarBackground;
	}

	/**
	 * タブツールバーの背景色の参照
	 * @param newTabtoolbarBackground	タブツールバーの背景色
	 */
	public void setTabtoolbarBackground(int newTabtoolbarBackground) {
		this.tabtoolbarBackground = newTabtoolbarBackground;
	}

	/**
	 * タブツールバーの前景色の取得
	 * @return　タブツールバーの前景色
	 */
	public int getTabtoolbarForeground() {
		return tabtoolbarForeground;
	}

	/**
	 * タブツールバーの前景色の参照
	 * @param newTabtoolbarForeground　タブツールバーの前景色
	 */
	public void setTabtoolbarForeground(int newTabtoolbarForeground) {
		this.tabtoolbarForeground = newTabtoolbarForeground;
	}

	/**
	 * 選択タブツールバーの背景色の取得
	 * @return　選択タブツールバーの背景色
	 */
	public int getSelectTabtoolbarBackground() {
		return selectTabtoolbarBackground;
	}

	/**
	 * 選択タブツールバーの背景色の参照
	 * @param newSelectTabtoolbarBackground 選択タブツールバーの背景色
	 */
	public void setSelectTabtoolbarBackground(int newSelectTabtoolbarBackground) {
		this.selectTabtoolbarBackground = newSelectTabtoolbarBackground;
	}

	/**
	 * 選択タブツールバーの前景色の取得
	 * @return　選択タブツールバーの前景色
	 */
	public int getSelectTabtoolbarForeground() {
		return selectTabtoolbarForeground;
	}

	/**
	 * 選択タブツールバーの前景色の参照
	 * @param newSelectTabtoolbarForeground　選択タブツールバーの前景色
	 */
	public void setSelectTabtoolbarForeground(int newSelectTabtoolbarForeground) {
		this.selectTabtoolbarForeground = newSelectTabtoolbarForeground;
	}

	/**
	 * クイックメニューの背景色の取得
	 * @return　クイックメニューの背景色
	 */
	public int getQuickmenuBackground() {
		return quickmenuBackground;
	}

	/**
	 * クイックメニューの背景色の参照
	 * @param newQuickmenuBackground クイックメニューの背景色
	 */
	public void setQuickmenuBackground(int newQuickmenuBackground) {
		this.quickmenuBackground = newQuickmenuBackground;
	}

	/**
	 * クイックメニューの前景色の取得
	 * @return　クイックメニューの前景色
	 */
	public int getQuickmenuIcon() {
		return quickmenuIcon;
	}

	/**
	 * クイックメニューの前景色の参照
	 * @param newQuickmenuIcon　クイックメニューの前景色
	 */
	public void setQuickmenuIcon(int newQuickmenuIcon) {
		this.quickmenuIcon = newQuickmenuIcon;
	}
	
	/**
	 * 進捗率バーの背景色の取得
	 * @return　進捗率バーの背景色
	 */
	public int getProgressbarBackground() {
		// Same zero-as-unset rule as the highlight getter: 0 becomes opaque black 0xFF000000 and
		// is stored back into the field.
		if(progressbarBackground == 0){
			progressbarBackground = 0xFF000000;
		}
		return progressbarBackground;
	}

	/**
	 * 進捗率バーの背景色の参照
	 * @param newProgressbarBackground　進捗率バーの背景色
	 */
	public void setProgressbarBackground(int newProgressbarBackground) {
		this.progressbarBackground = newProgressbarBackground;
	}

	/**
	 * 進捗率バーの前景色の取得
	 * @return 進捗率バーの前景色
	 */
	public int getProgressbarForeground() {
		// A stored 0 is replaced by 0xFF33B5E5 and kept in the field. createProgressDrawable and
		// copy both read through this getter, so they never see 0.
		if(progressbarForeground == 0){
			progressbarForeground = 0xFF33B5E5;
		}
		return progressbarForeground;
	}

	/**
	 * 進捗率バーの前景色の参照
	 * @param newProgressbarForeground 進捗率バーの前景色
	 */
	public void setProgressbarForeground(int newProgressbarForeground) {
		this.progressbarForeground = newProgressbarForeground;
	}
	
	 /**
	  * 進捗率ドローアブルの作成
	  * @return	進捗率ドローアブル
	  */
    public Drawable createProgressDrawable() {
        // The eight values are x and y radii for the four outer corners, each 5 pixels. The null
        // inset and null inner radii make a solid rounded rectangle with no hole.
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(new float[]{5,5,5,5,5,5,5,5},null,null));
        // The fill color comes through the getter rather than the field, so the zero-to-default
        // rule applies to the drawn bar.
        pgDrawable.getPaint().setColor(getProgressbarForeground());

        // ClipDrawable shows a slice of the bar sized by its level, from 0 to 10000, anchored at
        // the left and cut horizontally. For example, level 2500 shows the left quarter of the
        // rounded bar.
        ClipDrawable pgd = new ClipDrawable(pgDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);

        return pgd;
	}
    
	/**
	 * アクティビティのテーマの取得
	 * @return　アクティビティのテーマ
	 */
	public int getActivityTheme(){
		return activityTheme;
	}
	
	/**
	 * アクティビティのテーマの参照
	 * @param newActivityTheme　アクティビティのテーマ
	 */
	public void setActivityTheme(int newActivityTheme){
		this.activityTheme = newActivityTheme;
	}
	
	/**
	 * アクティビティの前景色の取得
	 * @return　アクティビティの前景色
	 */
	public int getActivityForeground(){
		int res;
		// Only activity style 1 is special. Any other value, including the field default 0, falls
		// to the default branch, so unknown values behave like 0.
		switch (getActivityTheme()) {
		case 1:
			res = 0xFF000000;
			break;

		default:
			res = 0xFFF3F3F3;
			break;
		}
		return res;
	}
	
	/**
	 * アクティビティのテーマIDの取得
	 * @return　アクティビティのテーマID
	 */
	public int getActivityThemeId(){
		int id;
		// Maps the same activity style value to a style resource with a title: 1 gives the White
		// variant, and every other value gives the Black variant.
		switch (getActivityTheme()) {
		case 1:
			id = R.style.CustomThemeWhite_Title;
			break;

		default:
			id = R.style.CustomThemeBlack_Title;
			break;
		}
		return id;
	}
	
	/**
	 * アクティビティのテーマID(NoTitle用)の取得
	 * @return アクティビティのテーマID(NoTitle用)
	 */
	public int getActivityNotitleThemeId(){
		int id;
		// Parallel to getActivityThemeId but returns the NoTitle variants. Keep the two switches
		// in step when adding a style value.
		switch (getActivityTheme()) {
		case 1:
			id = R.style.CustomThemeWhite_NoTitle;
			break;

		default:
			id = R.style.CustomThemeBlack_NoTitle;
			break;
		}
		return id;
	}
	
	/**
	 * アクティビティのハイライト用のドローアブルの作成
	 * @return　アクティビティのハイライト用のドローアブル
	 */
	public StateListDrawable getActivityHightlightStateListDrawable(){
		StateListDrawable d = new StateListDrawable();
		
		// The two pressed colors here are the same pair used by getActivityHightlightTextColor,
		// but in reverse. Style 1 presses with 0xFF33B5E5, and the default presses with
		// 0xFF0099CC.
		switch (getActivityTheme()) {
		case 1:
			d.addState(new int[]{android.R.attr.state_pressed} , new ColorDrawable(0xFF33B5E5));
			break;

		default:
			d.addState(new int[]{android.R.attr.state_pressed} , new ColorDrawable(0xFF0099CC));
			break;
		}
		return d;
	}

	/**
	 * アクティビティのハライト文字列の色の取得
	 * @return アクティビティのハライト文字列の色
	 */
	public int getActivityHightlightTextColor(){
		// Style 1 returns 0xFF0099CC for highlighted text, and any other value returns 0xFF33B5E5,
		// the reverse of the pressed-background pair.
		int res;
		switch (getActivityTheme()) {
		case 1:
			res = 0xFF0099CC;
			break;

		default:
			res = 0xFF33B5E5;
			break;
		}
		return res;
	}
	
	
	/**
	 * 初期テーマの一覧の取得
	 * @return 初期テーマのリスト
	 */
	public static ArrayList<ThemeInfo> getInitThemeList(){
		ArrayList<ThemeInfo> res = new ArrayList<ThemeInfo>();
		
		// The clock is read once and then incremented before each use, so ids within one list are
		// consecutive and distinct. For example, if i is 1000, presets two to nine get ids 1001 to
		// 1008. The first preset is fixed at id 0. Each factory instance's own clock-based id from
		// field initialization is overwritten here.
		long i = System.currentTimeMillis();
		ThemeInfo theme = getDefaultTheme1();
		theme.setThemeId(0);
		res.add(theme);
		theme = getDefaultTheme2();
		// The second preset is the only entry marked selected. All the others keep the field
		// default of false.
		theme.setSelectTheme(true);
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme3();
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme4();
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme5();
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme6();
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme7();
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme8();
		theme.setThemeId(++i);
		res.add(theme);
		theme = getDefaultTheme9();
		theme.setThemeId(++i);
		res.add(theme);
		
		return res;
	}
	
	/**
	 * テーマ1の作成
	 * @return	テーマ1
	 */
	public static ThemeInfo getDefaultTheme1(){
		// Each preset factory sets only the color fields and name. Flags, highlight, progress
		// colors and, except in the second preset, the activity style keep their field initial
		// values. The name is the theme string resource text with the preset number appended.
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFF444444);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFF444444);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		// The quick menu colors in the presets use alpha 0xCC, which is 204 of 255 or about 80
		// percent opaque, so content under the menu shows through slightly.
		theme.setQuickmenuBackground(0xCC555555);
		theme.setQuickmenuIcon(0xFFEEEEEE);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "1");
		
		return theme;
	}

	/**
	 * テーマ2の作成
	 * @return　テーマ2
	 */
	public static ThemeInfo getDefaultTheme2(){
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFF002B3D);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFF002B3D);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCC002B3D);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "2");
		// This is the only preset that sets activity style 1, so it is the one that gets the White
		// style resources and black activity foreground.
		theme.setActivityTheme(1);
		
		return theme;
	}
	
	/**
	 * テーマ3の作成
	 * @return　テーマ3
	 */
	public static ThemeInfo getDefaultTheme3(){
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFF4E6252);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFF4E6252);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCC4E6252);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "3");
		
		return theme;
	}
	
	/**
	 * テーマ4の作成
	 * @return　テーマ4
	 */
	public static ThemeInfo getDefaultTheme4(){
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFFB26A25);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFFB26A25);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCCB26A25);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "4");
		
		return theme;
	}

	/**
	 * テーマ5の作成
	 * @return　テーマ5
	 */
	public static ThemeInfo getDefaultTheme5(){
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFF613854);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFF613854);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCC613854);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "5");
		
		return theme;
	}

	/**
	 * テーマ6の作成
	 * @return　テーマ6
	 */
	public static ThemeInfo getDefaultTheme6(){
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFF9C0000);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFF9C0000);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCC9C0000);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "6");
		
		return theme;
	}

	/**
	 * テーマ7の作成
	 * @return　テーマ7
	 */
	public static ThemeInfo getDefaultTheme7(){
		ThemeInfo theme = new ThemeInfo();
		theme.setToolbarBackground(0xFF634D40);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF000000);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFF634D40);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCC634D40);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "7");
		
		return theme;
	}

	/**
	 * テーマ8の作成
	 * @return　テーマ8
	 */
	public static ThemeInfo getDefaultTheme8(){
		ThemeInfo theme = new ThemeInfo();
		// This preset breaks the pattern of the other presets. The tab toolbar shares the
		// toolbar's 0xFF222222 instead of black, and the selected tab uses a separate color,
		// 0xFFB225B2, instead of the toolbar background.
		theme.setToolbarBackground(0xFF222222);
		theme.setToolbarForeground(0xFFDDDDDD);
		theme.setToolbarIcon(0xFFEEEEEE);
		theme.setTabtoolbarBackground(0xFF222222);
		theme.setTabtoolbarForeground(0xFFDDDDDD);
		theme.setSelectTabtoolbarBackground(0xFFB225B2);
		theme.setSelectTabtoolbarForeground(0xFFDDDDDD);
		theme.setQuickmenuBackground(0xCC222222);
		theme.setQuickmenuIcon(0xFFDDDDDD);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "8");
		
		return theme;
	}

	/**
	 * テーマ9の作成
	 * @return　テーマ9
	 */
	public static ThemeInfo getDefaultTheme9(){
		ThemeInfo theme = new ThemeInfo();
		// This preset reverses the light and dark roles. It pairs a light toolbar, selected tab
		// and quick menu with dark 0xFF464646 text and icons, and the unselected tab toolbar swaps
		// the two colors.
		theme.setToolbarBackground(0xFFD9D9D9);
		theme.setToolbarForeground(0xFF464646);
		theme.setToolbarIcon(0xFF464646);
		theme.setTabtoolbarBackground(0xFF464646);
		theme.setTabtoolbarForeground(0xFFD9D9D9);
		theme.setSelectTabtoolbarBackground(0xFFD9D9D9);
		theme.setSelectTabtoolbarForeground(0xFF464646);
		theme.setQuickmenuBackground(0xCCD9D9D9);
		theme.setQuickmenuIcon(0xFF464646);
		theme.setThemeName(App.getStrings(R.string.theme_string) + "9");
		
		return theme;
	}
	
	/**
	 * このクラスのコピーの作成
	 * @return このクラスのコピー
	 */
	public ThemeInfo copy(){
		// The new instance starts from field initial values, including a clock-based id and
		// isSelectTheme false. Only the values set below are carried over, so the copy is always
		// unselected.
		ThemeInfo info = new ThemeInfo();
		
		// The copy gets id -1 instead of the source id, so it never shares an id with the source
		// or the presets, which use 0 or clock-derived values.
		info.setThemeId(-1);
		info.setThemeName(getThemeName());
		
		info.setApplyAppIcon(isApplyAppIcon());
		info.setApplyMenuIcon(isApplyMenuIcon());
		info.setApplyScrollbar(isApplyScrollbar());
		
		info.setToolbarBackground(getToolbarBackground());
		info.setToolbarForeground(getToolbarForeground());
		// The highlight and progress colors are copied through their getters. A 0 in the source
		// therefore becomes the default in the copy, and the source field is also rewritten to
		// that default as a side effect.
		info.setToolbarHightlight(getToolbarHightlight());
		info.setToolbarIcon(getToolbarIcon());
		
		info.setTabtoolbarBackground(getTabtoolbarBackground());
		info.setTabtoolbarForeground(getTabtoolbarForeground());
		info.setSelectTabtoolbarBackground(getSelectTabtoolbarBackground());
		info.setSelectTabtoolbarForeground(getSelectTabtoolbarForeground());
		
		info.setQuickmenuBackground(getQuickmenuBackground());
		info.setQuickmenuIcon(getQuickmenuIcon());

		info.setProgressbarBackground(getProgressbarBackground());
		info.setProgressbarForeground(getProgressbarForeground());
		
		// Copies the raw style number, so the copy resolves to the same style resources and
		// activity colors as the source.
		info.setActivityTheme(getActivityTheme());
		
		return info;
	}
}
