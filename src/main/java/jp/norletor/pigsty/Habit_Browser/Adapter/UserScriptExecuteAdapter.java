/*
 * Read-only list adapter for choosing a user script to run, where each row shows the script's
 * name, an applied or not-applied label and its description over the theme's highlight background.
 * Unlike UserScriptAdapter, it keeps no check state and sets no listeners on its rows.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;

/**
 * ユーザースクリプト実行用Adapter<br>
 * 
 */
public class UserScriptExecuteAdapter extends ArrayAdapter<UserScriptInfo> {

	/** 呼び出しActivity */
	private Activity activity = null;


	/** LayoutInflater */
	private LayoutInflater inflater = null;

	/** ユーザースクリプト情報リスト */
	private List<UserScriptInfo> list = null;

	/** テーマ */
	private ThemeInfo theme = AppStatus.getSelectTheme();


	/** 一行表示用レイアウト */
	private static final int rowLayout = R.layout.userscript_execute_list_row;


	/**
	 * 通常のConstructor<br>
	 * 
	 * @param activity Activity
	 * @param list ユーザースクリプト情報List
	 */
	public UserScriptExecuteAdapter(Activity activity, List<UserScriptInfo> list) {
		// The same list object is shared with ArrayAdapter, so the count and the rows drawn come
		// from one list.
		super(activity, rowLayout, list);
		this.activity = activity;
		this.list = list;

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row Viewを取得(生成)
		View view = convertView;
		if (view == null) {
			// Inflated with no parent and not attached; recycled views skip this step.
			view = inflater.inflate(rowLayout, null, false);
		}

		// リスト情報取得
		final UserScriptInfo item = list.get(position);
		// A null entry leaves the view as inflated or as recycled, unchanged.
		if (item != null) {
			ViewGroup rowPanel = (ViewGroup)view.findViewById(R.id.UserScriptExecuteListRowPanel);
			rowPanel.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());

			// 名称
			TextView textView = (TextView)view.findViewById(R.id.UserScriptExecuteListPatternText);
			textView.setText(item.getName());

			// 適用有無
			TextView enableText = (TextView)view.findViewById(R.id.UserScriptExecuteListEnableText);
			// The label depends on UserScriptUtil.isTarget, called with an empty string argument,
			// not on the script's isEnable flag.
			if (UserScriptUtil.isTarget(item, "")) {
				enableText.setText(App.getStrings(R.string.userscript_list_apply));
				enableText.setTextColor(theme.getActivityHightlightTextColor());
			}
			else {
				enableText.setText(App.getStrings(R.string.userscript_list_no_apply));
				// Rows that are not applied use a fixed colour instead of the theme highlight
				// colour.
				enableText.setTextColor(ColorStateList.valueOf(0xFF666666));
			}

			// 説明
			TextView descriptionText = (TextView)view.findViewById(R.id.UserScriptListExecuteDescriptionText);
			descriptionText.setText(item.getDescription());
		}
		return (view);
	}
}
