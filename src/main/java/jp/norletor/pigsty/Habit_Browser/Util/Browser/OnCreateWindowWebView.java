/*
 * A temporary WebView that catches the first navigation it is asked to make. It opens that URL as
 * a child tab, with a Referer header set to the URL given to the constructor, then tears itself
 * down two seconds later.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Browser;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;

public class OnCreateWindowWebView extends WebView {

	private String referrer = null;
	
	public OnCreateWindowWebView(Context context, String url) {
		
		super(context);
		
		referrer = url;
		
		setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				
				final Map<String, String> header = new HashMap<String, String>();
				header.put("Referer", referrer);
				
				AppStatus.getTabManager().addChildTab(url, false, header);
				
				view.postDelayed(new Runnable() {
					public void run() {
						OnCreateWindowWebView.this.close();
					}
				}, 2000);
				
				// Returning true stops this hidden view from loading the page itself.
				return true;
			}
		});
	}
	
	/**
	 * Cleanup and destroy use separate try blocks, so destroy still runs if the cleanup steps
	 * throw.
	 */
	public void close() {
		
		try {
			
			removeAllViews();
			
			destroyDrawingCache();
			
			setWebViewClient(null);
			setWebChromeClient(null);
			setOnCreateContextMenuListener(null);
			setOnLongClickListener(null);
			setDownloadListener(null);
			setPictureListener(null);
			getSettings().setJavaScriptEnabled(false);
			
			onPause();
			
		} catch(Exception e) {}
		
		try {
			
			destroy();
			
		} catch(Exception e) {}
	}
}
