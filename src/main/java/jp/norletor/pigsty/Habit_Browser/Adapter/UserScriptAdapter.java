/*
 * Backs a drag-sortable list of user scripts, where each row shows the script's name, its enabled
 * state and its description, plus a delete checkbox and a sort icon. The adapter keeps a parallel
 * checkList of Booleans whose indices must stay aligned with list, so every add, drop and delete
 * changes both lists together. Tapping a row toggles the script's enabled flag, and a long press
 * offers an edit entry that passes the script to UserScriptEditActivity through AppStatus. New
 * scripts come either from a chosen .js file parsed by UserScriptUtil or from the edit screen
 * opened in new-script mode.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Activity.UserScriptEditActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.FileChooseDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ユーザースクリプト設定用Adapter<br>
 *
 */
public class UserScriptAdapter extends ArrayAdapter<UserScriptInfo> implements DragSortListView.DropListener {

	/** 呼び出しActivity */
	private Activity activity = null;

	/** チェック状態リスト */
	private List<Boolean> checkList = null;

	/** LayoutInflater */
	private LayoutInflater inflater = null;

	/** 親ViewGroup */
	private LinearLayout parentLinearView = null;

	/** ユーザースクリプト情報リスト */
	private List<UserScriptInfo> list = null;

	/** ソートアイコン */
	private Bitmap sortImage = null;

	/** テーマ */
	private ThemeInfo theme = AppStatus.getSelectTheme();

	/** 一行表示用レイアウト */
	private static final int rowLayout = R.layout.userscript_list_row;


	/**
	 * 通常のConstructor<br>
	 * 
	 * @param activity Activity
	 * @param list ユーザースクリプト情報List
	 */
	public UserScriptAdapter(Activity activity, List<UserScriptInfo> list) {
		// ArrayAdapter keeps this same list, so its count follows the adds and removes made
		// directly on list.
		super(activity, rowLayout, list);
		this.activity = activity;
		this.list = list;

		// チェックリスト生成(全部非チェック)
		checkList = new ArrayList<Boolean>();
		// One false entry per script, so checkList.get(index) in getView is valid for every
		// position from the start.
		for (UserScriptInfo info : list) {
			checkList.add(false);
		}

		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Serves only as the layout-params parent for inflate; because attachToRoot is false, rows
		// are never added to it.
		parentLinearView = new LinearLayout(activity);
		// The tinted sort icon is built once here and shared by every row.
		sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground());
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row Viewを取得(生成)
		View view = convertView;
		// Rows are recycled, so the listeners, texts and colours below are set again on every call
		// and no stale state from an earlier position remains.
		if (view == null) {
			view = inflater.inflate(rowLayout, parentLinearView, false);
		}

		// リスト情報取得
		final int index = position;
		final UserScriptInfo item = list.get(index);
		if (item != null) {
			// チェックボックス
			CheckBox checkView = (CheckBox)view.findViewById(R.id.UserScriptListDeleteCheckbox);
			// The new listener is installed before setChecked, so setChecked writes the current
			// position's own value back to itself. In the reverse order, the recycled row's old
			// listener would write this row's state into another index.
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkList.set(index, isChecked);
				}
			});
			checkView.setChecked(checkList.get(index));

			// 本文
			ViewGroup touchPanel = (ViewGroup)view.findViewById(R.id.UserScriptListBodyPanel);
			touchPanel.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
			touchPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the in-memory UserScriptInfo is flipped; notifyDataSetChanged redraws
					// the enabled/disabled label.
					item.setEnable(!item.isEnable());
					notifyDataSetChanged();
				}
			});
			touchPanel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// ロングクリックで編集ダイアログを表示
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(true);
					builder.setTitle(item.getName());
					builder.setItems(App.getResourceArrayStringsValue(R.array.conf_array_userscript_context), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only choice 0, edit, has an action; any other choice just closes the
							// dialog.
							if (which == 0) {
								// 編集
								AppStatus.setEditUserScriptInfo(item);
								AppStatus.setNewScript(false);
								activity.startActivity(new Intent(activity, UserScriptEditActivity.class));
							}
							// 以降は無し
							dialog.dismiss();
						}
					});
					builder.show();
					return true;
				}
			});

			// 名称
			TextView textView = (TextView)view.findViewById(R.id.UserScriptListPatternText);
			textView.setText(item.getName());

			// 有効/無効
			TextView enableText = (TextView)view.findViewById(R.id.UserScriptListEnableText);
			if (item.isEnable()) {
				enableText.setText(App.getStrings(R.string.userscript_list_enable));
				enableText.setTextColor(theme.getActivityHightlightTextColor());
			}
			else {
				enableText.setText(App.getStrings(R.string.userscript_list_disable));
				// Disabled scripts use a fixed colour instead of the theme highlight colour.
				enableText.setTextColor(ColorStateList.valueOf(0xFF666666));
			}

			// 説明
			TextView descriptionText = (TextView)view.findViewById(R.id.UserScriptListDescriptionText);
			descriptionText.setText(item.getDescription());

			// ソート
			ViewGroup panel = (ViewGroup)view.findViewById(R.id.UserScriptListSortButton);
			ImageView sortImageView = (ImageView)panel.getChildAt(0);
			sortImageView.setImageBitmap(null);
			sortImageView.setImageDrawable(null);
			sortImageView.setImageBitmap(sortImage);
		}
		return (view);
	}

	/**
	 * リスト追加<br>
	 * 
	 * @param info 追加するリスト
	 */
	public void addScriptInfo(UserScriptInfo info) {
		// Keeps checkList aligned with list; the new row appears after the next
		// notifyDataSetChanged.
		list.add(info);
		checkList.add(false);
	}

	/**
	 * ファイルより新規登録ダイアログ表示<br>
	 */
	public void newScriptFromFile() {
		FileChooseDialog dialog = new FileChooseDialog(activity);
		// The chooser is limited to the ".js" extension; the script is added only when the user
		// picks a file.
		dialog.show(null, ".js", new FileChooseDialog.OnSelectListener() {
			@Override
			public void OnSelect(File file) {
				BufferedReader br = null;
				try {
					br = new BufferedReader(new FileReader(file));
					StringBuilder sb = new StringBuilder();
					// Reads line by line and rejoins each line with "\n", so the parser gets
					// uniform line endings whatever the file used.
					for (;;) {
						String line = br.readLine();
						if (line == null) {
							break;
						}
						sb.append(line);
						sb.append("\n");
					}
					// A null result from parse, or any exception while reading, leaves the list
					// unchanged without telling the user.
					UserScriptInfo info = UserScriptUtil.parse(sb.toString());
					if (info != null) {
						// A script without a name takes the file's name instead, for example
						// "sample.js".
						if (info.getName() == null || info.getName().isEmpty()) {
							info.setName(file.getName());
						}
						list.add(info);
						checkList.add(false);
						notifyDataSetChanged();
					}
				}
				catch (Exception ex) {
					// 読み込み失敗時は何もしない
				}
				finally {
					// The reader is closed whether reading succeeded or failed.
					Util.close(br);
				}
			}

			@Override
			public void OnCancel() {
			}
		});
	}

	/**
	 * 入力より新規登録画面表示<br>
	 */
	public void newScriptFromInput() {
		AppStatus.setEditUserScriptInfo(null);
		AppStatus.setNewScript(true);
		activity.startActivity(new Intent(activity, UserScriptEditActivity.class));
	}


	/**
	 * ドラッグ アンド ドロップ イベントハンドラ<br>
	 */
	@Override
	public void drop(int from, int to) {
		// Example: drop(0, 2) on [A, B, C] removes A to give [B, C], then inserts it at 2 to give
		// [B, C, A]. The same move applied to checkList keeps each check beside its script.
		if (from != to) {
			// スクリプト情報を動かす
			UserScriptInfo info = list.remove(from);
			list.add(to, info);

			// チェック状態 動かす
			Boolean check = checkList.remove(from);
			checkList.add(to, check);

			notifyDataSetChanged();
		}
	}

	/**
	 * Adapterに設定しているリスト情報の取得<br>
	 * 
	 * @return ユーザースクリプト情報リスト
	 */
	public List<UserScriptInfo> getList() {
		// Returns the live list that the adapter shows, so changes to it affect the adapter.
		return (list);
	}


	/**
	 * 選択されているスクリプト削除<br>
	 */
	public void delete() {
		boolean isSelect = false;
		// The confirmation dialog appears only when at least one row is checked; otherwise delete
		// does nothing.
		for (int i = 0; i < checkList.size(); i ++) {
			if (checkList.get(i) == true) {
				isSelect = true;
				break;
			}
		}
		if (isSelect) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(App.getStrings(R.string.userscript_list_delete));
			builder.setMessage(App.getStrings(R.string.userscript_list_delete_message));
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Iterates from the end so that removing index i does not shift the indices
					// still to be checked. For example, with 1 and 3 checked, 3 is removed before
					// 1.
					for (int i = checkList.size() - 1; i >= 0; i --) {
						if (checkList.get(i)) {
							// Each checked script is asked to delete itself before it is dropped
							// from both lists.
							list.get(i).delete();
							checkList.remove(i);
							list.remove(i);
						}
					}
					notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 何もしない
				}
			});
			builder.setCancelable(true);
			Dialog dialog = builder.create();
			dialog.show();
		}
	}
}
