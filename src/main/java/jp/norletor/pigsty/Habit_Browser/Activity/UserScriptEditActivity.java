/*
 * Edits a user script's text and returns it through AppStatus. On the first resume, the script
 * AppStatus holds, if any, is loaded into the editor and its id kept, and the slot is then
 * cleared; an empty slot means a new script. Save parses the text and, for an existing script,
 * calls delete on the parsed object, then sets the old id and the raw text. It records the
 * new-or-existing flag and the result in AppStatus, then closes.
 */
package jp.norletor.pigsty.Habit_Browser.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UIUtil;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptUtil;

public class UserScriptEditActivity extends AbstractActivity {
	/**
	 * Set once in onResume and read by the save handler to decide between a new and an existing
	 * script.
	 */
	private boolean isNew = false;
	private String id = "";
	/**
	 * Guards onResume so a later resume does not reload from AppStatus and overwrite what the user
	 * typed.
	 */
	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setThemeResource();
		// Super
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.userscript_edit);
		this.setFullscreen();
		this.setToolbarAction();
		setTitle(App.getStrings(R.string.userscript_edit_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume, a null slot means a new script. An existing one is copied into the
		// editor and then the slot is cleared. Later resumes keep what the editor holds.
		if(this.loaded){
		}else if(AppStatus.getEditUserScriptInfo()==null){
			this.isNew = true;
			this.id = "";
		}else{
			this.isNew = false;
			this.id = AppStatus.getEditUserScriptInfo().getId();
			EditText textView = this.findViewByIdExt(R.id.UserScriptEditText);
			textView.setText(AppStatus.getEditUserScriptInfo().getScript());
			AppStatus.setEditUserScriptInfo(null);
		}
		this.loaded = true;
		this.setColor();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setToolbarAction() {
		ViewGroup saveButton = this.findViewByIdExt(R.id.UserScriptEditCompleteButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					EditText textView = findViewByIdExt(R.id.UserScriptEditText);
					String script = textView.getText().toString();
					// Empty text does nothing and the editor stays open.
					if(script.isEmpty())return;
					// スクリプトを解析
					UserScriptInfo info = UserScriptUtil.parse(script);
					// For an existing script, the parsed object is given the id kept in onResume
					// and the exact editor text.
					if(!isNew)info.delete();
					if(!isNew)info.setId(id);
					if(!isNew)info.setScript(script);
					// フラグ設定
					AppStatus.setNewScript(isNew);
					AppStatus.setEditUserScriptInfo(info);
				}catch(Exception e){
					return;
				}
				ExitForce();
			}
		});
		// アイコン設定
		setToolbarIcon((ImageView)saveButton.getChildAt(0), R.drawable.ic_userscript_edit_save);
	}

	/**
	 * ツールバーのカラーを設定する.<br>
	 */
	private void setColor(){
		// If a step throws, the rest is skipped and the views keep their layout colours.
		try{
			// テーマの色を取得する
			ThemeInfo theme = AppStatus.getSelectTheme();
			// ツールバーの背景
			UIUtil.setBackgroundThemeColor(this.findViewById(R.id.UserScriptToolBar), theme.getToolbarBackground());
			UIUtil.setForegroundThemeColor(((TextView)((ViewGroup) this.findViewByIdExt(R.id.UserScriptEditCompleteButton)).getChildAt(1)),theme.getToolbarForeground());
			((ViewGroup) this.findViewByIdExt(R.id.UserScriptEditCompleteButton)).setBackgroundDrawable(theme.getToolbarHightlightStateListDrawable());
		}catch(Exception e){}
	}
}
