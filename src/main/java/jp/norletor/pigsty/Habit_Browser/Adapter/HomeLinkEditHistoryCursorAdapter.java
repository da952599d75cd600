/*
 * Binds history rows from a database cursor into the bookmark row layout, and tapping a row copies
 * its title and URL into the two EditText fields passed in. CursorAdapter calls newView to create
 * a row and bindView to fill it, with the cursor already moved to that row. Values are read by
 * column name through TableHistoryList.Column, so the cursor must contain the URL and TITLE
 * columns.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;

/**
 * ホームリンク編集画面の履歴リストのアダプター
 *
 */
public class HomeLinkEditHistoryCursorAdapter extends CursorAdapter {

	private EditText titleText = null;
	private EditText urlText = null;

	private LayoutInflater inflater = null;

	/**
	 * コンストラクタ
	 * @param activity
	 * @param c
	 * @param flags
	 */
	public HomeLinkEditHistoryCursorAdapter(Activity activity, Cursor c, int flags, EditText titleText, EditText urlText) {
		super(activity, c, flags);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titleText = titleText;
		this.urlText   = urlText;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// History rows use the bookmark row layout, so bindView looks up the bookmark view ids.
		return inflater.inflate(R.layout.main_homelinkedit_bookmark_row, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The strings are copied into final locals because the cursor moves on to other rows. The
		// click listener then still holds this row's values.
		final String url   = cursor.getString(cursor.getColumnIndex(TableHistoryList.Column.URL.column));
		final String title =cursor.getString(cursor.getColumnIndex(TableHistoryList.Column.TITLE.column));

		LinearLayout rowPanel = (LinearLayout) view.findViewById(R.id.HomeLinkEditBookmarkRowPanel);
		rowPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(title);
				urlText.setText(url);
			}
		});

		TextView titleView = (TextView) view.findViewById(R.id.HomeLinkEditBookmarkTitleText);
		titleView.setText(title);

		TextView urlView = (TextView) view.findViewById(R.id.HomeLinkEditBookmarkUrlText);
		urlView.setText(url);
	}

}
