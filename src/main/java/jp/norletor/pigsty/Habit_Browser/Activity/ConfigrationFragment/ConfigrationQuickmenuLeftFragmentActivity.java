/*
 * Editor for the left quick menu. It saves the use flag, start position, item count and each
 * slot's menu id through App under keys beginning "conf_quickmenu_left", and draws a radial
 * preview in setting mode. The preview is built only after the panel's first layout, because its
 * size comes from the panel's width and height, and it is rebuilt whenever the count changes.
 * Tapping a slot opens the choice list and saves the chosen id under conf_quickmenu_left_<slot>.
 * Choosing an app shortcut launches a create-shortcut activity, whose result goes back through
 * shortcutHandler in onActivityResult.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.cytaro.widget.radialmenu.menu.v2.RadialMenuItem;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;

import java.util.ArrayList;

import jp.norletor.pigsty.Habit_Browser.Activity.AbstractConfigrationFragmentActivity;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil.QuickMenuChoiceListener;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil.QuickMenuInfo;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil.RunAppIntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class ConfigrationQuickmenuLeftFragmentActivity extends AbstractConfigrationFragmentActivity {
	private ArrayList<QuickMenuInfo> quickMenuItems;
	private RadialMenuRenderer quickMenu = null;
	private Activity self = null;
	/**
	 * downX, downY and isDown track one tap on the panel: they are set on down, isDown is cleared
	 * once the finger moves more than 10dp, and on up the click fires at the down point only if
	 * isDown is still set.
	 */
	private float downX = 0;
	private float downY = 0;
	private boolean isDown = false;
	/**
	 * Set when a slot's choice list launches a create-shortcut activity, and taken back out and
	 * cleared in onActivityResult.
	 */
	private Handler shortcutHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().setTitle(App.getStrings(R.string.conf_quickmenu_left));
		self = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conf_quickmenu, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every onStart, so the controls reload their stored values and get new listeners
		// each time the fragment becomes visible.
		init();

		final ViewGroup quickMenuView = (ViewGroup) findViewByIdExt(R.id.QuickMenuPiePanel);
		final ViewTreeObserver vto = quickMenuView.getViewTreeObserver();
		// The listener removes itself on its first call, so setQuickMenu runs once per onStart and
		// only after layout. Before layout the panel's width and height are 0, which would give a
		// zero menu size.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = quickMenuView.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
				setQuickMenu();
			}
		});
	}

	private void init() {
		CheckBox useCheckBox = (CheckBox) findViewByIdExt(R.id.QuickMenuCountSideUse);
		useCheckBox.setChecked(App.getBoolean("conf_quickmenu_left_use", true));
		useCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.setBoolean("conf_quickmenu_left_use", isChecked);
			}
		});

		Spinner startPositionSpinner = (Spinner) findViewByIdExt(R.id.QuickMenuStartPositionSpinner);
		String position = App.getString("conf_quickmenu_left_line_position", "0");
		// The stored position string is used directly as the spinner index; the default "0"
		// selects the first entry.
		startPositionSpinner.setSelection(Util.parseInt(position));
		startPositionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						App.setString("conf_quickmenu_left_line_position", String
								.valueOf(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		Spinner menuCountSpinner = (Spinner) findViewByIdExt(R.id.QuickMenuCountSpinner);
		String menuCount = App.getString("conf_quickmenu_left_count", "8");
		int menuCountInt = Util.parseInt(menuCount);
		// The index is the count minus 2: a stored count of 8 selects index 6, and a count of 2
		// selects index 0.
		menuCountSpinner.setSelection(menuCountInt - 2);
		menuCountSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The new count is read back from quickmenu_count_values at the chosen
						// index, with "8" as the fallback, and the preview is rebuilt so the
						// number of slots matches.
						String select = App
								.getResourceArrayStringValue(R.array.quickmenu_count_values, position,
										"8");
						App.setString("conf_quickmenu_left_count", select);
						setQuickMenu();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void setQuickMenu() {
		final ThemeInfo theme = AppStatus.getSelectTheme();
		final Activity self = getActivity();

		this.quickMenuItems = new ArrayList<QuickMenuInfo>();
		int count = App.getInt("conf_quickmenu_left_count", 8);
		for (int i = 0; i < count; i++) {
			QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoLeftByIndex(i);
			// Icon variant 0 is used here and when a slot is changed, so the preview icons stay
			// consistent.
			info.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(info.getMenuId(), 0));
			this.quickMenuItems.add(info);
		}

		final ArrayList<RadialMenuItem> menuItems = new ArrayList<RadialMenuItem>();
		int i = 0;
		for (final QuickMenuInfo info : this.quickMenuItems) {
			// idx is captured per item, so each click listener edits its own
			// conf_quickmenu_left_<idx> key; the index argument passed to the listener is not
			// used.
			final int idx = i;
			menuItems.add(new RadialMenuItem(info.getMenuName(), info.getMenuName(), info.getMenuIcon(),
					info.getMenuId()));
			menuItems.get(menuItems.size()-1).setOnRadialMenuClickListener(new RadialMenuRenderer.OnRadailMenuClick() {
				@Override
				public void onRadailMenuClickedListener(int index) {
					String value = App.getString("conf_quickmenu_left_" + idx, "0");
					int nowId = Util.parseInt(value);
					QuickMenuUtil.showChoiceList(self, nowId, new int[] { },
							new QuickMenuChoiceListener() {
								@Override
								public void onSelect(QuickMenuInfo info) {
									// The new id is saved before the icon refresh; if the refresh
									// throws, the saved value stays and invalidate still runs.
									App.setString("conf_quickmenu_left_" + idx, "" + info.getMenuId());
									try {
										info.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(info.getMenuId(), 0));
										menuItems.get(idx).setIcon(info.getMenuIcon());
										quickMenuItems.get(idx).setMenuIcon(info.getMenuIcon());
									} catch (Exception e) {
									}
									quickMenu.invalidate();
								}

								@Override
								public void onSelectShortcut(RunAppIntentInfo info, Handler handler) {
									shortcutHandler = handler;
									Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
									shortcut.setClassName(info.getResolveInfo().activityInfo.packageName,
											info.getResolveInfo().activityInfo.name);
									startActivityForResult(shortcut, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
								}

								@Override
								public void onCancel() {
								}
							});
				}
			});
			i++;
		}

		final ViewGroup quickMenuView = (ViewGroup) findViewByIdExt(R.id.QuickMenuPiePanel);
		// The menu size is the panel's shorter side divided by 3.5. For example, a 700x1000 panel
		// gives 200. The icon width is then 200 / (8 items / 2) = 50px, capped at 30dp.
		int menuSize = ((quickMenuView.getWidth() < quickMenuView.getHeight()) ? quickMenuView.getWidth() : quickMenuView
				.getHeight());
		menuSize = (int) (menuSize / 3.5);
		int iconWidth = (menuSize / (menuItems.size() / 2));
		if(iconWidth > UIUtil.convertDpPx(30))
			iconWidth = UIUtil.convertDpPx(30);
		quickMenu = new RadialMenuRenderer(quickMenuView, true, menuSize, menuSize,
				UIUtil.convertDpPx(5), iconWidth, null, null, 0, theme.getQuickmenuBackground());
		quickMenu.setSettingMode(true);
		quickMenu.setRadialMenuContent(menuItems);

		// Every rebuild adds a new renderer view, and the check below then drops the panel's first
		// child when more than one is present.
		quickMenuView.addView(quickMenu.renderView());
		quickMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the panel also receives the move and up
				// events that complete a tap. Example at 1dp = 1px: down at (100,100) and a move
				// to (120,105) give dx 20 > 10, so isDown clears and the up does nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
					isDown = true;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE && isDown) {
					if (Math.abs(downX - event.getX()) > UIUtil.convertDpPx(10)
							|| (Math.abs(downY - event.getY()) > UIUtil.convertDpPx(10))) {
						isDown = false;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isDown)
						quickMenu.click(downX, downY);
					isDown = false;
				}
				return true;
			}
		});

		if (quickMenuView.getChildCount() > 1)
			quickMenuView.removeViewAt(0);
		// The menu is centred on the panel using its measured width and height.
		quickMenu.show(quickMenuView.getWidth() / 2, quickMenuView.getHeight() / 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same single-delivery hand-off as in the other settings screen. The handler is cleared
		// first, and a result is skipped while a REQUEST_CREATE_SHORTCUT message is still queued.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case QuickMenuUtil.REQUEST_CREATE_SHORTCUT:
				final Handler handler = shortcutHandler;
				shortcutHandler = null;
				if (handler != null && !handler.hasMessages(requestCode)) {
					Message msg = new Message();
					msg.what = requestCode;
					msg.obj = data;
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}
}
