/*
 * Lets the user keep a list of named user-agent strings: it shows each entry as a row with a
 * delete checkbox, a name and a drag handle, and it reacts to the drag-sort list's drop events.
 * The adapter shares the caller's list and mutates it in place. A parallel list of checkbox flags
 * is kept aligned with it by every method that reorders, removes or appends entries. Tapping a row
 * opens the edit dialog, and newUa opens the same dialog to append an entry. delete removes every
 * checked entry after a confirmation dialog.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;

public class UserAgentAdapter extends ArrayAdapter<UserAgentInfo> implements DragSortListView.DropListener {

	private Activity activity = null;
	/**
	 * One flag per entry of list, at the same index; drop, delete and newUa each change both lists
	 * at the same position so a flag always belongs to the entry beside it.
	 */
	private List<Boolean> checkList = null;
	private LayoutInflater inflater = null;
	private LinearLayout parentLinearView = null;
	private List<UserAgentInfo> list = null;
	
	/**
	 * Built once in the constructor, tinted with the theme's foreground color, and handed to every
	 * row rather than being rebuilt per row.
	 */
	private Bitmap sortImage = null;

	private ThemeInfo theme = AppStatus.getSelectTheme();

	public UserAgentAdapter(Activity activity, List<UserAgentInfo> list) {
		super(activity, R.layout.useragent_list_row, list);
		this.activity = activity;
		this.list = list;
		checkList = new ArrayList<>();
		// Every entry starts unchecked, so checkList begins with the same length as list.
		for(Iterator<UserAgentInfo> iterator = list.iterator(); iterator.hasNext();) {
			iterator.next();
			checkList.add(false);
		}
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		parentLinearView = new LinearLayout(activity); //この上のviewは使っていないのでどれでもよい
		
		sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort,AppStatus.getSelectTheme().getActivityForeground());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int index = position;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.useragent_list_row, parentLinearView, false);
		}
		final UserAgentInfo item = this.list.get(index);
		if(item != null) {
			final CheckBox checkView = (CheckBox)convertView.findViewById(R.id.UserAgentListDeleteCheckbox);
			// A recycled convertView still carries the listener bound to the index it showed
			// before; replacing the listener before setChecked makes the setChecked call below
			// write into this row's flag instead of the old row's.
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkList.set(index, isChecked);
				}
			});
			checkView.setChecked(checkList.get(index));
			
			ViewGroup touchPanel = (ViewGroup) convertView.findViewById(R.id.UserAgenttListBodyPanel);
			touchPanel.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
			touchPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The captured item is the object in list, so edit changes it in place.
					edit(item);
				}
			});

			final TextView textView = (TextView)convertView.findViewById(R.id.UserAgentListPatternText);
			textView.setText(item.getName());

			//ソート用アイコンの設定
			ViewGroup sortView = (ViewGroup)convertView.findViewById(R.id.UserScriptListSortButton);
			ImageView sortImageView = (ImageView)sortView.getChildAt(0);
			sortImageView.setImageBitmap(null);
			sortImageView.setImageDrawable(null);
			sortImageView.setImageBitmap(sortImage);
		}

		return convertView;
	}

	@Override
	public void drop(int from, int to) {
		// Moves one entry and its flag together; for [A,B,C] with from 0 and to 2, removing A
		// leaves [B,C] and inserting at 2 gives [B,C,A].
		if (from != to){
			UserAgentInfo info = this.list.remove(from);
			this.list.add(to, info);
			Boolean check = this.checkList.remove(from);
			this.checkList.add(to, check);
			notifyDataSetChanged();
		}
	}


	/**
	 * Returns the same list the adapter mutates, so the caller sees reorders, deletions, edits and
	 * additions.
	 */
	public List<UserAgentInfo> getList() {
		return list;
	}
	
	public void delete() {

		//選択してあるものはあるか
		boolean isChecked = false;
		// Stops at the first checked flag; with nothing checked no dialog is shown at all.
		for(int i = 0; i < this.checkList.size(); i++) {
			if(this.checkList.get(i)) {
				isChecked = true;
				break;
			}
		}

		if(isChecked) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle(App.getStrings(R.string.useragent_list_delete));
			builder.setMessage(App.getStrings(R.string.useragent_list_delete_message));
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//このリストから項目の削除
					for(int i = checkList.size() - 1; i >= 0; i--) {
						// Walking from the end means removing index i never shifts an index still
						// to be visited; for flags [true,false,true] index 2 goes first, then 0,
						// leaving only the middle entry.
						if(checkList.get(i)) {
							checkList.remove(i);
							list.remove(i);
						}
					}
					//ListViewに通知
					notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//何もしない
				}
			});
			builder.setCancelable(true);
			builder.create().show();
		}
		
	}
	
	public void edit(final UserAgentInfo info) {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.useragent_list_edit, null, false);
		final TextView nameText = (TextView) view.findViewById(R.id.UserAgentEditNameText);
		nameText.setText(info.getName());
		final TextView uaText = (TextView) view.findViewById(R.id.UserAgentEditUAText);
		uaText.setText(info.getUa());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(App.getStrings(R.string.useragent_list_info));
		builder.setCancelable(true);
		builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//名前とUAが両方空の場合は変更しない
				String name = nameText.getText().toString();
				String ua = uaText.getText().toString();
				// With both fields empty the entry is left as it was and no refresh happens; an
				// empty name with a user agent of "Foo/1.0" stores "Foo/1.0" as the name too.
				if (name.isEmpty() && ua.isEmpty()) {
					return;
				} else {
					if (name.isEmpty()) {
						name = ua;
					}
					// Only the item's fields change, so list and checkList keep their sizes and
					// order.
					info.setName(name);
					info.setUa(ua);
				}
				dialog.dismiss();
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	
	}

	/**
	 * Applies the same empty-field rule as edit, then appends the new entry at the end along with
	 * a false flag so both lists stay the same length.
	 */
	public void newUa() {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.useragent_list_edit, null, false);
		final TextView nameText = (TextView) view.findViewById(R.id.UserAgentEditNameText);
		final TextView uaText = (TextView) view.findViewById(R.id.UserAgentEditUAText);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(App.getStrings(R.string.useragent_list_info));
		builder.setCancelable(true);
		builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				//名前とUAが両方空の場合は追加しない
				String name = nameText.getText().toString();
				String ua = uaText.getText().toString();
				if (name.isEmpty() && ua.isEmpty()) {
					return;
				} else {
					if (name.isEmpty()) {
						name = ua;
					}
					UserAgentInfo info = new UserAgentInfo(name,ua);
					list.add(info);
					checkList.add(false);
				}
				dialog.dismiss();
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	
	}
}
