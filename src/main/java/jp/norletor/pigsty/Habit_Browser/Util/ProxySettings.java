/*
 * Points WebView's HTTP proxy at a host and port by reaching into Android framework internals
 * through ReflectionUtils, and chooses the path by SDK level. On Ice Cream Sandwich and later it
 * posts a static message carrying a ProxyProperties object; before that it overwrites the proxy
 * host field of the network request queue. A null hostname passes null down either path, which is
 * how resetProxy clears the proxy.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;

public class ProxySettings {

	public static void setDeviceProxy(){
		try{
			// Called on the class with a null receiver; ReflectionUtils absorbs a missing method
			// or a failed call, so nothing is reported.
			Method m = ReflectionUtils.getMethod(WebView.class, "enablePlatformNotifications");
			ReflectionUtils.invokeMethod(m,null);
		}catch (Exception e) { }
	}

	public static void resetDeviceProxy(){
			try{
				Method m = ReflectionUtils.getMethod(WebView.class, "disablePlatformNotifications");
				ReflectionUtils.invokeMethod(m,null);
			}catch (Exception e) { }
	}

	public static boolean resetProxy(Context ctx){
		return setProxy(ctx, null, 0);
	}

	/**
	 * プロキシを設定する
	 *
	 * @param ctx アプリケーションのコンテキスト
	 * @param hostname ホスト
	 * @param port ポート
	 * @return true:成功 / false:失敗
	 */
	public static boolean setProxy(Context ctx, String hostname, int port){
		boolean ans;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Method method = ReflectionUtils.getMethod("android.webkit.WebViewCore", "sendStaticMessage", int.class, Object.class);
			if (method == null) {
				ans = false;
			}else{
				// Lets the invocation go ahead even when the method is not public.
				method.setAccessible(true);

				Constructor<?> constructor = ReflectionUtils.getConstructor("android.net.ProxyProperties", String.class, int.class, String.class);
				if (constructor == null){
					ans = false;
				}else {
					Object proxyProperties = null;
					if (hostname != null){
						proxyProperties = ReflectionUtils.newInstance(constructor, hostname, port, null);
					}

					ReflectionUtils.invokeMethod(method, null, PROXY_CHANGED, proxyProperties);
					// True here means the method and the constructor were found; the result of the
					// invoke is not inspected.
					ans = true;
				}
			}

		} else {
			Method method = ReflectionUtils.getMethod("android.webkit.Network", "getInstance", Context.class);
			if (method == null){
				ans = false;
			}else {
				Object network = ReflectionUtils.invokeMethod(method, null, ctx);
				if (network == null){
					ans = false;
				}else{
					Object requestQueueObject = ReflectionUtils.getMemberObject(network, "mRequestQueue");
					if (requestQueueObject == null){
						ans = false;
					}else{
						HttpHost httpHost = null;
						if (hostname != null){
							httpHost = new HttpHost(hostname, port, "http");
						}
						// The result reflects whether the field write succeeded.
						ans = ReflectionUtils.setMemberObject(requestQueueObject, "mProxyHost", httpHost);
					}
				}
			}
		}
		return ans;
	}

	/** プロキシ変更を指定するクラス内の変数値 */
	private static final int PROXY_CHANGED = 193;
	/** 正規表現 */
	private static final Pattern pattern = Pattern.compile("\\s*(.+?):(\\d+)\\s*");

}
