/*
 * Keeps one set of banner ad views per caller-supplied tag in a static map, picks the ad network
 * from the adjp resource flag and two preference flags, and attaches the chosen view to a given
 * ViewGroup. Callers use the same tag for onCreate, then onResume and onPause, then onDestroy;
 * each looks up the map entry and forwards the call to whichever views are non-null. It also
 * matches ad click URLs by substring and can follow a click URL's redirects on a background
 * thread, moving cookies between the WebView cookie store and HttpURLConnection.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.co.voyagegroup.android.fluct.jar.FluctView;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import net.nend.android.NendAdView;

public class AdManager {
	
	//nend優先か
	private static boolean isNend = true;
	
	//fluct優先か
	private static boolean isFluct = true;
	
	/**
	 * Fields stay null until onCreate builds that network's view, and destroyView sets them back
	 * to null.
	 */
	private static class AdViewInfo {
		
		public AdfurikunLayout adfurikunLayout = null;
		
		public NendAdView nendView = null;
		
		public FluctView fluctView = null;
	}
	
	/**
	 * onCreate adds entries and onDestroy removes them, except on release 4.4.4, where they are
	 * kept for reuse.
	 */
	private static final Map<String, AdViewInfo> adViewMap = new HashMap<String, AdManager.AdViewInfo>();
	
	/**
	 * Read once at class load; init reads it again.
	 */
	private static boolean isJp = App.getInstance().getResources().getBoolean(R.bool.adjp);
	
	/**
	 * Drops every tag entry and rereads the adjp flag, so the next onCreate for any tag builds new
	 * views.
	 */
	public static void init() {
		
		adViewMap.clear();
		
		isJp = App.getInstance().getResources().getBoolean(R.bool.adjp);
	}
	
	public static void preView(final Context context) {
		
		try {
			
			// Fluct config is prepared only when isJp is false, which is the only case where
			// onCreate uses FluctView.
			if (!isJp) {
				
				FluctView.prepareConfig(context, "YOUR_FLUCT_MEDIA_ID");
			}
			
		} catch (Exception e) {Util.LogError(e);}
	}
	
	public static void onCreate(final String tag, final Activity activity, final ViewGroup viewGroup) {
		
		try {
			
			// A repeated onCreate for the same tag first runs the same teardown as onDestroy.
			if (adViewMap.containsKey(tag)) {
				
				// On release 4.4.4 the entry stays in the map and its views only go through
				// leaveView, so the lookup below reuses them. On other releases the entry is
				// removed and destroyed, so new views get built.
				if (Build.VERSION.RELEASE.equals("4.4.4")) {
					
					final AdViewInfo adViewInfo = adViewMap.get(tag);
					
					leaveView(adViewInfo);
					
				} else {
					
					final AdViewInfo adViewInfo = adViewMap.remove(tag);
					
					leaveView(adViewInfo);
					
					destroyView(adViewInfo);
				}
			}
			
		} catch (Exception e) {Util.LogError(e);}
		
		// This is a separate try block, so a failed teardown above still lets a new view be
		// attached.
		try {
			
			final AdViewInfo adViewInfo;
			
			if (adViewMap.containsKey(tag))
				adViewInfo = adViewMap.get(tag);
			else
				adViewInfo = new AdViewInfo();
			
			// With isJp true, nend is used if isNend and adfurikun otherwise. With isJp false,
			// fluct is used if isFluct and adfurikun otherwise. For example, isJp=false and
			// isFluct=true attaches a FluctView.
			if (isJp) {
				
				if (isNend) {
					
					// The null check lets a reused entry keep its existing view instead of
					// creating a second one.
					if (adViewInfo.nendView == null)
						adViewInfo.nendView = new NendAdView(activity, 0, "YOUR_NEND_API_KEY");
					
					viewGroup.addView(adViewInfo.nendView);
					adViewInfo.nendView.loadAd();
					
				} else {
					
					if (adViewInfo.adfurikunLayout == null) {
						
						adViewInfo.adfurikunLayout = new AdfurikunLayout(activity);
						adViewInfo.adfurikunLayout.setAdfurikunAppKey("YOUR_ADFURIKUN_APP_KEY");
					}
					viewGroup.addView(adViewInfo.adfurikunLayout);
					// This runs after addView, which has already given the child the parent's
					// default params, so setParams resizes that object to 320 by 50 dp in pixels.
					setParams(adViewInfo.adfurikunLayout, UIUtil.convertDpPx(320), UIUtil.convertDpPx(50));
					adViewInfo.adfurikunLayout.startRotateAd();
				}
				
			} else {
				
				if (isFluct) {
					
					if (adViewInfo.fluctView == null) {
						
						adViewInfo.fluctView = new FluctView(activity, "YOUR_FLUCT_MEDIA_ID");
					}
					
					viewGroup.addView(adViewInfo.fluctView);
					// Needed because onPause sets the FluctView to GONE.
					adViewInfo.fluctView.setVisibility(View.VISIBLE);
					
				} else {
					
					if (adViewInfo.adfurikunLayout == null) {
						
						adViewInfo.adfurikunLayout = new AdfurikunLayout(activity);
						adViewInfo.adfurikunLayout.setAdfurikunAppKey("YOUR_ADFURIKUN_APP_KEY");
					}
					viewGroup.addView(adViewInfo.adfurikunLayout);
					setParams(adViewInfo.adfurikunLayout, UIUtil.convertDpPx(320), UIUtil.convertDpPx(50));
					adViewInfo.adfurikunLayout.startRotateAd();
				}
			}
			
			// Registers the entry, or registers it again, so the lifecycle methods can find it.
			adViewMap.put(tag, adViewInfo);
				
		} catch (Exception e) {Util.LogError(e);}
	}
	
	/**
	 * An unknown tag is a no-op. Fluct only has its visibility switched, while the other two
	 * networks get their own resume calls.
	 */
	public static void onResume(final String tag) {
		
		if (!adViewMap.containsKey(tag)) return;
		
		try {
			
			final AdViewInfo adViewInfo = adViewMap.get(tag);
			
			if (adViewInfo.fluctView != null)
				adViewInfo.fluctView.setVisibility(View.VISIBLE);
			if (adViewInfo.adfurikunLayout != null)
				adViewInfo.adfurikunLayout.onResume();
			if (adViewInfo.nendView != null)
				adViewInfo.nendView.resume();
			
		} catch (Exception e) {Util.LogError(e);}
	}
	
	/**
	 * Mirrors onResume: fluct is hidden with GONE and the others are paused.
	 */
	public static void onPause(final String tag) {
		
		if (!adViewMap.containsKey(tag)) return;
	
		try {
			
			final AdViewInfo adViewInfo = adViewMap.get(tag);
			
			if (adViewInfo.fluctView != null)
				adViewInfo.fluctView.setVisibility(View.GONE);
			if (adViewInfo.adfurikunLayout != null)
				adViewInfo.adfurikunLayout.onPause();
			if (adViewInfo.nendView != null)
				adViewInfo.nendView.pause();
			
		} catch (Exception e) {Util.LogError(e);}
	}
	
	/**
	 * Same teardown as the start of onCreate. On 4.4.4 the entry survives, so a later onCreate
	 * with this tag reuses its views.
	 */
	public static void onDestroy(final String tag) {
		
		if (!adViewMap.containsKey(tag)) return;
		
		if (Build.VERSION.RELEASE.equals("4.4.4")) {
			
			final AdViewInfo adViewInfo = adViewMap.get(tag);
			
			leaveView(adViewInfo);
			
		} else {
			
			final AdViewInfo adViewInfo = adViewMap.remove(tag);
			
			leaveView(adViewInfo);
			
			destroyView(adViewInfo);
		}
	}
	
	/**
	 * Keeps the existing params object when there is one, so the parent-specific subclass
	 * survives. Plain LayoutParams are built only when none is set.
	 */
	private static void setParams(final ViewGroup viewGroup, final int width, final int height) {
		
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		if (params == null)
			params = new ViewGroup.LayoutParams(width, height);
		params.width = width;
		params.height = height;
		viewGroup.setLayoutParams(params);
	}
	
	/**
	 * Passes all three fields on, whichever network the tag used.
	 */
	private static void leaveView(final AdViewInfo adViewInfo) {
		
		UIUtil.leaveView(adViewInfo.fluctView);
		UIUtil.leaveView(adViewInfo.adfurikunLayout);
		UIUtil.leaveView(adViewInfo.nendView);
	}
	
	/**
	 * Each view has its own try block, so one failure does not stop the others. nend only gets
	 * leaveView and a null reference, with no destroy call.
	 */
	private static void destroyView(final AdViewInfo adViewInfo) {
		
		if (adViewInfo.fluctView != null) {
			
			try {
				
				UIUtil.leaveView(adViewInfo.fluctView);
				adViewInfo.fluctView.destroy();
				adViewInfo.fluctView = null;
				
			} catch (Exception e) {Util.LogError(e);}
		}
		
		if (adViewInfo.adfurikunLayout != null) {
			
			try {
				
				UIUtil.leaveView(adViewInfo.adfurikunLayout);
				adViewInfo.adfurikunLayout.destroy();
				adViewInfo.adfurikunLayout = null;
				
			} catch (Exception e) {Util.LogError(e);}
		}
		
		if (adViewInfo.nendView != null) {
			
			try {
				
				UIUtil.leaveView(adViewInfo.nendView);
				adViewInfo.nendView = null;
				
			} catch (Exception e) {Util.LogError(e);}
		}
	}
	
	// クリックチェック対象とするURLのパータン
	private static final String[] adClickUrlArray = {"c1.nend.net/click.php",
													"c.w.inmobi.com/c.asm/",
													"spsvc3.i-mobile.co.jp/ad_link.ashx",
													"k.zucks.net/rd/",
													"app-adforce.jp/ad/",
													"amoad.com/js/rd.html"};
	
	public static boolean isAdClickUrl(final String url) {
		
		if (Is.isBlank(url)) return false;
		
		for (String u : adClickUrlArray) {
			
			if (url.contains(u))
				return true;
		}
		
		return false;
	}
	
	//User-AgentString
	private static String ua = null;
	
	/**
	 * 広告のクリックURLを別スレッドで実行する。
	 * 
	 * @param url : アクセスするURL
	 * @param isOpen : trueの場合、遷移先URLが広告クリックURLでなければインテントを実行する。
	 */
	public static synchronized void executeAdClick(final String url, final boolean isOpen) {
		
		// The user agent is taken once from a temporary WebView and cached in the static field.
		// The method is synchronized, so only one caller fills it.
		if (ua == null) {
			try {
				final WebView webView = new WebView(App.getContext());
				ua = webView.getSettings().getUserAgentString();
				webView.destroy();
			} catch (Exception e) {}
			if (Is.isBlank(ua)) //取ってこれなかった場合のデフォルトUA
				ua = "Mozilla/5.0 (Linux; U; Android 4.0.1; ja-jp; Galaxy Nexus Build/ITL41D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
		}
		// The request runs on a new thread at the lowest priority, so this method returns at once.
		new Thread(new Runnable(){
			
			@Override
			public void run(){
				Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
				executeAdClickInner(url, isOpen);
			}
		}).start();
	}
	
	/**
	 * 広告のクリックURLを実行する。
	 * @param url
	 * @param isOpen trueの場合、失敗時に遷移先URLへのインテントを実行する。
	 */
	private static void executeAdClickInner(final String url, final boolean isOpen) {
		
		HttpURLConnection con = null;
		
		try {
			
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(60000);
			con.setReadTimeout(30000);
			// HttpURLConnection follows redirects within the same protocol by itself. The 302 case
			// below is reached only for redirects it does not follow, such as a change of scheme.
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("GET");
			
			// Sends the cookies the WebView already holds for this URL.
			final String cookie = CookieManager.getInstance().getCookie(url);
			con.setRequestProperty("Cookie", cookie);
			con.setRequestProperty("User-Agent", ua);
			
			con.connect();
			
			// Only 302 is acted on. Any other code, including 301 or 200, ends the chain with no
			// further action.
			int nResponse = con.getResponseCode();
			switch (nResponse) {
			case HttpURLConnection.HTTP_MOVED_TEMP:
				
				final String location = con.getHeaderField("Location");
				
				if (!Is.isBlank(location)) {
					
					// Before the recursive call, the cookie is stored under the current URL so the
					// next hop's getCookie lookup can include it.
					final String c = con.getHeaderField("Set-Cookie");
					
					if(!Is.isBlank(c)) {
						
						// HTTP Header に格納されてるCookie を WebView へ転送
						CookieManager.getInstance().setCookie(url, c);
					}
					
					// 再帰で, リダイレクト処理を行う
					executeAdClickInner(location, isOpen);
				}
				break;
				
			default:
				break;
			}
		
		} catch (Exception e) {
			
			// With isOpen set, any failure hands this connection's Location header to
			// IntentSendUtil, unless that header is itself an ad click URL. If the URL could not
			// even be opened, con is null and the inner catch absorbs the call, so nothing opens.
			if(isOpen) {
				
				try{
					
					final String location = con.getHeaderField("Location");
					
					if(!Is.isBlank(location) && !isAdClickUrl(location)){
						
						IntentSendUtil.doIntent(App.getContext(), location, false);
					}
					
				} catch(Exception e1) {}
			}
			
		} finally {
			
			// When con is null this call throws, and the empty catch ignores it.
			try {
				
				// Runs on every exit, copying any Set-Cookie header back to the WebView store for this
				// URL.
				CookieManager.getInstance().setCookie(url, con.getHeaderField("Set-Cookie"));
				
			} catch (Exception e) {}
		}
	}
}
