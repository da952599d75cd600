/*
 * Shows the stored themes in a drag-sortable list and saves changes to them. onStart builds a
 * ThemeListAdapter over a copy of AppStatus's theme list and wires the add button. onResume
 * applies the theme colours and merges any theme handed back through AppStatus's edit slot. save()
 * pushes the adapter's list into AppStatus and writes it under "theme_info". It runs after each
 * merged edit and on every pause not flagged as a forced exit.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.ThemeListAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * テーマ設定画面クラス
 *
 */
public class ConfigrationThemeListFragmentActivity extends AbstractConfigrationFragmentActivity {
	/** 自身の参照 */
	private ConfigrationThemeListFragmentActivity self = this;

	/** アダプタ */
	private ThemeListAdapter adapter = null;

	/**
	 * 画面作成
	 *
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActivity().setTitle(App.getStrings(R.string.theme_list_title));
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.themelist, container, false);
		return layout;
	};

	/**
	 * 画面開始
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The adapter must exist before onResume passes returned edits to it; onStart precedes
		// onResume in the lifecycle, so building it here meets that need.
		setThemeList();
		setToolbarAction();
	}

	/**
	 * 画面再開
	 */
	@Override
	public void onResume() {
		super.onResume();

		setColor();

		//編集から戻ったテーマを反映して保存
		if(AppStatus.getEditTheme() != null) {
			ThemeInfo info = AppStatus.getEditTheme();
			// The slot is cleared before merging so a later resume does not apply the same edited
			// theme a second time.
			AppStatus.setEditTheme(null);
			this.adapter.returnEdit(info);
			// The merged edit is written at once rather than waiting for onPause.
			save();
		}

	}

	private void save() {
		// The adapter's list replaces AppStatus's list before AppStatus's list is written under
		// "theme_info".
		ArrayList<ThemeInfo> list = adapter.getThemeList();
		AppStatus.setThemeList(list);
		Util.save("theme_info", AppStatus.getThemeList());
	}

	/**
	 * 画面一時停止
	 */
	@Override
	public void onPause() {
		super.onPause();

		// A forced exit skips saving, so the adapter's contents are not written in that case.
		if (isExitForce() == false) {
			save();
		}


	}

	/**
	 * 画面終了時
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setToolbarAction() {
		ViewGroup button = null;

		button = (ViewGroup)findViewByIdExt(R.id.ThemeMenuAddThemeButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New entries are created inside the adapter; they reach storage only through the
				// next save().
				adapter.newTheme();
			}
		});
	}

	/**
	 * テーマリストをリストに適用
	 */
	private void setThemeList() {
		AppStatus.getSelectTheme();

		// The adapter works on a new ArrayList holding the same elements as AppStatus's list, so
		// list changes made in the adapter reach AppStatus only through save().
		adapter = new ThemeListAdapter(this.getActivity(), new ArrayList<ThemeInfo>(AppStatus.getThemeList()), getId(), this);

		DragSortListView listView = (DragSortListView)findViewByIdExt(R.id.ThemeListView);
		listView.setAdapter(adapter);
	}

	/**
	 * Colours the toolbar and the add button from the selected theme; the button must hold its
	 * icon ImageView at child 0 and its label TextView at child 1. Any exception is caught, so
	 * steps after a failing one are not applied.
	 */
	public void setColor() {

		try {
			//テーマ共通色
			ThemeInfo info = AppStatus.getSelectTheme();

			//ツールバー背景色適用
			UIUtil.setBackgroundThemeColor(this.getActivity().findViewById(R.id.ThemeToolBar), info.getToolbarBackground());
			UIUtil.setForegroundThemeColor(
					(TextView)((ViewGroup)findViewByIdExt(R.id.ThemeMenuAddThemeButton)).getChildAt(1),
					info.getToolbarForeground());
			((ViewGroup)findViewByIdExt(R.id.ThemeMenuAddThemeButton)).setBackgroundDrawable(info.getToolbarHightlightStateListDrawable());
			setToolbarIcon(
					(ImageView)((ViewGroup)findViewByIdExt(R.id.ThemeMenuAddThemeButton)).getChildAt(0),
					R.drawable.ic_quickmenu_63);

		} catch (Exception e) {
		}
	}

}
