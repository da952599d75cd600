/*
 * Lists a tab's WebHistoryItem entries and marks the row at index select as the current page. That
 * row gets a fixed grey selected background and grey text, and every other row uses the theme's
 * foreground and highlight text colors. An entry whose URL equals the home link URL shows the
 * fixed home title instead of its page title.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Status.Configration;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

public class TabHistoryAdapter extends ArrayAdapter<WebHistoryItem> {

	private Activity activity = null;
	private LayoutInflater inflater = null;
	private List<WebHistoryItem> list = null;
	/**
	 * Index of the row drawn as selected. It is compared against the position on every bind.
	 */
	private int select = 0;
	/**
	 * Read once when the adapter is created, so a theme change made later is not picked up by this
	 * instance.
	 */
	private ThemeInfo theme = AppStatus.getSelectTheme();

	public TabHistoryAdapter (Activity activity, List<WebHistoryItem> list, int select) {
		super(activity, R.layout.tab_history_list_row, list);
		this.activity = activity;
		this.list = list;
		this.select = select;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tab_history_list_row, null, false);
		}

		final WebHistoryItem item = list.get(position);
		if (item != null) {

			ViewGroup panel = (ViewGroup) convertView.findViewById(R.id.TabHistoryListRowPanel);

			// The selected state is added after the states that the theme drawable already holds,
			// and StateListDrawable uses the first state that matches.
			StateListDrawable sld = theme.getActivityHightlightStateListDrawable();
			sld.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0xffaaaaaa));

			panel.setBackgroundDrawable(sld);
			// Selection is reapplied on every bind, so a recycled row does not keep an old
			// highlight.
			panel.setSelected(select == position);

			TextView titleText = (TextView) convertView.findViewById(R.id.TabHistoryListTitleText);
			// The home link page shows the fixed home title rather than whatever title WebView
			// recorded for it.
			if (Configration.URL_HOME_LINK.equals(item.getUrl())) {
				titleText.setText(Configration.URL_HOME_TITLE);
			} else {
				titleText.setText(item.getTitle());
			}

			TextView urlText = (TextView) convertView.findViewById(R.id.TabHistoryListUrlText);
			urlText.setText(item.getUrl());

			// Colors are set in both branches so a reused row loses the grey it had when it was
			// the selected row.
			if (select == position) {
				titleText.setTextColor(0xff666666);
				urlText.setTextColor(0xff666666);
			} else {
				titleText.setTextColor(theme.getActivityForeground());
				urlText.setTextColor(theme.getActivityHightlightTextColor());
			}
		}

		return convertView;
	}

}
