/*
 * Supplies the rows of an action list from a list of ActionInfo, inflating main_actionlist_row and
 * filling in each row's icon and title. The theme is read once from AppStatus in the constructor
 * and used on every later getView call. The dialog flag is read on each getView call and picks one
 * of two looks. Toolbar rows get the item's click listener, the highlight background and the
 * toolbar text color. Dialog rows get no background and the activity text color.
 */
package jp.norletor.pigsty.Habit_Browser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.ActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

public class ActionListAdapter extends ArrayAdapter<ActionInfo> {

    // オブジェクト
    private LayoutInflater inflater = null;
    private List<ActionInfo> actions = null;
    /**
     * Defaults to false, so rows get the toolbar look and click handling until setDialog(true) is
     * called.
     */
    private boolean dialog = false;
    // インスタンス
    private ThemeInfo theme;

    public ActionListAdapter(Context context, List<ActionInfo> entries) {
        super(context, R.layout.main_actionlist_row, entries);

        // インスタンス
        theme = AppStatus.getSelectTheme();

        // データ取得
        actions = entries;

        // xml->view 変換オブジェクト取得
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public List<ActionInfo> getActions() {
        return actions;
    }

    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 該当する行のViewを取得
        View view = null;
        // A recycled row is refilled instead of inflating a new one.
        if (convertView == null) {
            view = inflater.inflate(R.layout.main_actionlist_row, null);
        } else {
            view = convertView;
        }

        // 表示するデータを取得
        ActionInfo item = actions.get(position);
        // A null entry leaves the row untouched, so a recycled view keeps whatever it showed
        // before.
        if (item != null) {
            // パネル
            LinearLayout panel = (LinearLayout)view.findViewById(R.id.ActionListRowPanel);
            // リスナ
            if (!this.dialog) {
                panel.setOnClickListener(item.getOnClickListener());
            } else {
                // In dialog mode the background is cleared, so the row shows no toolbar highlight.
                panel.setBackgroundDrawable(null);
            }
            if (!this.dialog) {
                // テーマの設定
                panel.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
            }

            // アイコン
            ImageView icon = (ImageView)panel.findViewById(R.id.ActionListRowIcon);
            icon.setImageBitmap(item.getIcon());

            // テキスト
            TextView text = (TextView)panel.findViewById(R.id.ActionListRowText);
            text.setText(item.getTitle());
            // The text color follows the same dialog choice as the background.
            if (!this.dialog) {
                // テーマの設定
                text.setTextColor(theme.getToolbarForeground());
            } else {
                // テーマの設定
                text.setTextColor(theme.getActivityForeground());
            }
        }

        return view;
    }

}
