/*
 * Wraps one ResolveInfo match with a PackageManager and fills in the app's label and icon on first
 * request, caching each one. The PackageManager and ResolveInfo must be set before either getter
 * is called. The always flag is only stored and returned.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Intent;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class IntentResolverInfo {

	private ResolveInfo info;
	private String appName = null;
	private boolean always = false;
	private PackageManager packageManage;

	private Drawable icon;

	public void setPackageManage(PackageManager packageManage) {
		this.packageManage = packageManage;
	}

	public ResolveInfo getInfo() {
		return info;
	}

	public void setInfo(ResolveInfo info) {
		this.info = info;
	}

	public Drawable getIcon() {
		if (icon == null) {
			try {
				// If this lookup throws, icon stays null and the lookup is tried again on the next
				// call.
				icon = packageManage.getApplicationIcon(info.activityInfo.applicationInfo);
			} catch (Exception e) {

			}
		}
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getAppName() {
		try {
			if (appName == null) {
				appName = String.valueOf(packageManage
						.getApplicationLabel(getInfo().activityInfo.applicationInfo));
			}
		} catch (Exception e) {
			// Unlike the icon, a failed label lookup caches the empty string, so it is not tried
			// again.
			appName = "";
		}
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public boolean isAlways() {
		return always;
	}

	public void setAlways(boolean always) {
		this.always = always;
	}
}
