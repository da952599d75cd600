/*
 * Shows the user script list backed by a list held in AppStatus, read from storage under
 * "script_info" only when AppStatus has none, and saved back under that key in onPause unless the
 * exit is forced. onStart builds a UserScriptAdapter over the list and wires the add and delete
 * toolbar buttons; adding opens a dialog that chooses between loading a script from a file and
 * entering one. onResume takes back a script edited elsewhere through AppStatus: it either copies
 * the edited fields into the matching list entry or adds the script as new. It then clears that
 * shared edit slot and refreshes the list.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Adapter.UserScriptAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * UserScript一覧画面用のActivityクラスの設定.
 *
 */
public class ConfigrationUserScriptListFragmentActivity extends AbstractConfigrationFragmentActivity {

	/** Adapter */
	private UserScriptAdapter adapter = null;

	//-----------------------------------------
	// ライフサイクルコールバック
	//-----------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル設定
		this.getActivity().setTitle(App.getStrings(R.string.userscript_list_title));
		// ロードするリソース一覧
		if (AppStatus.getUserScriptInfoList() == null) {
			// Loaded only while AppStatus has no list, so returning to this screen keeps the
			// in-memory list, including entries changed in onResume.
			@SuppressWarnings("unchecked")
			ArrayList<UserScriptInfo> list = (ArrayList<UserScriptInfo>)Util.read("script_info");
			// An empty list stands in when nothing is stored, so AppStatus never holds null after
			// this branch.
			if (list == null) {
				list = new ArrayList<UserScriptInfo>();
			}
			AppStatus.setUserScriptInfoList(list);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = inflater.inflate(R.layout.userscript_list, container, false);
		return res;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so the adapter created here already exists when onResume
		// applies an edited script to it.
		this.setUserScriptList();
		this.setToolbarAction();
	}

	@Override
	public void onResume() {
		super.onResume();
		// ユーザースクリプト編集後処理
		if (AppStatus.getEditUserScriptInfo() != null) {
			UserScriptInfo info = AppStatus.getEditUserScriptInfo();
			// For an existing script, entries are matched by id and the first match gets the
			// edited fields copied in; if no id matches, the list is left unchanged.
			if (!AppStatus.isNewScript()) {
				// リストの中から一致するIDを検索し、情報変更
				for (UserScriptInfo item : adapter.getList()) {
					if (item.getId().equals(AppStatus.getEditUserScriptInfo().getId())) {
						item.setName(info.getName());
						item.setDescription(info.getDescription());
						item.setNamespace(info.getNamespace());
						item.setIncludeRuleList(info.getIncludeRuleList());
						item.setIncludeRuleEndwiths(info.getIncludeRuleEndwiths());
						item.setExcludeRuleList(info.getExcludeRuleList());
						item.setExcludeRuleEndwiths(info.getExcludeRuleEndwiths());
						item.setRequireList(info.getRequireList());
						item.setVersion(info.getVersion());
						break;
					}
				}
			} else {
				// A new script is handed to the adapter to be appended rather than matched by id.
				adapter.addScriptInfo(info);
			}
			// Clearing the slot stops the same edit from being applied again on the next resume;
			// notifyDataSetChanged then redraws the rows with the new values.
			AppStatus.setEditUserScriptInfo(null);
			adapter.notifyDataSetChanged();
		}
		// テーマカラー別処理
		this.setColor();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving under "script_info", the key onCreate reads, keeps added or edited scripts for
		// the next load; a forced exit skips the write.
		if (!this.isExitForce()) {
			Util.save("script_info", AppStatus.getUserScriptInfoList());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	//-----------------------------------------
	// ツールバー
	//-----------------------------------------

	private void setToolbarAction() {
		ViewGroup addScriptButton = (ViewGroup)this.findViewByIdExt(R.id.UserScriptAddScriptButton);
		addScriptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 追加方法選択ダイアログ表示
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfigrationUserScriptListFragmentActivity.this.getActivity());
				builder.setCancelable(true);
				builder.setTitle(App.getStrings(R.string.toolbar_userscriptlist_add));
				builder.setItems(App.getResourceArrayStringsValue(R.array.conf_array_userscript_add_context), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 of the dialog's item array loads a script from a file and index
						// 1 opens input; any other index only dismisses the dialog.
						if (which == 0) {
							// ファイルから読み込み
							adapter.newScriptFromFile();
						} else if (which == 1) {
							// 入力から追加
							adapter.newScriptFromInput();
						}
						dialog.dismiss();
					}
				});
				builder.show();
			}
		});
		// The icon is set on child 0 of the button, while setColor treats child 1 as the label, so
		// the button layout must keep that order.
		this.setToolbarIcon((ImageView)addScriptButton.getChildAt(0), R.drawable.ic_userscript_add);

		ViewGroup deleteButton = (ViewGroup)this.findViewByIdExt(R.id.UserScriptDeleteButton);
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
	 * UserScriptリストの設定.
	 */
	private void setUserScriptList() {
		// Adapterの設定
		adapter = new UserScriptAdapter(this.getActivity(), AppStatus.getUserScriptInfoList());
		ListView listView = (ListView)this.findViewByIdExt(R.id.UserScriptListView);
		listView.setAdapter(adapter);
	}

	/**
	 * テーマカラー設定.
	 */
	private void setColor() {
		// Any exception during theming is caught and ignored, so the colors after the failing step
		// stay unapplied while the list still works.
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();
			UIUtil.setBackgroundThemeColor(this.getActivity().findViewById(R.id.UserScriptToolBar), theme.getToolbarBackground());
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)this.findViewByIdExt(R.id.UserScriptAddScriptButton)).getChildAt(1), theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor((TextView)((ViewGroup)this.findViewByIdExt(R.id.UserScriptDeleteButton)).getChildAt(1), theme.getToolbarForeground());
			((ViewGroup)this.findViewByIdExt(R.id.UserScriptAddScriptButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup)this.findViewByIdExt(R.id.UserScriptDeleteButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
		} catch (Exception e) {
			// 何もしない
		}
	}

}
