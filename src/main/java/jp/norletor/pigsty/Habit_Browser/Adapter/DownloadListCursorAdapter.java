/*
 * Shows the rows of the download-state table as a list, one row per download, and turns taps and
 * long presses on a row into actions on the saved file and on its history entry. bindView reads
 * the download ID, save directory, file name, MIME type, status, size and progress from the
 * current cursor row, fills in the row's name, status text and progress bar, and attaches click
 * and long-click listeners that capture those values. The status integer drives every choice: 0 is
 * treated as downloading, 1 as completed, 2 as cancelled, 3 as paused and any other value as
 * failed. Actions go through TableDownloadState on the activity's ContentResolver, through
 * DownloadService, or through the service returned by App.getDownloadService(). Many actions end
 * with notifyDataSetChanged, some of them delayed 300 ms through the shared Handler. deleteHistory
 * and deleteFileHistory are bulk actions that first ask for confirmation in a dialog.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Activity.DownloadListActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadService;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Contract;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableDownloadState;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ダウンロードリスト用アダプタ
 */
public class DownloadListCursorAdapter extends CursorAdapter {

    /* メンバ */
    // Activity
    private DownloadListActivity activity = null;
    // inflater
    private LayoutInflater inflater = null;

    // theme
    private ThemeInfo theme = AppStatus.getSelectTheme();

    // Handler
    private Handler mHandler = new Handler();
    // 通知Manager
    private NotificationManager mNotificationManager;

    /**
     * コンストラクタ
     *
     * @param activity
     * @param c
     * @param flags
     */
    public DownloadListCursorAdapter(DownloadListActivity activity, Cursor c, int flags) {
        // Passes the activity as the adapter's Context, together with the cursor and flags.
        // CursorAdapter then serves rows from c, calling newView for each new row view and
        // bindView to fill a view from the row the cursor has been moved to.
        super(activity, c, flags);

        // The activity is kept because the dialogs below are built on it as an Activity context.
        // It also supplies the ContentResolver for every table call and the Context passed to
        // DownloadService, Formatter and DownloadRequest.
        this.activity = activity;
        // The inflater is fetched once here and reused by newView for every row, instead of being
        // looked up on each inflation.
        this.inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 通知Manager取得
        this.mNotificationManager =
                (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    /**
     * 履歴削除
     */
    public void deleteHistory() {
        // Only the OK button deletes anything. Cancel closes the dialog, and because
        // setCancelable(true) is set, the back key also dismisses it with the history untouched.
        new AlertDialog.Builder(activity)
                .setTitle(App.getStrings(R.string.download_list_toolbar_deletehistory))
                .setCancelable(true)
                .setMessage(App.getStrings(R.string.download_list_toolbar_deletehistory_message))
                .setPositiveButton(App.getStrings(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the overload of TableDownloadState.deleteHistory that takes
                                // only the ContentResolver and no download ID. The per-row actions
                                // in bindView and deleteFileHistory pass one ID each instead.
                                TableDownloadState.deleteHistory(activity.getContentResolver());
                                // Tells the list that its data changed once the delete call
                                // returns, so the rows are redrawn.
                                notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(App.getStrings(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; no table call is made.
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    /**
     * 存在しないファイルの履歴削除
     */
    public void deleteFileHistory() {
        // Uses the same confirm-then-act pattern as deleteHistory. Here, though, OK removes only
        // the entries whose saved file no longer exists on disk, and it never touches rows that
        // are still downloading.
        new AlertDialog.Builder(activity)
                .setTitle(App.getStrings(R.string.download_list_toolbar_deletefilehistory))
                .setCancelable(true)
                .setMessage(App.getStrings(R.string.download_list_toolbar_deletefilehistory_message))
                .setPositiveButton(App.getStrings(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Declared outside the try so that the finally block can close it
                                // whether the query, the loop or a delete throws.
                                Cursor c = null;
                                try {
                                    // Selects every row whose STATUS is not 0. Status 0 is the
                                    // downloading state, so an in-progress download is never
                                    // removed by this action even when its file is absent. The 0
                                    // is bound as a selection argument through the question mark
                                    // rather than written into the SQL text.
                                    c = activity.getContentResolver().query(
                                            Contract.DOWNLOAD_STATE.contentUri,
                                            null,
                                            TableDownloadState.Column.STATUS.column + " <> ?",
                                            new String[]{
                                                    String.valueOf(0)
                                            },
                                            null
                                    );

                                    // moveToFirst is false for an empty result. In that case
                                    // nothing is collected or deleted, but the list is still
                                    // refreshed after the try block.
                                    if(c.moveToFirst())
                                    {
                                        // IDs are gathered first and deleted only after the loop,
                                        // so the table is not changed while this cursor is still
                                        // walking over its rows.
                                        List<Long> downloadIdList = new ArrayList<Long>();

                                        // A do-while fits here because moveToFirst has already
                                        // placed the cursor on the first row. Each pass reads one
                                        // row, and moveToNext returns false after the last row,
                                        // which ends the loop.
                                        do
                                        {
                                            // Download ID
                                            long downlodId =
                                                    c.getLong(c.getColumnIndex(TableDownloadState.Column.DOWNLOADID.column));
                                            // 保存パス+ファイル
                                            File saveFile =
                                                    new File(
                                                            // ディレクトリ
                                                            new File(c.getString(c.getColumnIndex(TableDownloadState.Column.SAVEDIR.column))),
                                                            // ファイル名
                                                            c.getString(c.getColumnIndex(TableDownloadState.Column.FILE.column))
                                                    );

                                            // The path is rebuilt the same way bindView builds it,
                                            // as File(File(SAVEDIR), FILE). For example, a SAVEDIR
                                            // of dir with FILE a.zip checks dir/a.zip. Only a
                                            // missing file queues the ID, so an entry whose file
                                            // still exists keeps its history.
                                            if (!saveFile.exists()) {
                                                downloadIdList.add(downlodId);
                                            }
                                        }
                                        while(c.moveToNext());

                                        // Makes one deleteHistory call per queued ID, using the
                                        // overload that takes a download ID, so only the rows
                                        // found missing above are targeted.
                                        for (long downlodId : downloadIdList) {
                                            TableDownloadState.deleteHistory(
                                                    activity.getContentResolver(),
                                                    downlodId
                                            );
                                        }
                                    }

                                } catch (Exception e) {

                                } finally {
                                    // Cursorクローズ
                                    Util.closeCursor(c);
                                }

                                // Runs after the whole try/catch/finally, so the list refreshes
                                // even when an exception was caught above and only some IDs, or
                                // none, were deleted.
                                notifyDataSetChanged();
                            }
                        }
                )
                .setNegativeButton(App.getStrings(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; no query or delete runs.
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row uses the downloadlist_row layout, inflated with no parent. All per-row
        // content, listeners included, is set later in bindView, so a recycled view carries
        // nothing from here that must be reset.
        return inflater.inflate(R.layout.downloadlist_row, null);
    }

    /**
     * Called for each visible row, with the cursor already moved to that row. All values are read
     * into final locals up front because the listeners created below run later, when the cursor
     * may be on another row; the listeners must use these copies, not the cursor.
     */
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        // Download ID
        final long downlodId =
                cursor.getLong(cursor.getColumnIndex(TableDownloadState.Column.DOWNLOADID.column));

        // 保存ディレクトリ
        final String dirPath =
                cursor.getString(cursor.getColumnIndex(TableDownloadState.Column.SAVEDIR.column));
        // 保存ファイル
        final String fileName =
                cursor.getString(cursor.getColumnIndex(TableDownloadState.Column.FILE.column));

        // 保存パス+ファイル
        final File saveFile = new File(new File(dirPath), fileName);

        // MimeType
        final String mimeType;
        // The .apk check is made on the lower-cased name, so a.APK and a.apk both get the Android
        // package-archive MIME type, while any other name uses the MIMETYPE stored in the row. The
        // chosen type is used only by the intents that open the file.
        if(fileName.toLowerCase().endsWith(".apk")) {
            mimeType = "application/vnd.android.package-archive";

        } else {
            mimeType =
                    cursor.getString(cursor.getColumnIndex(TableDownloadState.Column.MIMETYPE.column));
        }

        // ステータス
        final int status =
                cursor.getInt(cursor.getColumnIndex(TableDownloadState.Column.STATUS.column));

        // クリックイベント
        ViewGroup listRowTextPanel = (ViewGroup) view.findViewById(R.id.DownloadListRowTextPanel);
        // The theme's highlight state-list drawable gives the text panel its pressed look. Only
        // this panel, not the whole row view, receives the click and long-click listeners.
        listRowTextPanel.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
        // A plain tap does something only for a completed download, and then it opens the saved
        // file.
        listRowTextPanel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // default is listed together with case 0, so every status except 1, 2 and
                        // 3 falls into the same empty branch and a tap is ignored.
                        switch (status) {
                            default:
                            case 0:
                                // ダウンロード中は無効
                                break;

                            // Opening requires the file to still exist; if it has been deleted,
                            // the tap silently does nothing. The intent carries a file URI plus
                            // the mimeType chosen above, and FLAG_ACTIVITY_NEW_TASK is set because
                            // the activity is started from App.getContext() rather than from an
                            // Activity. Any exception thrown while starting it, such as no app
                            // handling the type, is caught and ignored.
                            case 1:
                                // ダウンロード完了

                                try {
                                    // 保存ファイルが存在する
                                    if (saveFile.exists()) {
                                        // インテント作成
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // タイプ付きのUrl
                                        intent.setDataAndType(Uri.fromFile(saveFile), mimeType);
                                        // 新規タスク
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // 起動
                                        App.getContext().startActivity(intent);
                                    }

                                } catch (Exception e) {

                                }

                                break;

                            // Case 2 has no break and falls into case 3, which breaks, so neither
                            // the cancelled nor the paused state reacts to a tap.
                            case 2:
                                // キャンセル
                            case 3:
                                // 一時停止中
                                break;
                        }
                    }
                }
        );

        // ロングクリック
        listRowTextPanel.setOnLongClickListener(
                new View.OnLongClickListener() {
                    // The long-press menu depends on status. Each case shows a dialog titled with
                    // the file name whose items come from a string array, and the tapped item's
                    // index selects the action. Each array's entry order must therefore match the
                    // case numbers in its handler, or a label would trigger a different action.
                    @Override
                    public boolean onLongClick(View v) {

                        // Only statuses 0 to 3 have their own case; any other value reaches
                        // default and gets the failed menu.
                        switch (status) {
                            // Downloading: the menu offers pause at index 0 and cancel at index 1,
                            // and both go to the service held by App.
                            case 0: {
                                // ダウンロード中
                                new AlertDialog.Builder(activity)
                                        .setTitle(fileName)
                                        .setCancelable(true)
                                        .setItems(
                                                App.getContext().getResources().getStringArray(R.array.downloadlist_context_downloading),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // which is the index of the tapped item in
                                                        // downloadlist_context_downloading; an index without
                                                        // a case does nothing.
                                                        switch (which) {
                                                            case 0:
                                                                // 一時停止
                                                                if (App.getDownloadService() != null) {
                                                                    // App.getDownloadService() may return null, and then
                                                                    // pause is skipped with no message. Otherwise
                                                                    // stopDownload receives this row's download ID.
                                                                    App.getDownloadService().stopDownload(downlodId);
                                                                }

                                                                break;

                                                            case 1:
                                                                // キャンセル
                                                                if (App.getDownloadService() != null) {
                                                                    // Uses the same null guard as pause, and
                                                                    // cancelDownload gets the same ID. Neither branch
                                                                    // refreshes the list itself.
                                                                    App.getDownloadService().cancelDownload(downlodId);
                                                                }

                                                                break;
                                                        }
                                                    }
                                                }
                                        )
                                        .show();

                                break;
                            }

                            // Completed: the items are open at 0, delete and download again at 1,
                            // delete file at 2, remove from history at 3, and delete the file plus
                            // its history at 4.
                            case 1: {
                                // ダウンロード完了
                                new AlertDialog.Builder(activity)
                                        .setTitle(fileName)
                                        .setCancelable(true)
                                        .setItems(
                                                App.getContext().getResources().getStringArray(R.array.downloadlist_context_completed),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            // Uses the same open logic as the tap handler: it
                                                            // acts only when the file exists, uses the row's
                                                            // mimeType and the new-task flag, and ignores any
                                                            // exception.
                                                            case 0:
                                                                // ファイルを開く

                                                                try {
                                                                    // 保存ファイルが存在する
                                                                    if (saveFile.exists()) {
                                                                        // インテント作成
                                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                                        // タイプ付きのUrl
                                                                        i.setDataAndType(Uri.fromFile(saveFile), mimeType);
                                                                        // 新規タスク
                                                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        // 起動
                                                                        App.getContext().startActivity(i);
                                                                    }

                                                                } catch (Exception e) {

                                                                }

                                                                break;

                                                            // The old file is removed first, then
                                                            // DownloadService.startDownloadService is called
                                                            // from this activity with the same download ID. This
                                                            // branch posts no refresh of its own.
                                                            case 1:
                                                                // ファイルを削除して再DL
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();
                                                                }

                                                                // サービス起動
                                                                DownloadService.startDownloadService(activity, downlodId);

                                                                break;

                                                            // Deletes the file but keeps the history row. After
                                                            // the refresh, bindView sees saveFile.exists() as
                                                            // false and appends the not-found marker to this
                                                            // row's status text.
                                                            case 2:
                                                                // ファイルを削除
                                                                if (saveFile.exists()) {
                                                                    // After the delete, the refresh is posted on
                                                                    // mHandler to run 300 ms later instead of at once.
                                                                    // If the file was already missing, nothing is
                                                                    // deleted and no refresh is posted at all.
                                                                    saveFile.delete();

                                                                    // 少し待ってからリストを更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Runs on the looper of the thread that constructed
                                                                                    // the adapter, because mHandler was created there
                                                                                    // with the no-argument constructor.
                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                }

                                                                break;

                                                            // Removes only this ID's history entry and leaves
                                                            // the file on disk as it is. The refresh runs at
                                                            // once because nothing waits on a file delete.
                                                            case 3:
                                                                // 履歴から削除
                                                                TableDownloadState.deleteHistory(
                                                                        activity.getContentResolver(),
                                                                        downlodId
                                                                );

                                                                notifyDataSetChanged();
                                                                break;

                                                            // If the file exists, it is deleted, and both the
                                                            // history delete and the refresh wait 300 ms inside
                                                            // one posted Runnable. If the file is already gone,
                                                            // both run at once, so either path ends with the
                                                            // same deleteHistory call for this ID.
                                                            case 4:
                                                                // ファイルを削除して履歴から削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // 少し待ってから履歴削除とリスト更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // The history delete for downlodId happens here, 300
                                                                                    // ms after the file delete, and is followed directly
                                                                                    // by the refresh.
                                                                                    TableDownloadState.deleteHistory(
                                                                                            activity.getContentResolver(),
                                                                                            downlodId
                                                                                    );

                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                } else {
                                                                    // Missing-file branch: there is no wait, and the
                                                                    // history delete and refresh happen straight away.
                                                                    TableDownloadState.deleteHistory(
                                                                            activity.getContentResolver(),
                                                                            downlodId
                                                                    );

                                                                    notifyDataSetChanged();
                                                                }

                                                                break;
                                                        }
                                                    }
                                                }
                                        )
                                        .show();

                                break;
                            }

                            // Cancelled: the items are download at 0, delete file at 1, remove
                            // from history at 2, and delete the file plus its history at 3. These
                            // indices are one lower than in the completed menu because there is no
                            // open item.
                            case 2: {
                                // キャンセル
                                new AlertDialog.Builder(activity)
                                        .setTitle(fileName)
                                        .setCancelable(true)
                                        .setItems(
                                                App.getContext().getResources().getStringArray(R.array.downloadlist_context_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            // Starts DownloadService for this download ID again,
                                                            // which is the same call the paused menu uses to
                                                            // resume.
                                                            case 0:
                                                                // ダウンロード
                                                                DownloadService.startDownloadService(activity, downlodId);
                                                                break;

                                                            // Same handling as the completed menu's item 2: the
                                                            // file is deleted and a refresh is delayed 300 ms,
                                                            // and only when the file existed.
                                                            case 1:
                                                                // ファイルを削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // 少し待ってからリストを更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                }

                                                                break;

                                                            // Same immediate history removal as the completed
                                                            // menu's item 3, with the file left on disk.
                                                            case 2:
                                                                // 履歴から削除
                                                                TableDownloadState.deleteHistory(
                                                                        activity.getContentResolver(),
                                                                        downlodId
                                                                );

                                                                notifyDataSetChanged();
                                                                break;

                                                            // Same as the completed menu's item 4: the history
                                                            // delete and refresh are delayed when a file was
                                                            // removed and run at once otherwise.
                                                            case 3:
                                                                // ファイルを削除して履歴から削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // 少し待ってから履歴削除とリスト更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    TableDownloadState.deleteHistory(
                                                                                            activity.getContentResolver(),
                                                                                            downlodId
                                                                                    );

                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                } else {
                                                                    TableDownloadState.deleteHistory(
                                                                            activity.getContentResolver(),
                                                                            downlodId
                                                                    );

                                                                    notifyDataSetChanged();
                                                                }

                                                                break;
                                                        }
                                                    }
                                                }
                                        )
                                        .show();

                                break;
                            }

                            // Paused: the items are resume at 0, cancel at 1, delete file at 2,
                            // remove from history at 3, and delete the file plus its history at 4.
                            case 3: {
                                // 一時停止中
                                new AlertDialog.Builder(activity)
                                        .setTitle(fileName)
                                        .setCancelable(true)
                                        .setItems(
                                                App.getContext().getResources().getStringArray(R.array.downloadlist_context_stopped),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            // Resume goes through
                                                            // DownloadService.startDownloadService with the ID,
                                                            // not through App.getDownloadService().
                                                            case 0:
                                                                // 再開
                                                                DownloadService.startDownloadService(activity, downlodId);
                                                                break;

                                                            // Cancel here does not call the service. It writes
                                                            // status 2, the value this adapter treats as
                                                            // cancelled, straight into the table through
                                                            // updateState, and it posts no refresh.
                                                            case 1:
                                                                // キャンセル
                                                                TableDownloadState.updateState(activity.getContentResolver(), downlodId, 2);
                                                                break;

                                                            case 2:
                                                                // ファイルを削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // After the file is deleted, the stored progress is
                                                                    // set to 0. A later bind of this still-paused row
                                                                    // then draws an empty bar and passes 0 to
                                                                    // createStopString, while the row keeps status 3.
                                                                    TableDownloadState.updateProgress(activity.getContentResolver(), downlodId, 0L);


                                                                    // 少し待ってからリストを更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                }

                                                                break;

                                                            // Same immediate history removal as in the other
                                                            // menus, leaving the file as it is.
                                                            case 3:
                                                                // 履歴から削除
                                                                TableDownloadState.deleteHistory(
                                                                        activity.getContentResolver(),
                                                                        downlodId
                                                                );

                                                                notifyDataSetChanged();
                                                                break;

                                                            // Same delayed-or-immediate history delete as in the
                                                            // other menus. Unlike item 2, progress is not reset
                                                            // here, because the history entry is deleted next.
                                                            case 4:
                                                                // ファイルを削除して履歴から削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // 少し待ってから履歴削除とリスト更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    TableDownloadState.deleteHistory(
                                                                                            activity.getContentResolver(),
                                                                                            downlodId
                                                                                    );

                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                } else {
                                                                    TableDownloadState.deleteHistory(
                                                                            activity.getContentResolver(),
                                                                            downlodId
                                                                    );

                                                                    notifyDataSetChanged();
                                                                }

                                                                break;
                                                        }
                                                    }
                                                }
                                        )
                                        .show();

                                break;
                            }

                            // Any status other than 0 to 3 lands here and gets the failed menu. It
                            // has the same four items and actions as the cancelled menu but reads
                            // its own string array.
                            default: {
                                // 失敗
                                new AlertDialog.Builder(activity)
                                        .setTitle(fileName)
                                        .setCancelable(true)
                                        .setItems(
                                                App.getContext().getResources().getStringArray(R.array.downloadlist_context_faild),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            // Retries by starting DownloadService for the same
                                                            // download ID.
                                                            case 0:
                                                                // ダウンロード
                                                                DownloadService.startDownloadService(activity, downlodId);
                                                                break;

                                                            // The file is deleted, the history row is kept, and
                                                            // a refresh is delayed 300 ms, only when the file
                                                            // existed.
                                                            case 1:
                                                                // ファイルを削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // 少し待ってからリストを更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                }

                                                                break;

                                                            // Removes this ID's history entry at once and
                                                            // refreshes, leaving the file on disk.
                                                            case 2:
                                                                // 履歴から削除
                                                                TableDownloadState.deleteHistory(
                                                                        activity.getContentResolver(),
                                                                        downlodId
                                                                );

                                                                notifyDataSetChanged();
                                                                break;

                                                            // The history delete and refresh are delayed 300 ms
                                                            // after a file delete, or run at once when there was
                                                            // no file.
                                                            case 3:
                                                                // ファイルを削除して履歴から削除
                                                                if (saveFile.exists()) {
                                                                    saveFile.delete();

                                                                    // 少し待ってから履歴削除とリスト更新
                                                                    mHandler.postDelayed(
                                                                            new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    TableDownloadState.deleteHistory(
                                                                                            activity.getContentResolver(),
                                                                                            downlodId
                                                                                    );

                                                                                    notifyDataSetChanged();
                                                                                }
                                                                            }
                                                                            ,
                                                                            300
                                                                    );
                                                                } else {
                                                                    TableDownloadState.deleteHistory(
                                                                            activity.getContentResolver(),
                                                                            downlodId
                                                                    );

                                                                    notifyDataSetChanged();
                                                                }

                                                                break;
                                                        }
                                                    }
                                                }
                                        )
                                        .show();

                                break;
                            }
                        }

                        // Returning true marks the long press as consumed, so the tap listener
                        // does not also fire when the finger lifts.
                        return true;
                    }
                }
        );

        // ファイル名
        TextView fileNameTextView = (TextView) view.findViewById(R.id.DownloadListRowFile);
        // The file name is shown exactly as stored, even when the file no longer exists.
        fileNameTextView.setText(fileName);

        // ステータス
        TextView statusTextView = (TextView) view.findViewById(R.id.DownloadListRowStatus);
        // The status text takes the theme's highlight text color for every status.
        statusTextView.setTextColor(theme.getActivityHightlightTextColor());

        // プログレス
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.DownloadListRowProgress);

        // 全体サイズ
        long size =
                cursor.getLong(cursor.getColumnIndex(TableDownloadState.Column.DOWNLOADSIZE.column));

        // 保存ファイルが存在しない場合の表示
        String deletestr = "";

        // Fills in the status text and progress bar according to status. default appears before
        // case 3 in the source, but switch matching ignores that order, so only statuses outside 0
        // to 3 take default and 3 still reaches its own case.
        switch(status)
        {
            // Downloading: the bar shows PROGRESS out of DOWNLOADSIZE. When the size is 0 or less,
            // the bar is set indeterminate; for example, size 0 with position 500 gives an
            // animated bar instead of a fraction.
            case 0:
                // ダウンロード中

                // 現在位置
                long position =
                        cursor.getLong(cursor.getColumnIndex(TableDownloadState.Column.PROGRESS.column));

                progressBar.setMax((int)size);
                progressBar.setProgress((int)position);
                progressBar.setIndeterminate(size <= 0);
                // The text comes from DownloadRequest.createProgressString with the same position
                // and size, so the text and the bar are built from one pair of numbers.
                statusTextView.setText(DownloadRequest.createProgressString(activity, position, size));
                // The bar is made visible in this case because a previous bind of this recycled
                // view with another status may have set it to GONE.
                progressBar.setVisibility(View.VISIBLE);
                break;

            // Completed: the bar is hidden, and the text is the formatted total size, then the
            // completed label, then the deleted marker. The marker is added only when saveFile is
            // missing; otherwise deletestr stays empty.
            case 1:
                // ダウンロード完了
                progressBar.setVisibility(View.GONE);

                // ファイルが存在しない
                if (!saveFile.exists()) {
                    deletestr = App.getStrings(R.string.download_list_completed_delete);
                }

                // For example, a 2048-byte download whose file was removed shows formatFileSize of
                // 2048, then the completed label, then the deleted marker; with the file present,
                // the marker part is the empty string.
                statusTextView.setText(Formatter.formatFileSize(activity, size) + App.getStrings(R.string.download_list_completed) + deletestr);
                break;

            // Cancelled: uses the same layout as completed but with the cancel label. The deleted
            // marker reuses the same completed-delete string.
            case 2:
                // キャンセル
                progressBar.setVisibility(View.GONE);

                // ファイルが存在しない
                if (!saveFile.exists()) {
                    deletestr = App.getStrings(R.string.download_list_completed_delete);
                }

                statusTextView.setText(Formatter.formatFileSize(activity, size) + App.getStrings(R.string.download_list_cancel) + deletestr);
                break;

            // Failed covers every unmatched status and again shows the size, the failed label and
            // the shared deleted marker.
            default:
                // 失敗
                progressBar.setVisibility(View.GONE);

                // ファイルが存在しない
                if (!saveFile.exists()) {
                    deletestr = App.getStrings(R.string.download_list_completed_delete);
                }

                statusTextView.setText(Formatter.formatFileSize(activity, size) + App.getStrings(R.string.download_list_failed) + deletestr);

                break;

            // Paused: works like the downloading case, but the text comes from createStopString.
            // The PROGRESS value goes into its own local name because locals declared in one
            // switch share a single scope, and position already exists there.
            case 3:
                // 一時停止中
                // 現在位置
                long pausePosition = cursor.getLong(cursor.getColumnIndex(TableDownloadState.Column.PROGRESS.column));

                progressBar.setMax((int)size);
                progressBar.setProgress((int)pausePosition);
                progressBar.setIndeterminate(size <= 0);
                statusTextView.setText(DownloadRequest.createStopString(activity, pausePosition, size));
                // Made visible again for the same recycled-view reason as the downloading case.
                progressBar.setVisibility(View.VISIBLE);

                break;
        }
    }
}
