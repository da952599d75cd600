/*
 * Exercises the theme list in the settings, its editor and the colour picker, and reads the
 * results from the stored theme_info list, AppStatus and the browser's toolbar. One test adds a
 * theme whose toolbar colour is typed as hex and follows that colour to the toolbar. Another
 * deletes a theme through the list's long-press menu. Both count the themes first, so an added
 * theme is expected at that old count and a removal leaves one fewer.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

/** Settings → Other → theme: the theme list, the editor and its colour picker. */
public class ThemeTest extends SettingsScreens {

	@Test
	public void addedThemeWithAPickedColourColoursTheToolbar() {
		themeList();
		int count = AppStatus.getThemeList().size();
		// The add button makes the theme editor the current settings screen.
		settings.findViewById(R.id.ThemeMenuAddThemeButton).performClick();
		idle();
		ConfigrationThemeFragmentActivity editor = (ConfigrationThemeFragmentActivity) screen();
		// Tapping the toolbar colour preference opens the colour picker dialog.
		tap(editor, "conf_color_toolbar");
		Dialog picker = ShadowDialog.getLatestDialog();
		EditText hex = (EditText) picker.findViewById(R.id.color_picker_view_hex);
		View newColor = picker.findViewById(R.id.new_color_panel);
		int before = ((ColorDrawable) newColor.getBackground()).getColor();
		// G is no hex digit, so the field must turn red and the new-colour panel must keep the
		// colour it had.
		hex.setText("#12G456");
		hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Color.RED, hex.getCurrentTextColor());
		assertEquals(before, ((ColorDrawable) newColor.getBackground()).getColor());
		// #123456 is taken with full alpha, as 0xFF123456; clicking the new-colour panel accepts
		// it, and going back saves the theme.
		hex.setText("#123456");
		hex.onEditorAction(EditorInfo.IME_ACTION_DONE);
		newColor.performClick();
		idle();
		back();

		ArrayList<ThemeInfo> saved = Util.read("theme_info");
		assertEquals(count + 1, saved.size());
		// The added theme is appended, so it sits at index count of the stored list.
		assertEquals(0xFF123456, saved.get(count).getToolbarBackground());
		row(0).performClick();
		row(count).performClick();
		// Picking the new theme's row must make it the selected theme.
		assertEquals(0xFF123456, AppStatus.getSelectTheme().getToolbarBackground());
		backToBrowser();
		assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.ToolBar).getBackground()).getColor());
	}

	@Test
	public void deletedThemeLeavesTheList() {
		themeList();
		int count = AppStatus.getThemeList().size();
		String name = AppStatus.getThemeList().get(count - 1).getThemeName();
		// The last theme is long-pressed; the menu's second item, confirmed with the positive
		// button, must drop it from the stored list.
		row(count - 1).performLongClick();
		chooseItem(1);
		button(DialogInterface.BUTTON_POSITIVE);
		back();
		ArrayList<ThemeInfo> saved = Util.read("theme_info");
		assertEquals(count - 1, saved.size());
		for (ThemeInfo t : saved) {
			assertFalse(name.equals(t.getThemeName()));
		}
	}

	/** Opens Settings → Other → theme. */
	private ConfigrationThemeListFragmentActivity themeList() {
		return (ConfigrationThemeListFragmentActivity) openSettings(R.string.conf_other_title, "conf_other_theme");
	}

	/** The row panel of the theme list at position, as the list shows it. */
	private View row(int position) {
		ListView list = (ListView) settings.findViewById(R.id.ThemeListView);
		// getView with no view to reuse builds a row for any position, whether or not the list has
		// laid it out.
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(R.id.ThemeRowPanel);
	}
}
