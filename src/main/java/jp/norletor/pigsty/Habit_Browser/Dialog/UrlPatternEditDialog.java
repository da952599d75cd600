/*
 * An AlertDialog for creating or editing a URL pattern and the app that should open matching URLs.
 * Each change to the pattern text runs createIntentList. It asks the PackageManager which
 * activities can view a URL built from the pattern, adds new ones to the shared appList (and
 * checkList), refills the spinner and keeps the previous choice selected where possible. Two blank
 * entries always head the spinner: position 0 for "none" and position 1 for its "always" variant,
 * which are stored as the markers habit1 and habit2. On OK the pattern and the chosen app are
 * written into the IntentInfo, a new one when none was given, which is passed to the listener set
 * through setCompleteListener.
 */
package jp.norletor.pigsty.Habit_Browser.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.Adapter.UrlPatternEditAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentResolverInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

public class UrlPatternEditDialog extends AlertDialog
{
	// コンテキスト
	private Activity activity = null;
	// 編集対象のintent情報
	private IntentInfo info = null;
	// intentに関連づけされるアプリケーション一覧
	private List<IntentResolverInfo> appList = null;
	// アプリ一覧のチェック状態
	private List<Boolean> checkList = null;

	// 完了時のリスナー
	private OnCompleteListener completeListener = null;

	// 未選択アイテム用アイコン
	private Drawable blankIcon = null;
	// 未選択アイテム
	private IntentResolverInfo blankItem = null;
	/**
	 * Second blank entry, marked by setAlways(true); createIntentList always places it at spinner
	 * position 1.
	 */
	private IntentResolverInfo blankItem2 = null;

	// アプリ選択用アダプタ
	private UrlPatternEditAdapter adapter = null;

	private long changeId = 0L;

	// 選択中のアプリ
	private IntentResolverInfo selectApp = null;

	// ダイアログのルートビュー
	private View rootPanel = null;

	/**
	 * A null info means a new pattern is being added. appList and checkList are the caller's
	 * lists: newly found handler apps are appended to them. checkList may be null.
	 */
	public UrlPatternEditDialog(
			Activity activity,
			IntentInfo info,
			List<IntentResolverInfo> appList,
			List<Boolean> checkList)
	{
		super(activity);
		this.setTitle(R.string.conf_urlpattern_dialog_title);

		this.activity = activity;
		this.info = info;
		this.appList = appList;
		this.checkList = checkList;

		// init reads info and appList, so it must run after those fields are assigned.
		this.init();
	}

	// 初期化
	private void init()
	{
		this.adapter = new UrlPatternEditAdapter(this.getContext(), new ArrayList<IntentResolverInfo>());
		// 未選択アイテム
		Bitmap bitmap = QuickMenuUtil.getColorBitmapIcon(R.drawable.ic_quickmenu_0, AppStatus.getSelectTheme().getActivityForeground());
		this.blankIcon = new BitmapDrawable(this.activity.getResources(), bitmap);
		this.blankItem = new IntentResolverInfo();
		this.blankItem.setIcon(this.blankIcon);
		this.blankItem.setAppName(App.getStrings(R.string.conf_urlpattern_blank_appname));
		this.blankItem.setAlways(false);

		this.blankItem2 = new IntentResolverInfo();
		this.blankItem2.setIcon(this.blankIcon);
		this.blankItem2.setAppName(App.getStrings(R.string.conf_urlpattern_blank_appname_always));
		this.blankItem2.setAlways(true);

		// 編集時のアプリを設定
		if(this.info != null)
		{
			// An installed app matches only when both package and activity class name equal the
			// stored ones; an entry that throws while being compared is skipped.
			for(IntentResolverInfo app : this.appList)
			{
				try
				{
					if(app.getInfo().activityInfo.packageName.equals(this.info.getIntentPackageName()) && app.getInfo().activityInfo.name.equals(this.info.getIntentName()))
					{
						this.selectApp = app;
						break;
					}
				}
				catch (Exception e) {}
			}
		}
		// With no matching app, a stored intent name of "habit2" restores the "always" blank
		// entry; any other value, or a new pattern, restores the plain blank entry.
		if(this.selectApp == null)
		{
			// 編集時のアプリがない、新規追加時
			this.selectApp = (this.info != null && "habit2".equals(this.info.getIntentName())) ? this.blankItem2 : this.blankItem;
		}

		// ダイアログ用のビューを生成
		this.setCancelable(true);
		this.rootPanel = LayoutInflater.from(this.activity).inflate(R.layout.urlpatternlist_edit, null);
		this.setView(this.rootPanel);

		final Spinner appSpinner = ((Spinner)this.rootPanel.findViewById(R.id.UrlPatternListEditAppSpinner));
		appSpinner.setAdapter(this.adapter);
		final EditText patternText = ((EditText)this.rootPanel.findViewById(R.id.UrlPatternListEditPatternText));
		// テキストボックス入力時の処理を設定
		patternText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs on every edit, including the programmatic setText in edit mode and in
				// setPattern, so the spinner always reflects the current text.
				UrlPatternEditDialog.this.createIntentList(appSpinner, patternText.getText().toString());
			}
		});

		// In edit mode setText fires the watcher, which builds the list; in new mode the text
		// stays empty, so the list, holding only the two blank entries, is built by an explicit
		// call.
		if(this.info != null)
		{
			// 編集時の項目を設定
			patternText.setText(this.info.getSrc());
		}
		else
		{
			// 入力状態でアプリ一覧を更新
			this.createIntentList(appSpinner, patternText.getText().toString());
		}

		// OKボタン処理設定
		this.setButton(AlertDialog.BUTTON_POSITIVE, App.getStrings(R.string.dialog_bookmarkedit_complete), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				OnCompleteListener listener = UrlPatternEditDialog.this.completeListener;
				try
				{
					if(listener != null)
					{
						// パターン未入力エラーの検証
						String pattern = patternText.getText().toString();
						// An empty pattern returns without calling the listener, so nothing is
						// saved, although the dialog still closes as AlertDialog buttons dismiss
						// it.
						if(pattern == null || pattern.isEmpty()) return;

						// 選択アプリ項目を取得
						UrlPatternEditDialog.this.selectApp = UrlPatternEditDialog.this.adapter.getAppList().get(appSpinner.getSelectedItemPosition());

						boolean isNew = false;

						// intent情報を編集
						if(UrlPatternEditDialog.this.info == null)
						{
							isNew = true;
							UrlPatternEditDialog.this.info = new IntentInfo();
						}
						UrlPatternEditDialog.this.info.setAppName(UrlPatternEditDialog.this.selectApp.getAppName());
						if(UrlPatternEditDialog.this.selectApp.getInfo() == null)
						{
							// Blank entries have no ResolveInfo, so they are told apart by display
							// name. Choosing position 1 stores "habit2" as both name and package,
							// which init maps back to blankItem2 on the next edit.
							if(UrlPatternEditDialog.this.selectApp.getAppName().equals(App.getStrings(R.string.conf_urlpattern_blank_appname)))
							{
								// 選択解除項目を選択
								UrlPatternEditDialog.this.info.setIntentName("habit1");
								UrlPatternEditDialog.this.info.setIntentPackageName("habit1");
							}
							else if(UrlPatternEditDialog.this.selectApp.getAppName().equals(App.getStrings(R.string.conf_urlpattern_blank_appname_always)))
							{
								// 常に選択解除項目を選択
								UrlPatternEditDialog.this.info.setIntentName("habit2");
								UrlPatternEditDialog.this.info.setIntentPackageName("habit2");
							}
							else
							{
								// それ以外の未選択項目
								UrlPatternEditDialog.this.info.setIntentName("");
								UrlPatternEditDialog.this.info.setIntentPackageName("");
							}
						}
						else
						{
							UrlPatternEditDialog.this.info.setIntentName(UrlPatternEditDialog.this.selectApp.getInfo().activityInfo.name);
							UrlPatternEditDialog.this.info.setIntentPackageName(UrlPatternEditDialog.this.selectApp.getInfo().activityInfo.packageName);
						}
						UrlPatternEditDialog.this.info.setSrc(pattern);
						UrlPatternEditDialog.this.info.setEndWildcard(pattern.endsWith("*"));
						UrlPatternEditDialog.this.info.setRules(pattern.toLowerCase().split(Pattern.quote("*")));

						// 変更を反映
						listener.OnComplete(UrlPatternEditDialog.this.info, isNew);
					}
				}
				catch (Exception e) {}
			}
		});

		// キャンセルボタン処理設定
		this.setButton(AlertDialog.BUTTON_NEGATIVE, App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
	}

	// パターンをダイアログで設定
	public void setPattern(String pattern)
	{
		// setPattern triggers the text watcher, so the app list is rebuilt for the new pattern as
		// well.
		EditText patternText = ((EditText)this.rootPanel.findViewById(R.id.UrlPatternListEditPatternText));
		patternText.setText(pattern);
	}

	// アプリ選択リストの設定
	private List<IntentResolverInfo> createIntentList(Spinner spinner, String pattern)
	{
		// アプリ一覧選択中の項目を保存
		if(this.adapter.getAppList().size() > 0)
			this.selectApp = this.adapter.getAppList().get(spinner.getSelectedItemPosition());

		// intent一覧生成
		List<IntentResolverInfo> res = new ArrayList<IntentResolverInfo>();
		// The previous selection was saved above, before the adapter list is cleared. The two
		// blank entries are added first, so they always take positions 0 and 1.
		res.add(this.blankItem);
		res.add(this.blankItem2);
		if(pattern != null && !pattern.isEmpty())
		{
			// IntentSendUtil.parseRule turns the pattern into the URL whose ACTION_VIEW handlers
			// are listed.
			String url = IntentSendUtil.parseRule(pattern);
			// An exception here keeps whatever was already added to res, at least the two blank
			// entries.
			try
			{
				PackageManager pm = App.getContext().getPackageManager();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
				for(ResolveInfo resolveInfo : apps)
				{
					boolean isExists = false;
					// An already known app is reused rather than duplicated, so the spinner shows
					// the same object that appList holds.
					for(IntentResolverInfo known : this.appList)
					{
						try
						{

							if(resolveInfo.activityInfo.packageName.equals(known.getInfo().activityInfo.packageName) &&
									resolveInfo.activityInfo.name.equals(known.getInfo().activityInfo.name))
							{
								isExists = true;
								res.add(known);
								break;
							}
						}
						catch (Exception e) {}
					}
					if(!isExists)
					{
						// 全アプリリストに存在しない場合は追加
						IntentResolverInfo add = new IntentResolverInfo();
						add.setInfo(resolveInfo);
						add.setPackageManage(pm);
						// Each append to appList is matched by one append to checkList when it is
						// present, so an unknown handler starts unchecked.
						this.appList.add(add);
						if(this.checkList != null)
							this.checkList.add(false);

						res.add(add);
					}
				}
			}
			catch (Exception e) {}
		}
		// The adapter's own list is changed in place and then notified, because the adapter was
		// built around that list instance.
		this.adapter.getAppList().clear();
		this.adapter.getAppList().addAll(res);
		this.adapter.notifyDataSetChanged();

		// 選択中の項目に選択位置を変更
		boolean isSelected = false;
		// An installed app is found again by package and activity name. If it no longer handles
		// the new pattern, isSelected stays false and position 0 is chosen. A blank entry goes to
		// position 0 or 1 according to isAlways.
		if(this.selectApp.getInfo() != null)
		{
			for(int i = 0;i < this.adapter.getAppList().size();i++)
			{
				try
				{
					IntentResolverInfo candidate = this.adapter.getAppList().get(i);
					if(this.selectApp.getInfo().activityInfo.packageName.equals(candidate.getInfo().activityInfo.packageName) &&
							this.selectApp.getInfo().activityInfo.name.equals(candidate.getInfo().activityInfo.name))
					{
						isSelected = true;
						spinner.setSelection(i);
						break;
					}
				}
				catch (Exception e) {}
			}
		}
		else
		{
			if(!this.selectApp.isAlways())
			{
				// 選択解除項目を選択
				isSelected = true;
				spinner.setSelection(0);
			}
			else
			{
				// 常に選択解除項目を選択
				isSelected = true;
				spinner.setSelection(1);
			}
		}
		if(!isSelected)
		{
			spinner.setSelection(0);
		}

		// The callers in this class ignore the returned list.
		return res;
	}

	public interface OnCompleteListener
	{
		/**
		 * isNew is true only when the dialog created the IntentInfo because none was passed in.
		 */
		public void OnComplete(IntentInfo info, boolean isNew);
	}

	public void setCompleteListener(OnCompleteListener completeListener)
	{
		this.completeListener = completeListener;
	}
}
