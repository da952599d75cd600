/*
 * Edits a list of request-block rules shown in a drag-sort list. A parallel list of checkbox flags
 * has one entry per rule, at the same index. drop moves a rule and its flag together. addInfo and
 * deleteInfo change the list through confirmation dialogs and then reset every flag to false. All
 * edits stay in memory until save writes the list under the key "replace_info", so callers must
 * call save to keep them.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * リクエストブロック設定ダイアログのリストのアダプタです。
 *
 */
public class RequestBlockListAdapter extends ArrayAdapter<ReplaceInfo> implements DragSortListView.DropListener {

	/** アクティビティ */
	private Activity activity = null;

	/** インフレータ */
	private LayoutInflater inflater = null;

	/** ReplaceInfoのリスト */
	private List<ReplaceInfo> list = null;

	/** 行をインフレートする際の親ビュー */
	private LinearLayout parentLinearView = null;

	/** チェックを入れたかどうかのリスト */
	private List<Boolean> checks = new ArrayList<Boolean>();

	/** ソートのアイコン */
	private Bitmap sortImage = null;

	/**
	 * コンストラクタ
	 * @param activity
	 * @param list
	 */
	public RequestBlockListAdapter(Activity activity, ArrayList<ReplaceInfo> list) {
		super(activity, R.layout.requestblock_list_row, list);

		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Used only as the parent for inflation with attachToRoot false, so the row's layout
		// params are resolved without the row being attached to it.
		this.parentLinearView = new LinearLayout(activity);
		this.list = list;

		// アイコンを設定
		sortImage = QuickMenuUtil.getColorBitmapIcon( R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground() );

		initCheck();
	}

	/**
	 * チェックを初期化します。
	 */
	private void initCheck() {
		// Builds one false entry per rule, so that index i of checks refers to rule i. For
		// example, three rules give [false, false, false].
		checks = new ArrayList<Boolean>();
		for (ReplaceInfo rule : list) {
			checks.add(false);
		}
	}

	@Override
	public void drop(int from, int to) {

		// Dropping onto the same place does nothing. For example, with [A,B,C], drop(0,2) removes
		// A to give [B,C], then inserts at 2 to give [B,C,A]. The flags move the same way, so a
		// tick stays with its rule.
		if (from != to) {

			ReplaceInfo info = list.remove(from);
			list.add(to, info);

			boolean c = checks.remove(from);
			checks.add(to, c);

			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.requestblock_list_row, parentLinearView, false);
		}

		final ReplaceInfo item = list.get(position);
		if (item != null) {

			// チェック
			final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.RequestBlockListDeleteCheckbox);
			// The new listener is attached before setChecked. That way the state change on a
			// recycled checkbox writes to this row's position, not to the position the row last
			// showed.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checks.set(position, isChecked);
				}
			});
			checkBox.setChecked(checks.get(position));

			// タイトル
			TextView textView = (TextView) convertView.findViewById(R.id.RequestBlockListTitleText);
			textView.setText(item.getWhere());

			// 並び替え
			ViewGroup sortButton = (ViewGroup) convertView.findViewById( R.id.BookmarkListSortButton );
			// The sort icon is expected to be the first child of the sort button container. It is
			// cleared and then set to the shared bitmap.
			ImageView sortIcon = (ImageView) sortButton.getChildAt(0);
			sortIcon.setImageBitmap(null);
			sortIcon.setImageDrawable(null);
			sortIcon.setImageBitmap(sortImage);

		}

		return convertView;
	}

	/**
	 * 項目を追加します。
	 */
	public void addInfo() {

		// EditText作成
		final EditText editView = new EditText(activity);

		// ダイアログ作成
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setTitle( App.getStrings(R.string.conf_requestblock_add_title) );
		builder.setView(editView);
		builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String text = editView.getText().toString();
				// Blank input adds nothing. A new rule goes to the end, and all check flags are
				// reset. Rules are kept lower-cased, as ReplaceUtil reads the shipped list.
				if (!Is.isBlank(text)) {

					ReplaceInfo info = new ReplaceInfo(text.toLowerCase());

					list.add(info);
					initCheck();
					notifyDataSetChanged();
				}
			}
		});
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { /* 処理なし */ }
		});

		builder.show();

	}

	/**
	 * 項目を削除します。
	 */
	public void deleteInfo() {

		// Checked rules are collected before the dialog opens, so OK removes exactly this
		// snapshot. If nothing is checked, no dialog is shown.
		final List<ReplaceInfo> checkedInfos = new ArrayList<ReplaceInfo>();
		for (int i = 0; i < checks.size(); i++) {
			if (checks.get(i)) {
				checkedInfos.add(list.get(i));
			}
		}

		if (checkedInfos.size() != 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(App.getStrings(R.string.conf_requestblock_delete_title));
			builder.setMessage(App.getStrings(R.string.conf_requestblock_delete_body));

			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// リストから要素を削除
					for (ReplaceInfo info : checkedInfos) {
						// List.remove(Object) drops the first element equal to each collected
						// rule.
						list.remove(info);
					}

					// Removal shifts the indexes, so the flags are rebuilt as all false with one
					// per remaining rule.
					initCheck();
					notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// なにもしない
				}
			});
			builder.setCancelable(true);
			builder.create().show();
		}
	}

	/**
	 * Writes the current in-memory order and contents. The adapter itself never calls this.
	 */
	public void save() {
		Util.save("replace_info", list);
	}
}
