/*
 * Builds the "other" settings screen from the configration_other preference XML and links seven
 * sub-screens to their fragment classes. Clicks are routed by preference key to a menu-list sort
 * dialog, feedback, or settings export and import. Export and import each pick a location with
 * FileChooseDialog and then show an eight-item checklist. The checklist's boolean array goes to
 * Util.exportSetting or Util.importSetting on a worker thread, and the result comes back to the UI
 * thread through a Handler. The shortcutHandler field links the dialog's shortcut request to
 * onActivityResult: it is stored when a shortcut-creation activity is launched and is taken back
 * out once its result arrives.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.io.File;

import jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity;
import jp.norletor.pigsty.Habit_Browser.Dialog.FileChooseDialog;
import jp.norletor.pigsty.Habit_Browser.Dialog.MenuListSortDailog;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class ConfigrationOtherFragmentActivity extends AbstractPreferenceFragment {
	/**
	 * Holds the dialog's handler between launching a create-shortcut activity and receiving its
	 * result in onActivityResult; it is null while no launch is pending.
	 */
	private Handler shortcutHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be loaded before init and setFragmentTransaction run, because both
		// look preferences up by key; before this call findPreference returns null.
		addPreferencesFromResource(R.xml.configration_other);
		getActivity().setTitle(App.getStrings(R.string.conf_other_title));
		init();
		setFragmentTransaction();
	}

	private void init() {
		initSummary();
	}

	@SuppressWarnings("deprecation")
	private void setFragmentTransaction() {
		// Each key must name a PreferenceScreen in configration_other. A missing key gives null
		// and the setFragment call throws, and any other preference type fails the cast.
		PreferenceScreen screen_theme = (PreferenceScreen) findPreference("conf_other_theme");
		screen_theme.setFragment(ConfigrationThemeListFragmentActivity.class.getName());

		PreferenceScreen screen_toolbar = (PreferenceScreen) findPreference("conf_toolbar_title");
		screen_toolbar.setFragment(ConfigrationToolbarFragmentActivity.class.getName());

		PreferenceScreen screen_quickmenu = (PreferenceScreen) findPreference("conf_quickmenu_title");
		screen_quickmenu.setFragment(ConfigrationQuickmenuFragmentActivity.class.getName());

		PreferenceScreen screen_urlpattern = (PreferenceScreen) findPreference("conf_urlpattern_title");
		screen_urlpattern.setFragment(ConfigrationUrlPatternFragmentActivity.class.getName());

		PreferenceScreen screen_pageuseragent = (PreferenceScreen) findPreference("conf_pageuseragent_title");
		screen_pageuseragent.setFragment(ConfigrationUserAgentPatternListFragmentActivity.class.getName());

		PreferenceScreen screen_useragent = (PreferenceScreen) findPreference("conf_useragent_title");
		screen_useragent.setFragment(ConfigrationUserAgentListFragmentActivity.class.getName());

		PreferenceScreen screen_userscript = (PreferenceScreen) findPreference("userscript_list_title");
		screen_userscript.setFragment(ConfigrationUserScriptListFragmentActivity.class.getName());
	}

	@Override
	protected void setSummary(Preference pref) {
		super.setSummary(pref);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// ret stays true for the keys handled here, so those clicks count as consumed; a null,
		// empty or unknown key takes the superclass's answer instead.
		boolean ret = true;
		String key = preference.getKey();
		if (key == null || key.length() == 0) {
			ret = super.onPreferenceClick(preference);
			return ret;

		} else if (key.equals("conf_menulist_title")) {
			// Only onSelectShortcut does anything; picking an ordinary entry or cancelling has no
			// effect on this screen.
			final MenuListSortDailog dialog = new MenuListSortDailog(getActivity(),
					new QuickMenuUtil.QuickMenuChoiceListener() {
						@Override
						public void onSelect(jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil.QuickMenuInfo info) {
						}

						@Override
						public void onSelectShortcut(
								jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil.RunAppIntentInfo info,
								Handler handler) {
							// Stored so onActivityResult can pass the created shortcut back to the
							// dialog that asked for it; a later launch overwrites an earlier
							// unanswered one.
							shortcutHandler = handler;
							Intent shortcut = new Intent(Intent.ACTION_CREATE_SHORTCUT);
							shortcut.setClassName(info.getResolveInfo().activityInfo.packageName,
									info.getResolveInfo().activityInfo.name);
							// Request code REQUEST_CREATE_SHORTCUT must match the case in
							// onActivityResult.
							startActivityForResult(shortcut, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
						}

						@Override
						public void onCancel() {
						}
					});
			dialog.show();

		} else if (key.equals("conf_other_feedback")) {
			App.sendFeedback();

		} else if (key.equals("setting_export")) {
			exportSetting();

		} else if (key.equals("setting_import")) {
			importSetting();

		} else {
			ret = super.onPreferenceClick(preference);
			return ret;
		}
		return ret;
	}

	private void exportSetting() {
		final FileChooseDialog dialog = new FileChooseDialog(getActivity());
		// Directory mode is on, so the File handed to OnSelect is the folder that
		// Util.exportSetting writes into.
		dialog.setSelectDirectory(true);
		dialog.show(null, null, new FileChooseDialog.OnSelectListener() {
			@Override
			public void OnSelect(final File file) {
				// check and mes are parallel: index i of check switches the category labelled
				// mes[i]. All eight start selected, and the listener below writes every toggle
				// back into the same final array that the worker thread later reads.
				final boolean[] check = new boolean[] { true, true, true, true, true, true, true, true };
				final String[] mes = new String[] { App.getStrings(R.string.conf_title),
						App.getStrings(R.string.other_bookmark),
						App.getStrings(R.string.conf_operation_newtab_speeddial),
						App.getStrings(R.string.urlpatternlist_title),
						App.getStrings(R.string.dialog_userscript_title),
						App.getStrings(R.string.ua_edit_dialog_ua),
						App.getStrings(R.string.conf_pageuseragent_title),
						App.getStrings(R.string.conf_other_theme) };
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(App.getStrings(R.string.setting_export_question));
				builder.setMultiChoiceItems(mes, check, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						check[which] = isChecked;
					}
				});
				builder.setPositiveButton(App.getStrings(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If every box is unchecked, OK closes the dialog without starting
								// a thread or showing progress.
								boolean isExport = false;
								for (int i = 0; i < check.length; i++)
									if (check[i]) {
										isExport = true;
										break;
									}
								if (isExport) {
									// Created inside a click callback, so it is bound to the main
									// thread; the worker posts to it because the Toast and dismiss
									// must run there.
									final Handler handler = new Handler();
									final ProgressDialog pdialog = new ProgressDialog(getActivity());
									pdialog.setMessage(App.getStrings(R.string.setting_export_progress));
									pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									// The spinner cannot be cancelled, so it stays up until the
									// posted runnable dismisses it after the export returns.
									pdialog.setCancelable(false);
									pdialog.show();

									(new Thread(new Runnable() {
										@Override
										public void run() {
											// Runs off the main thread; the returned flag picks
											// the success or failure message below.
											final boolean exported = Util.exportSetting(file, check);

											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getActivity(),
															App.getStrings(exported ? R.string.setting_export_complete : R.string.setting_export_failed),
															Toast.LENGTH_SHORT).show();
													pdialog.dismiss();
												}
											});
										}
									})).start();
								}
							}
						});
				builder.setNegativeButton(App.getStrings(R.string.dialog_exit_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}

			@Override
			public void OnCancel() {
			}
		});
	}

	private void importSetting() {
		final FileChooseDialog dialog = new FileChooseDialog(getActivity());
		// No directory mode here, so a single file is picked; ".habit" is passed as the chooser's
		// second argument.
		dialog.show(null, ".habit", new FileChooseDialog.OnSelectListener() {
			@Override
			public void OnSelect(final File file) {
				// Same parallel check/mes layout as export, so the same index selects the same
				// category in both directions.
				final boolean[] check = new boolean[] { true, true, true, true, true, true, true, true };
				final String[] mes = new String[] { App.getStrings(R.string.conf_title),
						App.getStrings(R.string.other_bookmark),
						App.getStrings(R.string.conf_operation_newtab_speeddial),
						App.getStrings(R.string.urlpatternlist_title),
						App.getStrings(R.string.dialog_userscript_title),
						App.getStrings(R.string.ua_edit_dialog_ua),
						App.getStrings(R.string.conf_pageuseragent_title),
						App.getStrings(R.string.conf_other_theme) };
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(App.getStrings(R.string.setting_import_question));
				builder.setMultiChoiceItems(mes, check, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						check[which] = isChecked;
					}
				});
				builder.setPositiveButton(App.getStrings(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								boolean isImport = false;
								for (int i = 0; i < check.length; i++)
									if (check[i]) {
										isImport = true;
										break;
									}
								if (isImport) {
									final Handler handler = new Handler();
									final ProgressDialog progressDialog = new ProgressDialog(getActivity());
									progressDialog.setMessage(App.getStrings(R.string.setting_import_progress));
									progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog.setCancelable(false);
									progressDialog.show();

									(new Thread(new Runnable() {
										@Override
										public void run() {
											// The import call returns nothing that is checked
											// here; the posted runnable shows the completion
											// message once the call returns.
											Util.importSetting(file, check);

											handler.post(new Runnable() {
												@Override
												public void run() {
													// The import is recorded in AppStatus before the
													// browser activity is brought forward.
													AppStatus.setImportSetting(true);

													Toast.makeText(getActivity(),
															App.getStrings(R.string.setting_import_complete),
															Toast.LENGTH_SHORT).show();
													progressDialog.dismiss();

													try {
														Intent intent = new Intent(App.getContext(),
																BrowserActivity.class);
														// With FLAG_ACTIVITY_CLEAR_TOP, if BrowserActivity
														// is already in the task, the activities above it,
														// this settings screen included, are finished and it
														// comes to the front.
														intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														startActivity(intent);
													} catch (Exception e) {
													}
												}
											});
										}
									})).start();
								}
							}
						});
				builder.setNegativeButton(App.getStrings(R.string.dialog_exit_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}

			@Override
			public void OnCancel() {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so shortcutHandler keeps its value until the
		// next shortcut launch replaces it.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case QuickMenuUtil.REQUEST_CREATE_SHORTCUT:
				// Clearing the field before sending means a second result for the same launch
				// finds null and sends nothing.
				final Handler handler = shortcutHandler;
				shortcutHandler = null;
				// If a REQUEST_CREATE_SHORTCUT message is still queued on that handler, this result
				// is dropped rather than sent twice.
				if (handler != null && !handler.hasMessages(requestCode)) {
					Message msg = new Message();
					msg.what = requestCode;
					// what carries the request code REQUEST_CREATE_SHORTCUT; obj carries the
					// shortcut Intent returned by the picked app.
					msg.obj = data;
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}
}
