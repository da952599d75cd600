/*
 * Builds the dialog shown before a download starts. It fills a file name field, a folder spinner
 * and a completion-action spinner from the DownloadRequest and stored preferences. When
 * DownloadUtil judges the MIME type a movie, an extra spinner chooses between playing in another
 * app, downloading or sharing, and shows or hides the download panel to match. The folder
 * spinner's last entry opens a FileChooseDialog, and selectFolder tracks whichever folder is
 * currently chosen. OK either hands the URL off or writes folder, name and completion action into
 * the request for DownloadUtil.downloadInternal.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.BrowserClient;
import jp.norletor.pigsty.Habit_Browser.Util.ContextMenuActionManager;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadRequest;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Is;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

/**
 * ダウンロード時に呼び出すダイアログを生成します。
 */
public class DownloadDialog extends AlertDialog {
	/** 使用するコンテキスト */
	private Context activity = null;
	/** ダウンロードが動画か否か */
	private boolean isMovie = false;
	/** ダウンロードのリクエスト */
	private DownloadRequest request = null;
	/** 選択しているフォルダー */
	private File selectFolder = Util.getDownloadFolder();

	/**
	 * ダウンロード時に呼び出すダイアログを生成します。
	 * @param activity 使用するコンテキスト
	 * @param request ダウンロードのリクエスト
	 */
	public DownloadDialog (Context activity, DownloadRequest request) {
		super(activity);
		this.isMovie = DownloadUtil.isMovie(request.getMimeType());
		if (isMovie) {
			setTitle(R.string.conf_general_movie);
		} else {
			setTitle(R.string.conf_general_download_title);
		}
		// activity and request must be assigned before init, which reads both to inflate the
		// layout and prefill every field.
		this.activity = activity;
		this.request = request;

		init();
	}

	@SuppressWarnings("deprecation")
	private void init () {
		if (request.getSaveDir() != null) {
			selectFolder = request.getSaveDir();
		}
		
		// キャンセル可能に
		setCancelable(true);
		final LayoutInflater factory = LayoutInflater.from(activity);
		final View rootPanel = factory.inflate(R.layout.dialog_download, null);
		setView(rootPanel);

		// ファイル名を取得
		String name = request.getSaveName();
		// A blank requested name is replaced by one generated for the chosen folder from the
		// request's URL, disposition value and MIME type.
		if (Is.isBlank(name)) {
			name = Util.getFileName(selectFolder, request.getUrl(), request.getContentDispotion(), request.getMimeType());
		}
		// 結果は使用しない
		Uri.parse(request.getUrl());

		final ViewGroup downloadPanel = (ViewGroup) rootPanel.findViewById(R.id.MovieDialogDownloadPanel);

		// For ordinary files the panel starts visible; for movies it stays hidden until the
		// operation spinner picks the download option.
		if (!isMovie) {
			downloadPanel.setVisibility(ViewGroup.VISIBLE);
		} else {
			downloadPanel.setVisibility(ViewGroup.GONE);
		}

		// ファイル名
		final EditText fileNameText = (EditText) rootPanel.findViewById(R.id.MovieDialogSpinnerFileName);
		fileNameText.setText(name);

		// フォルダ
		final ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		folderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entries are the current folder, then the folder remembered in
		// conf_download_before_folder (unless blank or equal to the first), then the other-folder
		// label. The label must stay last, because the listener treats the final index as that
		// label: with three entries, index 2 opens the chooser.
		folderAdapter.add(selectFolder.getAbsolutePath());
		String beforeFolder = App.getString("conf_download_before_folder", "");
		if (!Is.isBlank(beforeFolder) && !selectFolder.getAbsolutePath().equals(beforeFolder)) {
			folderAdapter.add(beforeFolder);
		}
		folderAdapter.add(App.getStrings(R.string.conf_general_download_other_folder));
		final Spinner folderSpinner = (Spinner) rootPanel.findViewById(R.id.MovieDialogSpinnerFolder);
		folderSpinner.setAdapter(folderAdapter);
		// The adapter always holds at least the current folder and the label, so position 0 is
		// never the last index and the initial selection cannot open the chooser.
		folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// そのほかを選択した場合
				if (folderAdapter.getCount() - 1 == position) {
					final FileChooseDialog dialog = new FileChooseDialog(activity);
					dialog.setSelectDirectory(true);
					dialog.show(selectFolder.getPath(), null, new FileChooseDialog.OnSelectListener() {
						@Override
						public void OnSelect(File file) {
							// A path that is already listed is simply selected; that selection
							// re-enters onItemSelected, which sets selectFolder again from the
							// entry text.
							selectFolder = file;
							for (int i=0; i<folderAdapter.getCount(); i++) {
								String s = folderAdapter.getItem(i);
								if (s.equals(file.getPath())) {
									folderSpinner.setSelection(i);
									return;
								}
							}

							// A new path goes just before the label, so after insertion count-2 is
							// its index: [download, other] becomes [download, new, other], and
							// index 1 is selected.
							folderAdapter.insert(file.getPath(), folderAdapter.getCount() - 1);
							folderSpinner.setSelection(folderAdapter.getCount() - 2);
							folderAdapter.notifyDataSetChanged();
						}

						@Override
						public void OnCancel() {
							// On cancel, the entry just before the label is selected so the
							// spinner does not rest on the label; with three entries this is index
							// 1.
							folderSpinner.setSelection(folderAdapter.getCount() - 2);
						}
					});
				} else {
					selectFolder = new File(folderAdapter.getItem(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 完了時の動作
		final ArrayAdapter<String> completeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		completeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		completeAdapter.add(App.getResourceArrayStringValue(R.array.conf_general_download_complete_array, 0, ""));
		completeAdapter.add(App.getResourceArrayStringValue(R.array.conf_general_download_complete_array, 1, ""));
		final Spinner completeSpinner = (Spinner) rootPanel.findViewById(R.id.MovieDialogSpinnerComplete);
		completeSpinner.setAdapter(completeAdapter);
		completeSpinner.setSelection(App.getInt("conf_general_download_complete_operation", 0));

		final Spinner operationSpinner = (Spinner) rootPanel.findViewById(R.id.MovieDialogSpinner);
		if (!isMovie) {
			operationSpinner.setVisibility(Spinner.GONE);
		} else {
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Array indexes 1 to 3 fill spinner positions 0, 1 and 2, meaning play in another app,
			// download and share; the OK handler checks these same positions.
			adapter.add(App.getResourceArrayStringValue(R.array.conf_general_movie_array, 1, ""));
			adapter.add(App.getResourceArrayStringValue(R.array.conf_general_movie_array, 2, ""));
			adapter.add(App.getResourceArrayStringValue(R.array.conf_general_movie_array, 3, ""));
			operationSpinner.setAdapter(adapter);
			operationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// 再生アプリ
					if (position == 0) {
						downloadPanel.setVisibility(ViewGroup.GONE);
					// ダウンロード
					} else if (position == 1) {
						downloadPanel.setVisibility(ViewGroup.VISIBLE);
					// 共有
					} else if (position == 2) {
						downloadPanel.setVisibility(ViewGroup.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		// OK
		setButton(AlertDialog.BUTTON_POSITIVE, App.getStrings(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick (final DialogInterface dialog, final int which) {
				dialog.dismiss();

				// Only movies can end early here: positions 0 and 2 hand the URL to an intent and
				// return without touching the request. Position 1 and every non-movie request go
				// on to download.
				if (isMovie) {
					// 再生アプリ
					if (operationSpinner.getSelectedItemPosition() == 0) {
						BrowserClient.callImplicitIntent(request.getUrl(), request.getMimeType());
						return;
					}
					// 動画共有
					if (operationSpinner.getSelectedItemPosition() == 2) {
						ContextMenuActionManager.intent(request.getUrl(), request.getTitle() == null ? "" : request.getTitle(), "text/plain");
						return;
					}
				}

				File dir = selectFolder;
				String name = fileNameText.getText().toString();
				if (name.isEmpty()) {
					name = Util.getFileName(dir, request.getUrl(), request.getContentDispotion(), request.getMimeType());
				}
				// Only a folder other than the default download folder is remembered, so it can
				// come back as the second spinner entry next time.
				if (!Util.getDownloadFolder().getAbsolutePath().equals(selectFolder.getAbsolutePath())) {
					App.setString("conf_download_before_folder", selectFolder.getAbsolutePath());
				}

				request.setSaveDir(selectFolder);
				// The name passes through Util.duplicateName with the target folder before it is
				// stored in the request.
				request.setSaveName(Util.duplicateName(selectFolder, name));
				request.setCompleteOparation(completeSpinner.getSelectedItemPosition());

				DownloadUtil.downloadInternal(activity, request);
			}
		});

		// Cancel
		setButton(AlertDialog.BUTTON_NEGATIVE, App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick (final DialogInterface dialog, final int which) {
				// Any connection already opened for the request is closed; exceptions from closing
				// it are ignored so the dialog still dismisses.
				try {
					if (request.getConnection() != null) {
						request.getConnection().disconnect();
					}
				} catch (Exception e) { }

				dialog.dismiss();
			}
		});
	}
}
