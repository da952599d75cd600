/*
 * Shows the bookmarks of one folder at a time in a drag-sortable list, while bookmarksMap keeps
 * every bookmark grouped by parent ID. The adapter's backing list (bookmarkList) only ever holds
 * the current folder's items. setFolderItemList is the central refresh: it copies the folder's
 * list into the backing list, rebuilds bulkCheckList when the folder changes, notifies the view,
 * reports the folder name and scroll position to the activity, and mirrors all bookmarks into
 * AppStatus. bulkCheckList is index-aligned with bookmarkList, so every change of order or count
 * in the shown folder must be mirrored in it. Edit mode shows delete checkboxes and sort handles;
 * multiselect mode shows bulk checkboxes.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Activity.BookmarkListActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

/**
 * ブックマーク一覧アダプタクラスです。
 */
public class BookmarkListAdapter extends ArrayAdapter<SerializeBookmarkInfo> implements DragSortListView.DropListener {

    /** ブックマーク一覧アクティビティ */
    private BookmarkListActivity activity = null;
    /** 親リニアビュー */
    private LinearLayout parentLinearView = null;
    /** 新規タブボタン画像 */
    private Bitmap newTabImage = null;
    /** フォルダ画像 */
    private Bitmap folderImage = null;
    /** ソートボタン画像 */
    private Bitmap sortImage = null;
    /** インフレータ */
    private LayoutInflater inflater = null;
    /** ブックマーク一覧フォルダマップ */
    private HashMap<Long, ArrayList<SerializeBookmarkInfo>> bookmarksMap = new HashMap<Long, ArrayList<SerializeBookmarkInfo>>();
    /** 一括処理チェックリスト */
    private List<Boolean> bulkCheckList = null;
    /** ブックマーク一覧 */
    private ArrayList<SerializeBookmarkInfo> bookmarkList = null;
    /** 選択テーマ情報 */
    private ThemeInfo theme = AppStatus.getSelectTheme();
    /** 編集モード(true:有効) */
    private boolean edit = false;
    /** ブックマーク一覧複数選択(true:有効) */
    private boolean multiselect = false;
    /** 現在のフォルダID */
    private long nowId = 0L;
    /** フォーカスフォルダID */
    private long focusId = 0L;

    /**
     * コンストラクタです。
     * 
     * @param activity ブックマーク一覧アクティビティ
     * @param bookmarkList ブックマーク一覧
     * @param listView DragSortListView
     */
    public BookmarkListAdapter(BookmarkListActivity activity, ArrayList<SerializeBookmarkInfo> bookmarkList, DragSortListView listView) {
        // The ArrayAdapter shares the caller's list object, so later clear/addAll calls in
        // setFolderItemList change what the ListView shows.
        super(activity, R.layout.bookmarklist_bookmarklist_row, bookmarkList);
        this.bookmarkList = bookmarkList;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Icons are tinted with the theme foreground once here and reused by every row in getView.
        this.newTabImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_newpage, this.theme.getActivityForeground());
        this.folderImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_folder, this.theme.getActivityForeground());
        this.sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, this.theme.getActivityForeground());
        // A detached parent passed to inflate only so the row's layout params resolve; rows are
        // never attached to it.
        this.parentLinearView = new LinearLayout(activity);
        this.activity = activity;

        // ブックマーク一覧マップを初期化します。
        this.initBookmarkMap();

        // 表示フォルダを設定します。
        if (App.getBoolean("conf_operation_save_bookmarkfolder", false)) {
            // Folder ID 0 acts as the root (see the nowId != 0L checks); without the saved-folder
            // setting the list opens at the root.
            this.nowId = App.getLong("conf_operation_save_bookmarkfolder_id", 0);
        }
        // Must come after initBookmarkMap: this call clears bookmarkList, which until now held
        // every bookmark and was the only source for the map.
        this.setFolderItemList(this.nowId, true);
    }

    /**
     * ブックマーク一覧を取得します。
     * 
     * @return ブックマーク一覧
     */
    public ArrayList<SerializeBookmarkInfo> getBookmarkList() {
        // Returns a new list combining all folders, not the current folder's backing list.
        return this.getAllBookmarks();
    }

    /**
     * 編集モードの状態を取得します。
     * 
     * @return 編集モード(true:有効)
     */
    public boolean isEdit() {
        return edit;
    }

    /**
     * 編集モードの状態を設定します。
     * 
     * @param edit 編集モード(true:有効)
     */
    public void setEdit(boolean edit) {
        // Turning edit off clears delete checks on the shown folder only; turning it on forces
        // multiselect off, which clears all bulk checks.
        this.edit = edit;

        if (!this.edit) {
            // 編集モードが無効の場合。
            this.doChangeEdit();

        } else {
            // 編集モードが有効の場合は、一括処理モードのみ無効にします。
            this.setMultiselect(false);
        }
    }

    /**
     * 一括処理モードの状態を取得します。
     * 
     * @return 一括処理モード(true:有効)
     */
    public boolean isMultiselect() {
        return multiselect;
    }

    /**
     * 一括処理モードの状態を設定します。
     * 
     * @param multiselect 一括処理モード(true:有効)
     */
    public void setMultiselect(boolean multiselect) {
        // Only disabling has a side effect (clearing bulk checks); neither branch refreshes the
        // view, so callers call notifyDataSetChanged themselves.
        this.multiselect = multiselect;

        if (!this.multiselect) {
            // 一括処理モードが無効の場合。
            this.doChangeMultiselect();
        }
    }

    /**
     * 現在のフォルダIDを取得します。
     * 
     * @return 現在のフォルダID
     */
    public long getNowId() {
        return this.nowId;
    }

    /**
     * ブックマークマップを初期化します。
     */
    private void initBookmarkMap() {
        // Groups by parent ID, keeping the input order within each folder, and resets every delete
        // check so none survive from an earlier screen.
        ArrayList<SerializeBookmarkInfo> bookmarks = new ArrayList<SerializeBookmarkInfo>();
        long id;

        for (SerializeBookmarkInfo info : this.bookmarkList) {
            info.setDeleteCheck(false); // 削除チェックを無効にします。
            id = info.getParentId();

            if (!this.bookmarksMap.containsKey(id)) {
                // 存在しない場合は一覧を生成します。
                this.bookmarksMap.put(id, new ArrayList<SerializeBookmarkInfo>());
            }

            this.bookmarksMap.get(id).add(info); // 一覧に追加します。
        }
    }

    /**
     * フォルダリストを設定します。
     * 
     * @param select 選択フォルダID
     * @param isScrollReset スクロールリセット有無
     */
    public void setFolderItemList(long select, boolean isScrollReset) {
        // The previous ID decides below whether bulk checks survive this refresh.
        long old = this.nowId;
        this.nowId = select;

        // 選択中のフォルダを保存します。
        App.setLong("conf_operation_save_bookmarkfolder_id", select);

        // ブックマークリストがない場合は追加します。
        if (!this.bookmarksMap.containsKey(select)) {
            // An empty list is registered so that opening a folder with no children shows an empty
            // page and the get below never returns null.
            this.bookmarksMap.put(select, new ArrayList<SerializeBookmarkInfo>());
        }

        // The backing list receives the same objects held in the map, so flag changes made through
        // either are seen by both.
        this.bookmarkList.clear();
        this.bookmarkList.addAll(this.bookmarksMap.get(select));

        // Reloading the same folder keeps the existing checks, because drop, delete and
        // applyBookmarkEdit already adjust bulkCheckList themselves before calling here; e.g. a
        // drop in folder 5 calls with select 5 and keeps its reordered checks. Switching folders
        // rebuilds one false per shown item.
        if ((this.bulkCheckList == null) || (old != select)) {
            // 一括処理チェックリストを初期化します。
            this.bulkCheckList = new ArrayList<Boolean>();

            for (int i = 0; i < bookmarkList.size(); i++) {
                this.bulkCheckList.add(false);
            }
        }

        this.notifyDataSetChanged();
        String name = "";

        // The folder's title is found by scanning every folder list for the item whose ID equals
        // nowId; at the root, or if no item matches, the name stays empty.
        if (this.nowId != 0L) {
            // フォルダ名を取得します。
            boolean end = false;

            // フォルダ名を取得します。
            for(ArrayList<SerializeBookmarkInfo> list : this.bookmarksMap.values()) {
                for (SerializeBookmarkInfo info : list) {
                    if (info.getId() == this.nowId) {
                        end = true;
                        name = info.getTitle();
                        break;
                    }
                }

                if (end) {
                    break;
                }
            }
        }

        activity.changeFolder(name);

        // スクロールのリセットを行います。
        if (isScrollReset) {
            // Scrolls to the row whose ID is focusId, or to 0 if none matches; e.g. after goBack
            // from folder 12 into a parent showing [A, folder12, B], index is 1. Delete checks on
            // every shown row are also cleared.
            int index = 0;
            int i = 0;

            for (SerializeBookmarkInfo info : bookmarkList) {
                info.setDeleteCheck(false);

                if (info.getId() == this.focusId) {
                    index = i;
                }

                i++;
            }

            activity.scroll(index);
        }

        // ブックマーク一覧を保存します。
        this.saveBookmarkList(false);
    }

    /**
     * 全てのブックマークを取得します。
     * 
     * @return ブックマーク一覧
     */
    private ArrayList<SerializeBookmarkInfo> getAllBookmarks() {
        // The order of folders in the result follows HashMap key iteration, not any display order.
        ArrayList<SerializeBookmarkInfo> res = new ArrayList<SerializeBookmarkInfo>();

        for(Long id : this.bookmarksMap.keySet()) {
            res.addAll(this.bookmarksMap.get(id));
        }

        return res;
    }

    /**
     * ブックマークを追加します。
     * 
     * @param info ブックマーク情報
     */
    public void addBookmark(SerializeBookmarkInfo info) {
        // Appends to the parent folder's list and adds one false bulk check, whatever the parent
        // is; it does not call setFolderItemList, so the shown list is not refreshed here.
        if (!this.bookmarksMap.containsKey(info.getParentId())) {
            // ブックマークフォルダが未作成の場合は作成します。
            this.bookmarksMap.put(info.getParentId(), new ArrayList<SerializeBookmarkInfo>());
        }

        this.bookmarksMap.get(info.getParentId()).add(info);
        this.bulkCheckList.add(false);
    }

    /**
     * ブックマークを追加します。
     * 
     * @param infoList ブックマーク一覧
     */
    public void addBookmarks(List<SerializeBookmarkInfo> infoList) {
        for (SerializeBookmarkInfo info : infoList) {
            // Items are added one by one in the given order through addBookmark.
            this.addBookmark(info);
        }
    }

    @Override
    public View getView(final int position, View inputView, ViewGroup parent) {
        // A recycled row is reused when given; every view state below is reset explicitly so
        // nothing leaks from its previous item.
        View rowView = inputView;
        ImageView buttonImage = null;

        // 未生成の場合は生成します。
        if (null == rowView) {
            rowView = inflater.inflate(R.layout.bookmarklist_bookmarklist_row, this.parentLinearView, false);
        }

        final SerializeBookmarkInfo item = this.bookmarkList.get(position);

        if (null != item) {
            // 新規タブパネルを取得します。
            ViewGroup newTabPanel = (ViewGroup)rowView.findViewById(R.id.BookmarkListNewTabButton);
            final ViewGroup bulkView = (ViewGroup)rowView.findViewById(R.id.BookmarkListBulkCheckboxPanel);
            final CheckBox bulkCheckBox = (CheckBox)rowView.findViewById(R.id.BookmarkListBulkCheckbox);
            // The listener is replaced before the checked state is restored, so setChecked on a
            // recycled row fires the listener for this position and not the previous item's, which
            // would write a stale value into another index.
            bulkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    bulkCheckList.set(position, isChecked);
                }
            });
            bulkCheckBox.setChecked(this.bulkCheckList.get(position)); // チェック状態を復元します。

            // Only the checkbox is toggled here; the surrounding bulk panel's visibility is
            // decided by edit mode further down.
            if (this.isMultiselect()) {
                bulkCheckBox.setVisibility(LinearLayout.VISIBLE);

            } else {
                bulkCheckBox.setVisibility(LinearLayout.GONE);
            }

            newTabPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click priority is edit, then multiselect, then folder navigation, then
                    // opening; this panel opens bookmarks in a new tab, while the title panel
                    // below uses the current tab.
                    if (edit) {
                        // 編集モードの場合は編集ダイアログを起動します。
                        activity.updateBookmarkInfo(item, item.isDirectory());

                    } else if (multiselect) {
                        // 一括処理モードの場合はチェック状態を反転します。
                        bulkCheckBox.setChecked(bulkCheckBox.isChecked() ? false : true);

                    } else if (item.isDirectory()) {
                        // フォルダの場合は中身を表示します。
                        setFolderItemList(item.getId(), true);

                    } else {
                        // ブックマークに遷移します。
                        forward(item, true);
                    }
                }
            });
            newTabPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles multiselect. Turning it on pre-checks the pressed row;
                    // turning it off clears all bulk checks through setMultiselect.
                    // notifyDataSetChanged shows or hides the boxes on every row.
                    setMultiselect(isMultiselect() ? false : true);

                    if (isMultiselect()) {
                        bulkCheckBox.setChecked(true);
                    }

                    notifyDataSetChanged();
                    return true;
                }
            });

            // 新規タブボタン画像を設定します。
            buttonImage = (ImageView)rowView.findViewById(R.id.BookmarkListNewTabImage);
            // Clears whatever image a recycled row still holds before the folder or new-tab icon
            // is set.
            buttonImage.setImageBitmap(null);
            buttonImage.setImageDrawable(null);

            if (item.isDirectory()) {
                // フォルダの場合
                buttonImage.setImageBitmap(this.folderImage);

            } else {
                // ブックマークの場合
                buttonImage.setImageBitmap(this.newTabImage);
            }

            // 背景を設定します。
            newTabPanel.setBackgroundDrawable(this.theme.getActivityHightlightStateListDrawable());

            // ブックマーク削除パネルを取得します。
            ViewGroup deleteButtonPanel = (ViewGroup)rowView.findViewById(R.id.BookmarkListDeleteCheckboxPanel);
            final CheckBox deleteCheck = (CheckBox) rowView.findViewById(R.id.BookmarkListDeleteCheckbox);
            deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setDeleteCheck(isChecked);
                }
            });
            // As with the bulk box, the listener is set first so restoring the flag writes back
            // only to this item.
            deleteCheck.setChecked(item.isDeleteCheck());

            // タイトルURLパネルを取得します。
            ViewGroup titleUrlPanel = (ViewGroup) rowView.findViewById(R.id.BookmarkListTitle);
            titleUrlPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit()) {
                        // 編集モードの場合は編集ダイアログを起動します。
                        activity.updateBookmarkInfo(item, item.isDirectory());

                    } else if (multiselect) {
                        // 一括処理モードの場合はチェック状態を反転します。
                        bulkCheckBox.setChecked(bulkCheckBox.isChecked() ? false : true);

                    } else if (item.isDirectory()) {
                        // フォルダの場合は中身を表示します。
                        setFolderItemList(item.getId(), true);

                    } else {
                        // ブックマークに遷移します。
                        forward(item, false);
                    }
                }
            });
            titleUrlPanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setMultiselect(isMultiselect() ? false : true);

                    if (isMultiselect()) {
                        bulkCheckBox.setChecked(true);
                    }

                    notifyDataSetChanged();
                    return true;
                }
            });

            // 背景を設定します。
            titleUrlPanel.setBackgroundDrawable(this.theme.getActivityHightlightStateListDrawable());

            // タイトルテキストビューを取得します。
            TextView titleText = (TextView)rowView.findViewById(R.id.BookmarkListTitleText);
            // Both click panels are themed with the same highlight state list, so press feedback
            // matches across the row.
            titleText.setText(item.getTitle());

            // URLテキストビューを取得します。
            TextView urlText = (TextView)rowView.findViewById(R.id.BookmarkListUrlText);
            urlText.setText(item.getUrl());
            urlText.setTextColor(this.theme.getActivityHightlightTextColor());
            LinearLayout.LayoutParams urlTextLayoutParam = (LinearLayout.LayoutParams)urlText.getLayoutParams();

            if (item.isDirectory()) {
                // Folders have no URL line: height 0 plus GONE collapses it, and bookmarks restore
                // WRAP_CONTENT, because recycled rows may carry either state.
                urlTextLayoutParam.height = 0;
                urlText.setVisibility(TextView.GONE);

            } else {
                urlTextLayoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                urlText.setVisibility(TextView.VISIBLE);
            }

            urlText.setLayoutParams(urlTextLayoutParam);

            // ソートパネルを取得します。
            ViewGroup sortPanel = (ViewGroup)rowView.findViewById(R.id.BookmarkListSortButton);
            // ソート画像を設定します。
            ImageView imageButton = (ImageView)sortPanel.getChildAt(0);
            imageButton.setImageBitmap(null);
            imageButton.setImageDrawable(null);
            // Cleared and then set again, like the new-tab image, so a recycled row never shows a
            // stale drawable.
            imageButton.setImageBitmap(this.sortImage);

            // Edit mode shows delete and sort controls and hides the bulk panel; outside edit mode
            // it is the reverse.
            if (this.edit) {
                // 編集モードである
                deleteButtonPanel.setVisibility(LinearLayout.VISIBLE); // 削除ボタンパネル
                sortPanel.setVisibility(LinearLayout.VISIBLE); // ソートボタン
                bulkView.setVisibility(LinearLayout.GONE); // 一括処理
            } else {
                // 編集モードでない。
                deleteButtonPanel.setVisibility(LinearLayout.GONE); // 削除ボタン
                sortPanel.setVisibility(LinearLayout.GONE); // ソートボタン
                bulkView.setVisibility(LinearLayout.VISIBLE); // 一括処理
            }
        }

        return rowView;
    }

    /**
     * 編集モードを変更したときの処理を実行します。
     */
    private void doChangeEdit() {
        // ブックマーク一覧をループし、選択状態を解除します。
        for (SerializeBookmarkInfo info : this.bookmarkList) {
            // Only the shown folder's items are cleared; delete checks in other folders are
            // cleared when those folders are displayed.
            info.setDeleteCheck(false);
        }
    }

    /**
     * 一括処理モードを変更したときの処理を行います。
     */
    private void doChangeMultiselect() {
        // 一括処理モードが無効の場合。

        // ブックマークチェックを初期化します。
        for(int i = 0; i < this.bulkCheckList.size(); i++) {
            // Values are reset in place rather than by rebuilding, so the list keeps its size and
            // stays aligned with bookmarkList.
            this.bulkCheckList.set(i, false);
        }
    }

    /**
     * 前のフォルダに戻ります。
     * 
     * @return true:前のフォルダに戻った false:フォルダがない
     */
    public boolean goBack() {
        // Returns false at the root, or when no folder item with the current ID exists; -1 marks
        // "parent not found".
        boolean res = false;

        if (this.nowId != 0L) {
            // Remembered so the parent folder's list scrolls to the folder just left.
            this.focusId = this.nowId;
            long parentId = -1;

            // 現在の親フォルダIDを取得します。
            for(ArrayList<SerializeBookmarkInfo> list : this.bookmarksMap.values()) {
                for (SerializeBookmarkInfo info : list) {
                    if (info.getId() == this.nowId) {
                        parentId = info.getParentId();
                        break;
                    }
                }

                if (parentId > -1) {
                    break;
                }
            }

            // 親フォルダに移動します。
            if (parentId != -1) {
                // Passes true so the parent's page scrolls to focusId.
                this.setFolderItemList(parentId, true);
                res = true;
            }
        }

        return res;
    }

    /**
     * 全てのブックマークにチェック状態をつけます。
     */
    public void allCheck() {
        // Marks delete checks, used by delete and move, on the shown folder only; bulk checks are
        // untouched.
        for (SerializeBookmarkInfo info : this.bookmarkList) {
            info.setDeleteCheck(true);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public void drop(int from, int to) {
        // The item is moved inside the current folder's map list, and the same move is made on
        // bulkCheckList to keep the indexes aligned. Example: from 0, to 2 on [A, B, C]: removing
        // A gives [B, C], and inserting at 2 gives [B, C, A]. The refresh keeps the same folder,
        // so checks survive and the scroll position is kept.
        if (from != to) {
            // ブックマークを並べ替えます。
            ArrayList<SerializeBookmarkInfo> list = this.bookmarksMap.get(new Long(this.nowId));
            SerializeBookmarkInfo info = list.remove(from);
            list.add(to, info);

            // 一括処理チェックを並べ替えます。
            Boolean bulk = this.bulkCheckList.remove(from);
            this.bulkCheckList.add(to, bulk);

            this.setFolderItemList(this.nowId, false);
        }
    }

    /**
     * 削除チェックされたブックマークを削除します。
     */
    public void delete() {
        // 一覧を取得します。
        final ArrayList<SerializeBookmarkInfo> list = this.bookmarksMap.get(new Long(this.nowId));

        // 削除リストを生成します。
        final ArrayList<SerializeBookmarkInfo> delete = new ArrayList<SerializeBookmarkInfo>();
        // Positions are recorded alongside the items so that the matching bulk check entries can
        // be removed after confirmation.
        final List<Integer> deleteIndex = new ArrayList<Integer>();
        int i = 0;
        for (SerializeBookmarkInfo info : list) {
            if (info.isDeleteCheck()) {
                delete.add(info);
                deleteIndex.add(i);
            }

            i++;
        }

        // No dialog appears when nothing is checked.
        if (delete.size() != 0) {
            // ダイアログを起動します。
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(App.getStrings(R.string.bookmarklist_delete));
            builder.setMessage(App.getStrings(R.string.bookmarklist_delete_message));
            final BookmarkListAdapter adapter = this;
            builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (SerializeBookmarkInfo info : delete) {
                        // Folder items are removed from the parent list here, and deleteFolder
                        // then drops their contents; each removed bookmark's non-blank URL is
                        // added to AppStatus.getAlreadyBookmarks().
                        list.remove(info);

                        if (info.isDirectory()) {
                            // フォルダの場合、フォルダ内をループします。
                            deleteFolder(info.getId());

                        } else {
                            // ブックマークの場合は削除URLを追加します。
                            if (!Is.isBlank(info.getUrl())) {
                                AppStatus.getAlreadyBookmarks().add(info.getUrl());
                            }
                        }
                    }

                    // チェックを削除します。
                    for(int i = deleteIndex.size() - 1; i >= 0; i--) {
                        int index = deleteIndex.get(i);

                        if (index < bulkCheckList.size()) {
                            bulkCheckList.remove(index);
                        }
                    }

                    // Uses the same folder ID, so the adjusted bulk checks are kept and the scroll
                    // position is not reset.
                    setFolderItemList(adapter.nowId, false);
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 何もしません。
                }
            });
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * 指定フォルダを再帰的に削除します。(中のアイテムも削除されます。)
     * 
     * @param id フォルダID
     */
    private void deleteFolder(long id) {
        // Depth first: subfolders are emptied recursively before this folder's own key is removed
        // from the map. Bookmarks inside record their non-blank URLs the same way delete does. The
        // folder's entry in its parent list is removed by the caller.
        if (this.bookmarksMap.containsKey(id)) {
            List<SerializeBookmarkInfo> list = this.bookmarksMap.get(id);

            for (SerializeBookmarkInfo info : list) {
                if (info.isDirectory()) {
                    // フォルダのときも再帰的に削除します。
                    this.deleteFolder(info.getId());

                } else {
                    // ブックマークのURLを追加します。
                    if (!Is.isBlank(info.getUrl())) {
                        AppStatus.getAlreadyBookmarks().add(info.getUrl());
                    }
                }
            }

            // 削除します。
            this.bookmarksMap.remove(id);
        }
    }

    /**
     * 削除チェックされたブックマークを移動します。
     */
    public void move() {
        // チェックボックスが選択されているかどうかチェックします。
        // 一覧を取得します。
        ArrayList<SerializeBookmarkInfo> list = this.bookmarksMap.get(new Long(this.nowId));

        // 編集リストを生成します。
        final List<SerializeBookmarkInfo> moves = new ArrayList<SerializeBookmarkInfo>();

        // Items to move are picked by their delete checks, not by bulk checks.
        for (SerializeBookmarkInfo info : list) {
            if (info.isDeleteCheck()) {
                moves.add(info);
            }
        }

        if (moves.size() != 0) {
            // ブックマーク一覧をスタティック変数に追加します。
            AppStatus.getBookmarkList().clear();
            AppStatus.getBookmarkList().addAll(this.getBookmarkList());

            // The source folder is taken from the first checked item; all of them come from the
            // current folder's list.
            final long beforeId = moves.get(0).getParentId();
            BookmarkListEditDialog dialog = new BookmarkListEditDialog(
                    activity,
                    null,
                    beforeId,
                    "",
                    "",
                    false,
                    true,
                    moves
            );
            final BookmarkListAdapter adapter = this;
            dialog.setCompleteListener(new BookmarkListEditDialog.OnCompleteListener() {
                @Override
                public void OnComplete(SerializeBookmarkInfo info, String beforeUrl, long beforeParentId, boolean isNew, boolean isAddTop) {
                    // Nothing changes if the chosen folder is the source. Otherwise each item gets
                    // the new parent ID, is removed from the shown folder and is appended to the
                    // target folder, created if missing. The shown folder is then refreshed with a
                    // scroll reset.
                    if (beforeId != info.getParentId()) {
                        // アダプタに反映します。
                        for(SerializeBookmarkInfo moved : moves) {
                            moved.setParentId(info.getParentId());
                            bookmarksMap.get(new Long(nowId)).remove(moved);

                            if (!bookmarksMap.containsKey(info.getParentId())) {
                                // 存在しない場合は一覧を生成します。
                                bookmarksMap.put(info.getParentId(), new ArrayList<SerializeBookmarkInfo>());
                            }

                            bookmarksMap.get(new Long(info.getParentId())).add(moved);
                        }

                        setFolderItemList(adapter.nowId, true);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * ブックマークタブに遷移します。
     * 
     * @param info ブックマーク情報
     * @param isNewTab true:新規タブ、false:現在のタブで遷移します。
     */
    public void forward(SerializeBookmarkInfo info, boolean isNewTab) {
        // Opening is delegated to the activity; isNewTab only chooses the tab.
        this.activity.forward(info, isNewTab);
    }

    /**
     * ブックマークの変更を反映します。
     * 
     * @param info ブックマーク一覧
     * @param beforeUrl 以前のURL文字列
     * @param beforeId 以前のID
     * @param isNew true:新しいブックマークの場合、false:以前のブックマークを編集した場合
     * @param isAddTop true:トップに追加、false:最後に追加
     */
    public void applyBookmarkEdit(SerializeBookmarkInfo info, String beforeUrl, long beforeId, boolean isNew, boolean isAddTop) {
        // Both the target and source folder lists are created up front, so the get calls below
        // never return null.
        if (!this.bookmarksMap.containsKey(info.getParentId())) {
            // 存在しない場合は一覧を生成します。
            this.bookmarksMap.put(info.getParentId(), new ArrayList<SerializeBookmarkInfo>());
        }

        if (!this.bookmarksMap.containsKey(beforeId)) {
            // 存在しない場合は一覧を生成します。
            this.bookmarksMap.put(beforeId, new ArrayList<SerializeBookmarkInfo>());
        }

        // A new item is inserted at the top or the end of its folder. A bulk check is inserted at
        // the matching position only when that folder is on screen, which keeps alignment with the
        // backing list rebuilt below.
        if (isNew) {
            // 新しいブックマークの場合。

            if (isAddTop) {
                // 最初に追加
                this.bookmarksMap.get(info.getParentId()).add(0, info);
            } else {
                // 最後に追加
                this.bookmarksMap.get(info.getParentId()).add(info);
            }

            if (info.getParentId() == this.nowId) {
                this.bulkCheckList.add(isAddTop ? 0 : this.bulkCheckList.size(), false);
            }

            if (!info.isDirectory() && !Is.isBlank(info.getUrl())) {
                // URLを登録します。
                AppStatus.getAlreadyBookmarks().add(info.getUrl());
            }
        } else {
            // 以前のブックマークを編集した場合。
            if (info.getParentId() != beforeId) {
                // 移動されていた場合は移動させます。
                // 移動元のフォルダが現在表示中のフォルダの場合チェック情報を削除します。
                if (beforeId == this.nowId) {
                    // 一覧から対象のブックマークを見つけてチェック情報を削除します。
                    for (int i = 0; i < this.bookmarkList.size(); i++) {
                        if (this.bookmarkList.get(i).getId() == info.getId()) {
                            this.bulkCheckList.remove(i);
                            break;
                        }
                    }
                }

                this.bookmarksMap.get(beforeId).remove(info);

                this.bookmarksMap.get(info.getParentId()).add(info);

                if (!Is.isBlank(beforeUrl)) {
                    // 以前のURLを登録します。
                    AppStatus.getAlreadyBookmarks().add(beforeUrl);
                }

                if (!info.isDirectory() && !Is.isBlank(info.getUrl())) {
                    // URLを登録します。
                    AppStatus.getAlreadyBookmarks().add(info.getUrl());
                }
            }
        }

        // Refreshes the same folder without resetting the scroll, so the positions chosen below
        // take effect.
        this.setFolderItemList(this.nowId, false);

        // スクロールを調整します。
        if (isNew) {
            if (isAddTop) {
                // 最初に追加
                activity.scroll(0);
            } else {
                // 最後に追加
                activity.scroll(this.bookmarksMap.get(info.getParentId()).size() - 1);
            }
        }
    }

    /**
     * 一括処理モードでチェックが入っているブックマーク一覧を取得します。
     * 
     * @return チェックが入っているブックマーク一覧
     */
    public List<SerializeBookmarkInfo> getCheckBookmark() {
        List<SerializeBookmarkInfo> res = new ArrayList<SerializeBookmarkInfo>();

        // Maps each true bulk check to the shown item at the same index; e.g. checks [false, true,
        // true] return items 1 and 2.
        for (int i = 0; i < this.bulkCheckList.size(); i++) {
            if (this.bulkCheckList.get(i)) {
                res.add(this.bookmarkList.get(i));
            }
        }

        return res;
    }

    /**
     * ブックマーク一覧をメモリ上に保存します。
     * 
     * @param isDiskSave ディスク保存有無(未使用)
     */
    private void saveBookmarkList(boolean isDiskSave) {
        // Replaces the shared AppStatus list with every bookmark from all folders; isDiskSave is
        // not read.
        AppStatus.getBookmarkList().clear();
        AppStatus.getBookmarkList().addAll(this.getAllBookmarks());
    }
}
