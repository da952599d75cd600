package jp.norletor.pigsty.Habit_Browser.Util.Intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.UrlUtil;

/**
 * インテントのルール・動作判定クラス
 *
 */
public class IntentSendUtil {

	private static List<IntentInfo> internalIntentList = new ArrayList<IntentInfo>();

	static {
		internalIntentList.add(new IntentInfo("habit:bookmarks", new String[] {"habit:bookmarks"}, true, "jp.norletor.pigsty.Habit_Browser", "jp.norletor.pigsty.Habit_Browser.Activity.BookmarkListActivity", "Bookmark list"));
		internalIntentList.add(new IntentInfo("habit:historys", new String[] {"habit:historys"}, true, "jp.norletor.pigsty.Habit_Browser", "jp.norletor.pigsty.Habit_Browser.Activity.HistoryListCursorActivity", "History list"));
		internalIntentList.add(new IntentInfo("habit:downloads", new String[] {"habit:downloads"}, true, "jp.norletor.pigsty.Habit_Browser", "jp.norletor.pigsty.Habit_Browser.Activity.DownloadListActivity", "Download list"));
		internalIntentList.add(new IntentInfo("habit:settings", new String[] {"habit:settings"}, true, "jp.norletor.pigsty.Habit_Browser", "jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.ConfigrationFragmentActivity", "Settings"));
	}

	/**
	 * Returns true only when an activity was started, and any exception ends in false. The prefix
	 * checks use the lowercased copy u, while the intents carry the original url, so the case of
	 * the rest of the URL is kept.
	 */
	public static boolean doIntent(Context context, String url, boolean onlyInternal) {
		try {
			Uri uri = Uri.parse(url);
			String u = url.toLowerCase();
			Intent intent;

			// When onlyInternal is set, the scheme shortcuts and the user rules are skipped, but
			// the habit: screens and the non-web fallback below still run.
			if (!onlyInternal) {

				if (u.startsWith("vnd.youtube:")) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					context.startActivity(intent);
					return true;
				} else if (u.startsWith("tel:")) {
					intent = new Intent(Intent.ACTION_DIAL, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				} else if (u.startsWith("mailto:")) {
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				} else if (u.startsWith("geo:")) {
					intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return true;
				} else if (AppStatus.getIntentInfoList() != null  && u.startsWith("http")) {

					try {
						for (IntentInfo info : AppStatus.getIntentInfoList()) {
							try {
								if (info.isEnable()) {
									if (isMatch(u, info.getRules(), info.isEndWildcard())) {
										// The intent names habit1 and habit2 select the default
										// handler and a chooser, in that order, in place of a
										// named activity.
										if (info.getIntentName().equals("habit1")) {
											intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											context.startActivity(intent);
											return true;
										} else if (info.getIntentName().equals("habit2")) {
											intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											context.startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
											return true;
										} else {
											// The rule's explicit package and class are launched.
											// If that start throws, a chooser for the same URL is
											// shown instead.
											try {
												intent = new Intent();
												intent.setAction(Intent.ACTION_VIEW);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.setClassName(info.getIntentPackageName(), info.getIntentName());
												intent.setData(uri);
												context.startActivity(intent);

												return true;
											} catch (Exception e) {
												// とりあえず無視
												try {
													intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
													context.startActivity(Intent.createChooser(intent, App.getStrings(R.string.conf_urlpattern_blank_appname_always_title)));
													return true;
												} catch (Exception e2) {
													Log.d("Habit Browser", "intent", e2);
												}
											}
										}
									}
								}

							} catch (Exception e) {
								Log.d("Habit Browser", "intent", e);
							}
						}
					} catch (Exception e) {
						Log.d("Habit Browser", "intent", e);
					}
				}
			}

			// アプリ内部の画面へのインテント
			if (internalIntentList != null) {
				try {
					for (IntentInfo info : internalIntentList) {
						if (isMatch(u, info.getRules(), info.isEndWildcard())) {

							intent = new Intent();
							intent.setClassName(info.getIntentPackageName(), info.getIntentName());
							context.startActivity(intent);
							return true;
						}
					}
				} catch (Exception e) {
				}
			}

			// A URL with no scheme, such as example.com, gives the empty string here, so it goes
			// through the non-web fallback below.
			String scheme = (uri.getScheme() == null)? "" : uri.getScheme().toLowerCase();

			// インテントで処理してみる
			if (!"http".equals(scheme) &&
					!"https".equals(scheme) &&
					!"ftp".equals(scheme) &&
					!"file".equals(scheme) &&
					!"about".equals(scheme) &&
					!"javascript".equals(scheme)) {

				if (u.startsWith("intent:")){
					// The url is parsed as an intent-scheme uri. BROWSABLE is then
					// added and the component and selector cleared, so a page link can reach only
					// activities that accept browsable intents, never a named one. setSelector
					// exists only from API 15.
					intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					context.startActivity(intent);
					return true;
				}

				// Any other non-web scheme is launched only if at least one activity resolves for
				// a plain VIEW intent on it. Otherwise the method returns false.
				PackageManager pm = App.getContext().getPackageManager();

				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

				if (list.size() > 0) {
					context.startActivity(intent);
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			// 処理しない
			return false;
		}
	}

	public static String parseRule(String intentRule) {
		intentRule = intentRule.replaceAll(Pattern.quote("*"), ".*");
		intentRule = UrlUtil.trimUrl(intentRule);

		String newRule = intentRule;
		try {
			Uri uri = Uri.parse(intentRule);
			newRule = "";
			if (uri.getScheme() == null) {
				newRule += "http://";
			} else if (uri.getScheme().contains(".*")) {
				newRule += uri.getScheme().replaceAll(Pattern.quote(".*"), "") + "://";
			} else {
				newRule += uri.getScheme() + "://";
			}

			if (uri.getHost() != null) {
				if (uri.getHost().contains(".*")) {
					newRule += uri.getHost().replaceAll(Pattern.quote(".*"), "");
				} else {
					newRule += uri.getHost();
				}
			}

			if (uri.getPath() != null) {
				newRule += uri.getPath();
			}
		} catch (Exception e) {
			newRule = intentRule;
		}
		return newRule;
	}

	public static boolean isMatch(String url, String[] rules, boolean isIncludingRemainingURI) {
		int index = -1;
		url = url.toLowerCase();
		for (String p : rules) {
			// Empty rules are skipped. If every rule is empty, index stays -1, and a match without
			// the flag succeeds only for an empty url.
			if (!p.isEmpty()) {
				int i = url.indexOf(p, index + 1);
				if (i > index) {
					index = i + p.length() - 1;
				} else {
					return false;
				}
			}
		}

		if (isIncludingRemainingURI) {
			return true;
		} else {
			return (index >= url.length() - 1)? true : false;
		}
	}
}
