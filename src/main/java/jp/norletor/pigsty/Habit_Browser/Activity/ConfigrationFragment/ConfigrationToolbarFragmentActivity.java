/*
 * Lets the user pick a quick-menu action for each toolbar gesture slot and stores each choice as
 * an int preference. onStart colours the four gesture panels from the selected theme, then init
 * binds each slot panel to its preference key and two checkboxes to boolean preferences. Clicking
 * a panel opens the quick-menu choice list. Picking an entry updates the icon and the stored id.
 * Picking a shortcut starts the system create-shortcut activity, whose result is forwarded to the
 * handler supplied by the choice list.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ツールバー設定画面
 *
 */
public class ConfigrationToolbarFragmentActivity extends AbstractConfigrationFragmentActivity {

	/** ショートカット選択のリクエストコード */
	private static final int REQ_SELECT_SHORTCUT_ICON = 256;

	/**
	 * Handler handed over by the choice list for a shortcut pick; held until onActivityResult
	 * forwards the shortcut result to it and clears the field.
	 */
	private Handler shortcutHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActivity().setTitle(App.getStrings(R.string.conf_toolbar_title));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.conf_toolbar, container, false);
		return layout;
	};

	@Override
	public void onStart() {
		super.onStart();

		setColor();

		init();

	}

	private void init() {
		// Each slot pairs a panel with a preference key and the menu id used when the key has not
		// been stored yet; tap slots 1 to 6 default to ids 1, 2, 3, 11, 10 and 20.
		setToolbarButton(R.id.ConfToolbarTap1, "ConfToolbarTap1", 1);
		setToolbarButton(R.id.ConfToolbarTap2, "ConfToolbarTap2", 2);
		setToolbarButton(R.id.ConfToolbarTap3, "ConfToolbarTap3", 3);
		setToolbarButton(R.id.ConfToolbarTap4, "ConfToolbarTap4", 11);
		setToolbarButton(R.id.ConfToolbarTap5, "ConfToolbarTap5", 10);
		setToolbarButton(R.id.ConfToolbarTap6, "ConfToolbarTap6", 20);
		// Long-press slots 1 to 6 default to ids 4, 5, 21, 22, 6 and 13.
		setToolbarButton(R.id.ConfToolbarLongpress1, "ConfToolbarLongpress1", 4);
		setToolbarButton(R.id.ConfToolbarLongpress2, "ConfToolbarLongpress2", 5);
		setToolbarButton(R.id.ConfToolbarLongpress3, "ConfToolbarLongpress3", 21);
		setToolbarButton(R.id.ConfToolbarLongpress4, "ConfToolbarLongpress4", 22);
		setToolbarButton(R.id.ConfToolbarLongpress5, "ConfToolbarLongpress5", 6);
		setToolbarButton(R.id.ConfToolbarLongpress6, "ConfToolbarLongpress6", 13);
		// Every vertical and horizontal swipe slot defaults to id 0; the keys use VSwipe and
		// HSwipe while the view ids spell out Vertical and Horizontal.
		setToolbarButton(R.id.ConfToolbarVerticalSwipe1, "ConfToolbarVSwipe1", 0);
		setToolbarButton(R.id.ConfToolbarVerticalSwipe2, "ConfToolbarVSwipe2", 0);
		setToolbarButton(R.id.ConfToolbarVerticalSwipe3, "ConfToolbarVSwipe3", 0);
		setToolbarButton(R.id.ConfToolbarVerticalSwipe4, "ConfToolbarVSwipe4", 0);
		setToolbarButton(R.id.ConfToolbarVerticalSwipe5, "ConfToolbarVSwipe5", 0);
		setToolbarButton(R.id.ConfToolbarVerticalSwipe6, "ConfToolbarVSwipe6", 0);
		setToolbarButton(R.id.ConfToolbarHorizontalSwipe1, "ConfToolbarHSwipe1", 0);
		setToolbarButton(R.id.ConfToolbarHorizontalSwipe2, "ConfToolbarHSwipe2", 0);
		setToolbarButton(R.id.ConfToolbarHorizontalSwipe3, "ConfToolbarHSwipe3", 0);
		setToolbarButton(R.id.ConfToolbarHorizontalSwipe4, "ConfToolbarHSwipe4", 0);
		setToolbarButton(R.id.ConfToolbarHorizontalSwipe5, "ConfToolbarHSwipe5", 0);
		setToolbarButton(R.id.ConfToolbarHorizontalSwipe6, "ConfToolbarHSwipe6", 0);

		// The checkbox is set from the stored value before its listener is attached, so this
		// initial setChecked does not trigger a write.
		CheckBox check = (CheckBox)findViewByIdExt(R.id.ConfToolbarLongpressVisible);
		check.setChecked(App.getBoolean("ConfToolbarLongpressVisible", true));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.setBoolean("ConfToolbarLongpressVisible", isChecked);
			}
		});
		// Long-press vibration is off unless stored otherwise; each toggle is written immediately.
		check = (CheckBox)findViewByIdExt(R.id.conf_toolbar_longpress_vibration);
		check.setChecked(App.getBoolean("conf_toolbar_longpress_vibration", false));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.setBoolean("conf_toolbar_longpress_vibration", isChecked);
			}
		});

	}

	/**
	 * Configures one slot panel. The panel's first child must be an ImageView, which shows the
	 * icon of the menu id stored under key, or def when nothing is stored.
	 */
	private void setToolbarButton(final int id, final String key, final int def) {

		final ViewGroup panel = (ViewGroup)findViewByIdExt(id);
		final ImageView image = (ImageView)panel.getChildAt(0);

		QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(App.getInt(key, def));

		image.setImageBitmap(QuickMenuUtil.getColorIcon(info.getMenuId(), 0));

		// theme is an inherited field; its highlight drawable gives the panel its pressed-state
		// background.
		panel.setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());

		// Each panel gets its own listener instance holding that slot's ImageView and key, so a
		// later choice updates this same slot.
		panel.setOnClickListener(new ToolbarOnclickListener(image, key));

	}

	private class ToolbarOnclickListener implements View.OnClickListener {
		private ImageView imageView = null;
		private String key = null;

		public ToolbarOnclickListener(ImageView imageView, String key) {
			this.imageView = imageView;
			this.key = key;
		}

		@Override
		public void onClick(View v) {
			// Here the fallback is 0 rather than the slot's default. The value goes through a
			// string and Util.parseInt before being passed to showChoiceList along with an empty
			// int array.
			String nowIdString = "" + App.getInt(key, 0);
			int nowId = Util.parseInt(nowIdString);
			QuickMenuUtil.showChoiceList(ConfigrationToolbarFragmentActivity.this.getActivity(), nowId, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {

				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					// Both bitmap and drawable are cleared before the new icon is set. The chosen
					// menu id is then stored under the slot's key.
					imageView.setImageBitmap(null);
					imageView.setImageDrawable(null);
					imageView.setImageBitmap(QuickMenuUtil.getColorIcon(info.getMenuId(), 0));
					App.setInt(key, info.getMenuId());
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					// The handler is kept for onActivityResult, since the shortcut result arrives
					// after this callback has returned.
					shortcutHandler = handler;
					Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					// The intent is made explicit by naming the package and class of the activity
					// picked in the choice list. It is started from this fragment with request
					// code 256 so the result comes back to onActivityResult below.
					intent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					ConfigrationToolbarFragmentActivity.this.startActivityForResult(intent, REQ_SELECT_SHORTCUT_ICON);
				}
			});

		}
	};

	/**
	 * 明示的に呼び出す画面から結果を受け取る
	 *
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, as are request codes other than 256.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_SELECT_SHORTCUT_ICON:
				Handler tmpHandler = shortcutHandler;
				// The field is cleared before sending so one handler receives at most one shortcut
				// result.
				shortcutHandler = null;
				// Nothing is sent when no handler is stored or the handler already has a pending
				// message with what 256, so a result is not queued twice. The Message carries the
				// returned Intent in obj and the request code in what.
				if(tmpHandler != null && tmpHandler.hasMessages(requestCode) == false) {
					Message msg = new Message();
					msg.what = requestCode;
					msg.obj = data;
					tmpHandler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the selected theme's toolbar background to the tap, long-tap, horizontal and
	 * vertical swipe panels; any exception is caught, leaving later panels uncoloured.
	 */
	private void setColor() {

		try {
			//テーマ共通色
			ThemeInfo info = AppStatus.getSelectTheme();

			UIUtil.setBackgroundThemeColor(getActivity().findViewById(R.id.ConfToolbarTapPanel), info.getToolbarBackground());
			UIUtil.setBackgroundThemeColor(getActivity().findViewById(R.id.ConfToolbarLongtapPanel), info.getToolbarBackground());
			UIUtil.setBackgroundThemeColor(getActivity().findViewById(R.id.ConfToolbarHorizontalSwipePanel), info.getToolbarBackground());
			UIUtil.setBackgroundThemeColor(getActivity().findViewById(R.id.ConfToolbarVerticalSwipePanel), info.getToolbarBackground());

		} catch (Exception e) {
		}

	}

}
