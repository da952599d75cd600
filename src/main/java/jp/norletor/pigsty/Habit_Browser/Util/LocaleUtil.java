/*
 * Maps a settings index to a Locale and applies it to the app's resources, storing the chosen
 * index through App under the key conf_language_locale_apply. Index 0 means the device default,
 * and an index n above 0 picks entry n-1 of getLocaleList, so the labels from getLanguageList line
 * up one to one with these indices.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.norletor.pigsty.Habit_Browser.R;

public class LocaleUtil {

	/**
	 * The position here plus one is the stored index, so inserting an entry shifts the meaning of
	 * saved settings.
	 */
	public static List<Locale> getLocaleList(){
		List<Locale> list = new ArrayList<>();
		// 英語
		list.add(Locale.ENGLISH);
		// ロシア語
		list.add(new Locale("ru"));
		return list;
	}

	public static List<String> getLanguageList(){
		List<Locale> list = getLocaleList();
		List<String>  res = new ArrayList<>();
		// Slot 0 holds the default label, which is why locale entries start at index 1.
		res.add(App.getStrings(R.string.conf_language_locale_default));
		for (Locale loc : list) {
			if(Is.isBlank(loc.getCountry())) {
				res.add(loc.getDisplayName()
						+ "(" + loc.getLanguage() + ")");
			}else{
				res.add(loc.getDisplayName()
						+ "(" + loc.getLanguage() + "-" + loc.getCountry() +")");
			}
		}
		return res;
	}

	/**
	 * 指定されたLocaleを適用する。
	 *
	 * @param context   Context
	 * @param index     インデックス(配列順)
	 *                  LocaleUtil::getLanguageList()で表示される配列のインデックスと同じ
	 * @param isForce   true:強制Locale設定 / false:現在と異なる場合に設定
	 * @return 設定更新された場合はtrue / 変化無しの場合はfalse
	 */
	public static boolean setLocale(Context context, int index, boolean isForce){
		int now = App.getInt("conf_language_locale_apply", 0);
		boolean ans = false;
		if(isForce || now != index) {
			Locale nLoc = null;
			if(index != 0) {
				List<Locale> list = getLocaleList();
				// Example: index 2 gives nIndex 1, which selects the ru locale.
				int nIndex = index - 1;
				for (int i = 0; i < list.size(); i++) {
					if (i == nIndex) {
						nLoc = list.get(i);
						break;
					}
				}
			}else {
				nLoc = Locale.getDefault();
			}
			Configuration config = new Configuration();
			config.locale = nLoc;
			context.getResources().updateConfiguration(config, null);
			// The index is saved only after the configuration is updated, so a later call with the
			// same index and isForce false returns false without reapplying.
			App.setInt("conf_language_locale_apply", index);
			ans = true;
		}
		return ans;
	}

	public static int getNowLocaleIndex(){
		return App.getInt("conf_language_locale_apply", 0);
	}

	public static String getLanguage(){
		int now = App.getInt("conf_language_locale_apply", 0);
		Locale nLoc = null;
		if(now != 0) {
			List<Locale> list = getLocaleList();
			int nIndex = now - 1;
			for (int i = 0; i < list.size(); i++) {
				if (i == nIndex) {
					nLoc = list.get(i);
					break;
				}
			}
		}else{
			nLoc = Locale.getDefault();
		}
		if(nLoc == null){
			nLoc = Locale.getDefault();
		}
		// Gives a tag such as ru, or language-country when the locale has a country.
		return nLoc.getLanguage()+(nLoc.getCountry().isEmpty() ? "" : "-"+nLoc.getCountry());
	}

}
