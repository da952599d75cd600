/*
 * Shows the request block list in a drag-sort list and lets the user add or delete entries from a
 * toolbar. onStart builds a RequestBlockListAdapter over ReplaceUtil.getList() and wires the two
 * toolbar buttons to it. onResume calls ReplaceUtil.init() and applies the selected theme's
 * colors. onPause saves the adapter and calls ReplaceUtil.init() again unless isExitForce() is
 * true. Because onPause uses the adapter, onStart must have run before it.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.RequestBlockListAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

/**
 * リクエストブロックのリスト画面のFragmentのActivity
 */
public class ConfigrationRequestBlockListFragmentActivity extends AbstractConfigrationFragmentActivity {

	/**
	 * リクエストブロックのリストのアダプタ
	 */
	private RequestBlockListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().setTitle(App.getStrings(R.string.conf_requestblock_title));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.requestblock_list, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		setRequestBlockList();
		setToolbarAction();
	}

	@Override
	public void onResume() {
		super.onResume();

		ReplaceUtil.init();

		// 色の設定
		setColor();
	}

	@Override
	public void onPause() {
		super.onPause();

		// On a forced exit the list is neither saved nor reloaded.
		if (isExitForce() == false) {
			adapter.save();
			ReplaceUtil.init();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * ツールバーの挙動の設定
	 */
	private void setToolbarAction() {
		ViewGroup addButton = (ViewGroup)findViewByIdExt(R.id.RequestBlockMenuAddThemeButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons only forward to the adapter, which owns adding and deleting
				// entries.
				adapter.addInfo();
			}
		});

		ViewGroup deleteButton = (ViewGroup)findViewByIdExt(R.id.RequestBlockMenuDeleteThemeButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.deleteInfo();
			}
		});
	}

	/**
	 * ブラックリスト一覧を設定
	 */
	private void setRequestBlockList() {
		AppStatus.getSelectTheme();

		// A new adapter is made on each onStart, over the list ReplaceUtil holds at that moment.
		adapter = new RequestBlockListAdapter(getActivity(), ReplaceUtil.getList());

		DragSortListView listView = (DragSortListView)findViewByIdExt(R.id.RequestBlockListView);
		listView.setAdapter(adapter);
	}

	public void setColor() {

		// Each toolbar button is a ViewGroup whose child 0 is the icon ImageView and child 1 the
		// label TextView, and the casts below depend on that layout; an exception at any step ends
		// the remaining styling without being raised.
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();

			// 既存のツールバーの色を変更
			UIUtil.setBackgroundThemeColor(getActivity().findViewById(R.id.RequestBlockToolBar),
				theme.getToolbarBackground());

			// 追加ボタンのテキストカラー
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)findViewByIdExt(R.id.RequestBlockMenuAddThemeButton)).getChildAt(1),
				theme.getToolbarForeground());
			// 削除ボタンのテキストカラー
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)findViewByIdExt(R.id.RequestBlockMenuDeleteThemeButton)).getChildAt(1),
				theme.getToolbarForeground());

			// 追加ボタンの背景
			((ViewGroup)findViewByIdExt(R.id.RequestBlockMenuAddThemeButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			// 削除ボタンの背景
			((ViewGroup)findViewByIdExt(R.id.RequestBlockMenuDeleteThemeButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());

			// Icons are set last through setToolbarIcon, with a separate drawable for the add
			// button and the delete button.
			setToolbarIcon((ImageView)((ViewGroup)findViewByIdExt(R.id.RequestBlockMenuAddThemeButton)).getChildAt(0), R.drawable.ic_toolbar_add);
			setToolbarIcon((ImageView)((ViewGroup)findViewByIdExt(R.id.RequestBlockMenuDeleteThemeButton)).getChildAt(0), R.drawable.ic_bookmarkmenu_delete);
		} catch (Exception e) {
		}
	}
}
