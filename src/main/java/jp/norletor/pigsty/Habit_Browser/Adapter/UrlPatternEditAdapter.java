/*
 * Shows apps, each with its icon and name, in a selector. getView builds the closed view and
 * getDropDownView builds each dropdown row, and both fill the same row layout from the list passed
 * in.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentResolverInfo;

public class UrlPatternEditAdapter extends ArrayAdapter<IntentResolverInfo> {
	private Context activity = null;
	private LayoutInflater inflater = null;
	private List<IntentResolverInfo> appList = null;

    public UrlPatternEditAdapter(Context act, List<IntentResolverInfo> list) {
		super(act, R.layout.urlpatternlist_edit_row, list);
        this.activity = act;
        this.appList = list;
        inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// リストに表示する行を作成する
		if (rowView == null) {
			// Inflated with no parent, so root layout params from the row XML are not applied.
			rowView = inflater.inflate(R.layout.urlpatternlist_edit_row, null, false);
		}

		IntentResolverInfo item = appList.get(position);
		if (item != null) {
			// Set Icon
			ImageView imageView = (ImageView) rowView.findViewById(R.id.UrlPatternEditListImage);
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			imageView.setImageDrawable(item.getIcon());

			// Setting Text.
			TextView text = (TextView) rowView.findViewById(R.id.UrlPatternEditListNameText);
			text.setText(item.getAppName());
		}

		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// リストに表示する行を作成する
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.urlpatternlist_edit_row, null, false);
		}

		IntentResolverInfo item = appList.get(position);
		if (item != null) {
			// Set Icon
			ImageView imageView = (ImageView) rowView.findViewById(R.id.UrlPatternEditListImage);
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			imageView.setImageDrawable(item.getIcon());

			// Setting Text.
			TextView text = (TextView) rowView.findViewById(R.id.UrlPatternEditListNameText);
			text.setText(item.getAppName());
		}

		return rowView;
	}

	/**
	 * Returns the list passed to the constructor, not a copy made here.
	 */
	public List<IntentResolverInfo> getAppList() {
		return appList;
	}
}
