/*
 * Shows the download history as a list backed by the download-state content provider, loaded
 * through LoaderManager with the newest start date first. The first loaded cursor creates the list
 * adapter; later cursors are swapped into it. Two toolbar buttons clear history through that
 * adapter, and their colors and icons follow the current theme. While the screen exists, a handler
 * is registered with the download service and records when state and progress messages arrive.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.Adapter.DownloadListCursorAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadService;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableDownloadState;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class DownloadListActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Null until the first cursor arrives, so the toolbar buttons do nothing before the list has
	 * loaded.
	 */
	private DownloadListCursorAdapter adapter = null;
	
	/**
	 * Time in milliseconds of the last state change or accepted progress message.
	 */
	private long beforeUpdateTime = 0;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloadService.UPDATE_STATE:
				try {
					// A state message always updates the timestamp, whatever time has passed.
					DownloadListActivity.this.beforeUpdateTime = System.currentTimeMillis();
				} catch (Exception ex) {
				}
				break;
			case DownloadService.UPDATE_PROGRESS:
				try {
					// Progress messages update the timestamp at most once per second: last update
					// at 10,000 ms, progress at 10,600 leaves it alone, and progress at 11,000
					// sets it to 11,000.
					if (System.currentTimeMillis() - DownloadListActivity.this.beforeUpdateTime >= 1000) {
						DownloadListActivity.this.beforeUpdateTime = System.currentTimeMillis();
					}
				} catch (Exception ex) {
				}
			    break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so the theme is used when the layout is
		// inflated.
		this.setThemeResource();
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.downloadlist);
		
		this.setFullscreen();
		this.setToolbarAction();
		
		this.setTitle(App.getStrings(R.string.download_list_title));
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reapplied on each resume so the list and the theme colors match the current state.
		this.setDownloadList();
		this.setColor();
		
		// The handler is only attached when the download service exists at resume time.
		if (App.getDownloadService() != null) {
			App.getDownloadService().addHandler(this.handler);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (App.getDownloadService() != null) {
			// Detached in onDestroy, so the handler keeps receiving messages while this screen is
			// paused.
			App.getDownloadService().removeHandler(this.handler);
		}
		
		if (!this.isExitForce()) {
			this.doDestroy();
		}
	}
	
	private void doDestroy() {
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean res = false;
		
		// Handle item selection
		if (android.R.id.home == item.getItemId()) {
			// The action bar's up arrow closes this screen.
			this.finish();
			res = true;

		} else {
			res = super.onMenuItemSelected(featureId, item);
		}
		return res;
	}

	@Override
	protected boolean doKeyPress(int keyCode, boolean isLongPress) {
		// Back long press returns true and is consumed, while a short back returns false, so
		// onKeyUp falls through to the default handling that closes the screen.
		boolean res = isLongPress;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			res = super.doKeyPress(keyCode, isLongPress);
			break;
		}
		
		return res;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setDownloadList() {
		// Loader id 0: if the loader already exists, it is reused and its current data delivered
		// again instead of starting a new query.
		this.getLoaderManager().initLoader(0, null, this);
	}
	
	private void setToolbarAction() {
		final ViewGroup deleteHistoryButton = (ViewGroup)this.findViewByIdExt(R.id.DownloadListDeleteHistoryButton);
		deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DownloadListActivity.this.adapter != null) {
					DownloadListActivity.this.adapter.deleteHistory();
				}
			}
		});
		// Child 0 of each button is its icon; both buttons use the same delete icon.
		this.setToolbarIcon((ImageView)deleteHistoryButton.getChildAt(0), R.drawable.ic_bookmarkmenu_delete);
		
		final ViewGroup deleteFileHistoryButton = (ViewGroup)this.findViewByIdExt(R.id.DownloadListDeleteFileHistoryButton);
		deleteFileHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DownloadListActivity.this.adapter != null) {
					DownloadListActivity.this.adapter.deleteFileHistory();
				}
			}
		});
		this.setToolbarIcon((ImageView)deleteFileHistoryButton.getChildAt(0), R.drawable.ic_bookmarkmenu_delete);
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection and selection select every column of every row, sorted by start date
        // with the newest first.
        return new CursorLoader(
                this,
                Contract.DOWNLOAD_STATE.contentUri, 
                null,
                null, 
                null, 
                TableDownloadState.Column.STARTDATE.column + " DESC"
        );
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (this.adapter == null) {
			
			// The adapter registers a content observer on the cursor, and the list view is only
			// attached once, here.
			this.adapter = new DownloadListCursorAdapter(this, data, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

			final ListView downloadListView = (ListView)this.findViewByIdExt(R.id.DownloadList);
			downloadListView.setAdapter(this.adapter);
		} else {
			// swapCursor leaves the old cursor open, since the loader that owns it closes it.
			this.adapter.swapCursor(data);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (this.adapter != null) {
			try {
				// The adapter releases the cursor the loader is about to close.
				this.adapter.swapCursor(null);
				
			} catch (Exception ex) {
			}
		}
	}
	
	private void setColor() {
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();
			
			// Child 1 of each button is its text label, colored with the theme's toolbar
			// foreground; any failure is swallowed and the remaining colors are skipped.
			UIUtil.setBackgroundThemeColor(this.findViewById(R.id.DownloadListToolbar), theme.getToolbarBackground());
			
			UIUtil.setForegroundThemeColor((TextView)(((ViewGroup)this.findViewByIdExt(R.id.DownloadListDeleteHistoryButton)).getChildAt(1)), theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor((TextView)(((ViewGroup)this.findViewByIdExt(R.id.DownloadListDeleteFileHistoryButton)).getChildAt(1)), theme.getToolbarForeground());
			
			((ViewGroup)this.findViewByIdExt(R.id.DownloadListDeleteHistoryButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup)this.findViewByIdExt(R.id.DownloadListDeleteFileHistoryButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			
		} catch (Exception ex) {
		}
	}

}
