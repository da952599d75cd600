/*
 * Binds rows from a cursor over the history table into list rows that show the title, the URL and
 * the last-visit time, with a new-tab button, a tappable title panel, a long-press menu and a
 * delete checkbox. Tapping the new-tab button calls activity.forward with true, and tapping the
 * title calls it with false. The checked URLs collect in one set kept by the adapter, so it covers
 * every row. deleteSelectHistory asks for confirmation and then deletes each of those URLs through
 * the content resolver.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;

import jp.norletor.pigsty.Habit_Browser.Activity.HistoryListCursorActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.ContextMenuActionManager;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SQLite.Table.TableHistoryList;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class HistoryListCursorAdapter extends CursorAdapter {

    private HistoryListCursorActivity activity = null;
    private LayoutInflater             inflater = null;
    /**
     * Icon for the new-tab button. It is tinted with the theme foreground once in the constructor
     * and reused by every row instead of being rebuilt on each bind.
     */
    private Bitmap                     newImage = null;
    /**
     * Rows use the theme that was selected when the adapter was created; this field is not read
     * again from AppStatus.
     */
    private ThemeInfo                  theme    = AppStatus.getSelectTheme();

    /**
     * URLs checked for deletion. They are keyed by URL rather than by row position, so a recycled
     * row view gets its check state back from here. Being a set, checking the same URL twice
     * stores it once.
     */
    private HashSet<String> checks = new HashSet<String>();

    public HistoryListCursorAdapter(HistoryListCursorActivity activity, Cursor c, int flags) {
        super(activity, c, flags);

        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //画像の読み込み
        newImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_newpage, AppStatus.getSelectTheme().getActivityForeground());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; bindView fills in every field, so any view returned here can
        // be bound to any row.
        return inflater.inflate(R.layout.historylist_historylist_row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        //タイトル
        final String url   = cursor.getString(cursor.getColumnIndex(TableHistoryList.Column.URL.column));
        // Column indexes are looked up by name on every bind, so the code does not depend on the
        // order of columns in the cursor.
        final String title = cursor.getString(cursor.getColumnIndex(TableHistoryList.Column.TITLE.column));
        //最終訪問
        long date = cursor.getLong(cursor.getColumnIndex(TableHistoryList.Column.DATE.column));

        //新規タブ
        final ViewGroup forwardPanel = (ViewGroup)view.findViewById(R.id.HistoryListNewTabButton);
        final ImageView newTabImageView = (ImageView)forwardPanel.getChildAt(0);
        // Clears whatever image the recycled view held before it is given the shared new-tab icon.
        newTabImageView.setImageBitmap(null);
        newTabImageView.setImageDrawable(null);
        newTabImageView.setImageBitmap(newImage);

        // Listeners are replaced on every bind and capture this row's url and title, so a recycled
        // view always acts on the row it shows now.
        forwardPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //転送
                activity.forward(url, true);
            }
        });
        forwardPanel.setBackgroundDrawable(this.theme.getActivityHightlightStateListDrawable());

        //タイトル
        ViewGroup titlePanel = (ViewGroup)view.findViewById(R.id.HistoryListTitle);
        titlePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //転送
                activity.forward(url, false);
            }
        });
        titlePanel.setBackgroundDrawable(this.theme.getActivityHightlightStateListDrawable());
        titlePanel.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long press opens a menu titled with the page title. Returning true consumes the
                // press, so the title's click listener does not fire as well.
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(title);
                dialog.setCancelable(true);

                //リソースより選択リストを生成
                String[] items = App.getContext().getResources().getStringArray(R.array.conf_history_contextmenu_array);
                //リストを設定
                dialog.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into conf_history_contextmenu_array, so these cases
                        // must follow the order of that resource: 0 delete, 1 bookmark, 2 open in
                        // another app, 3 share.
                        switch(which){
                            case 0:
                                //削除
                                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
                                deleteDialog.setTitle(App.getStrings(R.string.toolbar_bookmarklist_delete));
                                deleteDialog.setMessage(App.getStrings(R.string.conf_other_delete_question));
                                deleteDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes by URL rather than by cursor row, then notifies
                                        // the list so the rows are rebound.
                                        TableHistoryList.delete(activity.getContentResolver(), url);
                                        notifyDataSetChanged();
                                    }
                                });
                                deleteDialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                deleteDialog.setCancelable(true);
                                deleteDialog.create().show();
                                break;
                            case 1:
                                // Opens the bookmark editor already filled with this entry's title
                                // and URL.
                                BookmarkListEditDialog bookmarkDialog = new BookmarkListEditDialog(activity, null, 0, title, url, false, false, null);
                                bookmarkDialog.setCompleteListener(new BookmarkListEditDialog.OnCompleteListener() {
                                    @Override
                                    public void OnComplete(SerializeBookmarkInfo bookmarkInfo, String beforeUrl, long beforeParentId, boolean isNew, boolean isAddTop) {
                                        //リストに追加
                                        if(isAddTop){
                                            AppStatus.getBookmarkList().add(0, bookmarkInfo);
                                        }else{
                                            AppStatus.getBookmarkList().add(bookmarkInfo);
                                        }
                                        //既にブックマーク済みのリストを更新
                                        if (!bookmarkInfo.isDirectory() && !Is.isBlank(bookmarkInfo.getUrl())) {
                                            // Only entries that are not folders and have a
                                            // non-blank URL go into the already-bookmarked set,
                                            // and they are stored lowercased.
                                            AppStatus.getAlreadyBookmarks().add(bookmarkInfo.getUrl().toLowerCase());
                                        }
                                        //リストをシリアライズ
                                        Util.save("bookmark_infos", AppStatus.getBookmarkList());
                                        Toast.makeText(activity, App.getStrings(R.string.menu_action_toast_12), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                bookmarkDialog.show();
                                break;
                            case 2:
                                //このアプリで開く
                                try {
                                    // Any exception while parsing the URL or starting the chooser
                                    // is swallowed, so a failure shows nothing to the user.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    activity.startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
                                } catch (Exception e) {
                                }
                                break;
                            case 3:
                                //シェア
                                ContextMenuActionManager.intent(url, title, "text/plain");
                                break;
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });

        //タイトル
        TextView titleView = (TextView) view.findViewById(R.id.HistoryListTitleText);
        titleView.setText(title);
        //URL
        TextView urlView = (TextView) view.findViewById(R.id.HistoryListUrlText);
        urlView.setText(url);
        urlView.setTextColor(this.theme.getActivityHightlightTextColor());
        //最終訪問
        TextView dateView = (TextView) view.findViewById(R.id.HistoryListDateText);
        // date is a millisecond timestamp, as DateUtils.formatDateTime expects; the flags show the
        // date, the year and the time together.
        dateView.setText(DateUtils.formatDateTime(activity, date, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));

        //削除チェックボックス
        CheckBox        check    = (CheckBox)view.findViewById(R.id.HistoryListDeleteCheckbox);
        // The listener is replaced before setChecked runs. Otherwise the previous row's listener,
        // still attached to the recycled checkbox, would add or remove the previous row's URL when
        // the state is restored.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    checks.add(url);
                }else{
                    checks.remove(url);
                }
            }
        });
        // Restores the state from the set. This fires the new listener, which only adds or removes
        // this same URL again.
        check.setChecked(checks.contains(url));
    }

    /**
     * 選択された履歴の削除
     */
    public void deleteSelectHistory() {
        // With nothing checked, no dialog is shown.
        if (checks.size() == 0) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(App.getStrings(R.string.toolbar_bookmarklist_delete));
        dialog.setMessage(App.getStrings(R.string.toolbar_historylist_selectdelete_question));
        dialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After confirmation each checked URL is deleted in one pass, and the list is
                // refreshed once at the end.
                for (String url : checks) {
                    TableHistoryList.delete(activity.getContentResolver(), url);
                }
                notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setCancelable(true);
        dialog.create().show();
    }

}
