/*
 * Dialog that edits or creates a bookmark or creates a folder, with the parent folder chosen from
 * an indented spinner. The constructor stores its inputs and then calls init, which inflates the
 * form, hides fields according to isDirectoryOnly and isDirectory, builds the folder list into
 * bookmarks and wires the buttons. On confirm it fills info (creating it when null), dismisses
 * itself and reports to OnCompleteListener with the previous URL and parent id. The app button
 * lets the user pick an app, which turns the title and URL into an intent: link.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

/**
 * BookMarkリスト編集<br>
 * 
 */
public class BookmarkListEditDialog extends AlertDialog {

	/** 呼び出し元Activity */
	private Activity activity = null;

	/** 編集対象情報 */
	private SerializeBookmarkInfo info = null;

	/** 除外対象リスト */
	private List<SerializeBookmarkInfo> infos = null;

	/** 編集対象フォルダID */
	private long nowId = 0;

	/** 編集対象名称 */
	private String title = "";

	/** 編集対象URL */
	private String url = "";

	/** 登録対象がディレクトリ情報 */
	private boolean isDirectory = false;

	/** 登録対象がディレクトリのみか */
	private boolean isDirectoryOnly = false;

	/** 終了後処理 */
	private OnCompleteListener completeListener = null;

	/** 編集対象の変更前URL */
	private String beforeUrl = "";

	/** 画面Root Panel */
	private View rootPanel = null;

	/** フォルダリスト */
	private List<TitleInfo> bookmarks = null;


	/**
	 * Pairs a folder with its nesting depth; createWhiteTab turns hierarchy into indentation in
	 * the spinner text.
	 */
	private static class TitleInfo {
		/** BookMark情報 */
		public SerializeBookmarkInfo info = null;
		/** 階層 */
		public int hierarchy = 0;
	}


	/**
	 * リスナーインターフェース<br>
	 * 
	 */
	public interface OnCompleteListener {
		/**
		 * 編集対象要素反映<br>
		 * 
		 * @param info 編集対象要素
		 * @param beforeUrl 変更前URL
		 * @param beforeId 変更前ID
		 * @param isNew 新規登録有無
		 * @param isTop トップに表示するか
		 */
		public void OnComplete(SerializeBookmarkInfo info, String beforeUrl, long beforeId, boolean isNew, boolean isTop);
	}

	/**
	 * コンストラクタ<br>
	 * 
	 * @param activity コンテキスト
	 * @param info 編集対象要素
	 * @param nowId 選択フォルダID
	 * @param title タイトル
	 * @param url URL
	 * @param isDirectory ディレクトリか
	 * @param isDirectoryOnly 新規ディレクトリ作成モードか
	 * @param infos 対象除外リスト
	 */
	public BookmarkListEditDialog(Activity activity, SerializeBookmarkInfo info, long nowId, String title, String url, boolean isDirectory, boolean isDirectoryOnly, List<SerializeBookmarkInfo> infos) {
		super(activity);
		setTitle(R.string.dialog_bookmarkedit_title);

		this.activity = activity;
		this.info = info;
		if (info != null) {
			// Captured before any edit so that the listener receives the URL the entry had when
			// the dialog opened.
			beforeUrl = info.getUrl();
		}
		this.infos = infos;
		this.nowId = nowId;
		this.title = title;
		this.url = url;
		this.isDirectory = isDirectory;
		this.isDirectoryOnly = isDirectoryOnly;
		// Must run last because init reads isDirectoryOnly, isDirectory, info, infos and nowId.
		init();
	}

	/**
	 * 画面初期表示<br>
	 */
	private void init()
	{
		// The form is attached with setView here, before the dialog is shown, so later
		// findViewById calls on rootPanel work immediately.
		rootPanel = LayoutInflater.from(activity).inflate(R.layout.bookmarklist_edit, null);
		setView(rootPanel);
		EditText textTitle = (EditText)rootPanel.findViewById(R.id.BookmarkEditTitleText);
		if (isDirectoryOnly) {
			textTitle.setVisibility(View.GONE);
		}
		else {
			textTitle.setText(title);
		}
		ImageView appButton = (ImageView)rootPanel.findViewById(R.id.BookmarkEditAppButton);
		if (isDirectoryOnly) {
			appButton.setVisibility(View.GONE);
		}
		else {
			ThemeInfo theme = AppStatus.getSelectTheme();
			// The app-picker icon is tinted with the theme's foreground colour.
			appButton.setImageBitmap(QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_54, theme.getActivityForeground()));
			appButton.setBackgroundDrawable(theme.getActivityHightlightStateListDrawable());
			appButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					QuickMenuUtil.showChoiceRunAppApplicationShortcutKindList(activity, new QuickMenuUtil.QuickMenuChoiceListener() {
						@Override
						public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
							// A plain menu choice fills the title and URL fields through
							// selectedApp.
							selectedApp(info);
						}

						@Override
						public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
							// The activity is handed the handler first, if it implements
							// OnSelectShortcut. The shortcut result comes back to the activity's
							// onActivityResult with request code REQUEST_CREATE_SHORTCUT, not to
							// this dialog.
							if (activity instanceof QuickMenuUtil.OnSelectShortcut) {
								((QuickMenuUtil.OnSelectShortcut)activity).onSelectShortcut(handler);
							}
							// SHO-TCUT登録
							Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
							// The create-shortcut request is aimed directly at the chosen app's
							// activity, using its package name and class name.
							intent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
							activity.startActivityForResult(intent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
						}

						@Override
						public void onCancel() {
							// 何もしない
						}
					}, 0);
				}
			});
		}
		EditText textUrl = (EditText)rootPanel.findViewById(R.id.BookmarkEditUrlText);
		if (isDirectoryOnly) {
			textUrl.setVisibility(View.GONE);
		}
		else {
			textUrl.setText(url);
		}

		TextView textViewTitle = (TextView)rootPanel.findViewById(R.id.BookmarkEditTitleTextView);
		if (isDirectoryOnly) {
			textViewTitle.setVisibility(View.GONE);
		}

		TextView textViewUrl = (TextView)rootPanel.findViewById(R.id.BookmarkEditUrlTextView);
		if (isDirectoryOnly) {
			textViewUrl.setVisibility(View.GONE);
		}

		final Spinner spiner = (Spinner)rootPanel.findViewById(R.id.BookmarkEditFolderSpinner);
		// createFolderList also fills bookmarks, so it must run before the loop below, and spinner
		// positions match bookmarks indices one to one.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, createFolderList());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiner.setAdapter(adapter);
		// Preselects the folder whose id equals nowId; if none matches, the spinner stays at
		// position 0, the root entry.
		for (int i = 0; i < bookmarks.size(); i ++) {
			if (nowId == bookmarks.get(i).info.getId()) {
				spiner.setSelection(i);
				break;
			}
		}

		final CheckBox topCheck = (CheckBox)this.rootPanel.findViewById(R.id.BookmarkEditTopCheck);
		// The "top" checkbox is shown only when creating a new bookmark. Its state is saved under
		// a preference key and used as the default the next time.
		if ((isDirectoryOnly == false) && (info == null)) {
			topCheck.setChecked(App.getBoolean("conf_bookmark_edit_dialog_check", false));
			topCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					App.setBoolean("conf_bookmark_edit_dialog_check", isChecked);
				}
			});
		}
		else {
			topCheck.setVisibility(View.GONE);
		}

		setCancelable(true);

		setButton(DialogInterface.BUTTON_POSITIVE, App.getStrings(R.string.dialog_bookmarkedit_complete),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Folder-only mode returns a fresh SerializeBookmarkInfo with only the parent
					// id set, together with beforeId 0 and isNew false.
					if (isDirectoryOnly) {
						SerializeBookmarkInfo res = new SerializeBookmarkInfo();
						res.setParentId(bookmarks.get(spiner.getSelectedItemPosition()).info.getId());
						BookmarkListEditDialog.this.dismiss();
						if (completeListener != null) {
							completeListener.OnComplete(res, beforeUrl, 0, false, topCheck.isChecked());
						}
					}
					else if ((isDirectory == true)? (textTitle.getText().length() != 0) : ((textTitle.getText().length() != 0) && (textUrl.getText().length() != 0))) {
						// タイトルとURLが入力されていること (フォルダの時は、タイトルだけ)
						boolean isNew = false;
						long beforeId = 0;
						if (info == null) {
							// 新規作成
							info = new SerializeBookmarkInfo();
							// A new entry's id is the current time in milliseconds.
							info.setId(System.currentTimeMillis());
							info.setDirectory(isDirectory);
							isNew = true;
						}
						else {
							// beforeId holds the parent the entry had before the edit, so the
							// listener knows which folder it came from.
							beforeId = info.getParentId();
						}
						info.setTitle(textTitle.getText().toString());
						// For a folder, the URL field is hidden but still holds the constructor's
						// url, and that text is stored as well.
						info.setUrl(textUrl.getText().toString());
						info.setParentId(bookmarks.get(spiner.getSelectedItemPosition()).info.getId());

						// 登録情報を更新して画面閉じる
						ViewGroup group = (ViewGroup)findViewById(R.id.BookmarkEditPanel);
						// The dialog is dismissed before the listener runs, so the listener sees
						// it already closed.
						BookmarkListEditDialog.this.dismiss();
						if (completeListener != null) {
							completeListener.OnComplete(info, beforeUrl, beforeId, isNew, topCheck.isChecked());
						}
					}
				}
			}
		);
		setButton(DialogInterface.BUTTON_NEGATIVE, App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Applied after the buttons are set, this decides the final visibility of the URL and app
		// controls for a folder or a bookmark; folder-only mode already hid them above.
		if (isDirectoryOnly == false) {
			if (isDirectory) {
				textUrl.setVisibility(View.GONE);
				textViewUrl.setVisibility(View.GONE);
				appButton.setVisibility(View.GONE);
			}
			else {
				textUrl.setVisibility(View.VISIBLE);
				textViewUrl.setVisibility(View.VISIBLE);
				appButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * アプリ起動URL作成<br>
	 * 
	 * @param info 選択メニュー情報
	 */
	private void selectedApp(QuickMenuUtil.QuickMenuInfo info) {
		// Reads the saved intent action for the chosen menu id and fills the title with its name
		// and the URL with "intent:" followed by its intent string.
		IntentActionInfo intent = QuickMenuUtil.readIntentAction(info.getMenuId());
		EditText textTitle = (EditText)this.rootPanel.findViewById(R.id.BookmarkEditTitleText);
		textTitle.setText(intent.getName());
		EditText textUrl = (EditText)this.rootPanel.findViewById(R.id.BookmarkEditUrlText);
		textUrl.setText("intent:" + intent.getIntent());
		// The stored action is removed once it has been copied into the fields.
		QuickMenuUtil.removeIntentAction(info.getMenuId());
	}

	/* (非 Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * フォルダーリスト作成<br>
	 * 
	 * @return リスト構築済み配列
	 */
	private List<String> createFolderList()
	{
		List<String> res = new ArrayList<String>();

		// ブックマークフォルダ一覧
		bookmarks = createFolderBookmarkList(0, 1);
		// A root entry with id 0 and the "other bookmark" title is inserted at index 0 with
		// hierarchy 0, so real folders start at depth 1.
		SerializeBookmarkInfo root = new SerializeBookmarkInfo();
		root.setId(0);
		root.setTitle(App.getStrings(R.string.other_bookmark));
		TitleInfo t = new TitleInfo();
		t.info = root;
		t.hierarchy = 0;
		bookmarks.add(0, t);
		for (TitleInfo info: bookmarks) {
			// Example: a folder at hierarchy 2 is shown with 8 spaces before its title.
			res.add(createWhiteTab(info.hierarchy) + info.info.getTitle());
		}
		return (res);
	}

	/**
	 * 表示用の空白タブ変換<br>
	 * 
	 * @param count SPAN量 :最大10
	 * @return 変換済み文字列
	 */
	private String createWhiteTab(int count) {
		// Depth is capped at 10, so at most 40 spaces are added.
		if (count > 10) {
			count = 10;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i ++) {
			sb.append("    ");
		}
		return(sb.toString());
	}

	/**
	 * フォルダBookMarkリスト作成<br>
	 * 
	 * @param id 親フォルダID
	 * @param depth 階層
	 * @return 配下フォルダのリスト(いなければ空)
	 */
	private List<TitleInfo> createFolderBookmarkList(long id, int depth) {
		List<TitleInfo> res = new ArrayList<TitleInfo>();
		for (SerializeBookmarkInfo info : AppStatus.getBookmarkList()) {
			// Selects folders whose parent is id, skipping the folder being edited. Because
			// recursion never enters that folder, its subfolders are left out too, and a folder
			// cannot be moved into itself or its children.
			if (info.isDirectory() && (info.getParentId() == id) && ((this.info == null) || 
			                                                         (this.info.isDirectory() == false) || 
			                                                         (this.info.getId() != info.getId()))) {
				// Folders listed in infos, matched by id and directory flag, are excluded in the
				// same way, together with their subfolders.
				if (infos != null) {
					boolean isContinue = false;
					for(SerializeBookmarkInfo excluded : infos) {
						if (excluded.isDirectory() && excluded.getId() == info.getId()) {
							isContinue = true;
							break;
						}
					}
					if (isContinue) {
						continue;
					}
				}
				TitleInfo t = new TitleInfo();
				t.info = info;
				t.hierarchy = depth;
				res.add(t);
				// Depth-first order puts each folder directly before its subfolders. Example:
				// top-level A holding B gives A (depth 1) then B (depth 2), then the next
				// top-level folder.
				res.addAll(createFolderBookmarkList(info.getId(), depth + 1));
			}
		}
		return (res);
	}


	/**
	 * リスナー設定<br>
	 * 
	 * @param completeListener リスナー
	 */
	public void setCompleteListener(OnCompleteListener completeListener) {
		// With no listener set, confirming still closes the dialog, but no result is reported.
		this.completeListener = completeListener;
	}
}
