/*
 * Shows the theme list as draggable rows, each with the theme name and six color swatches, and
 * lets the user select, reorder, edit, copy or delete themes. Selecting or deleting a theme clears
 * the select flag on the other entries, stores the new choice in AppStatus, asks the owning
 * fragment to recolor through setColor, then redraws. Edit, copy and new each put a theme into
 * AppStatus as the edit target and replace the container at fragmentId with a
 * ConfigrationThemeFragmentActivity on the back stack. returnEdit takes an edited theme back,
 * where an id of -1 marks a new one. In dialog mode rows hide the sort handle and get no click
 * handlers.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.ConfigrationThemeFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.ConfigrationThemeListFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class ThemeListAdapter extends ArrayAdapter<ThemeInfo> implements DragSortListView.DropListener {
	private ConfigrationThemeListFragmentActivity themeFragmentActivity = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;

	private ArrayList<ThemeInfo> themeList = null;

	private LinearLayout parentLinearView = null;
	private Bitmap sortImage = null;
	/**
	 * Read once when the adapter is built. Later selections made here do not replace it, so row
	 * text and highlight colors keep using this theme until a new adapter is created.
	 */
	private ThemeInfo theme = AppStatus.getSelectTheme();
	private int fragmentId = 0;
	/**
	 * When true, getView hides the sort handle and attaches no click or long-click handlers. It is
	 * read on every bind, so a change shows on the next redraw.
	 */
	private boolean isDialog = false;

	public ThemeListAdapter(Activity act, ArrayList<ThemeInfo> list, int fragmentId, ConfigrationThemeListFragmentActivity fragment) {
		super(act, R.layout.themelist_row, list);
        this.activity = act;
        this.themeFragmentActivity = fragment;
        this.fragmentId = fragmentId;
        inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Used only as the inflate parent with attachToRoot false, so the row's layout params are
        // resolved against a LinearLayout without attaching the row to it.
        this.parentLinearView = new LinearLayout(act);

        this.themeList = list;
		// Tinted once with the selected theme's foreground, and the same bitmap is shared by every
		// row.
		sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground());
	}

	public boolean isDialog() {
		return isDialog;
	}

	public void setDialog(boolean isDialog) {
		this.isDialog = isDialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// リストに表示する行を作成する
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.themelist_row, this.parentLinearView, false);
		}

		// themeList is the same list passed to super, so position matches the count that
		// ArrayAdapter reports.
		final ThemeInfo item = themeList.get(position);
		if (item != null) {
			// Setting Title Text.
			TextView text = (TextView) rowView.findViewById(R.id.ThemeListTitleText);
			text.setText(item.getThemeName());
			if(item.isSelectTheme()) {
				// The selected theme's name is drawn in a fixed highlight color instead of the
				// theme foreground.
				UIUtil.setForegroundThemeColor(text, 0xff33B5E5);
			} else {
				UIUtil.setForegroundThemeColor(text, theme.getActivityForeground());
			}

			// The color panel's children are read by index 0 to 5, so the row layout must keep the
			// swatches in this order.
			ViewGroup linear = (ViewGroup) rowView.findViewById(R.id.ThemeListRowColorPanel);

			View toolbarBack = linear.getChildAt(0);
			UIUtil.setBackgroundThemeColor(toolbarBack, item.getToolbarBackground());
			View toolbarFore = linear.getChildAt(1);
			UIUtil.setBackgroundThemeColor(toolbarFore, item.getToolbarIcon());

			View quickBack = linear.getChildAt(2);
			UIUtil.setBackgroundThemeColor(quickBack, item.getQuickmenuBackground());
			View quickFore = linear.getChildAt(3);
			UIUtil.setBackgroundThemeColor(quickFore, item.getQuickmenuIcon());

			View tablistBack = linear.getChildAt(4);
			UIUtil.setBackgroundThemeColor(tablistBack, item.getSelectTabtoolbarBackground());
			View progressbarFore = linear.getChildAt(5);
			UIUtil.setBackgroundThemeColor(progressbarFore, item.getProgressbarForeground());

			final View sort = rowView.findViewById(R.id.BookmarkListSortButton);
			if(isDialog()) {
				sort.setVisibility(View.GONE);
			} else {
				sort.setVisibility(View.VISIBLE);
			}

			ViewGroup layout = (ViewGroup) rowView.findViewById(R.id.ThemeRowPanel);
			// Set on every bind because rows are recycled and may carry another row's state.
			layout.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());

			if(!isDialog()) {
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the theme that is already selected does nothing. Otherwise
						// every flag is cleared first, so only the tapped theme ends up selected.
						if (!item.isSelectTheme()) {
							Iterator<ThemeInfo> ite = themeList.iterator();
							while (ite.hasNext()) {
								ThemeInfo theme = ite.next();
								theme.setSelectTheme(false);
							}
							item.setSelectTheme(true);
							AppStatus.setSelectTheme(item);
							if(themeFragmentActivity != null) themeFragmentActivity.setColor();
							notifyDataSetChanged();
						}
					}
				});
				layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(activity)
								.setTitle(item.getThemeName())
								.setCancelable(true)
								.setItems(App.getContext().getResources().getStringArray(R.array.theme_context_menu), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which follows the order of R.array.theme_context_menu: 0
										// edits, 1 deletes after a confirmation, and 2 copies.
										switch (which) {
											case 0:
												editTheme(item);
												break;
											case 1:
												AlertDialog.Builder builder = new AlertDialog.Builder(activity);
												builder.setTitle(App.getStrings(R.string.toolbar_bookmarklist_delete));
												builder.setMessage(App.getStrings(R.string.conf_theme_delete_confirm));
												builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int id) {
														themeList.remove(item);
														// If the removed theme was the selected one, the
														// first remaining theme becomes selected, or none if
														// the list is now empty. For example, deleting a
														// selected A from [A, B] selects B.
														if(item.isSelectTheme()) {
															if(themeList.size() == 0) {
																AppStatus.setSelectTheme(null);
															} else {
																themeList.get(0).setSelectTheme(true);
																AppStatus.setSelectTheme(themeList.get(0));
															}
															if(themeFragmentActivity != null) themeFragmentActivity.setColor();
														}
														notifyDataSetChanged();
													}
												});
												builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialogInterface, int id) {
														// no-op
													}
												});
												builder.setCancelable(true);
												builder.create().show();
												break;
											case 2:
												copyTheme(item);
												break;
											default:
												break;
										}
									}
								})
								.show();
						return true;
					}
				});

				// Both image slots are cleared before the shared sort bitmap is set, so a recycled
				// row keeps no earlier image.
				ImageView sortImageView = (ImageView)((ViewGroup)rowView.findViewById(R.id.BookmarkListSortButton)).getChildAt(0);
				sortImageView.setImageBitmap(null);
				sortImageView.setImageDrawable(null);
				sortImageView.setImageBitmap(sortImage);
			}
		}
		return rowView;
	}

	@Override
	public void drop(int from, int to) {
		// to is the index after the removal. For example, from 0 to 2 in [A, B, C] removes A to
		// give [B, C], then inserts at 2 to give [B, C, A].
		if (from != to) {
			ThemeInfo item = themeList.remove(from);
			themeList.add(to, item);
			notifyDataSetChanged();
		}
    }

	public void newTheme() {
		ThemeInfo edit = ThemeInfo.getDefaultTheme1();
		// An id of -1 marks the theme as new. returnEdit checks for it to decide whether to append
		// the theme.
		edit.setThemeId(-1);
		AppStatus.setEditTheme(edit);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.replace(fragmentId, new ConfigrationThemeFragmentActivity());
		ft.addToBackStack(null);
		ft.commit();
	}

	public void editTheme(ThemeInfo edit) {
		AppStatus.setEditTheme(edit);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.replace(fragmentId, new ConfigrationThemeFragmentActivity());
		ft.addToBackStack(null);
		ft.commit();
	}

	public void copyTheme(ThemeInfo edit) {
		// The editor gets the result of copy() rather than the listed object.
		AppStatus.setEditTheme(edit.copy());
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		ft.replace(fragmentId, new ConfigrationThemeFragmentActivity());
		ft.addToBackStack(null);
		ft.commit();
	}

	public void returnEdit(ThemeInfo edit) {
		if (edit.getThemeId() == -1) {
			// A new theme gets the current time in milliseconds as its id. It is appended, and it
			// becomes the only selected theme.
			edit.setThemeId(System.currentTimeMillis());
			themeList.add(edit);
			if(themeList.size() > 0) {
				for(ThemeInfo theme : themeList) {
					theme.setSelectTheme(false);
				}
				edit.setSelectTheme(true);
				AppStatus.setSelectTheme(edit);
				if(themeFragmentActivity != null) themeFragmentActivity.setColor();
			}
		} else {
			// For an existing theme, the fragment is recolored only when the edited theme is the
			// selected one.
			if(edit.isSelectTheme()) {
				if (themeFragmentActivity != null) themeFragmentActivity.setColor();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so the caller sees reorders and deletions.
	 */
	public ArrayList<ThemeInfo> getThemeList() {
		return themeList;
	}
}
