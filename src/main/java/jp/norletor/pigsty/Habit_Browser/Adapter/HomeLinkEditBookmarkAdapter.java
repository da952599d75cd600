/*
 * Shows bookmark entries as rows with a title and a URL, and tapping a row copies that entry's
 * title and URL into the two EditText fields given to the constructor. The same list backs both
 * the ArrayAdapter and the lookups that getView makes by position. Rows are filled only while App
 * reports isCurrent. Otherwise getView hands back the recycled view exactly as it received it.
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
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;

public class HomeLinkEditBookmarkAdapter extends ArrayAdapter<SerializeBookmarkInfo> {

	/** インフレータ */
	private LayoutInflater inflater = null;
	/** リンクのリスト */
	private List<SerializeBookmarkInfo> links = null;

	/**
	 * Target fields for a tapped row. They belong to the screen that built the adapter and are
	 * only written, never read.
	 */
	private EditText titleText = null;
	private EditText urlText = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 * @param links リンク
	 */
	public HomeLinkEditBookmarkAdapter (Context context, List<SerializeBookmarkInfo> links, EditText titleText, EditText urlText) {
		super(context, R.layout.main_homelinkedit_bookmark_row, links);

		this.links = links;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.titleText = titleText;
		this.urlText   = urlText;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// When this check fails, nothing is inflated or bound, so the return value is whatever
		// view came in.
		if (App.getInstance().isCurrent()) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_homelinkedit_bookmark_row, null);
			}

			// Reads from the list passed to super, so the position always matches the count that
			// ArrayAdapter reports.
			final SerializeBookmarkInfo item = links.get(position);
			if (item != null) {

				LinearLayout rowPanel = (LinearLayout) convertView.findViewById(R.id.HomeLinkEditBookmarkRowPanel);
				// The listener is set again on every bind, so a recycled row copies the item it
				// shows now and not the one it showed before.
				rowPanel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						titleText.setText(item.getTitle());
						urlText.setText(item.getUrl());
					}
				});

				TextView titleView = (TextView) rowPanel.findViewById(R.id.HomeLinkEditBookmarkTitleText);
				titleView.setText(item.getTitle());
				TextView urlView = (TextView) rowPanel.findViewById(R.id.HomeLinkEditBookmarkUrlText);
				urlView.setText(item.getUrl());

			}
		}

		return convertView;
	}

}
