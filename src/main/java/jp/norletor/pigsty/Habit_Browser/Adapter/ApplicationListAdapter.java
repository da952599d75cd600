/*
 * Supplies rows for a list of applications, reusing the action list row layout and filling it with
 * each RunAppIntentInfo's icon and application name. Each row's background is cleared. No click
 * listener or text color is set, so the layout's defaults and whatever a recycled row already
 * carried stay in place.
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
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

public class ApplicationListAdapter extends ArrayAdapter<QuickMenuUtil.RunAppIntentInfo> {

    // オブジェクト
    private LayoutInflater inflater = null;
    private List<QuickMenuUtil.RunAppIntentInfo> actions = null;
    private boolean dialog = false;

    public ApplicationListAdapter(Context context, List<QuickMenuUtil.RunAppIntentInfo> entries) {
        super(context, R.layout.main_actionlist_row, entries);

        // データ取得
        actions = entries;

        // xml->view 変換オブジェクト取得
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 該当する行のViewを取得
        View view = null;
        // A recycled row is refilled; otherwise a new one is inflated from main_actionlist_row.
        if (convertView == null) {
            view = inflater.inflate(R.layout.main_actionlist_row, null);
        } else {
            view = convertView;
        }

        // 表示するデータを取得
        QuickMenuUtil.RunAppIntentInfo item = actions.get(position);
        // A null entry leaves the row as it was inflated or last filled.
        if (item != null) {
            // パネル
            LinearLayout panel = (LinearLayout)view.findViewById(R.id.ActionListRowPanel);
            // 背景
            panel.setBackgroundDrawable(null);

            // アイコン
            ImageView icon = (ImageView)view.findViewById(R.id.ActionListRowIcon);
            // The bitmap and the drawable are both cleared first, so a recycled row drops its
            // earlier image before the application's icon is set.
            icon.setImageBitmap(null);
            icon.setImageDrawable(null);
            icon.setImageDrawable(item.getIcon());

            // テキスト
            TextView text = (TextView)view.findViewById(R.id.ActionListRowText);
            text.setText(item.getApplicationName());
        }

        return view;
    }

}
