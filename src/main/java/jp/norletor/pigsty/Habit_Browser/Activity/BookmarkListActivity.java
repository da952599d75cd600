/*
 * Shows the bookmark list screen and applies the user's edits to the app-wide bookmark list. On
 * create it reuses the list already held in AppStatus, or reads it from storage, and hands the
 * adapter a copy to work on. The toolbar switches between a normal mode and an edit mode, and a
 * pop-up panel offers multi-select, opening checked items, importing from the device browser or an
 * HTML file, and exporting to HTML. The copy is written back to the shared list and saved in
 * doPause. Every exit path (long back press, home, forward, bulk open) runs doPause and doDestroy
 * before ExitForce, and onPause and onDestroy skip that work when isExitForce() is true.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Adapter.BookmarkListAdapter;
import jp.norletor.pigsty.Habit_Browser.Adapter.BookmarkListOtherAdapter;
import jp.norletor.pigsty.Habit_Browser.Dialog.BookmarkListEditDialog;
import jp.norletor.pigsty.Habit_Browser.Dialog.FileChooseDialog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Creater.BookmarkHtmlCreater;
import jp.norletor.pigsty.Habit_Browser.Util.ForwardInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Parser.BookmarkHtmlParser;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * Implements OnSelectShortcut so that it can keep the handler that the shortcut-creation result is
 * later sent to in onActivityResult.
 */
public class BookmarkListActivity extends AbstractActivity implements QuickMenuUtil.OnSelectShortcut {

    /**
     * The adapter that owns the working copy of the bookmarks. It is null until setBookmarkList
     * runs in onCreate, so getAdapter() must not be called before then.
     */
    BookmarkListAdapter bookmarkAdapter = null;

    /**
     * Set by onSelectShortcut and cleared by the first successful REQUEST_CREATE_SHORTCUT result,
     * so a stored handler receives at most one result.
     */
    private Handler shortcutHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        setThemeResource();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarklist);
        setFullscreen();

        // The list is loaded only when AppStatus has none yet, so a list already in memory is
        // reused as is. When nothing has been saved, Util.read yields null and an empty list is
        // used instead, so the shared list is never null after this block.
        if (AppStatus.getBookmarkList() == null) {
            // Util.read returns a plain object, so the cast to a list is unchecked.
            ArrayList<SerializeBookmarkInfo> bookmarkList = (ArrayList<SerializeBookmarkInfo>) Util.read("bookmark_infos");
            if (bookmarkList == null) {
                bookmarkList = new ArrayList<SerializeBookmarkInfo>();
            }
            AppStatus.setBookmarkList(bookmarkList);
        }

        // setBookmarkList copies the shared list, which the block above guarantees is non-null.
        setBookmarkList();
        setToolbarAction();
        setOtherListAction();

        setTitle(App.getStrings(R.string.main_homelinkedit_bookmarklist));
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Theme colours are reapplied each time the screen comes back to the foreground, not only
        // when it is first created.
        setColor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit paths call doPause themselves before ExitForce, so the save is skipped here
        // when a forced exit is under way.
        if (!isExitForce()) {
            doPause();
        }
    }

    /**
     * Copies the adapter's working list into the shared list in place with clear and addAll, so
     * every holder of that same list object sees the result. It then saves under "bookmark_infos",
     * the key onCreate reads back. The bookmarked-URL set is rebuilt from the list, so the browser's
     * star follows edits, moves, deletes and imports.
     */
    private void doPause() {
        AppStatus.getBookmarkList().clear();
        AppStatus.getBookmarkList().addAll(getAdapter().getBookmarkList());
        // This runs after the copy because it is built from the shared list, which must already
        // hold the adapter's edits.
        AppStatus.createAlreadyBookmarks();

        Util.save("bookmark_infos", AppStatus.getBookmarkList());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isExitForce()) {
            doDestroy();
        }
    }

    private void doDestroy() {
    }

    @Override
    protected boolean doKeyPress(int keyCode, boolean isLongPress) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isLongPress) {
                    doPause();
                    doDestroy();
                    ExitForce();
                } else if (getAdapter().isEdit()) {
                    changeEdit(false);
                } else {
                    result = getAdapter().goBack();
                }
                break;
            default:
                result = super.doKeyPress(keyCode, isLongPress);
                break;
        }
        return result;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;
        if (android.R.id.home == item.getItemId()) {
            doPause();
            doDestroy();
            ExitForce();
        } else {
            result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    /**
     * The anonymous listeners, threads and Runnables below call this to get the Activity, because
     * inside them "this" refers to the inner class.
     */
    public Activity getActivity() {
        return this;
    }

    private void setBookmarkList() {
        DragSortListView listView = (DragSortListView) findViewByIdExt(R.id.BookmarkListView);
        // The adapter receives a new ArrayList holding the same elements, not the shared list
        // itself. Adding, removing and reordering therefore change only the copy until doPause or
        // updateBookmarkInfo copies it back.
        bookmarkAdapter = new BookmarkListAdapter(this, new ArrayList<SerializeBookmarkInfo>(AppStatus.getBookmarkList()), listView);
        listView.setAdapter(bookmarkAdapter);
    }

    private BookmarkListAdapter getAdapter() {
        return bookmarkAdapter;
    }

    /**
     * Each toolbar button is a ViewGroup whose child 0 is the icon ImageView and, as setColor
     * relies on, whose child 1 is the label TextView. The two add buttons open the edit dialog
     * with no bookmark, and differ only in the folder flag.
     */
    private void setToolbarAction() {
        ViewGroup addBookmarkButton = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddBookmarkButton);
        addBookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOtherList();
                updateBookmarkInfo(null, false);
            }
        });
        setToolbarIcon((ImageView) addBookmarkButton.getChildAt(0), R.drawable.ic_bookmarkmenu_addbookmark);

        ViewGroup addFolderButton = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddFolderButton);
        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOtherList();
                updateBookmarkInfo(null, true);
            }
        });
        setToolbarIcon((ImageView) addFolderButton.getChildAt(0), R.drawable.ic_bookmarkmenu_addfolder);

        ViewGroup editButton = (ViewGroup) findViewByIdExt(R.id.BookmakrMenuEditButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit button toggles edit mode. It stays visible in both modes because
                // changeEdit never hides it.
                changeEdit(!getAdapter().isEdit());
            }
        });
        setToolbarIcon((ImageView) editButton.getChildAt(0), R.drawable.ic_bookmarkmenu_edit);

        ViewGroup checkButton = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAllCheckButton);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookmarkListAdapter adapter = getAdapter();
                // The check, move and delete actions only run in edit mode; changeEdit also hides
                // these buttons outside it.
                if (adapter.isEdit()) {
                    adapter.allCheck();
                }
            }
        });
        setToolbarIcon((ImageView) checkButton.getChildAt(0), R.drawable.ic_bookmarkmenu_allcheck);

        ViewGroup moveButton = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuMoveButton);
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookmarkListAdapter adapter = getAdapter();
                if (adapter.isEdit()) {
                    adapter.move();
                }
            }
        });
        setToolbarIcon((ImageView) moveButton.getChildAt(0), R.drawable.ic_bookmarkmenu_move);

        ViewGroup deleteButton = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuDeleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookmarkListAdapter adapter = getAdapter();
                if (adapter.isEdit()) {
                    adapter.delete();
                }
            }
        });
        setToolbarIcon((ImageView) deleteButton.getChildAt(0), R.drawable.ic_bookmarkmenu_delete);

        ViewGroup otherButton = (ViewGroup) findViewByIdExt(R.id.BookmakrMenuOtherButton);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup otherListPanel = (ViewGroup) findViewByIdExt(R.id.BookmarkListOtherListPanel);
                // Any state other than GONE, including INVISIBLE, switches the panel to GONE.
                if (otherListPanel.getVisibility() == View.GONE) {
                    otherListPanel.setVisibility(View.VISIBLE);
                } else {
                    otherListPanel.setVisibility(View.GONE);
                }
            }
        });
        setToolbarIcon((ImageView) otherButton.getChildAt(0), R.drawable.ic_quickmenu_20);

    }

    private void setOtherListAction() {
        // The outer panel acts as a mask: a click on it that no entry handles closes the panel.
        ViewGroup otherMaskPanel = (ViewGroup) findViewByIdExt(R.id.BookmarkListOtherListPanel);
        otherMaskPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherList();
            }
        });

        // There are five entries. Each one hides the panel before acting, and the order they are
        // added in is the order shown.
        ArrayList<BookmarkListOtherInfo> list = new ArrayList<BookmarkListOtherInfo>();

        BookmarkListOtherInfo infoMultiMode = new BookmarkListOtherInfo();
        infoMultiMode.setTitle(App.getStrings(R.string.bookmarklist_multi_select));
        infoMultiMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherList();
                // Flips multi-select mode, then notifies the adapter so the rows are redrawn with
                // or without their check state.
                getAdapter().setMultiselect(!getAdapter().isMultiselect());
                getAdapter().notifyDataSetChanged();
            }
        });
        list.add(infoMultiMode);

        BookmarkListOtherInfo infoBulkOpen = new BookmarkListOtherInfo();
        infoBulkOpen.setTitle(App.getStrings(R.string.bookmarklist_check_open));
        infoBulkOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherList();
                // Opening checked items does nothing unless multi-select mode is on.
                if (getAdapter().isMultiselect()) {
                    openCheckBookmark();
                }
            }
        });
        list.add(infoBulkOpen);

        BookmarkListOtherInfo infoImportDevice = new BookmarkListOtherInfo();
        infoImportDevice.setTitle(App.getStrings(R.string.bookmarklist_import_device));
        infoImportDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherList();
                importDeviceBookmark();
            }
        });
        list.add(infoImportDevice);

        BookmarkListOtherInfo infoImportSd = new BookmarkListOtherInfo();
        infoImportSd.setTitle(App.getStrings(R.string.bookmarklist_import_sd));
        infoImportSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherList();
                importSd();
            }
        });
        list.add(infoImportSd);

        BookmarkListOtherInfo infoExportSd = new BookmarkListOtherInfo();
        infoExportSd.setTitle(App.getStrings(R.string.bookmarklist_export_sd));
        infoExportSd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOtherList();
                exportSd();
            }
        });
        list.add(infoExportSd);

        BookmarkListOtherAdapter adapter = new BookmarkListOtherAdapter(this, list);
        ListView listView = (ListView) findViewByIdExt(R.id.BookmarkListOtherListView);

        // Picks the title with the most characters as the sample for sizing. Because the
        // comparison is strict, the first of several equally long titles wins. Length is counted
        // in characters, not pixels.
        String text = "";
        for (BookmarkListOtherInfo info : list) {
            if (text.length() < info.getTitle().length()) {
                text = info.getTitle();
            }
        }

        // The panel width is the measured text width plus 17dp and 5dp, capped at 90% of the
        // window width. For example, with a 1080px window the cap is 972px, so a computed 1100px
        // becomes 972px.
        float width = UIUtil.getTextWidth(text, 14) + UIUtil.convertDpPx(17) + UIUtil.convertDpPx(5);
        Point size = getWindowSize();
        if (width > (size.x * 0.9f)) {
            width = size.x * 0.9f;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) listView.getLayoutParams();
        // The int cast truncates, so 972.6px becomes 972px.
        params.width = (int) width;
        listView.setLayoutParams(params);

        listView.setAdapter(adapter);
    }

    private void hideOtherList() {
        ((ViewGroup) findViewByIdExt(R.id.BookmarkListOtherListPanel)).setVisibility(View.GONE);
    }

    /**
     * Switches between the two toolbar layouts. Edit mode enables dragging, shows check, move and
     * delete, and hides add bookmark, add folder and other. Normal mode reverses every one of
     * those. The panel is hidden either way, and the adapter is notified so the rows redraw for
     * the new mode.
     */
    private void changeEdit(boolean isEdit) {
        BookmarkListAdapter adapter = getAdapter();

        adapter.setEdit(isEdit);
        adapter.notifyDataSetChanged();
        hideOtherList();

        DragSortListView listView = (DragSortListView) findViewByIdExt(R.id.BookmarkListView);

        if (adapter.isEdit()) {
            listView.setDragEnabled(true);

            ViewGroup view;

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddBookmarkButton);
            view.setVisibility(View.GONE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddFolderButton);
            view.setVisibility(View.GONE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAllCheckButton);
            view.setVisibility(View.VISIBLE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuMoveButton);
            view.setVisibility(View.VISIBLE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuDeleteButton);
            view.setVisibility(View.VISIBLE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmakrMenuOtherButton);
            view.setVisibility(View.GONE);
        } else {
            listView.setDragEnabled(false);

            ViewGroup view;

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddBookmarkButton);
            view.setVisibility(View.VISIBLE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddFolderButton);
            view.setVisibility(View.VISIBLE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuAllCheckButton);
            view.setVisibility(View.GONE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuMoveButton);
            view.setVisibility(View.GONE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmarkMenuDeleteButton);
            view.setVisibility(View.GONE);

            view = (ViewGroup) findViewByIdExt(R.id.BookmakrMenuOtherButton);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the edit dialog for a new item (bookmark is null) or an existing one. The working list
     * is first copied into the shared list, so both hold the same entries while the dialog is
     * open. The dialog's result goes back through applyBookmarkEdit along with the previous URL
     * and parent.
     */
    public void updateBookmarkInfo(SerializeBookmarkInfo bookmark, boolean isFolder) {
        BookmarkListAdapter adapter = getAdapter();

        AppStatus.getBookmarkList().clear();
        AppStatus.getBookmarkList().addAll(adapter.getBookmarkList());

        // A new item goes into the folder currently shown, while an existing item keeps its own
        // parent.
        long parentId = 0;
        if (bookmark == null) {
            parentId = adapter.getNowId();
        } else {
            parentId = bookmark.getParentId();
        }
        // A new item starts with an empty title and URL.
        String title = (bookmark == null ? "" : bookmark.getTitle());
        String url = (bookmark == null ? "" : bookmark.getUrl());
        BookmarkListEditDialog dialog = new BookmarkListEditDialog(this, bookmark, parentId, title, url, isFolder, false, null);
        dialog.setCompleteListener(new BookmarkListEditDialog.OnCompleteListener() {

            @Override
            public void OnComplete(SerializeBookmarkInfo bookmark, String beforeUrl, long beforeParentId, boolean isNew, boolean isAddTop) {
                getAdapter().applyBookmarkEdit(bookmark, beforeUrl, beforeParentId, isNew, isAddTop);
            }

        });
        dialog.show();
    }

    /**
     * Hands the bookmark's URL to the browser through AppStatus as a ForwardInfo with kind 0, then
     * saves the list and leaves the screen.
     */
    public void forward(SerializeBookmarkInfo bookmark, boolean isNewTab) {
        ForwardInfo info = new ForwardInfo();
        info.setUrl(bookmark.getUrl());
        info.setNewTab(isNewTab);
        info.setKind(0);
        AppStatus.setForwardInfo(info);

        doPause();
        doDestroy();
        ExitForce();
    }

    public void scrollTop() {
        DragSortListView listView = (DragSortListView) findViewByIdExt(R.id.BookmarkListView);
        listView.setSelection(0);
    }

    /**
     * Any exception from setSelection is swallowed, so a bad position leaves the list where it
     * was.
     */
    public void scroll(int position) {
        try {
            DragSortListView listView = (DragSortListView) findViewByIdExt(R.id.BookmarkListView);
            listView.setSelection(position);
        } catch (Exception e) {
        }
    }

    /**
     * A blank folder name, which the root gives, shows the plain title. Otherwise the name is
     * appended in parentheses, so the folder "News" gives the base title followed by "(News)".
     */
    public void changeFolder(String folderName) {
        if (Is.isBlank(folderName)) {
            setTitle(App.getStrings(R.string.main_homelinkedit_bookmarklist));
        } else {
            setTitle(App.getStrings(R.string.main_homelinkedit_bookmarklist) + "(" + folderName + ")");
        }
    }

    /**
     * Colours each toolbar label with the theme foreground and gives each button the theme's
     * highlight state-list background. It then paints the panel background and draws 1dp dividers
     * in the foreground colour. Any exception stops the remaining steps without a message.
     */
    private void setColor() {
        try {
            UIUtil.setBackgroundThemeColor(findViewById(R.id.BookmarkToolBar), theme.getToolbarBackground());

            UIUtil.setForegroundThemeColor((TextView) ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddBookmarkButton)).getChildAt(1), theme.getToolbarForeground());
            UIUtil.setForegroundThemeColor((TextView) ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddFolderButton)).getChildAt(1), theme.getToolbarForeground());

            UIUtil.setForegroundThemeColor((TextView) ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuAllCheckButton)).getChildAt(1), theme.getToolbarForeground());
            UIUtil.setForegroundThemeColor((TextView) ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuMoveButton)).getChildAt(1), theme.getToolbarForeground());
            UIUtil.setForegroundThemeColor((TextView) ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuDeleteButton)).getChildAt(1), theme.getToolbarForeground());

            UIUtil.setForegroundThemeColor((TextView) ((ViewGroup) findViewByIdExt(R.id.BookmakrMenuEditButton)).getChildAt(1), theme.getToolbarForeground());

            ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddBookmarkButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
            ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuAddFolderButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());

            ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuAllCheckButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
            ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuMoveButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
            ((ViewGroup) findViewByIdExt(R.id.BookmarkMenuDeleteButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());

            ((ViewGroup) findViewByIdExt(R.id.BookmakrMenuEditButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());

            UIUtil.setBackgroundThemeColor(findViewById(R.id.BookmarkListOtherListInPanel), theme.getToolbarBackground());
            ListView menuList = (ListView) findViewByIdExt(R.id.BookmarkListOtherListView);
            menuList.setDivider(new ColorDrawable(theme.getToolbarForeground()));
            menuList.setDividerHeight(UIUtil.convertDpPx(1));
        } catch (Exception e) {
        }
    }

    /**
     * Builds one new-tab ForwardInfo per checked bookmark. A checked folder is replaced by its
     * direct child bookmarks. For example, checking one bookmark and a folder that holds two
     * bookmarks and a subfolder yields three entries. With nothing checked, the method does
     * nothing and stays on the screen.
     */
    private void openCheckBookmark() {
        List<SerializeBookmarkInfo> list = getAdapter().getCheckBookmark();
        if (list.size() != 0) {
            List<ForwardInfo> forwardList = new ArrayList<ForwardInfo>();
            for (SerializeBookmarkInfo b : list) {
                if (b.isDirectory()) {
                    forwardList.addAll(getFolderBookmark(b));
                } else {
                    ForwardInfo info = new ForwardInfo();
                    info.setUrl(b.getUrl());
                    info.setNewTab(true);
                    info.setKind(0);
                    forwardList.add(info);
                }
            }
            AppStatus.setForwardInfoList(forwardList);
            doPause();
            doDestroy();
            ExitForce();
        }
    }

    /**
     * Scans the whole working list for non-folder items whose parent ID is this folder's ID. Only
     * one level is collected: bookmarks inside subfolders are not included, and the result follows
     * list order.
     */
    private List<ForwardInfo> getFolderBookmark(SerializeBookmarkInfo folder) {
        List<ForwardInfo> res = new ArrayList<ForwardInfo>();
        for (SerializeBookmarkInfo b : getAdapter().getBookmarkList()) {
            if (!b.isDirectory() && b.getParentId() == folder.getId()) {
                ForwardInfo info = new ForwardInfo();
                info.setUrl(b.getUrl());
                info.setNewTab(true);
                info.setKind(0);
                res.add(info);
            }
        }
        return res;
    }


    /**
     * Imports bookmarks from the platform browser's bookmark provider into the folder currently
     * shown. Only the title and URL columns are read, and rows are limited to those with
     * bookmark=1.
     */
    private void importDeviceBookmark() {
        String[] strBookmarkProjection = { "bookmark", "created", "date",
                "favicon", "title", "url", "visits"
        };

        Cursor objBrowser;
        try {
            objBrowser = getContentResolver().query(
                    Browser.BOOKMARKS_URI,
                    strBookmarkProjection, "bookmark=1", null, null);
            int intUrlIndex = objBrowser.getColumnIndex("url");
            int intTitleIndex = objBrowser.getColumnIndex("title");

            if (objBrowser.moveToFirst()) {
                // IDs are taken from the clock and pre-incremented, so with a start of 1000 the
                // imported items get 1001, 1002 and so on, in cursor order.
                long id = System.currentTimeMillis();
                long parentId = getAdapter().getNowId();
                boolean isExists = false;
                do {
                    String title = objBrowser.getString(intTitleIndex);
                    String url = objBrowser.getString(intUrlIndex);

                    // skip entries already present in the current folder
                    isExists = false;
                    // Only items in the same folder with an equal title and equal URL count as a
                    // match. A comparison that throws, for example on a stored null title, is
                    // treated as no match.
                    for (SerializeBookmarkInfo info : getAdapter().getBookmarkList()) {
                        try {
                            if (info.getParentId() == parentId) {
                                if (info.getTitle().equals(title)) {
                                    if (info.getUrl().equals(url)) {
                                        isExists = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {}
                    }

                    if (!isExists) {
                        SerializeBookmarkInfo info = new SerializeBookmarkInfo();
                        info.setId(++id);
                        info.setParentId(parentId);
                        info.setTitle(title);
                        info.setUrl(url);
                        info.setDirectory(false);
                        getAdapter().addBookmark(info);
                    }
                } while (objBrowser.moveToNext());

                // Refreshes the displayed folder once, after all rows are added, rather than after
                // each row.
                getAdapter().setFolderItemList(parentId, false);
            }
            objBrowser.close();
            // The completion toast appears only when no exception was thrown; any exception ends
            // the method silently.
            Toast.makeText(this, App.getStrings(R.string.bookmarklist_import_complete), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Imports an HTML bookmark file chosen from storage, with the chooser filtered to .html and
     * .htm. Parsing runs on a background thread behind a spinner that cannot be cancelled. The
     * parsed items are placed under the folder shown at the time of parsing.
     */
    private void importSd() {
        FileChooseDialog dialog = new FileChooseDialog(this);
        dialog.show(null, ".html;.htm", new FileChooseDialog.OnSelectListener() {

            @Override
            public void OnSelect(final File file) {
                // The Handler is created inside OnSelect, so the posted block runs on the looper
                // of the thread that calls OnSelect, not on the worker thread.
                final Handler handler = new Handler();

                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(App.getStrings(R.string.bookmarklist_import_progress));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.show();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        BufferedReader br = null;
                        try {
                            br = new BufferedReader(new FileReader(file));

                            List<SerializeBookmarkInfo> list = BookmarkHtmlParser.parse(getAdapter().getNowId(), br);

                            // A null or empty parse result adds nothing.
                            if (list != null && list.size() > 0) {
                                getAdapter().addBookmarks(list);
                            }
                        } catch (Exception e) {
                        } finally {
                            Util.close(br);
                        }

                        // The post happens after the try block, so it runs whether or not reading
                        // or parsing succeeded, and the spinner is always dismissed.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                getAdapter().setFolderItemList(getAdapter().getNowId(), false);
                                Toast.makeText(getActivity(), App.getStrings(R.string.bookmarklist_import_complete), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        });
                    }
                }).start();
            }

            @Override
            public void OnCancel() {
            }

        });
    }

    /**
     * Exports every bookmark in the working list as one UTF-8 HTML file, written into a directory
     * the user picks. The writing runs on a background thread behind a spinner that cannot be
     * cancelled.
     */
    private void exportSd() {
        FileChooseDialog dialog = new FileChooseDialog(this);
        dialog.setSelectDirectory(true);
        dialog.show(null, null, new FileChooseDialog.OnSelectListener() {

            @Override
            public void OnSelect(final File file) {
                final Handler handler = new Handler();

                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(App.getStrings(R.string.bookmarklist_export_progress));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.show();

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        BufferedWriter bw = null;
                        Exception error = null;
                        try {
                            // The file name carries the time to the minute, so two exports in the
                            // same minute share a name, and FileOutputStream replaces the earlier
                            // file.
                            File out = new File(file, "bookmarks_" + new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date()) + ".html");

                            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out), "UTF-8"));

                            String html = BookmarkHtmlCreater.create(getAdapter().getBookmarkList());

                            bw.write(html);
                            bw.flush();
                        } catch (Exception e) {
                            error = e;
                        } finally {
                            Util.close(bw);
                        }
                        // Because error is reassigned, the Runnable cannot capture it directly.
                        // This final copy carries the outcome to the posted block.
                        final Exception failure = error;

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // On failure the toast shows the exception's toString instead of
                                // the completion message.
                                if (failure == null) {
                                    Toast.makeText(getActivity(), App.getStrings(R.string.bookmarklist_export_complete), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), failure.toString(), Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }

                        });
                    }
                }).start();
            }

            @Override
            public void OnCancel() {
            }

        });
    }

    /**
     * Keeps the handler that the result of request REQUEST_CREATE_SHORTCUT is delivered to.
     */
    @Override
    public void onSelectShortcut(Handler handler) {
        shortcutHandler = handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code REQUEST_CREATE_SHORTCUT is passed on, to the
        // handler stored by onSelectShortcut.
        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {
            case QuickMenuUtil.REQUEST_CREATE_SHORTCUT:
                Handler handler = shortcutHandler;
                // The field is cleared before sending, so a later result finds no handler unless
                // onSelectShortcut stores one again.
                shortcutHandler = null;
                // A message with this what already queued on the handler means no second one is
                // sent.
                if (handler != null && !handler.hasMessages(requestCode)) {
                    // The message carries the request code as what and the returned Intent as obj.
                    Message msg = new Message();
                    msg.what = requestCode;
                    msg.obj = data;
                    handler.sendMessage(msg);
                }
                break;
            }
            break;
        }
    }

    /**
     * One entry of the pop-up panel: the label shown, and the action run when it is clicked.
     * setOtherListAction also uses the title to size the panel's width.
     */
    public static class BookmarkListOtherInfo {

        private String title = null;

        private View.OnClickListener onClickListener = null;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

    }

}
