/*
 * Shows the app's themes in a list, each row with its name and six colour swatches taken from that
 * theme, and reports the user's pick through OnSelectThemeListener. A tap on an unselected row
 * clears every theme's selected flag, marks the tapped theme, stores it with
 * AppStatus.setSelectTheme and calls select with it. A tap on the already selected row calls
 * select with null. select dismisses the dialog before notifying the listener, if one was given.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;

public class ThemeSelectDialog extends AlertDialog {

    public interface OnSelectThemeListener {
        void onSelectTheme(ThemeInfo theme);
    }

    /**
     * Inner class, so getView reads the outer dialog's theme field, the theme selected when the
     * dialog was built, for row text and highlight colours.
     */
    public class ThemeSelectAdapter extends ArrayAdapter<ThemeInfo> {

        private Activity activity = null;
        private LayoutInflater inflater = null;
        private List<ThemeInfo> themeList = null;
        private ThemeSelectDialog dialog = null;

        public ThemeSelectAdapter(Activity activity, List<ThemeInfo> list, ThemeSelectDialog dialog) {
            super(activity, R.layout.themelist_dialog_row, list);
            this.activity = activity;
            this.themeList = list;
            this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = dialog;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if(rowView == null) {
                rowView = this.inflater.inflate(R.layout.themelist_dialog_row, null, false);
            }

            final ThemeInfo item = this.themeList.get(position);
            if(item != null) {
                TextView text = (TextView)rowView.findViewById(R.id.ThemeListDialogTitleText);
                text.setText(item.getThemeName());
                if(item.isSelectTheme()) {
                    // The selected theme's name gets this fixed colour; every other row uses the
                    // foreground of the theme the dialog captured.
                    UIUtil.setForegroundThemeColor(text, -13388315);
                }
                else {
                    UIUtil.setForegroundThemeColor(text, theme.getActivityForeground());
                }

                ViewGroup colorPanel = (ViewGroup)rowView.findViewById(R.id.ThemeListDialogRowColorPanel);
                // Swatches are matched by child position, so the row layout must have at least six
                // children in the panel, in this order.
                UIUtil.setBackgroundThemeColor(colorPanel.getChildAt(0), item.getToolbarBackground());
                UIUtil.setBackgroundThemeColor(colorPanel.getChildAt(1), item.getToolbarIcon());
                UIUtil.setBackgroundThemeColor(colorPanel.getChildAt(2), item.getQuickmenuBackground());
                UIUtil.setBackgroundThemeColor(colorPanel.getChildAt(3), item.getQuickmenuIcon());
                UIUtil.setBackgroundThemeColor(colorPanel.getChildAt(4), item.getSelectTabtoolbarBackground());
                UIUtil.setBackgroundThemeColor(colorPanel.getChildAt(5), item.getProgressbarForeground());

                ViewGroup panel = (ViewGroup)rowView.findViewById(R.id.ThemeDialogRowPanel);
                panel.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
                panel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item.isSelectTheme()) {
                            // Tapping the theme that is already selected changes no state; the
                            // listener receives null, so listeners must handle a null theme.
                            dialog.select(null);
                        }
                        else {
                            // 全てのテーマのセレクト状況をクリア
                            for(ThemeInfo info: themeList) {
                                info.setSelectTheme(false);
                            }
                            item.setSelectTheme(true);
                            AppStatus.setSelectTheme(item);
                            dialog.select(item);
                        }
                    }
                });
            }
            return rowView;
        }
    }

    private Activity activity = null;
    private ThemeSelectAdapter adapter = null;
    private OnSelectThemeListener listener = null;
    private ThemeInfo theme = AppStatus.getSelectTheme();

    public ThemeSelectDialog(Activity activity, OnSelectThemeListener listener) {
        super(activity);
        this.setTitle(R.string.conf_other_theme);
        this.activity = activity;
        this.listener = listener;
        init();
    }

    private void init() {
        this.setCancelable(true);
        // Cancelling, by an outside tap or back, only closes the dialog; select is not called, so
        // the listener hears nothing.
        this.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View rootPanel = inflater.inflate(R.layout.themelist_dialog, null);
        this.setView(rootPanel);

        // 一覧セット
        ThemeSelectAdapter adapter = new ThemeSelectAdapter(this.activity, AppStatus.getThemeList(), this);
        this.adapter = adapter;
        ListView list = (ListView)rootPanel.findViewById(R.id.ThemeSelectDialogList);
        list.setAdapter(adapter);
    }

    public void select(ThemeInfo theme) {
        // Dismissal happens before the listener runs, so the listener can open other UI without
        // this dialog still showing.
        this.dismiss();
        if(this.listener != null) {
            this.listener.onSelectTheme(theme);
        }
    }
}
