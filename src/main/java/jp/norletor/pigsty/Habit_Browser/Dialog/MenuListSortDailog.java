/*
 * Builds a dialog where the user drags quick-menu entries into order and ticks which ones to keep,
 * then saves the ticked IDs as a comma-separated string under the conf_menulist_checks setting.
 * init gathers the quick-menu IDs from QuickMenuUtil plus every intent action flagged for the
 * menu, and the adapter sorts them with MenuListComparator against the saved string. The adapter
 * keeps the entry list and a tick list side by side, index for index, and drops, ticks and added
 * apps edit both. OK calls complete to save; cancelling calls cancel, which removes intent actions
 * whose IDs are above 10000 and absent from the saved string.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

public class MenuListSortDailog extends AlertDialog {

    /**
     * Order and ticks used whenever conf_menulist_checks has not been saved yet; the comparator
     * and the adapter both read it as that fallback.
     */
    public static String DEFAULT_LIST = "14,21,12,15,31,40,41,18,17";

    private Activity activity = null;
    private MenuListSortDailogAdapter adapter = null;
    private QuickMenuUtil.QuickMenuChoiceListener listener = null;
    private ThemeInfo theme = AppStatus.getSelectTheme();

    public MenuListSortDailog(Activity activity, QuickMenuUtil.QuickMenuChoiceListener listener) {
        super(activity);
        this.setTitle(R.string.dialog_menulist_title);
        this.activity = activity;
        this.listener = listener;
        init();
    }

    private void init() {
        this.setCancelable(true);
        // Back still cancels, since the dialog is cancelable, and that runs adapter.cancel through
        // the listener set below; an outside tap does nothing.
        this.setCanceledOnTouchOutside(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        final View rootPanel = inflater.inflate(R.layout.conf_menulist_sort, null);
        this.setView(rootPanel);

        // アイコンリスト取得
        int[] menuIds = QuickMenuUtil.getQuickMenuIdList(new int[]{ 0, 20 });

        // メニューリスト生成
        List<QuickMenuUtil.QuickMenuInfo> menuList = new ArrayList<QuickMenuUtil.QuickMenuInfo>();
        for(int menuId : menuIds) {
            menuList.add(QuickMenuUtil.getQuickMenuInfoById(menuId));
        }

        // 外部アプリリスト
        List<IntentActionInfo> intentActionList = AppStatus.getIntentActionList();
        for(IntentActionInfo info : intentActionList) {
            if(info.isMenuFlg()) {
                menuList.add(QuickMenuUtil.getQuickMenuInfoById(info.getId()));
            }
        }

        // アイコンをテーマに合わせて設定
        for(QuickMenuUtil.QuickMenuInfo menuInfo: menuList) {
            // Only IDs under 10000 are swapped for theme-tinted icons; any other entry keeps the
            // icon already on its info.
            if(menuInfo.getMenuId() < 10000) {
                menuInfo.setMenuIcon(QuickMenuUtil.getThemeColorIcon(menuInfo.getMenuId(), 0));
            }
        }

        // This local adapter is the one the button and cancel listeners capture, so they act on
        // the same entry and tick lists the list view shows.
        final MenuListSortDailogAdapter adapter = new MenuListSortDailogAdapter(this.activity, menuList);
        DragSortListView list = (DragSortListView)rootPanel.findViewById(R.id.ConfMenuListView);
        list.setAdapter(adapter);

        this.setButton(this.BUTTON_POSITIVE, App.getStrings(R.string.dialog_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The setting is written only on OK; dismissing the dialog does not trigger the
                // cancel listener, so the removals in cancel do not run on this path.
                dialog.dismiss();
                adapter.complete();
            }
        });

        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                adapter.cancel();
            }
        });
    }

    public class MenuListComparator implements Comparator {

        private List<String> sortSetting = new ArrayList<String>();
        private List<String> defaultSetting = new ArrayList<String>();

        public MenuListComparator() {
            // The saved string is split on literal commas, so sortSetting holds ID strings, and
            // compare looks entries up by String.valueOf of their int ID.
            String orderSetting = App.getString("conf_menulist_checks", DEFAULT_LIST);
            for(String menuId: orderSetting.split(Pattern.quote(","))) {
                this.sortSetting.add(menuId);
            }

            String[] defaultOrder = App.getResourceArrayStringsValue(R.array.quickmenu_item_values);
            for(int i=0; i<defaultOrder.length; i++) {
                this.defaultSetting.add(defaultOrder[i]);
            }
        }

        @Override
        public int compare(Object object1, Object object2) {
            QuickMenuUtil.QuickMenuInfo info1 = (QuickMenuUtil.QuickMenuInfo)object1;
            QuickMenuUtil.QuickMenuInfo info2 = (QuickMenuUtil.QuickMenuInfo)object2;

            String key1 = String.valueOf(info1.getMenuId());
            String key2 = String.valueOf(info2.getMenuId());

            // The resource default order is consulted only when neither ID is in the saved order.
            // If just one is missing, it sorts after the other: with saved "14,21", comparing 21
            // (index 1) to an unsaved 99 (index -1) gives -1, so 21 comes first.
            int idx1 = this.sortSetting.indexOf(key1);
            int idx2 = this.sortSetting.indexOf(key2);
            if(idx1 == -1 && idx2 == -1) {
                idx1 = this.defaultSetting.indexOf(key1);
                idx2 = this.defaultSetting.indexOf(key2);
            }

            int result = 1;
            if(idx1 == -1) { // 対象が存在しない
                result = 1;
            }
            else if(idx2 == -1) { // 対象が存在しない
                result = -1;
            }
            else if(idx1 < idx2) { // idx1の方が優先順位高い
                result = -1;
            }
            else if(idx1 > idx2) { // idx2の方が優先順位高い
                result = 1;
            }
            else {
                result = 0;
            }

            return result;
        }
    }

    class MenuListSortDailogAdapter extends ArrayAdapter<QuickMenuUtil.QuickMenuInfo> implements DragSortListView.DropListener {

        private Activity activity = null;
        private LinearLayout parentLinearView = null;
        private List<QuickMenuUtil.QuickMenuInfo> list = null;
        private List<Boolean> checks = null;
        private LayoutInflater inflater = null;
        private Bitmap sortImage = null;

        public MenuListSortDailogAdapter(Activity activity, List<QuickMenuUtil.QuickMenuInfo> list) {
            super(activity, R.layout.conf_menulist_sort_row, list);
            this.list = list;

            // The list is sorted in place, and it is the same list handed to super, so the
            // adapter's rows follow the comparator's order.
            Collections.sort(this.list, new MenuListSortDailog.MenuListComparator());

            // 選択チェック作成
            String[] chkList = App.getString("conf_menulist_checks", MenuListSortDailog.DEFAULT_LIST).split(Pattern.quote(","));
            List<String> checkList = new ArrayList<String>();
            for(String val: chkList) {
                checkList.add(val);
            }
            // checks is built in the sorted order, so checks.get(i) is the tick for list.get(i);
            // drop and the app-add callback keep that pairing by editing both lists together.
            this.checks = new ArrayList<Boolean>();
            for(QuickMenuUtil.QuickMenuInfo info: this.list) {
                if(checkList.contains(String.valueOf(info.getMenuId()))) {
                    this.checks.add(true);
                }
                else {
                    this.checks.add(false);
                }
            }

            this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A throwaway parent lets inflate resolve the row's layout parameters while
            // attachToRoot is false.
            this.parentLinearView = new LinearLayout(activity);
            this.activity = activity;
            this.sortImage = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_bookmarklist_sort, AppStatus.getSelectTheme().getActivityForeground());
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ImageView image = null;
            TextView text = null;

            if(rowView == null) {
                rowView = this.inflater.inflate(R.layout.conf_menulist_sort_row, this.parentLinearView, false);
            }

            final QuickMenuUtil.QuickMenuInfo item = this.list.get(position);
            if(item != null) {
                // 選択チェックボックス
                final CheckBox select = (CheckBox)rowView.findViewById(R.id.ConfMenuListSortSelect);
                if(item.getMenuId() == 54) {
                    // The listener is cleared first so that, on a recycled row, setChecked(false)
                    // cannot write into the tick of the position the view showed before.
                    select.setOnCheckedChangeListener(null);
                    select.setChecked(false);
                    select.setEnabled(false);
                }
                else {
                    select.setEnabled(true);
                    // Replacing the listener before setChecked keeps the recycled view from
                    // updating another row; the setChecked call then fires this listener with the
                    // value already stored, leaving checks unchanged.
                    select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            checks.set(position, isChecked);
                        }
                    });
                    select.setChecked(this.checks.get(position));
                }

                // アイコン
                image = (ImageView)rowView.findViewById(R.id.ConfMenuListSortIcon);
                image.setImageBitmap(null);
                image.setImageDrawable(null);
                image.setImageBitmap(item.getMenuIcon());

                text = (TextView)rowView.findViewById(R.id.ConfMenuListSortName);
                text.setText(item.getMenuName());
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(item.getMenuId() == 54) { // 外部アプリ追加
                            if(item.getMenuId() == 54) { // アプリ選択
                                // Choosing an app flags its intent action for the menu and appends
                                // it both to the entries and, ticked, to checks, keeping the two
                                // lists the same length.
                                QuickMenuUtil.showChoiceRunAppKindList(activity, new QuickMenuUtil.QuickMenuChoiceListener() {
                                    @Override
                                    public void onSelect(QuickMenuUtil.QuickMenuInfo item) {
                                        IntentActionInfo actionInfo = QuickMenuUtil.readIntentAction(item.getMenuId());
                                        actionInfo.setMenuFlg(true);
                                        list.add(item);
                                        checks.add(true);
                                        MenuListSortDailogAdapter.this.notifyDataSetChanged();
                                    }
                                    @Override
                                    public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo item, Handler handler) {
                                        // Shortcut picks are not added to this list; they are
                                        // passed straight to the listener given to the dialog.
                                        listener.onSelectShortcut(item, handler);
                                    }
                                    @Override
                                    public void onCancel() {
                                    }
                                }, 0);
                            }
                        }
                        else { // checkboxのON/OFF切り替え
                            // Toggling the checkbox fires its change listener, which is what
                            // updates checks for this position.
                            select.setChecked(!MenuListSortDailogAdapter.this.checks.get(position));
                        }
                    }
                });

                ViewGroup sort = (ViewGroup)rowView.findViewById(R.id.BookmarkListSortButton);
                image = (ImageView)sort.getChildAt(0);
                image.setImageBitmap(null);
                image.setImageDrawable(null);
                image.setImageBitmap(this.sortImage);

            }
            return rowView;
        }

        @Override
        public void drop(int from, int to) {
            if(from != to) {
                // The tick moves with its entry. For from 0 and to 2 on [A,B,C], removing A leaves
                // [B,C] and inserting at 2 gives [B,C,A], and checks shifts the same way.
                QuickMenuUtil.QuickMenuInfo item = list.remove(from);
                this.list.add(to, item);
                Boolean chk = this.checks.remove(from);
                this.checks.add(to, chk);
                this.notifyDataSetChanged();
            }
        }

        public void complete() {
            StringBuilder sb = new StringBuilder();
            // Ticked IDs are joined in the current row order, which becomes the order the
            // comparator uses next time. With rows 14 ticked, 21 unticked, 10005 unticked and 31
            // ticked, the string is "14,31" and intent action 10005 is removed.
            for(int i=0; i<this.checks.size(); i++) {
                if(this.checks.get(i)) {
                    if(sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(""+this.list.get(i).getMenuId());
                }
                else {
                    if(this.list.get(i).getMenuId() > 10000) {
                        QuickMenuUtil.removeIntentAction(this.list.get(i).getMenuId());
                    }
                }
            }
            App.setString("conf_menulist_checks", sb.toString());
        }

        public void cancel() {
            String orderSetting = App.getString("conf_menulist_checks", DEFAULT_LIST);
            List<String> nowMenuList = new ArrayList<String>(Arrays.asList(orderSetting.split(Pattern.quote(","))));
            // Compares against the setting as last saved, so only intent actions whose IDs are
            // above 10000 and which are not in that string are removed; those already saved stay.
            for(int i=0; i<this.list.size(); i++) {
                QuickMenuUtil.QuickMenuInfo info = this.list.get(i);
                if(info.getMenuId() > 10000) {
                    if(!nowMenuList.contains(String.valueOf(info.getMenuId()))) {
                        QuickMenuUtil.removeIntentAction(info.getMenuId());
                    }
                }
            }
        }
    }
}
