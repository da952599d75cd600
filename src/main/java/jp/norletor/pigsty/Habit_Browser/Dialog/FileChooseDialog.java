/*
 * Shows a directory listing as an AlertDialog item list and reports the pick through
 * OnSelectListener. show stores the parsed extension filter and the listener, then showInternal
 * lists nowDirectory, keeps entries allowed by the mode and filter, sorts them, builds labels and
 * may add a "../" row. files and the label array share indexes, so onClick maps a tapped row back
 * to its File. It then reopens showInternal for a directory or calls OnSelect for a file. In
 * directory mode, files are left out and an OK button reports the directory on display.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.Comparator.FileNameComparator;

/**
 * ファイル選択ダイアログです。
 */
public class FileChooseDialog extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	/** 使用するコンテキスト */
	private Context context = null;
	/** ディレクトリが選択可能か否か */
	private boolean selectDirectory = false;
	/** パスのリスト */
	private List<File> files = null;
	/** 現在のパス */
	private File nowDirectory = null;
	/** フィルターする拡張子 */
	private String[] filterExt = null;
	/** 選択／キャンセルのリスナー */
	private OnSelectListener selectListener = null;

	/**
	 * 選択された際のイベントリスナーです。
	 *
	 */
	public static interface OnSelectListener {
		/**
		 * 選択されました時に呼ばれます。
		 * @param selectFile 選択されたファイル
		 */
		void OnSelect (File selectFile);

		/**
		 * キャンセルされました時に呼ばれます。
		 */
		void OnCancel ();
	}

	/**
	 * ファイル選択ダイアログを生成します。
	 * @param context 使用するコンテキスト
	 */
	public FileChooseDialog(Context context) {
		this.context = context;
	}

	/**
	 * 使用するコンテキストを返します。
	 * @return 使用するコンテキスト
	 */
	private Context getContext () {
		return context;
	}

	/**
	 * ディレクトリが選択可能か否かを取得します。
	 * @return ディレクトリが選択可能な場合、true
	 */
	public boolean isSelectDirectory() {
		return selectDirectory;
	}

	/**
	 * ディレクトリが選択可能か否かを設定します。
	 * @param selectDirectory ディレクトリが選択可能な場合、true
	 */
	public void setSelectDirectory(boolean selectDirectory) {
		// Each showInternal listing reads this value, so it must be set before show, as
		// DownloadDialog does.
		this.selectDirectory = selectDirectory;
	}

	/**
	 * パスのリストを取得します。
	 * @return パスのリスト
	 */
	private List<File> getFiles() {
		return files;
	}

	/**
	 * パスのリストを設定します。
	 * @param files パスのリスト
	 */
	private void setFiles(List<File> files) {
		this.files = files;
	}

	/**
	 * 現在のパスを取得します。
	 * @return 現在のパス
	 */
	private File getNowDirectory() {
		return nowDirectory;
	}

	/**
	 * 現在のパスを設定します。
	 * @param nowDirectory 現在のパス
	 */
	private void setNowDirectory(File nowDirectory) {
		this.nowDirectory = nowDirectory;
	}

	/**
	 * フィルターする拡張子の配列を取得します。
	 * @return フィルターする拡張子の配列
	 */
	private String[] getFilterExt() {
		return filterExt;
	}

	/**
	 * フィルターする拡張子を設定します。
	 * @param filterExt 小文字の文字列の配列（nullか空はフィルターしない）
	 */
	private void setFilterExt(String[] filterExt) {
		this.filterExt = filterExt;
	}

	/**
	 * 選択／キャンセルのリスナーを取得します。
	 * @return 選択／キャンセルのリスナー
	 */
	private OnSelectListener getSelectListener() {
		return selectListener;
	}

	/**
	 * 選択／キャンセルのリスナーを設定します。
	 * @param selectListener 選択／キャンセルのリスナー
	 */
	private void setSelectListener(OnSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * ファイル選択ダイアログを表示します。
	 * @param path 最初に表示するパス
	 * @param filterExt フィルターする拡張子（;区切り。nullか空はフィルターしない）
	 * @param listener 選択／キャンセルのリスナー
	 */
	public void show(String path, String filterExt, OnSelectListener listener) {
		// The string is split on semicolons, empty pieces are dropped and the rest are lowercased:
		// "MP4;;.Mkv" becomes {"mp4", ".mkv"}.
		if (filterExt != null && !filterExt.isEmpty()) {
			String[] parts = filterExt.split(";");
			List<String> extensions = new ArrayList<String>();
			for (String ext : parts) {
				if (!ext.isEmpty()) {
					extensions.add(ext.toLowerCase());
				}
			}
			setFilterExt(extensions.toArray(new String[1]));
		}

		setSelectListener(listener);

		showInternal(path);
	}

	/**
	 * 現在のパスを設定し、ダイアログを表示します。
	 * @param path 表示するパス
	 */
	private void showInternal(String path) {
		// An empty path, or one that does not exist, falls back to the external storage directory.
		if (path == null || path.isEmpty()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		File f = new File(path);
		if (!f.exists()) {
			f = Environment.getExternalStorageDirectory();
		}
		setNowDirectory(f);

		f = getNowDirectory();
		// listFiles returns null when the directory cannot be listed, which gives an empty
		// listing.
		File[] children = f.listFiles();
		final List<File> entries = new ArrayList<File>();
		if (children != null) {
			for (File child : children) {
				if ((!child.isDirectory() && isSelectDirectory())) {
					continue;
				}
				if (isFilterExt(child)) {
					entries.add(child);
				}
			}
		}
		// Sorting comes before the labels are built, so entries and labels stay index-aligned. A
		// clicked item index is looked up in entries.
		Collections.sort(entries, new FileNameComparator());

		List<String> labels = new ArrayList<String>();
		for (File child : entries) {
			if (child.isDirectory()) {
				labels.add(child.getName() + "/");
			} else {
				labels.add(child.getName());
			}
		}

		// The floor is the parent of the external storage directory, or that directory itself when
		// it has no parent. Above the floor, a "../" row is inserted at index 0 of both lists,
		// which keeps them aligned.
		f = Environment.getExternalStorageDirectory();
		if (f.getParentFile() != null) {
			f = f.getParentFile();
		}
		if (!f.getAbsolutePath().equals(getNowDirectory().getAbsolutePath())) {
			entries.add(0, getNowDirectory().getParentFile());
			labels.add(0, "../");
		}
		setFiles(entries);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// Back and outside touches cannot dismiss the dialog, so it ends only by a row tap, by OK,
		// or by the cancel button, which calls OnCancel.
		builder.setCancelable(false);
		builder.setTitle(getNowDirectory().getName());
		builder.setItems(labels.toArray(new String[0]), this);
		// OK appears only in directory mode and above the floor, and it reports nowDirectory.
		if (isSelectDirectory() && !f.getAbsolutePath().equals(getNowDirectory().getAbsolutePath())) {
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getSelectListener() != null) {
						try {
							getSelectListener().OnSelect(getNowDirectory());
						} catch (Exception e) { }
					}
				}
			});
		}
		builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getSelectListener() != null) {
					try {
						getSelectListener().OnCancel();
					} catch (Exception e) { }
				}
			}
		});
		builder.show();
	}

	/**
	 * ファイルがフィルターの拡張子を満たしているか否かを判断します。
	 * @param file ファイル
	 * @return ファイルがフィルターの拡張子を満たしている場合、true
	 */
	private boolean isFilterExt (File file) {
		// Directories always pass. Files need a case-insensitive suffix match, with no dot
		// required, so the filter "mp4" accepts "clip.MP4".
		boolean matches = true;

		// ディレクトリはフィルターしない
		if (!file.isDirectory()) {
			String[] exts = getFilterExt();
			// フィルターなし
			if (exts == null || exts.length == 0) {
				return true;
			}

			matches = false;
			String fname = file.getName().toLowerCase();
			for (String ext : exts) {
				if (fname.endsWith(ext)) {
					matches = true;
					break;
				}
			}
		}

		return matches;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ファイルリストからファイルオブジェクトを取得
		File select = null;
		// which indexes files directly; when "../" is shown, index 0 is the parent directory, and
		// tapping it navigates up.
		if (which >= 0 && which < getFiles().size()) {
			select = getFiles().get(which);
		}

		if (select != null) {
			// ディレクトリを選択可能の場合は、選択はディレクトリのみ
			if (isSelectDirectory()) {
				// In this mode files are never listed, so a tapped row only navigates; the choice
				// is confirmed with OK.
				if (select.isDirectory()) {
					// ディレクトリなら移動
					showInternal(select.getAbsolutePath());
				}
			// ディレクトリを選択していないので、ディレクトリならまた表示、ファイルならコールバック
			} else {
				if (select.isDirectory()) {
					// ディレクトリなら移動
					showInternal(select.getAbsolutePath());
				// ファイルならコールバック
				} else {
					if (getSelectListener() != null) {
						try {
							getSelectListener().OnSelect(select);
						} catch (Exception e) { }
					}
				}
			}
		}
	}
}
