/*
 * Receives the link target of an image from a WebView focus-node query and passes one URL to a
 * listener, using the image's own URL when the message carries no href.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Browser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.norletor.pigsty.Habit_Browser.Util.Is;

/**
 * リンクになっている画像の、リンク先URLを受け取るハンドラーです。
 * WebView.requestFocusNodeHref に obtainMessage() を渡して使います。
 */
public class WebSrcImageAnchorHandler extends Handler {
	/**
	 * URLを受け取るリスナーです。
	 */
	public interface OnHandleMessage {
		/**
		 * URLを受け取ります。
		 * @param url リンク先のURL (取れない場合は画像のURL)
		 */
		void onHandle(String url);
	}

	/** 画像のURL */
	private String src = null;
	/** 通知先 */
	private OnHandleMessage listener = null;

	/**
	 * ハンドラーを生成します。
	 * @param src 画像のURL
	 * @param l URLを受け取るリスナー
	 */
	public WebSrcImageAnchorHandler(String src, OnHandleMessage l) {
		// Binding to the main looper makes handleMessage run on the UI thread, whichever thread
		// builds the handler, so the listener may touch views.
		super(Looper.getMainLooper());
		this.src = src;
		this.listener = l;
	}

	@Override
	public void handleMessage(Message msg) {
		// "url" is the anchor's href; without one the image itself is used.
		String url = msg.getData().getString("url");
		if (Is.isBlank(url)) {
			url = src;
		}
		listener.onHandle(url);
	}
}
