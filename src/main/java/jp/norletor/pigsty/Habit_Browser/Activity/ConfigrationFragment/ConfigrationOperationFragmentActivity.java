/*
 * A settings screen that lets the user pick which quick-menu action each gesture or button
 * triggers (tab list, tab bar, new-tab button, search key, flicks) and how link, image and
 * image-link long presses behave. setSummary turns each stored value into readable text, either by
 * looking up the quick-menu entry by id or by matching the value against a resource values array
 * and taking the label at the same index. onPreferenceClick opens a quick-menu choice list for a
 * gesture key; a normal pick is saved and shown at once. Picking an app shortcut starts that app's
 * shortcut-creation screen and parks the list's Handler in a field. onActivityResult later hands
 * the returned shortcut Intent to that Handler.
 */
package jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.QuickMenuUtil;

/**
 * Preference fragment whose per-key summary and click handling override the generic behaviour of
 * AbstractPreferenceFragment, falling back to it for every key not listed here.
 */
public class ConfigrationOperationFragmentActivity extends AbstractPreferenceFragment {
	/**
	 * Host activity captured in onCreate and used as the context for every choice list; it is null
	 * until onCreate has run.
	 */
	private Activity self = null;
	/**
	 * Handler supplied by the choice list when a shortcut app is picked. It is kept only until the
	 * matching result arrives in onActivityResult. A second shortcut pick before that result
	 * replaces it, so only the latest pick receives a result.
	 */
	private Handler shortcutHandler = null;

    /**
     * The preference XML must be loaded before init runs, because summaries can only be filled for
     * preferences that already exist in the screen.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configration_operation);
        getActivity().setTitle(App.getStrings(R.string.conf_operation_title));
        // Cached so the anonymous listeners and choice lists below can use the activity without
        // calling getActivity again.
        this.self = getActivity();

        // init fills the summaries through initSummary, and the summary text comes from the
        // overridden setSummary below.
        init();
        setFragmentTransaction();
    }

	/**
	 * Entry point for the summary setup that runs once after the preferences are inflated.
	 */
	private void init() {
        initSummary();
	}

	private void setFragmentTransaction() {
	}

	/* (非 Javadoc)
	 * @see jp.norletor.pigsty.Habit_Browser.Activity.ConfigrationFragment.AbstractPreferenceFragment#setSummary(android.preference.Preference)
	 */
	@Override
	protected void setSummary(Preference pref) {
		// A preference without a key cannot match any branch, so it is left to the superclass's
		// default summary handling.
		if (pref == null || pref.getKey() == null) {
			super.setSummary(pref);
			return;
		}

		String key = pref.getKey();
		// Gesture keys: the stored int is a quick-menu id, and the summary is the menu name for
		// that id. The second argument to App.getInt is the id used when nothing is stored yet,
		// for example 3 here.
		if (key.equals("conf_operation_tablistlongpress")) {
			int id = App.getInt("conf_operation_tablistlongpress", 3);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_tablistverticalswipe")) {
			// Same pattern with a default id of 9, so an unset vertical swipe shows the name of
			// quick-menu entry 9.
			int id = App.getInt("conf_operation_tablistverticalswipe", 9);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_tabbartap")) {
			int id = App.getInt("conf_operation_tabbartap", 9);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_tabbarlongpress")) {
			int id = App.getInt("conf_operation_tabbarlongpress", 3);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_tabbarverticalswipe")) {
			// Default id 39 differs from the other tab-bar gestures, so an unset tab-bar vertical
			// swipe shows entry 39's name.
			int id = App.getInt("conf_operation_tabbarverticalswipe", 39);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}

		if (key.equals("conf_operation_newtabbutton_longpress")) {
			// New-tab-button gestures and the search key use the same id-to-name lookup. Only the
			// long press has a non-zero default (31).
			int id = App.getInt("conf_operation_newtabbutton_longpress", 31);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_newtabbutton_vswipe")) {
			int id = App.getInt("conf_operation_newtabbutton_vswipe", 0);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_newtabbutton_hswipe")) {
			int id = App.getInt("conf_operation_newtabbutton_hswipe", 0);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_search_key")) {
			int id = App.getInt("conf_operation_search_key", 0);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_linklongpress")) {
			// Long-press keys store a string value instead of a quick-menu id. The loop finds the
			// value's position in the values array and shows the label at that same position in
			// the display array. If the stored value equals the third entry of the values array,
			// count is 2 and the third label becomes the summary.
			String id = App.getString("conf_operation_linklongpress", "0");
			int count = 0;
			for (String lid: App.getResourceArrayStringsValue(R.array.conf_array_longpress_link_values)) {
				if (id.equals(lid)) {
					String summary = App.getResourceArrayStringValue(R.array.conf_array_longpress_link, count, "");
					pref.setSummary(summary);
					return;
				}
				count++;
			}
			// When no entry matches, the summary is left as it was and the superclass is not
			// consulted.
			return;
		}
		if (key.equals("conf_operation_imagelongpress")) {
			// Same value-to-label matching as for links, using the image arrays; the two arrays
			// must stay the same length and in the same order.
			String id = App.getString("conf_operation_imagelongpress", "0");
			int count = 0;
			for (String lid: App.getResourceArrayStringsValue(R.array.conf_array_longpress_image_values)) {
				if (id.equals(lid)) {
					String summary = App.getResourceArrayStringValue(R.array.conf_array_longpress_image, count, "");
					pref.setSummary(summary);
					return;
				}
				count++;
			}
			return;
		}
		if (key.equals("conf_operation_imagelinklongpress")) {
			// Same matching again for image links; a stored value missing from the values array
			// leaves the summary untouched.
			String id = App.getString("conf_operation_imagelinklongpress", "0");
			int count = 0;
			for (String lid: App.getResourceArrayStringsValue(R.array.conf_array_longpress_imagelink_values)) {
				if (id.equals(lid)) {
					String summary = App.getResourceArrayStringValue(R.array.conf_array_longpress_imagelink, count, "");
					pref.setSummary(summary);
					return;
				}
				count++;
			}
			return;
		}
		if (key.equals("conf_operation_flick_left")) {
			// Flick summaries default to ids 8 (left) and 7 (right) when nothing is stored.
			int id = App.getInt("conf_operation_flick_left", 8);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}
		if (key.equals("conf_operation_flick_right")) {
			int id = App.getInt("conf_operation_flick_right", 7);
			QuickMenuUtil.QuickMenuInfo info = QuickMenuUtil.getQuickMenuInfoById(id);
			pref.setSummary(info.getMenuName());
			return;
		}

		// Any key not handled above keeps the superclass's summary behaviour.
		super.setSummary(pref);
	}


	/**
	 * Only delegates, so summary refresh on change is whatever the superclass does for the changed
	 * key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
	}

	/**
	 * Every gesture branch follows one shape: read the stored id, open the quick-menu choice list
	 * with it, then return the superclass result for the click. Long-press keys have no branch
	 * here, so their clicks go straight to the superclass.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		String key = preference.getKey();

		// A null or empty key cannot match a branch, so the click is handed to the superclass
		// unchanged.
		if (key == null || key.length() == 0) {
			return super.onPreferenceClick(preference);
		}

		// The stored id (default 3) is passed to the choice list together with an empty int array.
		if (key.equals("conf_operation_tablistlongpress")) {
				int id = App.getInt("conf_operation_tablistlongpress", 3);
				// Listener outcomes: a normal entry is saved and shown at once, a shortcut app
				// starts the create-shortcut flow, and cancel changes nothing.
				QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
					@Override
					public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
						// The chosen menu id is written as a string through App.setString, and the
						// summary is updated here directly rather than waiting for a
						// preference-change callback.
						App.setString("conf_operation_tablistlongpress", "" + info.getMenuId());
						preference.setSummary(info.getMenuName());
					}
					@Override
					public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
						// The Handler must be stored before the activity is started, because
						// onActivityResult reads it only from this field when the result comes
						// back.
						shortcutHandler = handler;
						Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
						// The intent is aimed at the exact activity of the picked app, taken from
						// its ResolveInfo package and class name.
						launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
						// Started from the fragment so the result comes back to this fragment's
						// onActivityResult. Request code REQUEST_CREATE_SHORTCUT must match the case
						// there.
						startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
					}
					// Cancelling leaves both the stored setting and the summary as they were.
					@Override
					public void onCancel() {
					}
				});
				// The choice list's own listener does the saving, so the value returned here is
				// simply the superclass's click result.
				return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_tablistverticalswipe")) {
			int id = App.getInt("conf_operation_tablistverticalswipe", 9);
			// Same flow for the tab-list vertical swipe, with 9 as the id used when nothing is
			// stored.
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_tablistverticalswipe", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					// Uses the same request code as every other branch, so onActivityResult cannot
					// tell which gesture started the shortcut; it relies on the single stored
					// handler.
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_tabbartap")) {
			// Tab-bar tap uses default id 9 and the same save-and-show listener.
			int id = App.getInt("conf_operation_tabbartap", 9);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_tabbartap", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_tabbarlongpress")) {
			// Tab-bar long press reads its id with a default of 3, the same default setSummary
			// uses for this key.
			int id = App.getInt("conf_operation_tabbarlongpress", 3);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_tabbarlongpress", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_tabbarverticalswipe")) {
			// Tab-bar vertical swipe starts from id 39, matching the default setSummary uses for
			// this key.
			int id = App.getInt("conf_operation_tabbarverticalswipe", 39);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_tabbarverticalswipe", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_newtabbutton_longpress")) {
			// New-tab-button long press starts from id 31.
			int id = App.getInt("conf_operation_newtabbutton_longpress", 31);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_newtabbutton_longpress", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_newtabbutton_vswipe")) {
			// New-tab-button swipes and the search key start from id 0 when nothing is stored.
			int id = App.getInt("conf_operation_newtabbutton_vswipe", 0);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_newtabbutton_vswipe", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_newtabbutton_hswipe")) {
			int id = App.getInt("conf_operation_newtabbutton_hswipe", 0);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_newtabbutton_hswipe", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_search_key")) {
			int id = App.getInt("conf_operation_search_key", 0);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_search_key", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_flick_left")) {
			// The flick branches read their stored id with 0 as the default before opening the
			// list.
			int id = App.getInt("conf_operation_flick_left", 0);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_flick_left", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}
		if (key.equals("conf_operation_flick_right")) {
			// Right flick follows the same steps as the left flick, with its own preference key.
			int id = App.getInt("conf_operation_flick_right", 0);
			QuickMenuUtil.showChoiceList(self, id, new int[] {}, new QuickMenuUtil.QuickMenuChoiceListener() {
				@Override
				public void onSelect(QuickMenuUtil.QuickMenuInfo info) {
					App.setString("conf_operation_flick_right", "" + info.getMenuId());
					preference.setSummary(info.getMenuName());
				}
				@Override
				public void onSelectShortcut(QuickMenuUtil.RunAppIntentInfo info, Handler handler) {
					shortcutHandler = handler;
					Intent launchIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
					launchIntent.setClassName(info.getResolveInfo().activityInfo.packageName, info.getResolveInfo().activityInfo.name);
					startActivityForResult(launchIntent, QuickMenuUtil.REQUEST_CREATE_SHORTCUT);
				}
				@Override
				public void onCancel() {
				}
			});
			return super.onPreferenceClick(preference);
		}

		// Keys with no choice-list branch get the superclass's click handling.
		return super.onPreferenceClick(preference);
	}
	/**
	 * Receives the result of the create-shortcut activity started from any choice-list listener
	 * above.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the shortcut request code is handled; other request codes are left to the
		// superclass call above.
		switch (requestCode) {
		// Result of the shortcut creation started from a choice list
		case QuickMenuUtil.REQUEST_CREATE_SHORTCUT:
			// Only a successful result is forwarded. On any other result code the field keeps its
			// handler until the next shortcut pick replaces it.
			if (resultCode == Activity.RESULT_OK) {
				// The handler is read into a local and the field is cleared before sending, so a
				// later result cannot be delivered to the same handler again.
				Handler handler = shortcutHandler;
				shortcutHandler = null;
				// A message with this what already queued means a result is pending, so a second
				// one is not posted.
				if (handler != null && !handler.hasMessages(requestCode)) {
					Message msg = new Message();
					// The message's what carries the request code REQUEST_CREATE_SHORTCUT, and obj
					// carries the returned shortcut Intent.
					msg.what = requestCode;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}
			// After this case the method ends; the handler processes the shortcut Intent
			// asynchronously on its own thread.
			break;
		}
	}
}
