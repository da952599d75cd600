/*
 * Shows history entries as rows with a title and a URL, and tapping a row fills the title and URL
 * EditText fields passed in with that entry's values. The list given to the constructor backs the
 * ArrayAdapter and is also what getView indexes. Rows are bound only while App reports isCurrent.
 * Otherwise the incoming view is returned unchanged.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHistoryInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;

public class HomeLinkEditHistoryAdapter extends ArrayAdapter<SerializeHistoryInfo> {

	/** インフレータ */
	private LayoutInflater inflater = null;
	/** リンクのリスト */
	private List<SerializeHistoryInfo> links = null;

	/**
	 * Fields the tap handler writes the chosen entry into. The adapter never reads them back.
	 */
	private EditText titleText = null;
	private EditText urlText = null;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param links リンク
	 */
	public HomeLinkEditHistoryAdapter (Context context, List<SerializeHistoryInfo> links, EditText titleText, EditText urlText) {
		super(context, R.layout.main_homelinkedit_history_row, links);

		this.links = links;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.titleText = titleText;
		this.urlText   = urlText;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If this is false, getView does no inflation or binding and returns its convertView
		// argument as is.
		if (App.getInstance().isCurrent()) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_homelinkedit_history_row, null);
			}

			// Uses the same list handed to super, so indexes line up with the adapter's count.
			final SerializeHistoryInfo item = links.get(position);
			if (item != null) {

				LinearLayout rowPanel = (LinearLayout) convertView.findViewById(R.id.HomeLinkEditHistoryRowPanel);
				// The listener is replaced on each bind, so a reused row copies its current item
				// rather than the entry it was first inflated for.
				rowPanel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						titleText.setText(item.getTitle());
						urlText.setText(item.getUrl());
					}
				});

				TextView titleView = (TextView) rowPanel.findViewById(R.id.HomeLinkEditHistoryTitleText);
				titleView.setText(item.getTitle());

				TextView urlView = (TextView) rowPanel.findViewById(R.id.HomeLinkEditHistoryUrlText);
				urlView.setText(item.getUrl());

			}
		}

		return convertView;
	}

}
