/*
 * Lets the user edit a speed-dial home link's title and URL, then hands the result back through
 * shared AppStatus state. onCreate wires the listeners, applies theme colours and fills the form
 * from the link AppStatus holds, clearing that slot. onResume starts a loader that fills the
 * history list, while non-directory bookmarks fill a second list; both adapters get the two text
 * fields. Toolbar buttons put fixed habit: URLs or an app intent into the fields, the app case
 * possibly through a shortcut chooser whose result comes back via onActivityResult to a kept
 * Handler. homeLinkEditComplete writes into the link object, picks an icon, marks home links for
 * saving and closes the screen.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkEditBookmarkAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkEditHistoryCursorAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.ConvertUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class HomeLinkEditActivity extends AbstractActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Link being edited, taken from AppStatus in initHomeLinkEdit; if it is null on completion a
	 * new one is created and put back into AppStatus, so the caller finds either the edited object
	 * or a new one there.
	 */
	private SerializeHomeLinkInfo info = null;
	/**
	 * History adapter, built on the first load finish; later loads only swap its cursor.
	 */
	private HomeLinkEditHistoryCursorAdapter adapter = null;
	/**
	 * Set to this in onCreate; used as loader callbacks and as the context for the quick menu.
	 */
	private HomeLinkEditActivity self = null;
	/**
	 * Handler from the quick menu for a pending shortcut request, kept until onActivityResult
	 * forwards the result to it.
	 */
	private Handler shortcutHandler = null;
	/**
	 * Icon and intent of the app last chosen from toolbar button five; the icon is used as favicon
	 * only if the URL still equals "intent:" plus appIntent, so if the user edits the URL field
	 * afterwards, the app icon is dropped.
	 */
	private Bitmap appBitmap = null;
	private String appIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the views inflated below use it.
		setThemeResource();
		// Super
		super.onCreate(savedInstanceState);
		this.self = this;

		setContentView(R.layout.homelink_edit);
		setTitle(App.getStrings(R.string.speeddial_edit_title));

		setHomeLinkAction();

		// カラー
		this.setColor();

		// 設定
		this.initHomeLinkEdit();

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ローダ追加
		getLoaderManager().initLoader(0, null, self);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Up closes without saving; only homeLinkEditComplete stores changes.
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		} else {
			return super.onMenuItemSelected(featureId, item);
		}
	}

	@Override
	protected boolean doKeyPress(int keyCode, boolean isLongPress) {
		// Back is not passed to the superclass; the result is just isLongPress. Every other key is
		// delegated.
		boolean ret = isLongPress;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			ret = super.doKeyPress(keyCode, isLongPress);
			break;
		}
		return ret;
	}

	/**
	 * The two text fields are captured as finals so every handler below reads and writes the same
	 * views.
	 */
	private void setHomeLinkAction() {
		final EditText titleText = this.findViewByIdExt(R.id.HomeLinkEditTextTitle);
		// タイトル選択アクセス
		titleText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Selecting all on focus lets typing replace the whole title at once.
					titleText.selectAll();
				}
			}
		});
		final EditText urlText = this.findViewByIdExt(R.id.HomeLinkEditTextUrl);
		// タイトル選択アクセス
		urlText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					urlText.selectAll();
				}
			}
		});

		// キーボードイベント
		urlText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flg = false;
				// URLバーから手を離して Enterキー押下までに反応
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						|| event.getKeyCode() == 6)) {
					// Only actions that come with a key event complete the edit; returning true
					// consumes the action so the field does nothing further.
					homeLinkEditComplete(titleText, urlText);
					flg = true;
				}
				return flg;
			}
		});
		ViewGroup panel = this.findViewByIdExt(R.id.HomeLinkEditPanel);
		Button completeButton = this.findViewByIdExt(R.id.HomeLinkEditCompleteButton);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				homeLinkEditComplete(titleText, urlText);
			}
		});
		final ViewGroup histroyListText = this.findViewByIdExt(R.id.HomeLinkEditListHistory);
		final ViewGroup bookmarkListText = this.findViewByIdExt(R.id.HomeLinkEditListBookmark);
		// Tapping a tab header marks it selected and shows its list while hiding the other;
		// initHomeLinkEdit starts on the history tab.
		histroyListText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				histroyListText.setSelected(true);
				bookmarkListText.setSelected(false);
				ListView view = HomeLinkEditActivity.this.findViewByIdExt(R.id.HomeLinkEditHistoryList);
				view.setVisibility(View.VISIBLE);
				view = HomeLinkEditActivity.this.findViewByIdExt(R.id.HomeLinkEditBookmarkList);
				view.setVisibility(View.GONE);
			}
		});
		bookmarkListText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				histroyListText.setSelected(false);
				bookmarkListText.setSelected(true);
				ListView view = HomeLinkEditActivity.this.findViewByIdExt(R.id.HomeLinkEditHistoryList);
				view.setVisibility(View.GONE);
				view = HomeLinkEditActivity.this.findViewByIdExt(R.id.HomeLinkEditBookmarkList);
				view.setVisibility(View.VISIBLE);
			}
		});
		// ツールバー
		ViewGroup toolbarView1 = this.findViewByIdExt(R.id.HomelinkEditToolbar1);
		// Buttons one to four write fixed habit: URLs; homeLinkEditComplete matches these exact
		// strings to pick built-in icons, so a changed string here needs the same change there.
		toolbarView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(App.getStrings(R.string.main_homelinkedit_bookmarklist));
				urlText.setText("habit:bookmarks");
			}
		});
		ViewGroup toolbarView2 = this.findViewByIdExt(R.id.HomelinkEditToolbar2);
		toolbarView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(App.getStrings(R.string.main_homelinkedit_historylist));
				urlText.setText("habit:historys");
			}
		});
		ViewGroup toolbarView3 = this.findViewByIdExt(R.id.HomelinkEditToolbar3);
		toolbarView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(App.getStrings(R.string.download_list_title));
				urlText.setText("habit:downloads");
			}
		});
		ViewGroup toolbarView4 = this.findViewByIdExt(R.id.HomelinkEditToolbar4);
		toolbarView4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleText.setText(App.getStrings(R.string.main_actionlist_settings));
				urlText.setText("habit:settings");
			}
		});
		ViewGroup toolbarView5 = this.findViewByIdExt(R.id.HomelinkEditToolbar5);
		toolbarView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button five opens a run-app/shortcut chooser; a plain selection fills the fields
				// from the stored intent action and remembers its intent and icon for
				// homeLinkEditComplete.
				QuickMenuUtil.showChoiceRunAppApplicationShortcutKindList(self, new QuickMenuUtil.QuickMenuChoiceListener(){
					@Override
					public void onSelect(QuickMenuUtil.QuickMenuInfo menuInfo) {
						IntentActionInfo actionInfo = QuickMenuUtil.readIntentAction(menuInfo.getMenuId());
						titleText.setText(actionInfo.getName());
						urlText.setText("intent:" + actionInfo.getIntent());
						appIntent = actionInfo.getIntent();
						appBitmap = ConvertUtil.convertBytesBitmap(actionInfo.getIcon());
						// VIエントリは削除する
						QuickMenuUtil.removeIntentAction(menuInfo.getMenuId());
					}
				    @Override
				    public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo runAppInfo, final Handler handler){
				    	// A new request replaces any earlier handler, so only the latest chooser
				    	// receives a result.
				    	shortcutHandler = handler;
				        Intent inShortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				        inShortcut.setClassName(runAppInfo.getResolveInfo().activityInfo.packageName,
				        		runAppInfo.getResolveInfo().activityInfo.name);
				        // Request code REQUEST_CREATE_SHORTCUT must match the case in
				        // onActivityResult, which passes the result to the handler kept above.
				        startActivityForResult(inShortcut, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				    }
					@Override
					public void onCancel() {
					}
				}, 0);
			}
		});
	}

	/**
	 * スピードダイアル登録.<br>
	 * @param titleText タイトル
	 * @param urlText URL
	 */
	private void homeLinkEditComplete(EditText titleText,EditText urlText){
		// An empty title or URL is ignored: nothing is stored and the screen stays open.
		if(titleText.getText().length()==0 || urlText.getText().length()==0){
			return;
		}
		GridView view = this.findViewByIdExt(R.id.HomePanel);
		// With no link passed in, a new one is created and published through AppStatus so the
		// caller can pick it up.
		if(this.info==null){
			this.info = new SerializeHomeLinkInfo();
			AppStatus.setHomeLinkInfo(info);
		}
		this.info.setTitle(titleText.getText().toString());
		this.info.setUrl(urlText.getText().toString());
		// 次の保存でホームリンクを書き出す
		AppStatus.isUpdateHomelinks = true;
		// The favicon is cleared first so a link moved away from a special URL loses its old icon;
		// only the branches below set a new one.
		this.info.setFavicon(null);
		// Bitmap更新可否
		Bitmap bitmap = null;
		// The icon is chosen by exact URL match, for example "habit:downloads" gets
		// ic_quickmenu_24 tinted black, while an ordinary web URL ends with no favicon.
		if("habit:bookmarks".equals(info.getUrl())){
			// ブックマークアイコン
			bitmap = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_11, Color.BLACK);
		}else if("habit:historys".equals(info.getUrl())){
			// 履歴アイコン
			bitmap = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_22, Color.BLACK);
		}else if("habit:downloads".equals(info.getUrl())){
			// ダウンロード
			bitmap = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_24, Color.BLACK);
		}else if("habit:settings".equals(info.getUrl())){
			// プリファレンス
			bitmap = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_18, Color.BLACK);
		}else if(appIntent!=null && info.getUrl().equals("intent:" + appIntent)){
			bitmap = appBitmap;
		}
		if(bitmap!=null){
			// The chosen bitmap is stored as bytes in the link.
			this.info.setFavicon(ConvertUtil.convertBitmapBytes(bitmap));
		}
		ViewGroup panel = this.findViewByIdExt(R.id.HomeLinkEditPanel);
		// キーボード非表示
		App.hideIME(panel);
		// 終了
		this.ExitForce();
	}

	/**
	 * Takes the link from AppStatus and clears the slot so a later opening starts empty; a missing
	 * title or URL becomes "".
	 */
	private void initHomeLinkEdit(){
		// セットされているホームリンク情報を取得
		this.info = AppStatus.getHomeLinkInfo();
		AppStatus.setHomeLinkInfo(null);
		String url = "";
		String title = "";
		if(this.info!=null){
			url = this.info.getUrl();
			title = this.info.getTitle();
		}
		if(url==null)url = "";
		if(title==null)title = "";

		ViewGroup historyListText = this.findViewByIdExt(R.id.HomeLinkEditListHistory);
		historyListText.setSelected(true);
		ViewGroup bookmarkListText = this.findViewByIdExt(R.id.HomeLinkEditListBookmark);
		bookmarkListText.setSelected(false);
		EditText titleText = this.findViewByIdExt(R.id.HomeLinkEditTextTitle);
		titleText.setText(title);
		EditText urlText = this.findViewByIdExt(R.id.HomeLinkEditTextUrl);
		urlText.setText(url);
        ListView view = this.findViewByIdExt(R.id.HomeLinkEditHistoryList);
        view.setVisibility(View.VISIBLE);
        view = this.findViewByIdExt(R.id.HomeLinkEditBookmarkList);
        view.setVisibility(View.GONE);
        // ブックマークを取得する
        ArrayList<SerializeBookmarkInfo> list = new ArrayList<SerializeBookmarkInfo>();
        // Directory entries are skipped, so only plain bookmarks can be picked.
        for(SerializeBookmarkInfo bookmark:AppStatus.getBookmarkList()){
        	if(!bookmark.isDirectory()){
        		list.add(bookmark);
        	}
        }
        HomeLinkEditBookmarkAdapter adapterBookmark = new HomeLinkEditBookmarkAdapter(this,list,titleText,urlText);
        // By this point view refers to the bookmark list, because of the reassignment above.
        view.setAdapter(adapterBookmark);
 	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries every column of the whole history table, newest date first.
		CursorLoader loader = new CursorLoader(this,
				Contract.HISTORY_LIST.contentUri, null, null,
				null, TableHistoryList.Column.DATE.column + " DESC");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The first result creates the adapter with a content observer; later results swap the
		// cursor and keep the same adapter on the list.
		if (adapter == null) {
			EditText titleText = this.findViewByIdExt(R.id.HomeLinkEditTextTitle);
			EditText urlText = this.findViewByIdExt(R.id.HomeLinkEditTextUrl);
			adapter = new HomeLinkEditHistoryCursorAdapter(this, data, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, titleText, urlText);
			ListView view = this.findViewByIdExt(R.id.HomeLinkEditHistoryList);
			view.setAdapter(adapter);
		} else {
			adapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			try{
				// Drops the adapter's cursor when the loader resets; any exception is ignored.
				adapter.swapCursor(null);
			}catch(Exception e){}
		}
	}

	/**
	 * ツールバーのカラーを設定する.<br>
	 */
	private void setColor(){
		// If any step throws, the remaining steps are skipped and those views keep their layout
		// colours.
		try{
			// テーマの色を取得する
			ThemeInfo theme = AppStatus.getSelectTheme();
			// ツールバーの背景
			UIUtil.setBackgroundThemeColor(this.findViewById(R.id.HomelinkEditToolbar), theme.getToolbarBackground());
			// Each toolbar button is expected to hold an ImageView at child 0 and a TextView label
			// at child 1.
			UIUtil.setForegroundThemeColor(((TextView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar1)).getChildAt(1)),theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor(((TextView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar2)).getChildAt(1)),theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor(((TextView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar3)).getChildAt(1)),theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor(((TextView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar4)).getChildAt(1)),theme.getToolbarForeground());
			UIUtil.setForegroundThemeColor(((TextView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar5)).getChildAt(1)),theme.getToolbarForeground());
			((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar1)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar2)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar3)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar4)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar5)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
			// These icons match the ones homeLinkEditComplete stores for the same habit: URLs.
			setToolbarIcon((ImageView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar1)).getChildAt(0), R.drawable.ic_quickmenu_11);
			setToolbarIcon((ImageView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar2)).getChildAt(0), R.drawable.ic_quickmenu_22);
			setToolbarIcon((ImageView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar3)).getChildAt(0), R.drawable.ic_quickmenu_24);
			setToolbarIcon((ImageView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar4)).getChildAt(0), R.drawable.ic_quickmenu_18);
			setToolbarIcon((ImageView)((ViewGroup) this.findViewByIdExt(R.id.HomelinkEditToolbar5)).getChildAt(0), R.drawable.ic_quickmenu_54);
		}catch(Exception e){}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request REQUEST_CREATE_SHORTCUT is forwarded. The handler is
		// cleared before use, so one chooser gets at most one message, and nothing is sent if a
		// REQUEST_CREATE_SHORTCUT message is already queued.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch(requestCode){
			case QuickMenuUtil.REQUEST_CREATE_SHORTCUT:
				Handler handler = this.shortcutHandler;
				this.shortcutHandler = null;
				if(handler!=null && !handler.hasMessages(requestCode)){
					Message msg = new Message();
					msg.what = requestCode;
					msg.obj = data;
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}
}
