/*
 * Shows the user agent pattern list as an editable ListView backed by a list held in AppStatus.
 * onCreate loads the list from storage under "useragent_pattern_info" only when AppStatus has none
 * yet, using an empty list when nothing is stored. onStart builds a UserAgentPatternAdapter over
 * that list and binds the add and delete toolbar buttons to it. onResume applies theme colors, and
 * onPause writes the list back under the same key unless the exit is forced.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.UserAgentPatternAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * UserAgent Pattern一覧画面用のActivityクラス.
 *
 */
public class ConfigrationUserAgentPatternListFragmentActivity extends AbstractConfigrationFragmentActivity {

	/** Adapter */
	private UserAgentPatternAdapter adapter = null;

	//-----------------------------------------
	// ライフサイクルコールバック
	//-----------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル設定
		this.getActivity().setTitle(App.getStrings(R.string.conf_pageuseragent_title));
		// ロードするリソース一覧
		if (AppStatus.getUserAgentPatternList() == null) {
			// Reading happens only while AppStatus holds no list, so an in-memory list shared with
			// other screens is kept instead of being reloaded.
			@SuppressWarnings("unchecked")
			ArrayList<UserAgentPatternInfo> list = (ArrayList<UserAgentPatternInfo>)Util.read("useragent_pattern_info");
			// A null read result is replaced by an empty list, so the adapter and the later save
			// never receive null from this path.
			if (list == null) {
				list = new ArrayList<UserAgentPatternInfo>();
			}
			AppStatus.setUserAgentPatternList(list);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.useragent_pattern_list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter must exist before the toolbar handlers can fire, because each click calls a
		// method on the adapter field set here.
		this.setUserAgentPatternList();
		this.setToolbarAction();
	}

	@Override
	public void onResume() {
		super.onResume();
		// テーマカラー別処理
		setColor();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Writes under the key onCreate reads, so edits made through the adapter survive to the
		// next load; a forced exit skips the write.
		if (!this.isExitForce()) {
			Util.save("useragent_pattern_info", AppStatus.getUserAgentPatternList());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//-----------------------------------------
	// ツールバー系
	//-----------------------------------------

	private void setToolbarAction() {
		new Handler();
		ViewGroup addPatternButton = (ViewGroup)this.findViewByIdExt(R.id.UserAgentPatternAddButton);
		addPatternButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adapter.newUa();
			}
		});
		// Each toolbar button is expected to hold its icon at child 0 and its label TextView at
		// child 1, which setColor also relies on.
		this.setToolbarIcon((ImageView)addPatternButton.getChildAt(0), R.drawable.ic_quickmenu_49);

		ViewGroup deleteButton = (ViewGroup)this.findViewByIdExt(R.id.UserAgentPatternDeleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adapter.delete();
			}
		});
		this.setToolbarIcon((ImageView)deleteButton.getChildAt(0), R.drawable.ic_bookmarkmenu_delete);
	}

	//-----------------------------------------
	// 画面反映
	//-----------------------------------------

	/**
	 * UserAgentリストの設定.
	 */
	private void setUserAgentPatternList() {
		// Adapterの設定
		adapter = new UserAgentPatternAdapter(this.getActivity(), AppStatus.getUserAgentPatternList());
		ListView listView = (ListView)this.findViewByIdExt(R.id.UserAgentPatternListView);
		listView.setAdapter(adapter);
	}

	/**
	 * テーマカラー設定.
	 */
	private void setColor() {
		// Exceptions from any theming step are caught and dropped, leaving later color steps
		// unapplied but keeping the screen usable.
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();
			UIUtil.setBackgroundThemeColor(this.getActivity().findViewById(R.id.UserAgentPatternToolBar), theme.getToolbarBackground());
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)this.findViewByIdExt(R.id.UserAgentPatternAddButton)).getChildAt(1), theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)this.findViewByIdExt(R.id.UserAgentPatternDeleteButton)).getChildAt(1), theme.getToolbarForeground());
			((ViewGroup)this.findViewByIdExt(R.id.UserAgentPatternAddButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup)this.findViewByIdExt(R.id.UserAgentPatternDeleteButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
		} catch (Exception e) {
			// 何もしない
		}
	}

}
