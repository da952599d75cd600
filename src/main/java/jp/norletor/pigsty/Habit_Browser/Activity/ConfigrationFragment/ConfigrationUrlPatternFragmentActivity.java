/*
 * Shows the URL pattern list held in AppStatus in a ListView, with buttons to add and delete
 * patterns, and saves the list under "intent_info". Whenever AppStatus has no list, one is loaded
 * from storage or created empty, both when the adapter is built in onStart and again in onResume.
 * The adapter receives the AppStatus list object itself. onPause writes AppStatus's list unless
 * the exit is flagged as forced.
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
import jp.norletor.pigsty.Habit_Browser.Adapter.UrlPatternAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * アプリ起動Url設定画面クラス
 *
 */
public class ConfigrationUrlPatternFragmentActivity extends AbstractConfigrationFragmentActivity {

	/**
	 * Created in onStart; the toolbar click handlers read this field at the moment they are
	 * clicked.
	 */
	private UrlPatternAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActivity().setTitle(App.getStrings(R.string.urlpatternlist_title));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.urlpatternlist, container, false);
		return layout;
	};

	/**
	 * 画面開始
	 */
	@Override
	public void onStart() {
		super.onStart();

		// The list and adapter are set up before the toolbar buttons are wired, so the adapter
		// field is set before any button can be clicked.
		setUrlPatternList();
		setToolbarAction();
	}

	/**
	 * 画面再開
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Uses the same load-or-empty fallback as setUrlPatternList, so AppStatus holds a non-null
		// list after every resume.
		if(AppStatus.getIntentInfoList() == null) {
			// The stored value is cast to ArrayList<IntentInfo>; null means nothing was stored and
			// becomes a new empty list.
			ArrayList<IntentInfo> list = (ArrayList<IntentInfo>)Util.read("intent_info");
			if(list == null) {
				list = new ArrayList<IntentInfo>();
			}
			AppStatus.setIntentInfoList(list);
		}

		setColor();

	}

	/**
	 * 画面一時停止
	 */
	@Override
	public void onPause() {
		super.onPause();

		// A forced exit skips writing, so AppStatus's list is saved only on a normal pause.
		if (isExitForce() == false) {
			Util.save("intent_info", AppStatus.getIntentInfoList());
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

		button = (ViewGroup)findViewByIdExt(R.id.UrlPatternAddPatternButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.newPattern();
			}
		});
		// Each button holds its icon ImageView at child 0 and its label TextView at child 1;
		// setColor relies on the same layout.
		setToolbarIcon((ImageView)button.getChildAt(0), R.drawable.ic_quickmenu_35);

		// delete() takes no argument, so which entries go is decided inside the adapter.
		button = (ViewGroup)findViewByIdExt(R.id.UrlPatternDeleteButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.delete();
			}
		});
		setToolbarIcon((ImageView)button.getChildAt(0), R.drawable.ic_bookmarkmenu_delete);
	}

	/**
	 * URLパターンリストをリストに適用
	 */
	private void setUrlPatternList() {
		//URLパターンリスト初期化

		ArrayList<IntentInfo> list = AppStatus.getIntentInfoList();
		// A null list is replaced by the saved list, or an empty one, stored in AppStatus, so
		// the adapter never receives null.
		if(list == null) {
			list = (ArrayList<IntentInfo>)Util.read("intent_info");
			if(list == null) {
				list = new ArrayList<IntentInfo>();
			}
			AppStatus.setIntentInfoList(list);
		}

		// The adapter gets null as its first argument and this fragment as its third. It shares
		// the list object with AppStatus rather than a copy.
		adapter = new UrlPatternAdapter(null, list, this);

		final ListView listView = (ListView)findViewByIdExt(R.id.UrlPatternListView);
		listView.setAdapter(adapter);
	}

	/**
	 * Colours the toolbar background, the text of both buttons and their pressed-state backgrounds
	 * from the selected theme; a thrown exception is caught, leaving the remaining steps undone.
	 */
	private void setColor() {

		try {
			//テーマ共通色
			ThemeInfo info = AppStatus.getSelectTheme();

			//ツールバー背景色適用
			UIUtil.setBackgroundThemeColor(this.getActivity().findViewById(R.id.UrlPatternToolBar), info.getToolbarBackground());
			UIUtil.setForegroundThemeColor(
					(TextView)((ViewGroup)findViewByIdExt(R.id.UrlPatternAddPatternButton)).getChildAt(1),
					info.getToolbarForeground());
			UIUtil.setForegroundThemeColor(
					(TextView)((ViewGroup)findViewByIdExt(R.id.UrlPatternDeleteButton)).getChildAt(1),
					info.getToolbarForeground());
			((ViewGroup)findViewByIdExt(R.id.UrlPatternAddPatternButton)).setBackgroundDrawable(info.getToolbarHightlightStateListDrawable());
			((ViewGroup)findViewByIdExt(R.id.UrlPatternDeleteButton)).setBackgroundDrawable(info.getToolbarHightlightStateListDrawable());

		} catch (Exception e) {
		}
	}

}
