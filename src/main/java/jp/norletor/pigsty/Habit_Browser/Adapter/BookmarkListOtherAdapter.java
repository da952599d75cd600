/*
 * Renders the bookmark list's extra actions as simple rows, each showing an action's title and
 * running that action's own click listener. Rows are styled with the selected theme's toolbar
 * highlight background and foreground color.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Activity.BookmarkListActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

/**
 * ブックマーク一覧その他アダプタクラスです。
 */
public class BookmarkListOtherAdapter extends ArrayAdapter<BookmarkListActivity.BookmarkListOtherInfo> {

    /** インフレータ */
    private LayoutInflater inflater = null;
    /** ブックマーク一覧その他アクション */
    private List<BookmarkListActivity.BookmarkListOtherInfo> actions = null;
    /** 選択テーマ情報 */
    private ThemeInfo theme = null;

    /**
     * コンストラクタです。
     * 
     * @param context コンテキスト
     * @param actions ブックマーク一覧その他アクション
     */
    public BookmarkListOtherAdapter(Context context, List<BookmarkListActivity.BookmarkListOtherInfo> actions) {
        super(context, R.layout.bookmarklist_otherlist_row, actions);
        this.actions = actions;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.theme = AppStatus.getSelectTheme();
    }

    @Override
    public View getView(int position, View inputView, ViewGroup parent) {
        View view = inputView;

        if (null == view) {
            // Inflated without a parent, so the row's root layout params from the XML are not
            // applied.
            view = inflater.inflate(R.layout.bookmarklist_otherlist_row, null);
        }

        BookmarkListActivity.BookmarkListOtherInfo item = this.actions.get(position);

        if (null != item) {
            // 行パネルを取得します。
            LinearLayout rowPanel = (LinearLayout)view.findViewById(R.id.BookmarkListOtherListRowPanel);
            // The listener and background are set on every call, so a recycled row takes on the
            // action for its new position.
            rowPanel.setOnClickListener(item.getOnClickListener());
            rowPanel.setBackgroundDrawable(this.theme.getToolbarHightlightStateListDrawable());

            // テキストを取得します。
            TextView titleView = (TextView)rowPanel.findViewById(R.id.BookmarkListOtherListRowText);
            titleView.setText(item.getTitle());
            // Text color follows the toolbar foreground, matching the toolbar highlight background
            // above.
            UIUtil.setForegroundThemeColor(titleView, this.theme.getToolbarForeground());
        }

        return view;
    }
}
