/*
 * Feeds the home-screen grid of link tiles from a mutable list, where an entry with a null URL is
 * the "+" tile for adding a link. The constructor looks up the grid and its parent frame through
 * the activity and installs the tap and long-press listeners. Outside manage mode a tap opens the
 * link and a long press offers edit, delete or move. In manage mode a tap edits the link and a
 * long press starts a drag on the parent frame. That frame's drag listener reorders the list live
 * as the pointer crosses tiles and scrolls the grid when the pointer nears an edge. Removals and
 * moves set AppStatus.isUpdateHomelinks and call notifyDataSetChanged, and favicons are decoded
 * once and cached by URL.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.ConvertUtil;
import jp.norletor.pigsty.Habit_Browser.view.GestureGridView;

public class HomeLinkAdapter extends ArrayAdapter<SerializeHomeLinkInfo> {

    private LayoutInflater inflater = null;

    /**
     * The same list object is passed to the ArrayAdapter superclass. Edits made through this field
     * are therefore what the grid shows after notifyDataSetChanged.
     */
    private List<SerializeHomeLinkInfo> links = null;

    private BrowserActivity activity = null;

    /**
     * Fallback icon, used when a link has no favicon bytes or when its bytes fail to decode.
     */
    private Bitmap blankFavicon  = null;

    /**
     * When true, a tap edits a tile, a long press drags it, close buttons are shown, and the drag
     * listener is attached to homePanelParent.
     */
    private boolean isManageMode = false;

    private FrameLayout homePanelParent = null;

    /** グリッドビュー */
    private GestureGridView gridView = null;

    //ドラッグ・アンド・ドロップ制御用
    private boolean   isDrag            = false;
    /**
     * State of the drag in progress: the pressed tile's view, the list position the dragged item
     * now occupies (updated as it moves), and the item itself. dragRow and dragItem are null
     * outside a drag.
     */
    private FrameLayout           dragRow = null;
    private int                   dragIndex = 0;
    private SerializeHomeLinkInfo dragItem = null;
    /**
     * At most one of these two flags is true. They keep the self-reposting scroll loops running,
     * and clearing them stops each loop at its next check.
     */
    private boolean isScrollTop         = false;
    private boolean isScrollBottom      = false;
    /**
     * Created in the constructor and used to repeat the edge auto-scroll every 300 ms.
     */
    private Handler handler = null;

    /**
     * Decoded favicons keyed by URL, so links with the same URL share one bitmap. Entries stay
     * until updateIcon removes or replaces them.
     */
    private Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();

    /** アイテムクリックリスナ */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Taps that end a flick gesture on the grid are ignored.
                if (!gridView.isFlicked) {
                    final SerializeHomeLinkInfo item = links.get(position);
                    //選択状態を開放
                    AppStatus.getMainActivity().cleanHomeLink();

                    // The "+" tile opens an empty link editor, but only outside manage mode; in
                    // manage mode tapping it does nothing.
                    if (item.getUrl() == null) {
                        //+ボタンの場合のみ
                        if (!isManageMode) {
                            activity.showHomeLinkEdit(null);
                        }
                    } else {
                        //編集
                        if (isManageMode) {
                            activity.showHomeLinkEdit(item);
                        }
                        //リンクを開く
                        else {
                            //新規タブで開く
                            if (App.getBoolean("conf_operation_newtab_speeddialitem", false)) {
                                AppStatus.getTabManager().addSpeeddialTab(item.getUrl());
                            } else {
                                AppStatus.getTabManager().loadUrl(item.getUrl());
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /** アイテムロングクリックリスナ */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
            try {
                // The same flick guard as for taps; a long press on the "+" tile does nothing.
                if (!gridView.isFlicked) {
                    final SerializeHomeLinkInfo item = links.get(position);
                    //選択状態を開放
                    AppStatus.getMainActivity().cleanHomeLink();

                    //URLがある場合のみ
                    if (item.getUrl() != null) {
                        //編集
                        if (isManageMode) {
                            //ドラッグをするために開いておく
                            view.setDrawingCacheEnabled(true);
                            //キャッシュを保存
                            view.getDrawingCache();
                            //キャッシュを使わない
                            view.setDrawingCacheEnabled(false);

                            //ドラッグを開始する
                            homePanelParent.startDrag(null, new View.DragShadowBuilder(view), null, 0);

                            //情報をフィールドに保存する
                            dragRow = (FrameLayout)view;
                            dragItem  = item;
                            dragIndex = position;
                            //レイアウトを隠す
                            view.setAlpha(0.01f);
                        }
                        else
                        {
                            //リストを作成する
                            String[] items = App.getContext().getResources().getStringArray(R.array.contextmenu_array_homelinkedit);

                            //ダイアログを作成
                            AlertDialog.Builder dialog = new AlertDialog.Builder(AppStatus.getMainActivity());
                            dialog.setTitle(item.getTitle());
                            dialog.setCancelable(true);
                            //リストを設定
                            dialog.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes contextmenu_array_homelinkedit in order: 0
                                    // edit, 1 delete, 2 move. "Move" only switches on manage mode,
                                    // after which the user long-presses again to drag.
                                    switch(which){
                                        case 0:
                                            //編集
                                            activity.showHomeLinkEdit(item);
                                            break;
                                        case 1:
                                            //削除
                                            links.remove(item);
                                            AppStatus.isUpdateHomelinks = true;
                                            notifyDataSetChanged();
                                            break;
                                        case 2:
                                            //移動
                                            setManageMode(true);
                                            break;
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Always returns true, consuming the long press even when nothing happened, so no tap
            // event follows it.
            return true;
        }
    };

    /** ドラッグリスナ */
    private View.OnDragListener dragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            //ドラッグアンドドロップを取得
            boolean isReturn;
            // Returning true for ACTION_DRAG_STARTED is what lets the frame receive the later
            // location and end events of this drag.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    isReturn = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    isReturn = false;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    isReturn = false;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Pointer coordinates arrive relative to the frame that received the event and
                    // are compared directly with the bounds of the grid's children.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    View target                   = null;
                    SerializeHomeLinkInfo targetItem = null;
                    int  targetIndex                  = 0;
                    View view;
                    // Hit-tests only the visible children. Child i maps to list position i plus
                    // the first visible position; for example, with first visible position 6,
                    // child 2 is list item 8.
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        view = gridView.getChildAt(i);
                        //操作行であるか
                        if (view.getLeft() < x && x < view.getRight() && view.getTop() < y && y < view.getBottom()) {
                            targetIndex = i + gridView.getFirstVisiblePosition();
                            target = view;
                            //対象を取得
                            targetItem = links.get(targetIndex);
                            break;
                        }
                    }

                    // Reorders only when the pointer is over a different tile that is not the "+"
                    // tile. For example, with the item dragged from position 2 over tile 5,
                    // removing it shifts items 3 to 5 down by one, and inserting at 5 puts it
                    // right after them.
                    if (dragIndex != targetIndex && target != null && targetItem.getUrl() != null) {
                        // Recording the new position stops repeated location events over the same
                        // tile from reordering again.
                        dragIndex = targetIndex;
                        //ドラッグ可能なアイテムである場合
                        links.remove(dragItem);
                        links.add(targetIndex, dragItem);
                        AppStatus.isUpdateHomelinks = true;
                        notifyDataSetChanged();
                    }
                    //画面端に来た場合、スクロールする
                    if (y < dragRow.getMeasuredHeight()) {
                        if (!isScrollTop) {
                            isScrollTop = true;
                            isScrollBottom = false;
                            dragScrollTop();
                        }
                    }else if (y > gridView.getMeasuredHeight() - dragRow.getMeasuredHeight()) {
                        if (!isScrollBottom) {
                            isScrollBottom = true;
                            isScrollTop = false;
                            dragScrollBottom();
                        }
                    }
                    else
                    {
                        isScrollBottom = false;
                        isScrollTop = false;
                    }
                    isReturn = true;
                    break;
                // Clearing the flags ends any scroll loop. The hidden tile's alpha is restored and
                // the drag state is dropped, so the rebind shows every tile at full opacity.
                case DragEvent.ACTION_DRAG_ENDED:
                    //ドラッグ終了
                    isScrollBottom = false;
                    isScrollTop = false;
                    //レイアウトを元に戻す
                    if (dragRow != null) {
                        dragRow.setAlpha(1.0f);
                    }
                    dragRow = null;
                    dragItem = null;
                    notifyDataSetChanged();
                    isReturn = true;
                    break;
                default:
                    isReturn = false;
                    break;
            }
            return isReturn;
        }
    };

    public List<SerializeHomeLinkInfo> getLinks() {
        return links;
    }

    /**
     * Keeps scrolling one row up (first visible position minus the column count, over 2000 ms) and
     * reschedules itself every 300 ms. It stops once isScrollTop is cleared or the grid is at
     * position 0 with its first child's top no longer below 0.
     */
    private void dragScrollTop() {
        //画面からオーバーした場合は何もしない
        if (isScrollTop && (gridView.getFirstVisiblePosition() != 0 || gridView.getChildAt(0).getTop() > 0)) {
            gridView.smoothScrollToPositionFromTop(gridView.getFirstVisiblePosition() - gridView.getNumColumns(), 0, 2000);
            handler.postDelayed(new Runnable() {
                public void run() {
                    dragScrollTop();
                }
            }, 300);
        }
    }

    /**
     * The downward counterpart scrolls one row per step over 300 ms. It stops once isScrollBottom
     * is cleared or the last item is visible and its bottom fits inside the grid.
     */
    private void dragScrollBottom() {
        //画面からオーバーした場合は何もしない
        if (isScrollBottom && (gridView.getLastVisiblePosition() != gridView.getCount() - 1 || gridView.getChildAt(gridView.getChildCount() - 1).getBottom() > gridView.getMeasuredHeight())) {
            gridView.smoothScrollToPositionFromTop(gridView.getFirstVisiblePosition() + gridView.getNumColumns(), 0, 300);
            handler.postDelayed(new Runnable() {
                public void run() {
                    dragScrollBottom();
                }
            }, 300);
        }
    }

    /**
     * The activity must already contain HomePanel and HomePanelParent, because both are looked up
     * here. The grid's tap and long-press listeners are replaced by this adapter's.
     */
    public HomeLinkAdapter(BrowserActivity context, List<SerializeHomeLinkInfo> links) {
        super(context, R.layout.main_homelink_row, links);

        this.activity = context;
        this.links    = links;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.gridView = (GestureGridView) activity.findViewByIdExt(R.id.HomePanel);
        this.homePanelParent = (FrameLayout) activity.findViewByIdExt(R.id.HomePanelParent);
        //ドラッグ用
        this.handler = new Handler();

        this.gridView.setOnItemClickListener(this.itemClickListener);
        this.gridView.setOnItemLongClickListener(this.itemLongClickListener);

        this.blankFavicon = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.ic_homelink_favicon);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final SerializeHomeLinkInfo item = links.get(position);

        // 対象となる View を一時変数 viewRow へ保持
        View viewRow;

        // Reuses the recycled view when one is given and inflates a new row only when there is
        // none.
        if (v == null) {
            viewRow = inflater.inflate(R.layout.main_homelink_row, null);
        } else {
            viewRow = v;
        }

        if (item != null) {
            FrameLayout rowPanel = (FrameLayout) viewRow.findViewById(R.id.HomeLinkRowPanel);

            // 背景の変更
            AppStatus.getSelectTheme();
            // A preference chooses between the dark and the normal selector background for every
            // tile.
            if (App.getBoolean("conf_view_inverted", false)) {
                rowPanel.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.selector_homelink_row_panel_dark));
            } else {
                rowPanel.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.selector_homelink_row_panel));
            }

            //表示・非表示
            if(item.equals(dragItem))
            {
                rowPanel.setAlpha(0.01f);
            }
            else
            {
                rowPanel.setAlpha(1);
            }

            ImageView image = (ImageView) rowPanel.findViewById(R.id.HomeLinkRowFavicon);
            if(item.getUrl() == null){
                image.setVisibility(View.GONE);
            }else{
                image.setVisibility(View.VISIBLE);
                image.setImageBitmap(null);
                Bitmap icon;
                // Null or empty favicon bytes give the blank icon and are not cached. A decode
                // that fails is cached as the blank icon, so those bytes are not decoded again
                // until updateIcon clears the entry.
                if (item.getFavicon() == null || item.getFavicon().length == 0) {
                    icon = this.blankFavicon;
                } else {
                    if (iconCache.containsKey(item.getUrl())) {
                        icon = iconCache.get(item.getUrl());
                    } else {
                        icon = ConvertUtil.convertBytesBitmap(item.getFavicon());
                        if (icon == null) {
                            icon = this.blankFavicon;
                        }
                        iconCache.put(item.getUrl(), icon);
                    }
                }
                image.setImageBitmap(icon);
            }
            TextView text = (TextView) rowPanel.findViewById(R.id.HomeLinkRowText);
            if(item.getUrl() == null){
                text.setVisibility(View.GONE);
            }else{
                text.setVisibility(View.VISIBLE);
                text.setText(item.getTitle());
            }

            ImageView addImage = (ImageView) rowPanel.findViewById(R.id.HomeLinkRowAdd);
            if (item.getUrl() == null) {
                addImage.setVisibility(View.VISIBLE);
            } else {
                addImage.setVisibility(View.GONE);
            }

            ImageView closeImage = (ImageView) rowPanel.findViewById(R.id.HomeLinkRowClose);
            // Close buttons appear only in manage mode, only on real links, and not while isDrag
            // is set.
            if (isDrag || !isManageMode || item.getUrl() == null) {
                closeImage.setVisibility(View.GONE);
            } else {
                closeImage.setVisibility(View.VISIBLE);
            }

            // The listener is rebound to the current item on every call, so a recycled close
            // button removes the right link.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //削除
                    links.remove(item);
                    AppStatus.isUpdateHomelinks = true;
                    notifyDataSetChanged();
                }
            });
        }
        return viewRow;
    }

    /**
     * ドラッグアンドドロップ状態の設定
     * @param isManageMode trueの場合ドラッグアンドドロップが有効
     */
    public void setManageMode(boolean isManageMode) {
        this.isManageMode = isManageMode;
        if (this.isManageMode) {
            homePanelParent.setOnDragListener(dragListener);
        } else {
            homePanelParent.setOnDragListener(null);
        }
        notifyDataSetChanged();
    }

    /**
     * ドラッグアンドドロップ制御の取得
     * @return 有効な場合true
     */
    public boolean isManageMode() {
        return this.isManageMode;
    }

    public void scrollTop() {
        // Jumps to the first tile without animation.
        gridView.setSelection(0);
    }

    public void scrollBottom() {
        // Jumps to the last position the grid's adapter reports, which is the list's last entry.
        gridView.setSelection(gridView.getAdapter().getCount() - 1);
    }

    /** アイコンを更新したかのフラグ */
    public boolean isUpdateIcon = false;

    /**
     * ホームリンクアイコン更新
     * @param urls 更新するURL
     */
    public void updateIcon(List<String> urls)
    {
        // Drops the cached icons for these URLs so the next getView decodes them again from each
        // item's stored bytes. No refresh is triggered here.
        AppStatus.isUpdateHomelinks = true;
        for(String url : urls)
        {
            iconCache.remove(url);
        }
    }

    /**
     * ホームリンクアイコン更新
     * @param url URL
     * @param icon アイコン
     */
    public void updateIcon(String url, Bitmap icon)
    {
        // The given bitmap replaces any cached icon for the URL. getView uses it only for items
        // whose stored favicon bytes are non-empty, because items without bytes skip the cache and
        // show the blank icon. No refresh is triggered here either.
        AppStatus.isUpdateHomelinks = true;
        isUpdateIcon = true;
        if (iconCache.containsKey(url)) {
            iconCache.remove(url);
        }
        iconCache.put(url, icon);
    }
}
