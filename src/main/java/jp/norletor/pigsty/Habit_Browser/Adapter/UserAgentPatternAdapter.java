/*
 * Manages the list of URL patterns that pick a user agent: each row shows the pattern, whether it
 * is enabled, and the name of its chosen user agent. The rows sit in a drag-sort list with a
 * delete checkbox. The constructor makes sure the shared user-agent list is present, loading it
 * from storage on first use, and takes an id-to-name map from it for the rows. Tapping a row
 * toggles the pattern on or off. A long press offers the edit dialog, and newUa uses the same
 * dialog to append a pattern. In that dialog a spinner over the user-agent list chooses the user
 * agent's id, with id 0 as the default entry. As in the other adapter, a checkbox-flag list
 * parallel to the pattern list is kept aligned by drop, delete and newUa.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class UserAgentPatternAdapter extends ArrayAdapter<UserAgentPatternInfo> implements DragSortListView.DropListener {

	private Activity activity = null;
	private List<Boolean> checkList = null;
	private LayoutInflater inflater = null;
	private LinearLayout parentLinearView = null;
	private List<UserAgentPatternInfo> list = null;
	/**
	 * Filled only in the constructor, from whatever the shared user-agent list holds at that
	 * moment; rows look up the display name of their user-agent id here.
	 */
	private Map<Long, String> uaNameMap = new HashMap<>();
	
	private Bitmap sortImage = null;

	private ThemeInfo theme = AppStatus.getSelectTheme();

	public UserAgentPatternAdapter(Activity activity, List<UserAgentPatternInfo> list) {
		super(activity, R.layout.useragent_pattern_list_row, list);
		this.activity = activity;
		this.list = list;
		checkList = new ArrayList<>();
		for(Iterator<UserAgentPatternInfo> iterator = list.iterator(); iterator.hasNext();) {
			iterator.next();
			checkList.add(false);
		}
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		parentLinearView = new LinearLayout(activity); //この上のviewは使っていないのでどれでもよい
		
		// Reads the saved user agents only when none are held yet; a failed or empty read becomes
		// an empty list, so the loop below and the dialogs' spinner loops always have a list to
		// walk.
		if (AppStatus.getUserAgentInfoList() == null) {
			ArrayList<UserAgentInfo> uaList = (ArrayList<UserAgentInfo>) Util.read("useragent_info");
			if (uaList == null){
				uaList = new ArrayList<>();
			}
			AppStatus.setUserAgentInfoList(uaList);
		}
		for (UserAgentInfo info: AppStatus.getUserAgentInfoList()) {
			this.uaNameMap.put(info.getId(), info.getName());
		}
		sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int index = position;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.useragent_pattern_list_row, parentLinearView, false);
		}
		final UserAgentPatternInfo item = this.list.get(index);
		if(item != null) {
			// The new listener is attached before setChecked so that a recycled row's old
			// listener, bound to another index, cannot receive the change.
			final CheckBox checkView = (CheckBox)convertView.findViewById(R.id.UserAgentPatternListDeleteCheckbox);
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkList.set(index, isChecked);
				}
			});
			checkView.setChecked(checkList.get(index));
			
			ViewGroup touchPanel = (ViewGroup) convertView.findViewById(R.id.UserAgentPatternListBodyPanel);
			touchPanel.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
			touchPanel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the pattern on or off in place and redraws so the enabled label below
					// reflects it.
					item.setEnable(!item.isEnable());
					notifyDataSetChanged();
				}
			});
			// Returning true consumes the long press, so the tap toggle above does not also run.
			touchPanel.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(UserAgentPatternAdapter.this.activity);
					builder.setCancelable(true);
					builder.setTitle(item.getSrc());
					builder.setItems(App.getResourceArrayStringsValue(R.array.conf_array_useragent_pattern_context), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//メニューから項目を選択したときのアクション
							if(which == 0) {
								//編集
								edit(item);
							}
							dialog.dismiss();
						}
					});
					builder.show();
					return true;
				}
			});

			final TextView patternText = (TextView)convertView.findViewById(R.id.UserAgentPatternText);
			patternText.setText(item.getSrc());
			final TextView enableText = (TextView)convertView.findViewById(R.id.UserAgentPatternEnableText);
			// Enabled patterns use the theme's highlight color; disabled ones use a fixed color
			// that does not follow the theme.
			if(item.isEnable()) {
				enableText.setText(App.getStrings(R.string.userscript_list_enable));
				enableText.setTextColor(theme.getActivityHightlightTextColor());
			} else {
				enableText.setText(App.getStrings(R.string.userscript_list_disable));
				enableText.setTextColor(ColorStateList.valueOf(0xFF666666));
			}
			final TextView uaText = (TextView)convertView.findViewById(R.id.UserAgentPatternUAText);
			String text = App.getStrings(R.string.useragent_pattern_list_default);
			// An id with no matching user agent, including the default id 0, shows the default
			// label instead of a name.
			if (uaNameMap.containsKey(item.getUaId())) {
				text = uaNameMap.get(item.getUaId());
			}
			uaText.setText(text);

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
		// Same move as a drag: for [P,Q,R] with from 2 and to 0 the list becomes [R,P,Q], and R's
		// checkbox flag moves with it.
		if (from != to){
			UserAgentPatternInfo info = this.list.remove(from);
			this.list.add(to, info);
			Boolean check = this.checkList.remove(from);
			this.checkList.add(to, check);
			notifyDataSetChanged();
		}
	}
	
	public void delete() {

		//選択してあるものはあるか
		boolean isChecked = false;
		// No confirmation dialog appears unless at least one row is checked.
		for(int i = 0; i < this.checkList.size(); i++) {
			if(this.checkList.get(i)) {
				isChecked = true;
				break;
			}
		}

		if(isChecked) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			builder.setTitle(App.getStrings(R.string.useragent_pattern_list_delete));
			builder.setMessage(App.getStrings(R.string.useragent_pattern_list_delete_message));
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//このリストから項目の削除
					for(int i = checkList.size() - 1; i >= 0; i--) {
						// Removal runs from the highest index down so earlier indices stay valid
						// while entries after them are removed.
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
	
	public void edit(final UserAgentPatternInfo info) {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.useragent_pattern_list_edit, null, false);
		final TextView nameText = (TextView) view.findViewById(R.id.UserAgentPatternListEditPatternText);
		nameText.setText(info.getSrc());
		
		// Holds the id for each spinner position, so uaIdList.get(position) turns the chosen entry
		// back into an id.
		final List<Long> uaIdList = new ArrayList<>();
		int select = 0;
		ArrayAdapter<String> uaAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
		uaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		uaAdapter.add(App.getStrings(R.string.useragent_pattern_list_default));
		// Position 0 is the default entry and stands for id 0.
		uaIdList.add(0l);
		// spinnerPosition counts spinner positions starting after the default entry. For UAs [X
		// (id 5), Y (id 9)] and a uaId of 9, select becomes 2. An unknown uaId leaves select at 0.
		int spinnerPosition = 1;
		for (UserAgentInfo ua: AppStatus.getUserAgentInfoList()) {
			uaAdapter.add(ua.getName());
			uaIdList.add(ua.getId());
			if (ua.getId() == info.getUaId()) {
				select = spinnerPosition;
			}
			spinnerPosition++;
		}

		final Spinner uaSpinner = (Spinner) view.findViewById(R.id.UserAgentPatternListEditUASpinner);
		uaSpinner.setAdapter(uaAdapter);
		// Preselects the pattern's current user agent, or the default entry when its id matches
		// none.
		uaSpinner.setSelection(select);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(App.getStrings(R.string.useragent_pattern_list_info));
		builder.setCancelable(true);
		builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//パターンが空の場合は変更しない
				String src = nameText.getText().toString();
				// An empty pattern leaves the entry unchanged and skips the refresh.
				if (src.isEmpty()) {
					return;
				} else {
					info.setSrc(src);
					// split takes a regex, so "*" is quoted to match a literal asterisk; "a*b*"
					// gives ["a","b"] because split drops trailing empty strings, while "*b" gives
					// ["","b"].
					info.setRules(src.toLowerCase().split(Pattern.quote("*")));
					// A trailing "*" leaves no mark in the rules array, as shown above, so it is
					// kept here as a separate flag.
					info.setEndWildcard(src.toLowerCase().endsWith("*"));
					// Stores the id beside the chosen spinner position; the default entry stores
					// 0.
					info.setUaId(uaIdList.get(uaSpinner.getSelectedItemPosition()));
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
	 * Builds the same dialog as edit, but with an empty pattern and no existing item to fill in.
	 */
	public void newUa() {
		
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.useragent_pattern_list_edit, null, false);
		final TextView nameText = (TextView) view.findViewById(R.id.UserAgentPatternListEditPatternText);
		nameText.setText("");
		
		final List<Long> uaIdList = new ArrayList<>();
		ArrayAdapter<String> uaAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item);
		uaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		uaAdapter.add(App.getStrings(R.string.useragent_pattern_list_default));
		uaIdList.add(0l);
		for (UserAgentInfo ua: AppStatus.getUserAgentInfoList()) {
			uaAdapter.add(ua.getName());
			uaIdList.add(ua.getId());
		}

		final Spinner uaSpinner = (Spinner) view.findViewById(R.id.UserAgentPatternListEditUASpinner);
		uaSpinner.setAdapter(uaAdapter);
		// New patterns start on the default entry, id 0, unless the user picks another.
		uaSpinner.setSelection(0);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(view);
		builder.setTitle(App.getStrings(R.string.useragent_pattern_list_info));
		builder.setCancelable(true);
		builder.setPositiveButton(App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				//パターンが空の場合は追加しない
				String src = nameText.getText().toString();
				if (src.isEmpty()) {
					return;
				} else {
					UserAgentPatternInfo info = new UserAgentPatternInfo();
					info.setSrc(src);
					info.setRules(src.toLowerCase().split(Pattern.quote("*")));
					info.setEndWildcard(src.toLowerCase().endsWith("*"));
					info.setUaId(uaIdList.get(uaSpinner.getSelectedItemPosition()));
					// The new pattern goes to the end of the list with an unchecked flag, keeping
					// both lists the same length.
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
