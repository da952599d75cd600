/*
 * Shared base for the browser's activities, applying the selected theme, saved locale and
 * fullscreen preference, and turning raw key events into one doKeyPress hook. onKeyDown,
 * onKeyLongPress and onKeyUp share the KeyDown and KeyLongPress flags, so each press reaches
 * doKeyPress once, either as a long press or on release. On each resume the theme is re-read, the
 * exitForce flag is cleared and the activity is recorded in AppStatus as the current one. It also
 * helps pause and resume WebView timers based on whether the main activity is paused and whether
 * any tab is loading.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.LocaleUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public abstract class AbstractActivity extends Activity {

	/**
	 * Re-read in onStart and onResume, so a theme chosen on another screen is used once this
	 * activity returns.
	 */
	protected ThemeInfo theme = AppStatus.getSelectTheme();
	private boolean KeyLongPress = false;
	private boolean KeyDown = false;
	private boolean exitForce = false;
	protected boolean isVisibleFullscreen = false;
	
	/**
	 * Subclasses call this before super.onCreate and setContentView, so the theme is in place when
	 * the layout is inflated.
	 */
	protected void setThemeResource() {
		this.setTheme(this.theme.getActivityThemeId());
	}

	protected void setThemeNotitleResource() {
		this.setTheme(this.theme.getActivityNotitleThemeId());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Applies the saved locale index (0 when unset) to the application context after the
		// activity is created.
		LocaleUtil.setLocale(App.getContext(), App.getInt("conf_language_locale", 0), true);
	}

	@Override
	protected void onStart() {
		this.theme = AppStatus.getSelectTheme();
		
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// Refreshed before super.onResume so subclass resume code sees the current theme.
		this.theme = AppStatus.getSelectTheme();
		
		super.onResume();
		
		this.setExitForce(false);
		// Records this as the current activity, including when returning from another screen.
		AppStatus.setNowActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Reapplied because the fullscreen choice depends on orientation, which may just have
        // changed.
        this.setFullscreen();
    }
	
	/**
	 * Hook for subclasses; returning true consumes the key, and returning false lets the
	 * framework's default handling run.
	 */
	protected boolean doKeyPress(int keyCode, boolean isLongPress) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key resets the long-press flag, so auto-repeat does not
		// clear a long press already reported.
		if (event.getRepeatCount() == 0) {
			this.KeyLongPress = false;
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.hasNoModifiers()) {
				// Tracking the back key lets the framework call onKeyLongPress and mark the up
				// event as tracked, which onKeyUp checks.
				event.startTracking();
			}
		}
		
		
		// Marks that this activity saw the down event; onKeyUp ignores an up whose down never
		// arrived here.
		this.KeyDown = true;
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Set before dispatch so the matching onKeyUp skips the short-press action for this key.
		this.KeyLongPress = true;
		boolean res = this.doKeyPress(keyCode, true);
		if (!res) {
			res = super.onKeyLongPress(keyCode, event);
		}
		return res;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		
		// An up without a matching down, for example one whose down went to an earlier screen, is
		// consumed and goes no further.
		if (!this.KeyDown) {
			res = true;
		} else {
			this.KeyDown = false;
			// With modifiers held, res stays false and neither doKeyPress nor the default handling
			// runs.
			if (event.hasNoModifiers()) {
				if (!this.KeyLongPress) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// A back press only counts if it was tracked from its down and not
						// cancelled along the way.
						if (event.isTracking() && !event.isCanceled()) {
							res = this.doKeyPress(keyCode, false);
						}
					} else {
						res = this.doKeyPress(keyCode, false);
					}
				}
				
				if (!res) {
					res = super.onKeyUp(keyCode, event);
				}
			}
		}
		
		return res;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T findViewByIdExt(int id) {
		return (T)this.findViewById(id);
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
			// Callers check isExitForce during teardown to tell a forced exit from a normal
			// finish.
			finish();
			
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void setFullscreen() {
		boolean isFullscreen = App.getBoolean("conf_fullscreen", false);
		// Example: conf_fullscreen true, portrait and conf_general_disable_fullscreen_vertical
		// true gives a window that is not fullscreen; other orientations use conf_fullscreen
		// alone.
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
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.isVisibleFullscreen = true;
			
		} else {
			// Each branch sets one flag and clears the other, so switching modes replaces the
			// previous window state.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.isVisibleFullscreen = false;
		}
	}
	
	protected void setToolbarIcon(ImageView image, int id) {
		try {
			ThemeInfo theme = AppStatus.getSelectTheme();
			
			Bitmap icon = QuickMenuUtil.getBitmapResource(id);
			// A mutable ARGB_8888 copy is recolored with the theme's toolbar icon color; the
			// source bitmap is recycled once the copy is shown, and any failure leaves the image
			// unchanged.
			Bitmap copy = icon.copy(Bitmap.Config.ARGB_8888, true);
			QuickMenuUtil.fillColor(copy, theme.getToolbarIcon());
			image.setImageBitmap(copy);
			icon.recycle();

		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}
	
	public synchronized void resumeWebViewTimers(boolean isForce) {
		// MinimizeかDialogの表示中はreturn
		if (!isForce) {
			try {
				if (AppStatus.getMainActivity().isActivityInPause) {
					return;
				}
				
			} catch (Exception ex) {
				Util.LogError(ex);
				return;
			}
		}
		
		try {
			// WebView timers apply to every WebView in the process, so a throwaway instance is
			// enough to make the call.
			WebView webview = new WebView(this);
			webview.resumeTimers();
			webview.destroy();
		
		} catch (Exception ex) {
		}
	}
	
	public synchronized void pauseWebViewTimers() {
		// MinimizeかDialogの表示中でなければ何もしない
		if (AppStatus.getMainActivity() == null) {
			return;
		}
		if (!AppStatus.getMainActivity().isActivityInPause) {
			return;
		}
		
		// ページをロード中かどうかを確認する
		try {
			// Timers stay running while any live tab with a browser client is still loading, so
			// that load can finish; a failed check also leaves them running.
			boolean isLoad = false;
			for (TabClient tab : AppStatus.getTabManager().getTabs()) {
				if (tab.isDeleted()) {
					continue;
				}
				if (tab.getBrowserClient() == null) {
					continue;
				}
				isLoad = tab.getBrowserClient().isLoading(); 
				if (isLoad) {
					break;
				}
			}
			if (isLoad) {
				return;
			}
		
		} catch (Exception ex) {
			Util.LogError(ex);
			return;
		}
		
		try {
			WebView webview = new WebView(this);
			webview.pauseTimers();
			webview.destroy();
		} catch (Exception ex) {
		}
	}
	
	public void returnMainActivity() {
		try {
			Intent clearIntent = new Intent(this.getApplication(), BrowserActivity.class);
			// CLEAR_TOP returns to an existing BrowserActivity and finishes any activities stacked
			// above it.
			clearIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			this.startActivity(clearIntent);
			
		} catch (Exception ex) {
			Util.LogError(ex);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public Point getWindowSize() {
		Point point = new Point();
		Display display = this.getWindowManager().getDefaultDisplay();
		// Fills the point with the default display's width and height in pixels.
		display.getSize(point);
		return point;
	}
	
}
