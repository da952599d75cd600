/*
 * Fragment counterpart of the activity base, giving configuration screens the same theme, locale,
 * fullscreen and toolbar-icon helpers. Window, view and display work goes through the host
 * activity from getActivity(). While the fragment is detached that is null, so findViewByIdExt,
 * setFullscreen and getWindowSize would throw a NullPointerException. A forced exit pops the
 * fragment back stack rather than finishing an activity.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class AbstractConfigrationFragmentActivity extends Fragment {

	/**
	 * Re-read in onStart and onResume so a newly chosen theme is used when the fragment is shown
	 * again.
	 */
	protected ThemeInfo theme = AppStatus.getSelectTheme();
	private boolean exitForce = false;
	protected boolean isVisibleFullscreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sets the saved locale index (0 when unset) on the application context.
		LocaleUtil.setLocale(App.getContext(), App.getInt("conf_language_locale", 0), true);
	}
	
	@Override
	public void onStart() {
		this.theme = AppStatus.getSelectTheme();
		
		super.onStart();
	}

	@Override
	public void onResume() {
		this.theme = AppStatus.getSelectTheme();

		super.onResume();
	
		// Cleared on every resume, so a forced exit only affects the teardown that follows it.
		this.setExitForce(false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		this.setFullscreen();
	}
	
	@SuppressWarnings("unchecked")
	public <T> T findViewByIdExt(int id) {
		// Searches the host activity's whole view tree, not just this fragment's own views; a
		// wrong type fails at the caller's cast.
		return (T)this.getActivity().findViewById(id);
	}

	public boolean isExitForce() {
		return this.exitForce;
	}
	
	public void setExitForce(boolean exitForce) {
		this.exitForce = exitForce;
	}
	
	public void ExitForce() {
		try {
			this.setExitForce(true);
			
			// Popping the back stack removes this screen, and the exitForce flag tells teardown
			// code the exit was forced.
			this.getFragmentManager().popBackStack();
			
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void setFullscreen() {
		
		boolean isFullscreen = App.getBoolean("conf_fullscreen", false);
		// Same orientation rule as the activity base: a per-orientation disable setting overrides
		// conf_fullscreen, and other orientations use conf_fullscreen alone.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (App.getBoolean("conf_general_disable_fullscreen_vertical", false)) {
				isFullscreen = false;
			}
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (App.getBoolean("conf_general_disable_fullscreen_horizon", false)) {
				isFullscreen = false;
			}
		}
		
		if (isFullscreen) {
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.isVisibleFullscreen = true;
		} else {
			// Changes the host activity's window, so it affects the whole screen and not just this
			// fragment.
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.isVisibleFullscreen = false;
		}
	}

	protected void setToolbarIcon(ImageView image, int id) {
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();
			
			Bitmap icon = QuickMenuUtil.getBitmapResource(id);
			// Recolors a mutable copy with the theme's toolbar icon color and recycles the source;
			// errors are logged and the image keeps its old drawable.
			Bitmap copy = icon.copy(Bitmap.Config.ARGB_8888, true);
			QuickMenuUtil.fillColor(copy, theme.getToolbarIcon());
			image.setImageBitmap(copy);
			icon.recycle();
			
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public Point getWindowSize() {
		Point point = new Point();
		// Size of the host activity's default display in pixels.
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		display.getSize(point);
		return point;
	}

}
