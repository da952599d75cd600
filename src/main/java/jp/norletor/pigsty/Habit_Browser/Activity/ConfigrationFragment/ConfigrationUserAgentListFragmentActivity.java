/*
 * Shows the user agent list as an editable ListView backed by a list held in AppStatus. onCreate
 * loads that list from storage under "useragent_info" only when AppStatus has none. onStart wraps
 * the list in a UserAgentAdapter and wires the add and delete toolbar buttons to that adapter.
 * onResume applies the theme colors, and onPause writes the list back under the same key unless
 * the exit is forced.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.UserAgentAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * User Agent 一覧画面用のActivityクラス.
 *
 */
public class ConfigrationUserAgentListFragmentActivity extends AbstractConfigrationFragmentActivity {

	/** Adapter */
	private UserAgentAdapter adapter = null;

	//-----------------------------------------
	// ライフサイクルコールバック
	//-----------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル設定
		this.getActivity().setTitle(App.getStrings(R.string.useragent_list_title));
		// ロードするリソース一覧
		if (AppStatus.getUserAgentInfoList() == null) {
			// The stored copy is read only when AppStatus holds no list yet, so a list already in
			// memory is reused rather than replaced by the saved one.
			@SuppressWarnings("unchecked")
			ArrayList<UserAgentInfo> list = (ArrayList<UserAgentInfo>)Util.read("useragent_info");
			// A null read result becomes an empty list, so AppStatus never holds null after this
			// branch and the adapter always gets a list.
			if (list == null) {
				list = new ArrayList<UserAgentInfo>();
			}
			AppStatus.setUserAgentInfoList(list);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.useragent_list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The adapter is rebuilt on each start from the current AppStatus list; the click handlers
		// read the adapter field at click time, so it must be set before the buttons can be
		// pressed.
		this.setUserAgentList();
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
		// Saved under the same key onCreate reads, so the next load sees these changes; nothing is
		// written when isExitForce reports a forced exit.
		if (!this.isExitForce()) {
			Util.save("useragent_info", AppStatus.getUserAgentInfoList());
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
		ViewGroup addButton = (ViewGroup)this.findViewByIdExt(R.id.UserAgentAddButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adapter.newUa();
			}
		});
		// Child 0 of each toolbar button is cast to its icon and child 1 (in setColor) to its
		// label, so the button layout must keep that child order.
		this.setToolbarIcon((ImageView)addButton.getChildAt(0), R.drawable.ic_quickmenu_32);

		ViewGroup deleteButton = (ViewGroup)this.findViewByIdExt(R.id.UserAgentDeleteButton);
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
	private void setUserAgentList() {
		// Adapterの設定
		adapter = new UserAgentAdapter(this.getActivity(), AppStatus.getUserAgentInfoList());
		ListView listView = (ListView)this.findViewByIdExt(R.id.UserAgentListView);
		listView.setAdapter(adapter);
	}

	/**
	 * テーマカラー設定.
	 */
	private void setColor() {
		// Any exception thrown while theming is caught and ignored, so the colors after the
		// failing step stay unapplied and the screen still shows.
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();
			UIUtil.setBackgroundThemeColor(this.getActivity().findViewById(R.id.UserScriptToolBar), theme.getToolbarBackground());
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)this.findViewByIdExt(R.id.UserAgentAddButton)).getChildAt(1), theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)this.findViewByIdExt(R.id.UserAgentDeleteButton)).getChildAt(1), theme.getToolbarForeground());
			((ViewGroup)this.findViewByIdExt(R.id.UserAgentAddButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup)this.findViewByIdExt(R.id.UserAgentDeleteButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
		} catch (Exception e) {
			// 何もしない
		}
	}

}
