package jp.norletor.pigsty.Habit_Browser.Activity;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

/**
 * Activity that routes gestures and quick-menu shortcuts to numbered actions through
 * doQuickMenuItem.
 */
public class BrowserActivity extends AbstractActivity implements 
		GestureDetector.OnGestureListener,QuickMenuUtil.OnSelectShortcut {

    private Handler mHandler = null;
    /**
     * Set while an action runs; a second doQuickMenuItem call during that time is refused with
     * false.
     */
    private boolean isDoingAction = false;
	
	/**
	 * GONE also frees the space the two lines took in the layout, unlike INVISIBLE.
	 */
	private void hideQuickmenuLine() {
		ViewGroup QuickMenuLineLeft=(ViewGroup) findViewByIdExt(R.id.QuickMenuLeftLine);
		ViewGroup QuickMenuLineRight=(ViewGroup) findViewByIdExt(R.id.QuickMenuRightLine);
		QuickMenuLineLeft.setVisibility(View.GONE);
		QuickMenuLineRight.setVisibility(View.GONE);
	}
	
	/**
	 * The accepted or refused result of the id-based overload is dropped here.
	 */
	public void doQuickMenuItem(QuickMenuUtil.QuickMenuInfo qmInfo) {
		doQuickMenuItem(qmInfo.getMenuId());
	}

	/**
	 * Returns true once an id is handled, even if the action throws. Returns false when busy or
	 * for an id with no case, such as 54 or exactly 10000.
	 */
	public boolean doQuickMenuItem(int menuId) {
		if (isDoingAction){
			return false;
		}
		isDoingAction=true;
		// ids above 10000 are application shortcuts
		if (menuId > 10000){
			try {
				ActionApplication(menuId);
			} catch (Exception e) {
				// a failing action is ignored
			} finally {
				// Reset in finally so an exception never leaves every later call refused.
				isDoingAction=false;
			}
			return true;
		}
		
		try {
		switch (menuId) {

			case 1:
				ActionBack();
				break;
			case 2:
				ActionForward();
				break;
			case 3:
				ActionReload();
				break;
			case 4:
				// The scroll runs 100 ms later on the handler. By then isDoingAction is already
				// cleared, so the delayed step is outside the busy guard; the same holds for cases
				// 5, 38, 39 and 43.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionScrollTop();
					}
				}, 100);
				break;
			case 5:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionScrollBottom();
					}
				}, 100);
				break;
			case 6:
				ActionTabAdd();
				break;
			case 7:
				ActionTabBack();
				break;
			case 8:
				ActionTabNext();
				break;
			case 9:
				ActionTabClose();
				break;
			case 10:
				ActionTabs();
				break;
			case 11:
				ActionBookmark();
				break;
			case 12:
				ActionAddBookmark();
				break;
			case 13:
				ActionSharePage();
				break;
			case 14:
				ActionAddressBar();
				break;
			case 15:
				ActionPageInSearch();
				break;
			case 16:
				ActionNightmode();
				break;
			case 17:
				ActionExit(false);
				break;
			case 18:
				ActionSettings();
				break;
			case 19:
				ActionFullscreen();
				break;
			case 20:
				ActionActions();
				break;
			case 21:
				ActionHome();
				break;
			case 22:
				ActionHistoryList();
				break;
			case 23:
				ActionAddSpeedDial();
				break;
			case 24:
				ActionDownloadList();
				break;
			case 25:
				ActionSearchBar();
				break;
			case 26:
				ActionMouseCursor();
				break;
			case 27:
				ActionToolbar();
				break;
			case 28:
				ActionCloseOtherTab();
				break;
			case 29:
				ActionTabbar();
				break;
			case 30:
				ActionScreenshot();
				break;
			case 31:
				ActionRestoreTab();
				break;
			case 32:
				ActionUserAgent();
				break;
			case 33:
				ActionTextSize();
				break;
			case 34:
				ActionVolumeKey();
				break;
			case 35:
				ActionAddUrlPattern();
				break;
			case 36:
				ActionMoveBackApp();
				break;
			case 37:
				ActionOpenOtherApp();
				break;
			case 38:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionPageUp();
					}
				}, 100);
				break;
			case 39:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionPageDown();
					}
				}, 100);
				break;
			case 40:
				ActionTranslation();
				break;
			case 41:
				ActionAllMenu();
				break;
			case 42:
				ActionUserScript();
				break;
			case 43:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ActionInvertedRendering();
					}
				}, 100);
				break;
			case 44:
				ActionJavaScript();
				break;
			case 45:
				ActionZoomIn();
				break;
			case 46:
				ActionZoomOut();
				break;
			case 47:
				ActionSpeedDial();
				break;
			case 48:
				ActionPrivateMode();
				break;
			case 49:
				ActionAddUaPattern();
				break;
			case 50:
				ActionTextEncode();
				break;
			case 51:
				ActionPlugin();
				break;
			case 52:
				ActionTabHistory();
				break;
			case 53:
				ActionSendFeedBack();
				break;
			case 55:
				ActionImageLoad();
				break;
			case 56:
				ActionSelectText();
				break;

			case 57:
				ActionSwitchSleep();
				break;
			case 58:
				ActionAddHome();
				break;
			case 59:
				ActionSwitchAdblock();
				break;
			case 60:
				ActionSwitchCookie();
				break;
			case 61:
				ActionTabUserAgent();
				break;
			case 62:
				ActionCloneTab();
				break;
			case 63:
				ActionTheme();
				break;
			case 64:
				ActionSwitchDrawRect();
				break;
			case 65:
				ActionSwitchInlinePdfDownload();
				break;

			case 66:
				ActionStatusBar();
				break;
			case 67:
				ActionTabRightMove();
				break;
			case 68:
				ActionTabLeftMove();
				break;
			case 69:
				ActionCopyPageUrl();
				break;
			case 70:
				ActionSwitchFlick();
				break;
			case 71:
				ActionSwitchProxy();
				break;
			default:
				// The finally block still clears isDoingAction on this early return.
				return false;
		}
		} catch (Exception e) {
			// a failing action is ignored
		} finally {
			isDoingAction=false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Blank placeholder item. It is never displayed because onPrepareOptionsMenu returns
		// false.
		menu.add(" ");
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key opens the app's own action list instead. Returning false keeps the system
		// options menu from being shown.
		ActionActions();
		return false;
	}
}
