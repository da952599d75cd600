/*
 * Lists URL rules, each tied to an app that opens matching links, with an enable toggle, a
 * bulk-delete checkbox and drag reordering. init builds appList from activities answering
 * ACTION_MAIN, plus any activity that handles a VIEW intent for an existing rule's parsed URL.
 * That list is shared with the edit dialog. checkList holds the checked flags, and adds, removals
 * and moves keep it aligned index for index with list. Tapping a row toggles enable, a long press
 * opens the edit dialog, and delete removes all checked rows after a confirmation.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.ConfigrationUrlPatternFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.UrlPatternEditDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentResolverInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

public class UrlPatternAdapter extends ArrayAdapter<IntentInfo> implements DragSortListView.DropListener {
	private ConfigrationUrlPatternFragmentActivity fragment = null;
	private Activity context = null;
	private ArrayList<IntentInfo> list = null;
	/**
	 * Parallel to list: entry i is the delete checkbox state of rule i.
	 */
	private List<Boolean> checkList = null;
	
	private LinearLayout parentLinearView;
	private LayoutInflater inflater;

	private List<IntentResolverInfo> appList = new ArrayList<>();
	private Drawable blankIcon = null;
	private Bitmap sortImage = null;
	private ThemeInfo theme = AppStatus.getSelectTheme();

	public UrlPatternAdapter(Activity activity, ArrayList<IntentInfo> data, ConfigrationUrlPatternFragmentActivity fragment) {
		// A non-null fragment is required. super falls back to the fragment's activity, but
		// context is taken only from the fragment and is used for the inflater below.
		super(activity == null ? fragment.getActivity() : activity, R.layout.urlpatternlist_row, data);

		this.fragment = fragment;
		if(this.fragment != null) this.context = this.fragment.getActivity();
		
		this.list = data;
		this.inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.parentLinearView = new LinearLayout(context);
		
		this.sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground());

		init();
	}

	private void init() {
		PackageManager pm = App.getContext().getPackageManager();

		// 選択する候補をリストアップさせる
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Every activity answering ACTION_MAIN becomes a candidate app.
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo a : apps) {
			IntentResolverInfo info = new IntentResolverInfo();
			info.setPackageManage(pm);
			info.setInfo(a);
			
			appList.add(info);
		}

		{
			Bitmap blank = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_0, theme.getActivityForeground());
			blankIcon = new BitmapDrawable(context.getResources(), blank);
		}

		/**
		 * すでにrule登録されている分の追加
		 */
		for(IntentInfo info : list) {
			try {
				// parseRule turns the stored rule into a URL. Activities that resolve a VIEW
				// intent for it are added unless one with the same class and package name is
				// already known. If a rule fails to parse or resolve, it is skipped without a
				// message.
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(IntentSendUtil.parseRule(info.getSrc())));
				for(ResolveInfo resolveInfo : pm.queryIntentActivities(viewIntent, 0)) {
					boolean isExists = false;
					for(IntentResolverInfo known : appList) {
						try {
							if(resolveInfo.activityInfo.name.equals(known.getInfo().activityInfo.name)
									&& resolveInfo.activityInfo.packageName.equals(known.getInfo().activityInfo.packageName)) {
								isExists = true;
								break;
							}
						} catch(Exception e) {
							//
						}
					}
					if(!isExists) {
						IntentResolverInfo add = new IntentResolverInfo();
						add.setInfo(resolveInfo);
						add.setPackageManage(pm);
						appList.add(add);
					}
				}
			} catch(Exception e) {
				//
			}
		}

		// リストの一括削除用のチェックボックス状態保存リスト
		checkList = new ArrayList<>();
		// Starts with one unchecked flag per existing rule.
		for(int i = 0 ; i < list.size() ; i++) {
			checkList.add(false);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// リストに表示する行を作成する
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.urlpatternlist_row, this.parentLinearView, false);
		}

		IntentInfo item = list.get(position);
		if (item != null) {
			// Captured per bind so the checkbox listener writes to this row's slot.
			int index = position;
			IntentResolverInfo appInfo = null;
			{
				int i = 0;
				for(IntentResolverInfo info : appList) {
					try {
						// The rule is matched to a candidate app by activity name and package
						// name. If nothing matches, the row shows the blank icon.
						if(item.getIntentName().equals(info.getInfo().activityInfo.name) && item.getIntentPackageName().equals(info.getInfo().activityInfo.packageName)) {
							appInfo = info;
							break;
						}
					} catch (Exception e) {
						//
					}
					i++;
				}
			}

			// チェックの状態をセットする
			CheckBox check = (CheckBox) rowView.findViewById(R.id.UrlPatternListDeleteCheckbox);
			// The new listener is attached before setChecked. Otherwise a recycled row's old
			// listener would write this row's state into the previous position's slot. With this
			// order, setChecked just writes back the same value.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					checkList.set(index, isChecked);
				}
			});
			check.setChecked(checkList.get(index));

			ViewGroup layout = (ViewGroup) rowView.findViewById(R.id.UrlPatternListSelectPanel);
			layout.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the rule's enabled flag and redraws, so the enable label and color
					// update.
					item.setEnable(!item.isEnable());
					notifyDataSetChanged();
				}
			});
			layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					editPattern(item);
					// Returning true consumes the long press, so the click handler does not
					// also run on release.
					return true;
				}
			});

			// Seting Patten Text.
			TextView textView = (TextView) rowView.findViewById(R.id.UrlPatternListPatternText);
			textView.setText(item.getSrc());

			TextView enable = (TextView) rowView.findViewById(R.id.UrlPatternListEnable);
			if(item.isEnable()) {
				enable.setText(App.getStrings(R.string.userscript_list_enable));
				enable.setTextColor(theme.getActivityHightlightTextColor());
			} else {
				enable.setText(App.getStrings(R.string.userscript_list_disable));
				enable.setTextColor(ColorStateList.valueOf(0xff666666));
			}


			ImageView imageView = (ImageView) rowView.findViewById(R.id.UrlPatternListImage);
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			if(appInfo == null) {
				imageView.setImageDrawable(blankIcon);
			} else {
				// An app without an icon gets the blank icon stored on it, so later binds reuse
				// it.
				if(appInfo.getIcon() == null) appInfo.setIcon(blankIcon);
				Drawable icon = appInfo.getIcon();
				imageView.setImageDrawable(icon);
			}
			

			// Setting Text.
			TextView text = (TextView) rowView.findViewById(R.id.UrlPatternListNameText);
			text.setText(item.getAppName());


			ImageView sortImageView = (ImageView)((ViewGroup)rowView.findViewById(R.id.UrlPatternListSortButton)).getChildAt(0);
			sortImageView.setImageBitmap(null);
			sortImageView.setImageDrawable(null);
			sortImageView.setImageBitmap(sortImage);
		}

		return rowView;
	}

	public void newPattern() {
		// The dialog receives appList and checkList. When it reports a new rule, an unchecked flag
		// and the rule are appended together to keep both lists aligned.
		UrlPatternEditDialog dialog = new UrlPatternEditDialog(context, null, appList, checkList);
		dialog.setCompleteListener(new UrlPatternEditDialog.OnCompleteListener() {
			@Override
			public void OnComplete(IntentInfo info, boolean isNew) {
				if (isNew) {
					checkList.add(false);
					list.add(info);
				}

				notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	public void editPattern(IntentInfo item) {
		UrlPatternEditDialog dialog = new UrlPatternEditDialog(context, item, appList, checkList);
		dialog.setCompleteListener(new UrlPatternEditDialog.OnCompleteListener() {
			@Override
			public void OnComplete(IntentInfo info, boolean isNew) {
				if(isNew) {
					checkList.add(false);
					list.add(info);
				}

				// For an existing rule, only a redraw happens here.
				notifyDataSetChanged();
			}
		});
		dialog.show();
	}

	public void delete() {
		boolean isChecked = false;
		// If no box is checked, nothing happens and no dialog is shown.
		for(int i = 0 ; i < checkList.size() ; i++) {
			if(checkList.get(i)) {
				isChecked = true;
				break;
			}
		}

		// １つもチェックが入っていなかったら処理しない
		if(!isChecked) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(App.getStrings(R.string.urlpatternlist_delete));
		builder.setMessage(App.getStrings(R.string.urlpatternlist_delete_message));
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//チェックのついたものを削除する
				for(int i = checkList.size() - 1 ; i >= 0 ; i--) {
					if(checkList.get(i)) {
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

			}
		});
		builder.setCancelable(true);
		builder.create().show();
	}

	@Override
	public void drop(int from, int to) {
		if (from != to) {
			IntentInfo item = list.remove(from);
			list.add(to, item);

			// The checked flag moves the same way as the rule, so the checkbox stays with its row.
			Boolean check = checkList.remove(from);
			checkList.add(to, check);

			notifyDataSetChanged();
		}
	}
}
