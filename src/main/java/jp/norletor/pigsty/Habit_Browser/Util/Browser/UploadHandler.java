/*
 * Connects a WebView file input to the system picker. openFileChooser keeps the page's callback
 * and starts a chooser from the main activity. The result comes back later through onResult, or
 * exit ends the wait. Both routes pass through deliver, which answers the stored callback once and
 * then forgets it.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;

/**
 * ページの &lt;input type=file&gt; にファイルを選ばせるハンドラーです。
 * 選択結果は BrowserActivity の onActivityResult から onResult で受け取ります。
 */
public class UploadHandler {
	/** 結果を待っているページのコールバック */
	private ValueCallback<Uri> uploadMessage = null;

	/**
	 * ファイル選択の画面を開きます。
	 * @param uploadMsg 選んだファイルを渡すコールバック
	 * @param acceptType 受け付けるMIMEタイプ
	 * @param capture キャプチャ指定 (使用しない)
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMessage = uploadMsg;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// acceptType becomes the MIME filter of ACTION_GET_CONTENT, and CATEGORY_OPENABLE limits
		// results to content that can be opened as a stream.
		intent.setType(acceptType);
		AppStatus.getMainActivity().startActivityForResult(Intent.createChooser(intent, null),
				BrowserActivity.INTENT_RESULT_BRWOSER_SELECT_FILE);
	}

	/**
	 * 選択の結果をページに渡します。キャンセル時は null を渡します。
	 * @param resultCode 結果コード
	 * @param data 結果のインテント
	 */
	public void onResult(int resultCode, Intent data) {
		Uri result = null;
		// A cancelled result or one without data delivers null.
		if (resultCode == Activity.RESULT_OK && data != null) {
			result = data.getData();
		}
		deliver(result);
	}

	/**
	 * 結果を待っているページに null を渡して終わらせます。
	 */
	public void exit() {
		deliver(null);
	}

	private void deliver(Uri result) {
		// WebView waits for one answer per chooser, so each callback is answered once.
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(result);
			uploadMessage = null;
		}
	}
}
