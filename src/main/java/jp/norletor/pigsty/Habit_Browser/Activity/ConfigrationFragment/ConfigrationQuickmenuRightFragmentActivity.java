/*
 * Lets the user configure the right-side quick menu: whether it is used, where it starts, how many
 * slots it has and what each slot does. onStart binds the checkbox and two spinners to stored
 * settings. It then waits for the pie panel's first layout, so the panel's size is known, before
 * setQuickMenu draws a radial menu in setting mode. Tapping a slot opens a choice list, and the
 * pick is saved under a per-slot key and redrawn. Picking an app shortcut instead launches that
 * app's shortcut creator, and onActivityResult passes the returned intent to the handler kept in
 * shortcutHandler.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.cytaro.widget.radialmenu.menu.v2.RadialMenuItem;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer;
import com.cytaro.widget.radialmenu.menu.v2.RadialMenuRenderer.OnRadailMenuClick;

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

/**
 * クイックメニューの設定変更を画面のFragmentのActivity
 */
public class ConfigrationQuickmenuRightFragmentActivity extends AbstractConfigrationFragmentActivity {

	/**
	 * クイックメニュー
	 */
	private RadialMenuRenderer quickMenu = null;

	/**
	 * Slot infos built by setQuickMenu, indexed the same as the radial menu items so a slot's icon
	 * can be updated in both.
	 */
	private ArrayList<QuickMenuInfo> quickMenuItems;

	/**
	 * Touch point of the last ACTION_DOWN on the panel, and whether that press still counts as a
	 * tap; a move beyond 10dp on either axis clears isDown.
	 */
	private float downX = 0;
	private float downY = 0;
	private boolean isDown = false;

	/**
	 * Handler passed in by onSelectShortcut. It waits here until onActivityResult gets request
	 * REQUEST_CREATE_SHORTCUT and is cleared once used.
	 */
	private Handler shortcutHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().setTitle(App.getStrings(R.string.conf_quickmenu_right));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.conf_quickmenu, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		init();

		final ViewGroup quickMenuView = (ViewGroup)findViewByIdExt(R.id.QuickMenuPiePanel);
		ViewTreeObserver vto = quickMenuView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = quickMenuView.getViewTreeObserver();
				// The listener removes itself, so the menu is built once after this onStart's
				// layout and not again on every later layout pass.
				obs.removeGlobalOnLayoutListener(this);
				setQuickMenu();
			}
		});
	}

	private void init() {
		CheckBox useCheckBox = (CheckBox)findViewByIdExt(R.id.QuickMenuCountSideUse);
		// Defaults to enabled when nothing is stored.
		useCheckBox.setChecked(App.getBoolean("conf_quickmenu_right_use", true));
		useCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.setBoolean("conf_quickmenu_right_use", isChecked);
			}
		});

		Spinner startPositionSpinner = (Spinner)findViewByIdExt(R.id.QuickMenuStartPositionSpinner);
		String position = App.getString("conf_quickmenu_right_line_position", "0");
		// The start position is stored as a string and used directly as the spinner index, 0 when
		// unset.
		startPositionSpinner.setSelection(Util.parseInt(position));
		startPositionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				App.setString("conf_quickmenu_right_line_position", String.valueOf(position));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner menuCountSpinner = (Spinner)findViewByIdExt(R.id.QuickMenuCountSpinner);
		String menuCount = App.getString("conf_quickmenu_right_count", "8");
		int menuCountInt = Util.parseInt(menuCount);
		// The spinner index is the count minus 2, so the default count 8 selects index 6.
		menuCountSpinner.setSelection(menuCountInt - 2);
		menuCountSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the chosen index back to its count through R.array.quickmenu_count_values,
				// stores it and rebuilds the menu so the new number of slots shows at once.
				String select = App.getResourceArrayStringValue(R.array.quickmenu_count_values, position, "8");
				App.setString("conf_quickmenu_right_count", select);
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

		// Rebuilt on every call, so a count change discards the previous slots.
		quickMenuItems = new ArrayList<QuickMenuInfo>();

		int count = App.getInt("conf_quickmenu_right_count", 8);
		for (int i = 0; i < count; i++) {
			// Slot i's info comes from QuickMenuUtil, and its icon is loaded for its menu id
			// before it is kept.
			QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoRightByIndex(i);
			info.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(info.getMenuId(), 0));
			quickMenuItems.add(info);
		}

		final ArrayList<RadialMenuItem> menuItems = new ArrayList<RadialMenuItem>();
		int i = 0;
		for (final QuickMenuInfo info : quickMenuItems) {
			// Copies the loop index so each click listener keeps its own slot number for the
			// per-slot preference key and the list lookups.
			final int idx = i;
			menuItems.add(new RadialMenuItem(info.getMenuName(), info.getMenuName(), info.getMenuIcon(), info.getMenuId()));
			// The listener goes on the item just added, which is the last one in menuItems.
			menuItems.get(menuItems.size() - 1).setOnRadialMenuClickListener(new OnRadailMenuClick() {
				@Override
				public void onRadailMenuClickedListener(int index) {

					// The slot's current assignment, read as a string and parsed to a menu id ("0"
					// when unset), is passed so the choice list can show it.
					String value = App.getString("conf_quickmenu_right_" + idx, "0");
					int nowId = Util.parseInt(value);

					QuickMenuUtil.showChoiceList(self, nowId, new int[0],
						new QuickMenuChoiceListener() {

							@Override
							public void onSelect(QuickMenuInfo info) {
								// Stores the chosen menu id as a string under the same per-slot
								// key read above.
								App.setString("conf_quickmenu_right_" + idx, info.getMenuId()+ "");

								try {
									// Loads the icon for the new id and sets it on both the radial
									// item and the matching slot info; invalidate then redraws the
									// menu.
									info.setMenuIcon(QuickMenuUtil.getQuickMenuIcon(info.getMenuId(), 0));
									menuItems.get(idx).setIcon(info.getMenuIcon());
									quickMenuItems.get(idx).setMenuIcon(info.getMenuIcon());
								} catch (Exception e) {
								}

								quickMenu.invalidate();
							}

							@Override
							public void onSelectShortcut(RunAppIntentInfo info, final Handler handler) {
								// Kept until onActivityResult receives REQUEST_CREATE_SHORTCUT;
								// the intent targets the chosen app's activity by package and
								// class name.
								shortcutHandler = handler;
								Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
								intent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
								startActivityForResult(intent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
							}

							@Override
							public void onCancel() {
							}
						}
					);
				}
			});
			i++;
		}

		FrameLayout quickMenuView = (FrameLayout)findViewByIdExt(R.id.QuickMenuPiePanel);
		// Menu size is the panel's shorter side divided by 3.5; a panel 700px wide and 1000px tall
		// gives 200.
		int menuSize = (int)((quickMenuView.getWidth() < quickMenuView.getHeight() ? quickMenuView.getWidth() : quickMenuView.getHeight()) / 3.5);
		// menuSize divided by half the item count, at most 30dp. With 200 and 8 items this is
		// 200 / 4 = 50, which is then capped.
		int iconWidth = menuSize / (menuItems.size() / 2);
		if (iconWidth > UIUtil.convertDpPx(30)) {
			iconWidth = UIUtil.convertDpPx(30);
		}
		quickMenu = new RadialMenuRenderer(
			quickMenuView,
			true,
			menuSize,
			menuSize,
			UIUtil.convertDpPx(5),
			iconWidth,
			null,
			null,
			0,
			theme.getQuickmenuBackground()
		);
		quickMenu.setSettingMode(true);
		quickMenu.setRadialMenuContent(menuItems);
		quickMenuView.addView(quickMenu.renderView());
		// Consumes every touch on the panel. On ACTION_UP a tap fires quickMenu.click at the press
		// point, but only if the finger stayed within 10dp of it, so drags do not change a slot.
		quickMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
					isDown = true;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (isDown) {
						if (Math.abs(downX - event.getX()) > UIUtil.convertDpPx(10) ||
							Math.abs(downY - event.getY()) > UIUtil.convertDpPx(10)) {
							isDown = false;
						}
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isDown) {
						quickMenu.click(downX, downY);
					}
					isDown = false;
				}
				return true;
			}
		});

		// addView appended the new menu, so when an earlier child is present the one at index 0 is
		// removed and a rebuild replaces the old menu instead of stacking on it.
		if (quickMenuView.getChildCount() > 1) {
			quickMenuView.removeViewAt(0);
		}

		// The menu is centred on the panel, which is why setQuickMenu must run after layout gives
		// the panel a size.
		quickMenu.show(quickMenuView.getWidth() / 2, quickMenuView.getHeight() / 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled; on any other result the stored handler stays in
		// place.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case QuickMenuUtil.REQUEST_CREATE_SHORTCUT :
					// The handler is taken and cleared first so a later result cannot reach it
					// again. The message carries the request code as what and the returned intent
					// as obj, and is sent only when no message with that code is already queued.
					Handler handler = shortcutHandler;
					shortcutHandler = null;
					if (handler != null && handler.hasMessages(requestCode) == false) {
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
