/*
 * Shows the browsing history stored behind a content URI as a list, filtered by a chosen time
 * period or by a keyword. onResume starts loader 0, and onCreateLoader builds the query from
 * listKind and keyword. onLoadFinished creates or feeds a HistoryListCursorAdapter and puts the
 * entry count in the title. Toolbar buttons delete all entries, delete the selected ones, or open
 * a refinement dialog that changes listKind and restarts the loader. A size listener on the main
 * panel hides the toolbar while the soft keyboard is shown. forward stores the chosen URL in
 * AppStatus and leaves the activity.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.Adapter.HistoryListCursorAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.DateTool;
import jp.norletor.pigsty.Habit_Browser.Util.ForwardInfo;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.view.SizeChangeLinearLayout;

/**
 * 履歴一覧
 *
 */
public class HistoryListCursorActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        QuickMenuUtil.OnSelectShortcut {

    /**
     * 一覧種別
     */
    private static final int LIST_KIND_ALL = 0;
    /**
     * The kind values are used as indexes into the conf_historylist_list_kind_array strings, both
     * for the refinement dialog and for the title, so their order must match that array.
     */
    private static final int LIST_KIND_TODAY = 1;
    private static final int LIST_KIND_YESTERDAY = 2;
    private static final int LIST_KIND_WEEK = 3;
    private static final int LIST_KIND_THISMONTH = 4;
    private static final int LIST_KIND_LASTMONTH = 5;
    private static final int LIST_KIND_HALFYEAR = 6;
    /**
     * This is the only kind that shows the narrow text field, and its query uses keyword instead
     * of a date range.
     */
    private static final int LIST_KIND_KEYWORD = 7;

    /**
     * Holds the trimmed text submitted from the narrow field; it is read only for
     * LIST_KIND_KEYWORD. An empty keyword builds the pattern "%%", which matches every non-null
     * title or URL.
     */
    private String keyword = "";
    /**
     * Current filter, read by onCreateLoader and setTitleCount, and also used as the preselected
     * item in the refinement dialog.
     */
    private int listKind = LIST_KIND_ALL;
    private int historyCount = 0;
    private HistoryListCursorAdapter adapter = null;

    /**
     * Lets anonymous listeners pass the activity as the LoaderCallbacks argument of restartLoader,
     * where this would mean the listener itself.
     */
    private HistoryListCursorActivity self = this;

    /**
     * Created in onCreate before setToolbarAction attaches the listeners that post delayed
     * keyboard and toolbar changes to it.
     */
    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setThemeResource();
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.historylist);
        this.mHandler = new Handler();

        // フルスクリーン表示
        this.setFullscreen();

        // ツールバー
        this.setToolbarAction();
        // The Up arrow enabled here is handled in onMenuItemSelected, which finishes the activity.
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 開始時
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 再開時
     */
    @Override
    protected void onResume() {
        super.onResume();

        // initLoader reuses loader 0 if it already exists and delivers its last cursor again
        // instead of building a new query, so filter changes go through restartLoader instead.
        this.setHistoryList();

        // 色設定
        this.setColor();
    }

    /**
     * 中断時
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 終了時
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // forward calls doDestroy itself before ExitForce, so here it runs only when isExitForce
        // is false.
        if (!this.isExitForce()) {
            doDestroy();
        }
    }

    private void doDestroy() {

    }

    /**
     * メニューが選択された時
     *
     * @param featureId
     * @param item
     * @return
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Matches the Up arrow enabled in onCreate and closes the list.
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return (true);
        } else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * キーイベント実装用
     *
     * @param keyCode
     * @param isLongPress
     *
     * @return 他のキー処理を行わない場合はtrueを返す
     */
    @Override
    protected boolean doKeyPress(int keyCode, boolean isLongPress) {
        // For BACK the parent handling is skipped and the incoming isLongPress flag is returned as
        // is, so a short press returns false and a long press true. Every other key returns
        // whatever the parent returns.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                isLongPress = super.doKeyPress(keyCode, isLongPress);
                break;
        }
        return isLongPress;
    }

    /**
     * 履歴一覧設定
     */
    private void setHistoryList() {
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * ツールバー操作設定
     */
    private void setToolbarAction() {
        // Captured because this inside the listeners below refers to the listener, while
        // AlertDialog.Builder needs the activity as its context.
        final HistoryListCursorActivity activity = this;

        // 削除ボタン
        ViewGroup view = (ViewGroup) this.findViewByIdExt(R.id.HistoryMenuDeleteButton);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getText(R.string.historylist_delete));
                builder.setMessage(getText(R.string.historylist_delete_message));
                builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes through the content resolver. notifyDataSetChanged makes the
                        // list redraw from the adapter's current cursor, and the null check covers
                        // a delete made before the first load has finished.
                        TableHistoryList.deleteAll(getContentResolver());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                });
                builder.setCancelable(true);
                builder.create().show();
            }

        });

        // The button layout puts the icon at child 0, and setColor expects the label TextView at
        // child 1.
        ImageView icon1 = (ImageView) view.getChildAt(0);
        this.setToolbarIcon(icon1, R.drawable.ic_bookmarkmenu_delete);

        // 選択削除ボタン
        ViewGroup view2 = (ViewGroup) this.findViewByIdExt(R.id.HistoryMenuDeleteSelectButton);
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Does nothing until the first load has created the adapter.
                    adapter.deleteSelectHistory();
                }
            }

        });
        ImageView icon2 = (ImageView) view2.getChildAt(0);
        this.setToolbarIcon(icon2, R.drawable.ic_bookmarkmenu_delete);

        // 絞り込みボタン
        ViewGroup view3 = (ViewGroup) this.findViewByIdExt(R.id.HistoryMenuNarrowButton);
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(App.getStrings(R.string.historylist_toolbar_refinement));
                builder.setCancelable(true);
                // Uses the same string array as setTitleCount, with listKind checked. Picking an
                // item dismisses the dialog at once and stores the index as the new kind.
                builder.setSingleChoiceItems(App.getResourceArrayStringsValue(R.array.conf_historylist_list_kind_array),
                        listKind, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listKind = which;

                                final EditText text = (EditText) findViewByIdExt(R.id.HistoryListNarrowText);
                                // For the keyword kind the loader is not restarted here. The list
                                // changes only when a keyword is submitted from the field, and the
                                // keyboard is requested 300 ms after the field is shown and
                                // focused.
                                if (listKind == LIST_KIND_KEYWORD) {
                                    text.setVisibility(View.VISIBLE);
                                    text.requestFocus();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditText t = (EditText) findViewByIdExt(R.id.HistoryListNarrowText);
                                            App.showIME(t);
                                        }
                                    }, 300L);
                                } else {
                                    // For every other kind the keyboard is hidden, the field is
                                    // removed from the layout, and the query is rebuilt for the
                                    // new kind.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditText t = (EditText) findViewByIdExt(R.id.HistoryListNarrowText);
                                            App.hideIME(t);
                                        }
                                    }, 300L);

                                    text.setVisibility(View.GONE);

                                    // restartLoader, not initLoader, because initLoader would keep
                                    // the existing loader with its old query.
                                    getLoaderManager().restartLoader(0, null, self);
                                }

                            }
                        });
                builder.setNegativeButton(App.getStrings(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                builder.show();
            }
        });
        ImageView icon3 = (ImageView) view3.getChildAt(0);
        this.setToolbarIcon(icon3, R.drawable.ic_toolbar_narrow);

        // 絞り込みテキスト
        EditText text = (EditText) this.findViewByIdExt(R.id.HistoryListNarrowText);
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    // Either a hardware Enter key event or the IME search action submits the text.
                    // Any exception is swallowed, and returning false leaves the event to the
                    // editor's default handling.
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // 改行
                        keyword = v.getText().toString().trim();

                        // Rebuilds the cursor with the new keyword; onCreateLoader reads the field
                        // keyword, not the text view.
                        getLoaderManager().restartLoader(0, null, self);
                    }
                } catch (Exception e) {
                    // 握り潰し
                }

                return false;
            }
        });

        // キーボード状態監視
        SizeChangeLinearLayout panel = (SizeChangeLinearLayout) this.findViewByIdExt(R.id.HistoryListMainPanel);
        panel.setListener(new SizeChangeLinearLayout.OnSizeChangeListener() {
            // Remembers the last detected keyboard state so the toolbar is changed only when that
            // state flips, not on every resize.
            private boolean isShowKeyboard = false;

            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // キーボードが表示されているか判定
                boolean isShowIme = false;
                Rect rect = new Rect();
                self.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // An all-zero frame is treated as no keyboard. For example, with a window height
                // of 1920, a visible height of 1200 is below 1344 (0.7 × 1920) and counts as a
                // shown keyboard, while 1800 does not.
                if (rect.top != 0 || rect.bottom != 0) {
                    Point size = getWindowSize();
                    if ((rect.bottom - rect.top) < size.y * 0.7) {
                        isShowIme = true;
                    }
                }

                if (isShowKeyboard != isShowIme) {
                    this.isShowKeyboard = isShowIme;
                    if (this.isShowKeyboard) {
                        // The visibility change is posted with a 10 ms delay, so it runs after
                        // this size-change callback instead of inside it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup bar = (ViewGroup) findViewByIdExt(R.id.HistoryToolBar);
                                bar.setVisibility(View.GONE);
                            }
                        }, 10);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup bar = (ViewGroup) findViewByIdExt(R.id.HistoryToolBar);
                                bar.setVisibility(View.VISIBLE);
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    /**
     * タイトル設定
     */
    private void setTitleCount() {
        // Called only from onLoadFinished, after adapter is set. For example, it joins the history
        // label, " - ", the current kind's label and " (12) " for a cursor with 12 rows. listKind
        // must stay within the array's bounds.
        String[] arrays = App.getResourceArrayStringsValue(R.array.conf_historylist_list_kind_array);
        String refinement = arrays[this.listKind];
        this.setTitle(App.getStrings(R.string.main_homelinkedit_historylist) + " - " + refinement + " (" + this.adapter.getCount() + ") ");
    }

    /**
     * 転送
     *
     * @param url
     * @param isNewTab
     */
    public void forward(String url, boolean isNewTab) {
        // The target URL and the new-tab choice are stored in AppStatus, after which the activity
        // shuts down through doDestroy and ExitForce.
        ForwardInfo forwardInfo = new ForwardInfo();
        forwardInfo.setUrl(url);
        forwardInfo.setNewTab(isNewTab);
        forwardInfo.setKind(1);

        AppStatus.setForwardInfo(forwardInfo);

        this.doDestroy();
        this.ExitForce();
    }

    /**
     * カーソルローダー
     *
     * @param id
     * @param args
     *
     * @return
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every boundary is recomputed each time a loader is created. The date kinds below use
        // half-open ranges [lower, upper) that chain, with each range's upper bound being the
        // lower bound of the next newer kind. For example, with week = 1000 and yesterday = 2000,
        // LIST_KIND_WEEK matches DATE values 1000 through 1999.
        String today = String.valueOf(DateTool.getStartTimeOfDay(DateTool.getDate()).getTime());
        String yesterday = String.valueOf(DateTool.getStartTimeOfDay(DateTool.addDay(-1)).getTime());
        String week = String.valueOf(DateTool.getStartTimeOfDay(DateTool.addDay(-7)).getTime());
        String thismonth = String.valueOf(DateTool.getStartDayOfMonth(DateTool.getDate()).getTime());
        String lastmonth = String.valueOf(DateTool.getStartDayOfMonth(DateTool.addMonth(-1)).getTime());
        String halfyear = String.valueOf(DateTool.getStartDayOfMonth(DateTool.addMonth(-6)).getTime());

        CursorLoader loader = null;
        switch (listKind) {
            // Today has only a lower bound, so every entry dated at or after the start of the day
            // is included.
            case LIST_KIND_TODAY:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        "? <= " + TableHistoryList.Column.DATE,
                        /*where引数*/
                        new String[]{today},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            case LIST_KIND_YESTERDAY:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        "? <= " + TableHistoryList.Column.DATE.column + " AND " + TableHistoryList.Column.DATE.column + " < ?",
                        /*where引数*/
                        new String[]{yesterday, today},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            case LIST_KIND_WEEK:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        "? <= " + TableHistoryList.Column.DATE.column + " AND " + TableHistoryList.Column.DATE.column + " < ?",
                        /*where引数*/
                        new String[]{week, yesterday},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            // If week comes before thismonth, as it can early in a month, the lower bound exceeds
            // the upper bound and this range returns no rows.
            case LIST_KIND_THISMONTH:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        "? <= " + TableHistoryList.Column.DATE.column + " AND " + TableHistoryList.Column.DATE.column + " < ?",
                        /*where引数*/
                        new String[]{thismonth, week},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            case LIST_KIND_LASTMONTH:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        "? <= " + TableHistoryList.Column.DATE.column + " AND " + TableHistoryList.Column.DATE.column + " < ?",
                        /*where引数*/
                        new String[]{lastmonth, thismonth},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            case LIST_KIND_HALFYEAR:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        "? <= " + TableHistoryList.Column.DATE.column + " AND " + TableHistoryList.Column.DATE.column + " < ?",
                        /*where引数*/
                        new String[]{halfyear, lastmonth},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            // Title and URL are both matched against the lowercased keyword with LIKE, which
            // SQLite compares case-insensitively for ASCII. A % or _ typed by the user acts as a
            // wildcard.
            case LIST_KIND_KEYWORD:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        /*where*/
                        TableHistoryList.Column.TITLE.column + " Like ? OR " + TableHistoryList.Column.URL.column + " Like ?",
                        /*where引数*/
                        new String[]{"%" + keyword.toLowerCase() + "%", "%" + keyword.toLowerCase() + "%"},
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

            // LIST_KIND_ALL, and any value without its own case, queries with no selection, newest
            // first.
            default:
                loader = new CursorLoader(this, Contract.HISTORY_LIST.contentUri,
                        null,
                        null,
                        null,
                        TableHistoryList.Column.DATE.column + " DESC");
                break;

        }

        return loader;
    }

    /**
     * ロード完了
     *
     * @param loader
     * @param data
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The first load creates the adapter with a content observer and attaches it to the list.
        // Later loads only swap in the new cursor, and swapCursor leaves closing the old cursor to
        // the CursorLoader that owns it.
        if (adapter == null) {
            adapter = new HistoryListCursorAdapter(this, data, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            ListView view = (ListView) findViewByIdExt(R.id.HistoryListView);
            view.setAdapter(adapter);
        } else {
            adapter.swapCursor(data);
        }

        // Done after the adapter exists, since setTitleCount reads the adapter's count.
        this.setTitleCount();

        ListView view = (ListView) findViewByIdExt(R.id.HistoryListView);
        // Scrolls back to the newest entry after each load; an empty result is left as it is.
        if (adapter.getCount() > 0) {
            view.setSelection(0);
        }

    }

    /**
     * Called when the loader's cursor is about to be closed. The adapter drops its reference so it
     * does not read a closed cursor, and any exception from swapCursor is ignored.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // データのリセット

        if (adapter == null) {
            return;
        }

        try {
            adapter.swapCursor(null);
        } catch (Exception ignore) {
        }
    }

    /**
     * 色設定
     */
    private void setColor() {
        // Each toolbar button uses child 1 as its label. Any failure, such as a missing theme or
        // an unexpected layout, is swallowed and leaves the default colors.
        try {
            // テーマ色取得
            ThemeInfo theme = AppStatus.getSelectTheme();

            // ツールバー背景色設定
            UIUtil.setBackgroundThemeColor(this.findViewById(R.id.HistoryToolBar),
                    theme.getToolbarBackground());

            // ボタンの色設定
            ViewGroup group;
            TextView textview;

            group = (ViewGroup) findViewByIdExt(R.id.HistoryMenuDeleteButton);
            textview = (TextView) group.getChildAt(1);
            UIUtil.setForegroundThemeColor(textview, theme.getToolbarForeground());

            group = (ViewGroup) findViewByIdExt(R.id.HistoryMenuDeleteSelectButton);
            textview = (TextView) group.getChildAt(1);
            UIUtil.setForegroundThemeColor(textview, theme.getToolbarForeground());

            group = (ViewGroup) findViewByIdExt(R.id.HistoryMenuNarrowButton);
            textview = (TextView) group.getChildAt(1);
            UIUtil.setForegroundThemeColor(textview, theme.getToolbarForeground());

            group = (ViewGroup) findViewByIdExt(R.id.HistoryMenuDeleteButton);
            group.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
            group = (ViewGroup) findViewByIdExt(R.id.HistoryMenuDeleteSelectButton);
            group.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
            group = (ViewGroup) findViewByIdExt(R.id.HistoryMenuNarrowButton);
            group.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());

        } catch (Exception e) {
            // 握り潰し
        }
    }

    /**
     * Set through onSelectShortcut and consumed once by onActivityResult when the shortcut request
     * returns.
     */
    private Handler shortcutHandler = null;

    @Override
    public void onSelectShortcut(Handler handler) {
        this.shortcutHandler = handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* サブアクティビティが終了 */
        if (resultCode == RESULT_OK) {
            /* 結果を返してきたサブアクティビティを判定 */
            switch (requestCode) {
                case QuickMenuUtil.REQUEST_CREATE_SHORTCUT:
                    Handler handler = this.shortcutHandler;
                    // Cleared before use so a later result cannot reuse the same handler. The
                    // hasMessages check avoids queueing a second message for this request code
                    // while one is still pending, and msg.obj carries the returned intent.
                    this.shortcutHandler = null;

                    if (handler != null && !handler.hasMessages(requestCode)) {
                        Message msg = new Message();
                        msg.what = requestCode;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }

                    break;

                default:
                    break;
            }
        }
    }

}
