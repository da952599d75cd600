/*
 * A dialog for reordering the toolbar, tab toolbar and address bar by drag and drop, for the top
 * bar area (position 0) or the bottom one. init reads each bar's stored index, sorts the bars
 * through a TreeMap and shows them in a DragSortListView. Its adapter moves items when they are
 * dropped, and the OK button calls exit, which writes each bar's new index back to the settings.
 * The bottom list is shown reversed, and exit maps positions back, so stored indices keep the same
 * meaning for both areas.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

public class ViewBarSortDialog extends AlertDialog
{
	// コンテキスト
	private Activity activity = null;
	// リストビューのアダプタ
	private ViewBarSortAdapter adapter = null;

	/**
	 * 0 selects the top settings keys and title; other values use the bottom ones.
	 */
	private int position = 0;

	public ViewBarSortDialog(Activity activity, int position)
	{
		super(activity);

		if(position == 0)
		{
			this.setTitle(R.string.conf_view_bar_sort_top);
		}
		else
		{
			this.setTitle(R.string.conf_view_bar_sort_bottom);
		}
		this.activity = activity;
		this.position = position;

		this.init();
	}

	// 初期化
	private void init()
	{
		// ダイアログ用のビューを生成
		this.setCancelable(true);
		// Touching outside does not close the dialog; back still cancels, and nothing is saved
		// because only OK calls exit.
		this.setCanceledOnTouchOutside(false);
		final View rootPanel = LayoutInflater.from(this.activity).inflate(R.layout.conf_view_bar_sort, null);
		this.setView(rootPanel);

		// ViewBarリストを設定項目を参照して生成
		Map<Integer, String> map = new TreeMap<Integer, String>();
		// The TreeMap orders bars by stored index, so the defaults 2, 0 and 1 give tab toolbar,
		// address bar, toolbar. If two bars share an index, the later put replaces the earlier one
		// and only two rows appear.
		if(this.position == 0)
		{
			map.put(App.getInt("conf_view_sort_toolbar_top", 2), App.getStrings(R.string.conf_view_bar_sort_toolbar));
			map.put(App.getInt("conf_view_sort_tabtoolbar_top", 0), App.getStrings(R.string.conf_view_bar_sort_tabtoolbar));
			map.put(App.getInt("conf_view_sort_addressbar_top", 1), App.getStrings(R.string.conf_view_bar_sort_addressbar));
		}
		else
		{
			map.put(App.getInt("conf_view_sort_toolbar_bottom", 2), App.getStrings(R.string.conf_view_bar_sort_toolbar));
			map.put(App.getInt("conf_view_sort_tabtoolbar_bottom", 0), App.getStrings(R.string.conf_view_bar_sort_tabtoolbar));
			map.put(App.getInt("conf_view_sort_addressbar_bottom", 1), App.getStrings(R.string.conf_view_bar_sort_addressbar));
		}
		List<String> list = new ArrayList<String>();
		for(int k : map.keySet())
		{
			list.add(map.get(k));
		}
		// With the defaults, the bottom list becomes toolbar, address bar, tab toolbar.
		if(this.position == 1)
		{
			// 下部バーは逆順に表示
			Collections.reverse(list);
		}

		// リストビューを生成
		final ViewBarSortAdapter adapter = new ViewBarSortAdapter(this.activity, list, this.position);
		// The adapter implements DropListener, which DragSortListView uses when it is set as the
		// adapter, so drag and drop reorders barList.
		DragSortListView listView = (DragSortListView)rootPanel.findViewById(R.id.ConfViewBarListView);
		listView.setAdapter(adapter);

		// OKボタン処理設定
		this.setButton(AlertDialog.BUTTON_POSITIVE, App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Settings are written only here; the OK click also dismisses the dialog.
				adapter.exit();
			}
		});
	}

	class ViewBarSortAdapter extends ArrayAdapter<String> implements DragSortListView.DropListener
	{
		// コンテキスト
		private Activity activity = null;
		// データ内容
		private List<String> barList = null;

		// LayoutInflater
		private LinearLayout parentLinearView = null;
		private LayoutInflater inflater = null;
		private int position = 0;

		// 初期化
		public ViewBarSortAdapter(Activity activity, List<String> list, int position)
		{
			super(activity, R.layout.conf_view_bar_sort_row, list);
			this.activity = activity;
			// barList is the same list given to ArrayAdapter, so changes made in drop are what the
			// list view shows.
			this.barList = list;

			// 行レイアウト生成用
			this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Used only as the parent when inflating rows, with attachToRoot false, so row layout
			// parameters resolve without attaching the view.
			this.parentLinearView = new LinearLayout(activity);
			this.position = position;

			// ソートボタンビットマップを色付き画像に変更
			this.sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground());
		}

		// ソートボタン用ビットマップ
		private Bitmap sortImage = null;

		// リストビューの項目１つを生成
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled rows are reused; only the text and the icon are reset.
			if(convertView == null) convertView = this.inflater.inflate(R.layout.conf_view_bar_sort_row, this.parentLinearView, false);

			String item = this.barList.get(position);
			TextView text = (TextView)convertView.findViewById(R.id.ConfViewBarListSortName);
			text.setText(item);

			ViewGroup sortView = (ViewGroup)convertView.findViewById(R.id.BookmarkListSortButton);
			ImageView sortImageView = (ImageView)sortView.getChildAt(0);
			sortImageView.setImageBitmap(null);
			sortImageView.setImageDrawable(null);
			// The sort icon is tinted with the theme foreground colour once, in the constructor,
			// and shared by all rows.
			sortImageView.setImageBitmap(this.sortImage);

			return convertView;
		}

		// ドロップ時に項目を移動
		@Override
		public void drop(int from, int to)
		{
			// Moving an item: with [A, B, C], drop(0, 2) removes A to give [B, C], then inserts it
			// at 2 to give [B, C, A].
			if(from != to)
			{
				String item = this.barList.remove(from);
				this.barList.add(to, item);
				this.notifyDataSetChanged();
			}
		}

		// ダイアログ終了時の処理
		public void exit()
		{
			// Top bars store their display position directly. Rows are matched by display string,
			// so an item matching none of the three names writes nothing.
			if(this.position == 0)
			{
				for(int i = 0;i < this.barList.size();i++)
				{
					String item = this.barList.get(i);
					if(item.equals(App.getStrings(R.string.conf_view_bar_sort_toolbar)))
						App.setInt("conf_view_sort_toolbar_top", i);
					else if(item.equals(App.getStrings(R.string.conf_view_bar_sort_tabtoolbar)))
						App.setInt("conf_view_sort_tabtoolbar_top", i);
					else if(item.equals(App.getStrings(R.string.conf_view_bar_sort_addressbar)))
						App.setInt("conf_view_sort_addressbar_top", i);
				}
			}
			else
			{
				// Bottom positions are mirrored: for the rows toolbar, address bar, tab toolbar,
				// max is 2, so the stored indices are 2, 1 and 0. These are the defaults, and the
				// next reversal in init shows the same order again.
				int max = this.barList.size() - 1;

				for(int i = this.barList.size() - 1;i >= 0;i--)
				{
					String item = this.barList.get(i);
					if(item.equals(App.getStrings(R.string.conf_view_bar_sort_toolbar)))
						App.setInt("conf_view_sort_toolbar_bottom", max - i);
					else if(item.equals(App.getStrings(R.string.conf_view_bar_sort_tabtoolbar)))
						App.setInt("conf_view_sort_tabtoolbar_bottom", max - i);
					else if(item.equals(App.getStrings(R.string.conf_view_bar_sort_addressbar)))
						App.setInt("conf_view_sort_addressbar_bottom", max - i);
				}
			}
		}
	};
}
