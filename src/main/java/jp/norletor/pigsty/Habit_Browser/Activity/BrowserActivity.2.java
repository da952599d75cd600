package jp.norletor.pigsty.Habit_Browser.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import jp.norletor.pigsty.Habit_Browser.Adapter.HomeLinkAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Browser.WebStorageSizeManager;
import jp.norletor.pigsty.Habit_Browser.Util.BrowserClient;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadService;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Network.NetworkStateHandler;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceUtil;
import jp.norletor.pigsty.Habit_Browser.Util.SW;
import jp.norletor.pigsty.Habit_Browser.Util.TabClient;
import jp.norletor.pigsty.Habit_Browser.Util.Util;
import jp.norletor.pigsty.Habit_Browser.Util.encrypt.EncryptUtil;

public class BrowserActivity extends AbstractActivity implements GestureDetector.OnGestureListener,QuickMenuUtil.OnSelectShortcut{
	private BrowserActivity self = this;
	private WebIconDatabase webIconDatabase = null;
	private boolean isMenuExit = false;
	private boolean isForwardSelf = false;
	private NetworkStateHandler networkHandler = null;
	private boolean isTabRestore = false;
	public boolean isActivityInPause = false;
	private Handler mHandler = null;
	private boolean isCreate = true;
	private Vibrator vibrator = null;
	private int flingThresHoldPixel = 100;
	private int flickLeftId = 0;
	private int flickRightId = 0;
	private boolean isDisableFlickHScrolling = true;
	private boolean isDisableFlickZooming = true;
	private int flickScrollOffset = 0;
	private boolean isFlickDown = false;
	private Handler shortcutHandler = null;


	@Override
    public void onCreate(Bundle savedInstanceState) {
		SW.S();

		// Decision order matters. Saved state always restores. The private-tab setting blocks
		// restore. A pending tab_restore_flg overrides history deletion. History deletion blocks
		// restore. Otherwise tabs are restored.
		isTabRestore = true;
		if(savedInstanceState != null){
			isTabRestore = true;
		}else if(App.getBoolean("conf_save_private_tab", false)){
			isTabRestore = false;
		}else if(App.getBoolean("tab_restore_flg", false)){
			//タブ情報を連携して復元タブがあるので、アプリ履歴の削除を設定している場合でも復帰させる。
			isTabRestore = true;
		}else if(App.getBoolean("conf_save_history_delete", false)){
			//アプリ履歴の削除を設定している場合は、タブの復帰をさせない。
			isTabRestore = false;
		}else{
			isTabRestore = true;
		}
		// The hand-off flag is consumed here, so it only affects this one creation.
		App.setBoolean("tab_restore_flg", false);

		// The theme is applied before super.onCreate and setContentView so the window is built
		// with it.
		setThemeNotitleResource();
		super.onCreate(savedInstanceState);
		App.setBoolean("conf_quickmenu_line_no_draw", false);

		isCreate = true;

		uninit();

		setContentView(R.layout.main);

		cleanField();

		// setProxy runs on the tab manager that was current before it is set to null below.
		AppStatus.getTabManager().setProxy();

		try{
			// A throwaway WebView is created only to resume the shared WebView timers.
			WebView webview = new WebView(this);
		    webview.resumeTimers();
		    webview.destroy();
		}catch(Exception ex){
		}

		File cacheDir = App.getContext().getCacheDir();
		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}
		String appCachePath = App.getWebcacheDir().getAbsolutePath();
        AppStatus.setWebStorageSizeManager(new WebStorageSizeManager(
                new WebStorageSizeManager.StatFsDiskInfo(appCachePath),
                new WebStorageSizeManager.WebKitAppCacheInfo(appCachePath)));

        ReplaceUtil.init();

		// From here the tab manager is reset, and this activity becomes the main and current
		// activity.
		AppStatus.setTabManager(null);
		AppStatus.setMainActivity(this);
		AppStatus.setNowActivity(this);

		try{
			webIconDatabase = WebIconDatabase.getInstance();
			webIconDatabase.open(getDir("icons", MODE_PRIVATE).getPath());
			// Cached favicons are dropped on every creation. Any failure opening the icon store is
			// ignored.
			webIconDatabase.removeAllIcons();
		}catch (Exception ex){}

        initSuggestAdapter();
        initTouchGesture();

        setViewAction();

		setAddressBarAction();
		setHomeLinkAction();

		init();

		doVersion();

		initQuickMenuItem();

		TextView versionText = (TextView)findViewByIdExt(R.id.HomeLinkAppVersion);
		versionText.setText(App.getAppVersionName());

		restore();

		// A recreated activity (non-null saved state) does not handle its launch intent again.
		if(savedInstanceState == null){
			doIntent(getIntent());
		}

		if(App.getDownloadService() == null) DownloadService.startDownloadService(self, 0L);

		try{
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}catch(Exception e){}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The "habit" bundle is written only when the restore list is non-empty, so a non-null
		// saved state alone does not mean tabs were saved.
		if(AppStatus.getTabRestoreList() != null && AppStatus.getTabRestoreList().isEmpty() == false){
			Log.d(App.getAppName(), "onSaveInstanceState:Save tab");
			Bundle b = new Bundle();
			b.putBoolean("restore", true);
			outState.putBundle("habit", b);
		}else{
			Log.d(App.getAppName(), "onSaveInstanceState:Not save tab");
		}
	}

	@Override
	protected void onStart() {
		Log.d(App.getAppName(), "onStart");
		super.onStart();
		AppStatus.setMainActivity(this);
	}

    @Override
	protected void onResume() {
		super.onResume();

		AppStatus.setMainActivity(this);

		// isCreate is true only on the first onResume after onCreate. Later resumes set the start
		// flag here.
		if(!isCreate){
			App.setBoolean("browser_start_flg", true);
		}

		AppStatus.getTabManager().setProxy();

		// Timers are resumed only if doPause paused them.
		if(isActivityInPause){
			isActivityInPause = false;
			resumeWebViewTimers(false);
		}

		AppStatus.getTabManager().setPauseBrowser(AppStatus.getTabManager().getNowTab());

		if(networkHandler != null){
			if(App.getInt("conf_preload_web", 0) > 0) networkHandler.onResume();

			AppStatus.getTabManager().setBrowserNetwork();
		}
		setSleep();

		// On a plain resume only the bookmark icon is refreshed. The full UI rebuild runs on first
		// resume or when the activity forwarded to itself.
		if(!isForwardSelf && !isCreate){
			if(AppStatus.getTabManager().getNowTab() != null){
				AppStatus.getTabManager().getNowTab().getBrowserClient().checkAlreadyBookmark(new BrowserClient.OnCheckAlreadyBookmarkListener(){
					@Override
					public void onOnCheckAlreadyBookmark() {
						setIconStatus();
					}
				});
			}else{
				setIconStatus();
			}
		}else{
			if(isCreate){
				doForwardInfo();
				isForwardSelf = false;
				// A home tab is opened only when nothing is being forwarded and no tab exists.
				if(AppStatus.getForwardInfo() == null && AppStatus.getTabManager().getTabs().size() == 0){
					Log.d(App.getAppName(), "onCreate:AddHome");
					ActionHome();
				}
			}
			App.setBoolean("browser_start_flg", true);
			AppStatus.getTabManager().setAddressText();
			AppStatus.getTabManager().trimPanel();

			setQuickMenu();
			setActionListInfo();
			initAllMenu();
			setTabbar();
			setFullscreen2();
			setToolbar();
			setMenuIcon();
			setAddressBarPosition();
			setProgressBar();
			setColor();
			initToolbar();
			setBarSort();
			setScrollBarButton();
			setTabAddSmallButton();
			setToolbarHeight();
			setTouchGesture();
			AppStatus.getTabManager().setBrowserSettings();
			setRenderingHomelink();

			if(AppStatus.getTabManager().getNowTab() != null){
				AppStatus.getTabManager().getNowTab().getBrowserClient().checkAlreadyBookmark(new BrowserClient.OnCheckAlreadyBookmarkListener() {
					@Override
					public void onOnCheckAlreadyBookmark() {
						setIconStatus();
					}
				});
			}else{
				setIconStatus();
			}

			if(AppStatus.isImportSetting()){
				AppStatus.setImportSetting(false);
				restoreHomeLInk();
			}

			setHomelinkColumn(App.getContext().getResources().getConfiguration());
			AppStatus.getTabManager().setTabScroll();

			// Insert a pending home link just before the last entry of the home panel.
			if(AppStatus.getHomeLinkInfo() != null){
				AppStatus.isUpdateHomelinks = true;
				GridView grid = (GridView)findViewByIdExt(R.id.HomePanel);
				HomeLinkAdapter adapter = (HomeLinkAdapter)grid.getAdapter();
				// Requires the adapter's list to hold at least one entry. With an empty list,
				// index -1 throws.
				adapter.getLinks().add(adapter.getLinks().size() - 1, AppStatus.getHomeLinkInfo());
				adapter.notifyDataSetChanged();
				AppStatus.setHomeLinkInfo(null);
			}
		}

		// On later resumes, forward info is handled 200 ms after resume instead of inline.
		if(!isCreate){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doForwardInfo();
					isForwardSelf = false;
				}
			}, 200);
		}

		isCreate = false;
		SW.E("onCreate-onResume");
	}

	@Override
    protected void onPause() {
		Log.d(App.getAppName(), "onPause");
		super.onPause();
		doPause();
	}

	private void doPause(){
		removeSleep();
		save();
		AppStatus.getTabManager().setPauseBrowser(null);

		// Defaults to true. Timers are not paused when the activity is forwarding to itself.
		if(App.getBoolean("conf_general_disable_backgroundtab", true)){
			isActivityInPause = true;
			if(!isForwardSelf) pauseWebViewTimers();
		}

		if(networkHandler != null) networkHandler.onPause();

		AppStatus.getTabManager().resetProxy();

		ViewGroup videoPanel = (ViewGroup)findViewByIdExt(R.id.VideoPanel);
		if(videoPanel.getVisibility() == View.VISIBLE) AppStatus.getTabManager().hideVideo();

		for(final TabClient t : AppStatus.getTabManager().getTabs()){
			t.setIntent(false);
		}
		
		App.setBoolean("browser_start_flg", false);


		// Exit path: views are detached first, then each tab is torn down. Each step is wrapped so
		// one failing tab does not stop the rest. clearExitData runs both before and after.
		if(isMenuExit){
			clearExitData();

			try{
			ViewGroup browserGroup = (ViewGroup)findViewByIdExt(R.id.BrowserPanel);
			browserGroup.removeAllViews();
			ViewGroup browserBackGroup = (ViewGroup)findViewByIdExt(R.id.BrowserPanelBack);
			browserBackGroup.removeAllViews();

			for(final TabClient tab : AppStatus.getTabManager().getTabs()){
				try{
					tab.doUnselectTab();
				}catch(Exception ex){
				}
				try{
					tab.doRemoveTab();
				}catch(Exception ex){
				}
			}
			AppStatus.getTabManager().getTabs().clear();
			}catch(Exception e){}
			clearExitData();
		}
	}

	@Override
	protected void onStop() {
		Log.d(App.getAppName(), "onStop");
		super.onStop();
		doStop();
	}

	private void doStop(){
		if(isMenuExit && isMenuExit && App.getBoolean("conf_exit_kill", false)){
			// The kill is delayed 1000 ms after onStop. onDestroy kills immediately when it runs
			// first.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
					android.os.Process.killProcess(android.os.Process.myPid());
					}catch(Exception ex){
					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(App.getAppName(), "onDestroy");
		super.onDestroy();
		doDestroy();
	}

	private void doDestroy(){
		Log.d(App.getAppName(), "doDestroy");
		try {
			uninit();
		} catch (Exception ex) {
			Util.LogError(ex);
		}

		try{
			webIconDatabase.close();
		}catch(Exception ex){
		}
		if(isMenuExit && App.getBoolean("conf_exit_moveback", false)){
			moveTaskToBack(true);
		}

		if(isMenuExit && App.getBoolean("conf_exit_kill", false)){
			try{
				android.os.Process.killProcess(android.os.Process.myPid());
			}catch(Exception ex){
			}
		}

	}

	@Override
    protected void onNewIntent(final Intent intent) {
		// The intent is handled before super.onNewIntent.
		doIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100){
			// -1 is Activity.RESULT_OK. Files go first, because File.delete removes only an empty
			// directory. A null listFiles falls to the outer catch.
			if(resultCode == -1){
				// Clean up the shared files folder.
				try{
					File dir = Util.getDownloadFolder();
					File dir1 = new File(dir.getPath() + "/share/");
					if(dir1.exists()){
						File[] files = dir1.listFiles();
						for(File f : files){
							try{
								f.delete();
							}catch(Exception e){}
						}
					}
					dir1.delete();
				}catch(Exception e){}
			}
		}else if(requestCode == 101){
			try{
				// The static upload handler is cleared after one result, so a later result cannot
				// reach it.
				BrowserClient.uploadHandler.onResult(resultCode, data);
				BrowserClient.uploadHandler = null;
		   }catch(Exception ex){
		   }
		}else if(requestCode == 103){
			// Voice search result
			try{
				String value = null;
				ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first candidate is the recognizer's top result. A null data or list is
				// swallowed by the catch.
				if(candidates.size() > 0) value = candidates.get(0);
				if(!Is.isBlank(value)) AppStatus.getTabManager().doAddressSearch(value);
			   }catch(Exception ex){
			   }
		}else if(requestCode == 256){
			try{
				// The handler is taken and cleared, so each request gets at most one delivery. It
				// is skipped when a message with the same what is already queued.
				final Handler handler = shortcutHandler;
				shortcutHandler = null;
				if(handler != null && !handler.hasMessages(requestCode)){
					Message msg = new Message();
					msg.what = requestCode;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}catch(Exception ex){
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) setQuickMenuLinePosition(0);
	}

	private void doActivation(){
		try {
			// Any exception, including a missing license package, clears conf_browser_activate.
			ApplicationInfo app = App.getContext().getPackageManager().getApplicationInfo("jp.norletor.pigsty.habit_browser_license", 0);
			if(app == null) throw new Exception("ライセンスアプリが存在しません。");

			int limit = App.getInt("conf_browser_activate_limit", 10);
			boolean isLightCheck = false;
			// While activated, light checks are counted. With limit 10, counts 1 to 10 skip the
			// broadcast. The 11th clears the flag and count and sends a full check.
			if(App.getBoolean("conf_browser_activate", false)){
				int count = App.getInt("conf_browser_activate_count", 0) + 1;
				if(count > limit){
					App.setBoolean("conf_browser_activate", false);
					App.setInt("conf_browser_activate_count", 0);
				}else{
					App.setInt("conf_browser_activate_count", count);
					isLightCheck = true;
				}
			}

			if(!isLightCheck){
				App.activation = String.valueOf(System.currentTimeMillis());
				// The key is built from the device model, device name and OS release.
				String key = Build.MODEL + Build.DEVICE + android.os.Build.VERSION.RELEASE;
				EncryptUtil.EncryptArgs args = new EncryptUtil.EncryptArgs();
				args.setKeyString(key);
				args.setInputString(App.activation);
				args.setType(EncryptUtil.EncryptType.AES);

				EncryptUtil.enrypt(args);

				Intent i = new Intent("jp.norletor.pigsty.Habit_Browser.PRODUCT_ACTIVATION");
				i.setComponent(new ComponentName("jp.norletor.pigsty.habit_browser_license", "jp.norletor.pigsty.habit_browser_license.LicenseReceiver"));
				i.putExtra(Intent.EXTRA_TEXT, args.getOutputHexString());

				sendOrderedBroadcast(i, null);
			}
		} catch (Exception e) {
			App.setBoolean("conf_browser_activate", false);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Configuration changes are handled in place. Bars and home-link columns are recomputed
		// before super.onConfigurationChanged.
		setHomelinkColumn(newConfig);
		resetQuickMenu();
		setQuickMenuLinePosition(0);
		setFullscreen2();
		setToolbar();
		setTabbar();
		setToolbarHeight();
		setBarSort();
		super.onConfigurationChanged(newConfig);
	}

}
