/*
 * Static helpers for local storage and settings. They pick download file names that don't clash
 * with existing files, and they parse numbers with a zero fallback. They also keep objects per key
 * in the app's private file area, as Java-serialized .dat files or as JSON .json files; before
 * writing, save and saveJson copy the previous file to .bk, and the readers fall back to that
 * copy. exportSetting gathers the chosen sections (preferences, lists held by AppStatus, home
 * links, themes) into one map and encodes it with Dson. importSetting decodes such a file, hands
 * each chosen section back to SharedPreferences or AppStatus, and re-saves it through save so
 * later reads of that key see the imported data. The boolean targets array picks sections by index
 * 0 to 7, with the same index meaning the same section in export and import.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeBookmarkInfo;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeHomeLinkInfo;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.Dson;
import jp.norletor.pigsty.Habit_Browser.Util.Dson.convertor.Convertor;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Replace.ReplaceUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserAgent.UserAgentPatternInfo;
import jp.norletor.pigsty.Habit_Browser.Util.UserScript.UserScriptInfo;

/**
 * Util
 */
public class Util {

    /**
     * Preference keys that are removed from exported settings and skipped on import, so importing
     * a backup never overwrites these values on this device. The static block below fills it once,
     * and lookups are exact string matches.
     */
    private static HashSet<String> excludePreference = new HashSet<String>();

    static {
        excludePreference.add("conf_browser_activate_limit");
        excludePreference.add("conf_browser_activate");
        excludePreference.add("conf_browser_activate_count");
        excludePreference.add("drt_ts");
        excludePreference.add("drt");
    }

    /**
     * ファイル名取得
     *
     * @param folder フォルダ
     * @param url url
     * @param contentDisposition content_disposition
     * @param mimetype mimetype
     * @return ファイル名
     */
    public static String getFileName(File folder, String url, String contentDisposition, String mimetype) {
        // URLUtil.guessFileName builds a name from the Content-Disposition header, the URL path
        // and the mime type; the block below runs only when it gives null or an empty string.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (fileName == null || fileName.isEmpty()) {
            // Fallback: take the last URL path segment and, if it has no dot, append the mime
            // subtype as extension. For example, segment "report" with "application/pdf" becomes
            // "report.pdf"; a mime type without a slash leaves the name as it is.
            fileName = Uri.parse(url).getLastPathSegment();
            if (!fileName.contains(".")) {
                String[] types = mimetype.split(Pattern.quote("/"));
                String ext = "";
                if (types.length > 1) {
                    ext = types[1];
                    fileName = fileName + "." + ext;
                }
            }
        }
        // Whichever name was chosen goes through duplicateName, so the result never matches a file
        // that already exists in folder when this is called.
        return duplicateName(folder, fileName);
    }

    /**
     * ファイル名重複チェック
     *
     * @param folder フォルダ
     * @param name 対象ファイル
     * @return 変更後
     */
    public static String duplicateName(File folder, String name) {
        // Splits name at its last dot into base n and extension dt (dot included), then counts up
        // until a free name turns up. Example: if "a.txt" and "a-1.txt" exist, the loop tries
        // "a-1.txt", then "a-2.txt", and returns "a-2.txt". A name without a dot gets no
        // extension, so "file" becomes "file-1".
        String dt = "";
        String n = name;
        if (name.contains(".")) {
            n = name.substring(0, name.lastIndexOf("."));
        }
        if (name.contains(".")) {
            dt = name.substring(name.lastIndexOf("."));
        }
        int i = 0;
        File file = new File(folder, name);
        while (file.exists()) {
            // The hyphen is added to the base only once, before the first numbered try, so later
            // tries swap the number instead of stacking hyphens.
            if (i == 0) {
                n = n + "-";
            }
            i++;
            name = n + i + dt;
            file = new File(folder, name);
        }
        // Existence is only checked here; no file is created, so a file written with this name by
        // someone else before the caller uses it is not detected.
        return name;
    }

    /**
     * Close
     *
     * @param values クローズ対象
     */
    public static void close(Closeable... values) {
        // Null or empty varargs do nothing.
        if (values == null || values.length == 0) {
            return;
        }
        // Each close is tried on its own. An exception from one element, including the
        // NullPointerException of a null element, is swallowed so the remaining ones still get
        // closed.
        for (Closeable c : values) {
            try {
                c.close();
            } catch(Exception ignored) {
            }
        }
    }

    /**
     * Close
     *
     * @param values クローズ対象
     */
    public static void closeCursor(Cursor... values) {
        if (values == null || values.length == 0) {
            return;
        }
        // Same rule as close: a failure is swallowed per cursor, so the cursors after it are still
        // closed.
        for (Cursor c : values) {
            try {
                c.close();
            } catch(Exception ignored) {
            }
        }
    }

    /**
     * 文字列->Int
     *
     * @param value 対象
     * @return Int
     */
    public static int parseInt(String value) {
        // Gives 0 for null, empty or non-numeric text and for values outside int range, such as
        // "3000000000". A parse failure therefore looks the same to callers as a real 0.
        int rc = 0;
        try {
            rc = Integer.parseInt(value);
        } catch (Exception ignored) {
        }
        return rc;
    }

    /**
     * 文字列->Long
     *
     * @param value 対象
     * @return Long
     */
    public static long parseLong(String value) {
        // Gives 0 for null, malformed or out-of-range text, the same as parseInt but with the long
        // range.
        long rc = 0;
        try {
            rc = Long.parseLong(value);
        } catch (Exception ignored) {
        }
        return rc;
    }

    /**
     * 文字列->Float
     *
     * @param value 対象
     * @return float
     */
    public static float parseFloat(String value) {
        // Float.parseFloat throws on null or malformed text, which gives 0. Text out of float
        // range does not throw but gives Infinity, for example "1e50".
        float rc = 0;
        try {
            rc = Float.parseFloat(value);
        } catch (Exception ignored) {
        }
        return rc;
    }

    /**
     * 文字列->Double
     *
     * @param value 対象
     * @return double
     */
    public static double parseDouble(String value) {
        // Same as parseFloat with double range; malformed or null text gives 0.
        double rc = 0;
        try {
            rc = Double.parseDouble(value);
        } catch (Exception ignored) {
        }
        return rc;
    }

    /**
     * ダウンロードフォルダ取得
     *
     * @return File
     */
    public static File getDownloadFolder() {
        // Reads the conf_general_downloaddir preference, which defaults to the absolute path of
        // the public Downloads directory.
        File file = new File(App.getString(
                "conf_general_downloaddir",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()));
        // mkdir creates only the last path element, so a configured path whose parent is missing
        // stays absent, and the next check catches that.
        if (!file.exists()) {
            file.mkdir();
        }
        // If the configured folder still does not exist, use the public Downloads directory. The
        // returned File can still be missing if that mkdir fails too.
        if (!file.exists()) {
            file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return file;
    }

    /**
     * 読み込み
     *
     * @param key キー
     * @param <T>  型
     * @return Objectデータ
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(String key) {
        // Delegates with the backup fallback turned on.
        return Util.<T>read(key, true);
    }

    /**
     * 読み込み
     *
     * @param key キー
     * @param <T>  型
     * @return Objectデータ
     */
    @SuppressWarnings("unchecked")
    public static <T> T read(String key, boolean isEnableBackup) {
        // Tries up to three sources in turn: key.dat, then key.dat.bk (only when isEnableBackup),
        // then a fresh copy of key.dat named key.dat.copy. The do/while(false) exists only so
        // break can skip the remaining steps. A null result or any exception moves on to the next
        // source, and when all of them fail, null is returned.
        ObjectInputStream oip = null;
        Object rc = null;
        do {
            try {
                String fileName = String.format("%s.dat", key);
                File file = App.getContext().getFileStreamPath(fileName);
                oip = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                rc = oip.readObject();
                Util.close(oip);
                // A stored null counts as a read failure, so a file holding null makes the method
                // try the backup.
                if (rc == null) {
                    throw new Exception();
                }
            } catch (Exception ex1) {
                try {
                    // With the backup turned off, this throw jumps straight to the copy attempt
                    // below, so key.dat is still read once more through its copy.
                    if (!isEnableBackup) {
                        throw new Exception();
                    }
                    String fileName = String.format("%s.dat.bk", key);
                    File file = App.getContext().getFileStreamPath(fileName);
                    oip = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                    rc = oip.readObject();
                    Util.close(oip);
                    if (rc == null) {
                        throw new Exception();
                    }
                    // break leaves the do/while with the object read from the backup.
                    break;
                } catch (Exception ex2) {
                    // バックアップも読めない場合は元ファイルのコピーから読み込む
                    try {
                        String fileName = String.format("%s.dat", key);
                        File file = App.getContext().getFileStreamPath(fileName);
                        // When there is no primary file, nothing is left to try and null is
                        // returned.
                        if (!file.exists()) {
                            break;
                        }
                        File tmpFile = new File(file.getParentFile(),
                                String.format("%s.dat.copy", key));
                        // The primary is copied to key.dat.copy and deserialized from the copy;
                        // any failure in this last stage is swallowed and null is returned.
                        copyFile(file, tmpFile);
                        oip = new ObjectInputStream(new BufferedInputStream(new FileInputStream(tmpFile)));
                        rc = oip.readObject();
                        Util.close(oip);
                    } catch (Exception ex3) {
                    }
                }
            }
        } while (false);
        // Closes the stream again in case an exception skipped the inner close; close absorbs a
        // second close.
        Util.close(oip);
        // Unchecked cast: if the stored object has another type, the ClassCastException appears at
        // the caller's assignment, not here.
        return (T) rc;
    }

    /**
     * 読み込み
     *
     * @param key キー
     * @param cls 指定クラス
     * @param <T>  型
     * @return Objectデータ
     */
    @SuppressWarnings("unchecked")
    public static <T> T readJson(String key, Class<?>... cls) {
        // The same three-stage fallback as read, for files written by saveJson: key.json, then
        // key.json.bk, then a last try after copying key.json to key.json.copy. Each file holds a
        // map whose entry under key is the data. Convertor turns that entry into the type chain in
        // cls, e.g. ArrayList.class followed by an element class. The backup is always tried here;
        // there is no flag to turn it off.
        BufferedInputStream bis = null;
        Object rc = null;
        do {
            try {
                String fileName = String.format("%s.json", key);
                File file = App.getContext().getFileStreamPath(fileName);
                bis = new BufferedInputStream(new FileInputStream(file));
                Map<String, Object> map = (Map) Dson.decodes(bis, "UTF-8", Map.class, String.class, Object.class);
                rc = Convertor.convert(null, map.get(key), cls);
                Util.close(bis);
                // A map without key, or a conversion that yields null, ends up here and sends
                // reading on to the backup.
                if (rc == null) {
                    throw new Exception();
                }
            } catch (Exception ex1) {
                try {
                    String fileName = String.format("%s.json.bk", key);
                    File file = App.getContext().getFileStreamPath(fileName);
                    bis = new BufferedInputStream(new FileInputStream(file));
                    Map<String, Object> map = (Map) Dson.decodes(bis, "UTF-8", Map.class, String.class, Object.class);
                    rc = Convertor.convert(null, map.get(key), cls);
                    Util.close(bis);
                    if (rc == null) {
                        throw new Exception();
                    }
                    // break leaves the do/while with the value converted from the backup.
                    break;
                } catch (Exception ex2) {
                    // バックアップも読めない場合は元ファイルを再度読み込む
                    try {
                        String fileName = String.format("%s.json", key);
                        File file = App.getContext().getFileStreamPath(fileName);
                        // With no primary file, stop and return null.
                        if (!file.exists()) {
                            break;
                        }
                        File tempFile = new File(file.getParentFile(), String.format("%s.json.copy", key));
                        copyFile(file, tempFile);
                        bis = new BufferedInputStream(new FileInputStream(file));
                        rc = Convertor.convert(null, ((Map) Dson.decodes(bis, "UTF-8", Map.class, String.class, Object.class)).get(key), cls);
                        Util.close(bis);
                    } catch (Exception ignored) {
                    }
                }
            }
        } while (false);
        Util.close(bis);
        return (T) rc;
    }

    /**
     * 書き込み
     *
     * @param key  キー
     * @param data データ
     */
    public static void save(String key, Object data) {
        // Delegates with the backup turned on.
        Util.save(key, data, true);
    }

    /**
     * 書き込み
     *
     * @param key  キー
     * @param data データ
     * @param isBackup バックアップ
     */
    public static void save(String key, Object data, boolean isBackup) {
        // Write order: copy the current key.dat to key.dat.bk, delete the original, then write the
        // new object. If writing fails, read can still return the previous data from the .bk file.
        String fileName = String.format("%s.dat", key);
        File file = App.getContext().getFileStreamPath(fileName);
        File old_file = null;
        // With isBackup false, the existing file is not copied, and openFileOutput in MODE_PRIVATE
        // simply replaces its content.
        if (isBackup && file.exists()) {
            old_file = new File(file.getParentFile(), String.format("%s.dat.bk", key));
            copyFile(file, old_file);
            file.delete();
        }

        ObjectOutputStream oop = null;
        try {
            oop = new ObjectOutputStream(new BufferedOutputStream(
                    App.getContext().openFileOutput(fileName,
                            Context.MODE_PRIVATE)));
            // data and everything it refers to must be Serializable for writeObject to succeed.
            // Any exception is swallowed and the caller gets no signal, so the .bk copy is what
            // keeps the earlier data readable.
            oop.writeObject(data);
        } catch (Exception ex) {
            return;
        } finally {
            Util.close(oop);
        }
    }

    /**
     * JSONデータ書き込み
     *
     * @param key キー
     * @param data データ
     */
    public static void saveJson(String key, Object data) {
        // JSON counterpart of save: the previous key.json is always kept as key.json.bk before the
        // new content is written.
        String fileName = String.format("%s.json", key);
        File file = App.getContext().getFileStreamPath(fileName);
        File old_file = null;
        if (file.exists()) {
            old_file = new File(file.getParentFile(), String.format("%s.json.bk", key));
            copyFile(file, old_file);
            file.delete();
        }
        // The data is wrapped in a one-entry map under key, which is the shape readJson expects
        // when it calls map.get(key).
        LinkedHashMap<String, Object> json = new LinkedHashMap<String, Object>();
        json.put(key, data);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(App.getContext().openFileOutput(fileName, Context.MODE_PRIVATE));
            // An encoding error is swallowed, as in save.
            Dson.encodes(json, bos, "UTF-8");;
        } catch (Exception ex) {
            return;
        } finally {
            Util.close(bos);
        }
    }

    /**
     * 削除
     *
     * @param key キー
     */
    public static void remove(String key) {
        // Targets only key.dat. The key.dat.bk file and any JSON files for the key stay, so
        // read(key) with the backup turned on can still return the backup after remove.
        String fileName = String.format("%s.dat", key);
        File file = App.getContext().getFileStreamPath(fileName);
        if (!file.exists()) {
            file.delete();
        }
        try {
            // Context.deleteFile removes the named file from the app's private file area;
            // exceptions are ignored.
            App.getContext().deleteFile(fileName);
        } catch(Exception ignored) {
        }
    }

    /**
     * Export
     *
     * @param os OutputStream
     * @param targets Export対象
     */
    public static void exportSetting(OutputStream os, boolean[] targets) {
        // Maps section names to data; LinkedHashMap keeps the sections in the order they are
        // added. targets is read at indexes 0 through 7, so an array shorter than eight throws
        // ArrayIndexOutOfBoundsException.
        Map<String, Object> save_data = new LinkedHashMap<String, Object>();
        if (targets[0]) {
            Map<String, ?> pref_tmp = App.getSharedPreferences().getAll();
            // Removes the excluded keys from the map that getAll returned before it is put into
            // the export.
            for (String pref : excludePreference.toArray(new String[0])) {
                pref_tmp.remove(pref);
            }

            save_data.put("SharedPreferences", pref_tmp);
            save_data.put("IntentAction", AppStatus.getIntentActionList());
            // The key spelling "RquestBlock" is exactly what importSetting looks for, so both
            // sides must change together.
            save_data.put("RquestBlock", ReplaceUtil.getList());
        }
        if (targets[1]) {
            save_data.put("Bookmark", AppStatus.getBookmarkList());
        }
        if (targets[2]) {
            ArrayList<SerializeHomeLinkInfo> homelinklist = new ArrayList<SerializeHomeLinkInfo>();
            // Home links with a blank URL are left out; import drops them the same way.
            for (SerializeHomeLinkInfo info : AppStatus.getTabManager().getHomeLinkAdapter().getLinks()) {
                if (!Is.isBlank(info.getUrl())) {
                    homelinklist.add(info);
                }
            }
            save_data.put("HomeLink", homelinklist);
        }
        if (targets[3]) {
            save_data.put("IntentInfo", AppStatus.getIntentInfoList());
        }
        if (targets[4]) {
            save_data.put("UserScript", AppStatus.getUserScriptInfoList());
        }
        if (targets[5]) {
            save_data.put("UserAgent", AppStatus.getUserAgentInfoList());
        }
        if (targets[6]) {
            save_data.put("UserAgentPattern", AppStatus.getUserAgentPatternList());
        }
        if (targets[7]) {
            AppStatus.getSelectTheme();
            save_data.put("Theme", AppStatus.getThemeList());
        }
        SW.S();
        try {
            // An encoding error is logged at debug level and not rethrown to the caller.
            Dson.encodes(save_data, os, "UTF-8");
        } catch (Exception ex) {
            Log.d(App.getAppName(), "export", ex);
        }
        SW.E("export:Dson.encodes");
    }

    /**
     * Export
     *
     * @param folder フォルダ
     * @param targets Export対象
     * @return 書き込めた場合true
     */
    public static boolean exportSetting(File folder, boolean[] targets) {
        // The file is named habit_backup_ followed by the yyyy_MM_dd HH_mm_ss pattern and .habit.
        // Two exports within the same second get the same name, and FileOutputStream overwrites
        // the earlier file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");
        File dest = new File(folder, "habit_backup_" + sdf.format(new Date()) + ".habit");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            exportSetting(bos, targets);
            // Returns true once the stream has opened and exportSetting has returned; encoding
            // errors are handled inside that call and do not change the result.
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            Util.close(bos);
        }
    }

    /**
     * Import
     *
     * @param dest インポートファイル
     * @param targets Import対象
     * @return 読み込めた場合true
     */
    public static boolean importSetting(File dest, boolean[] targets) {
        // Decodes the whole file into a map first. A file that cannot be decoded gives a null map
        // and a false result before any setting is touched.
        SW.S();
        Map<String, Object> json = null;
        try {
            json = (Map) Dson.decodes(dest, "UTF-8", Map.class, String.class, Object.class);
        } catch(Exception ignored) {
        }
        SW.E("import:Dson.decodes");
        if (json == null) {
            return false;
        }
        // Each section has its own try block, so a malformed section is skipped and later sections
        // still import. After a successful decode the method returns true, even if every section
        // failed.
        try {
            if (targets[0]) {
                if (json.containsKey("SharedPreferences")) {
                    SharedPreferences.Editor edit = null;
                    try {
                        edit = App.getSharedPreferences().edit();
                        // Values come typed as the decoder made them and are routed by type:
                        // Integer goes to putInt, Boolean to putBoolean, and everything else,
                        // floats included, to putString as text.
                        Map<String, Object> map = (Map<String, Object>) json.get("SharedPreferences");
                        for (String key : map.keySet()) {
                            if (excludePreference.contains(key)) {
                                continue;
                            }
                            Object value = map.get(key);
                            // These two keys are stored as long. Whatever type the decoder gave,
                            // the value's text is parsed with parseLong (0 if it can't be parsed)
                            // and written with putLong.
                            if ("conf_operation_save_bookmarkfolder_id".equals(key)
                                    || "history_add_counter".equals(key)) {
                                edit.putLong(key, Util.parseLong(value.toString()));
                            } else if (value instanceof Integer) {
                                edit.putInt(key, (Integer) value);
                            } else if (value instanceof Boolean) {
                                edit.putBoolean(key, (Boolean) value);
                            } else {
                                edit.putString(key, value.toString());
                            }
                        }
                    } catch (Exception ignored) {
                    } finally {
                        // apply runs even if the loop stopped on an error, so the keys written
                        // before the failure are kept.
                        if (edit != null) {
                            try {
                                edit.apply();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    SW.E("import:SharedPreferences");
                }
                if (json.containsKey("IntentAction")) {
                    // Converted to a list of IntentActionInfo, placed in AppStatus and saved under
                    // intent_action_list, so the stored file matches the list in memory.
                    ArrayList<IntentActionInfo> intentInfo = (ArrayList<IntentActionInfo>) Convertor.convert(null, json.get("IntentAction"), new Class<?>[]{ArrayList.class, IntentActionInfo.class});
                    AppStatus.setIntentActionList(intentInfo);
                    Util.save("intent_action_list", intentInfo);
                    SW.E("import:IntentAction");
                }
                // Unlike the other sections, it has no AppStatus setter; the list is saved first
                // and ReplaceUtil.init, which reads it back, runs after.
                if (json.containsKey("RquestBlock")) {
                    ArrayList<ReplaceInfo> replaceInfo = (ArrayList<ReplaceInfo>) Convertor.convert(null, json.get("RquestBlock"), new Class<?>[]{ArrayList.class, ReplaceInfo.class});
                    Util.save("replace_info", replaceInfo);
                    ReplaceUtil.init();
                    SW.E("import:RquestBlock");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[1]) {
                if (json.containsKey("Bookmark")) {
                    ArrayList<SerializeBookmarkInfo> bookmarkInfos =
                            (ArrayList<SerializeBookmarkInfo>) Convertor.convert(
                                    null,
                                    json.get("Bookmark"), new Class<?>[]{ArrayList.class, SerializeBookmarkInfo.class});
                    AppStatus.setBookmarkList(bookmarkInfos);
                    // Saves what AppStatus returns after the setter rather than the converted list
                    // itself.
                    Util.save("bookmark_infos", AppStatus.getBookmarkList());
                    SW.E("import:Bookmark");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[2]) {
                if (json.containsKey("HomeLink")) {
                    ArrayList<SerializeHomeLinkInfo> homelist =
                            (ArrayList<SerializeHomeLinkInfo>) Convertor.convert(
                                    null,
                                    json.get("HomeLink"), new Class<?>[]{ArrayList.class, SerializeHomeLinkInfo.class});
                    // Blank-URL entries are dropped, matching export. No AppStatus setter is
                    // called here; only the homelink_infos file is rewritten.
                    if (homelist != null) {
                        Iterator<SerializeHomeLinkInfo> it = homelist.iterator();
                        while (it.hasNext()) {
                            SerializeHomeLinkInfo info = it.next();
                            if (Is.isBlank(info.getUrl())) {
                                it.remove();
                            }
                        }
                    }
                    Util.save("homelink_infos", homelist);
                    SW.E("import:HomeLink");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[3]) {
                if (json.containsKey("IntentInfo")) {
                    ArrayList<IntentInfo> intentInfoList =
                            (ArrayList<IntentInfo>) Convertor.convert(
                                    null,
                                    json.get("IntentInfo"), new Class<?>[]{ArrayList.class, IntentInfo.class});
                    AppStatus.setIntentInfoList(intentInfoList);
                    // Same pattern as the other sections: the setter updates memory, and save
                    // makes the list last under intent_info.
                    Util.save("intent_info", intentInfoList);
                    SW.E("import:IntentInfo");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[4]) {
                if (json.containsKey("UserScript")) {
                    ArrayList<UserScriptInfo> userScriptInfoList =
                            (ArrayList<UserScriptInfo>) Convertor.convert(
                                    null,
                                    json.get("UserScript"), new Class<?>[]{ArrayList.class, UserScriptInfo.class});
                    AppStatus.setUserScriptInfoList(userScriptInfoList);
                    Util.save("script_info", userScriptInfoList);
                    SW.E("import:UserScript");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[5]) {
                if (json.containsKey("UserAgent")) {
                    ArrayList<UserAgentInfo> userAgentInfo =
                            (ArrayList<UserAgentInfo>) Convertor.convert(
                                    null,
                                    json.get("UserAgent"), new Class<?>[]{ArrayList.class, UserAgentInfo.class});
                    AppStatus.setUserAgentInfoList(userAgentInfo);
                    Util.save("useragent_info", userAgentInfo);
                    SW.E("import:UserAgent");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[6]) {
                if (json.containsKey("UserAgentPattern")) {
                    ArrayList<UserAgentPatternInfo> userAgentPatternInfo =
                            (ArrayList<UserAgentPatternInfo>) Convertor.convert(
                                    null,
                                    json.get("UserAgentPattern"), new Class<?>[]{ArrayList.class, UserAgentPatternInfo.class});
                    AppStatus.setUserAgentPatternList(userAgentPatternInfo);
                    Util.save("useragent_pattern_info", userAgentPatternInfo);
                    SW.E("import:UserAgentPattern");
                }
            }
        } catch (Exception ignored) {
        }
        try {
            if (targets[7]) {
                if (json.containsKey("Theme")) {
                    ArrayList<ThemeInfo> themeInfoList =
                            (ArrayList<ThemeInfo>) Convertor.convert(
                                    null,
                                    json.get("Theme"), new Class<?>[]{ArrayList.class, ThemeInfo.class});

                    AppStatus.setThemeList(themeInfoList);
                    // The selection is cleared and chosen again: the first entry flagged as
                    // selected wins, and if none is flagged, the first entry is marked and
                    // selected. Example: flags false, true, true select the second entry. A null
                    // or empty list leaves no theme selected.
                    AppStatus.setSelectTheme(null);
                    if (themeInfoList != null && themeInfoList.size() > 0) {
                        for (ThemeInfo info : themeInfoList) {
                            if (info.isSelectTheme()) {
                                AppStatus.setSelectTheme(info);
                                break;
                            }
                        }
                        if (AppStatus.getSelectTheme() == null) {
                            themeInfoList.get(0).setSelectTheme(true);
                            AppStatus.setSelectTheme(themeInfoList.get(0));
                        }
                    }
                    // Saved after the selection step so the stored list carries the selected flag.
                    Util.save("theme_info", themeInfoList);

                    SW.E("import:Theme");
                }
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * ショートカット作成
     */
    public static void createShortCut(String title, String url) {
        try {
            // The launch intent targets BrowserActivity in this package, with ACTION_VIEW and the
            // URL as data, so tapping the shortcut opens that URL.
            Intent launch = new Intent();
            launch.setData(Uri.parse(url));
            launch.setClassName(
                    "jp.norletor.pigsty.Habit_Browser",
                    "jp.norletor.pigsty.Habit_Browser.Activity.BrowserActivity"
            );
            launch.setAction("android.intent.action.VIEW");
            launch.addCategory(Intent.CATEGORY_DEFAULT);

            Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            Parcelable shortcutPara = Intent.ShortcutIconResource.fromContext(
                    App.getContext(),
                    R.drawable.ic_shortcut
            );
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutPara);
            // Uses the launcher broadcast for adding a home-screen shortcut; "duplicate" false
            // asks the launcher not to add a second one with the same name.
            shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra("duplicate", false);
            App.getContext().sendBroadcast(shortcut);
        } catch (Exception ex) {
            // Any failure is logged at debug level only; the caller is not told.
            Log.d(App.getAppName(), "createShortCut", ex);
        }
    }

    /**
     * 存在チェック
     */
    public static boolean inIntArray(int[] array, int value) {
        // Linear scan that stops at the first match; a null or empty array gives false.
        boolean rc = false;
        if (array == null || array.length == 0) {
            return false;
        }

        for (int x : array) {
            if (x == value) {
                rc = true;
                break;
            }
        }
        return rc;
    }

    /**
     * Error出力
     *
     * @param ex 例外
     */
    public static void LogError(Exception ex) {
        // Logs at error level with the stack trace, tagged with the app name.
        Log.e(App.getAppName(), "Error", ex);
    }

    /**
     * Delete
     *
     * @param file 削除対象
     */
    public static void deleteFile(File file) {
        // Recursive: a directory's children are deleted first, because File.delete removes a
        // directory only when it is empty.
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                Util.deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * ファイルコピー
     *
     * @param src コピー元
     * @param dest コピー先
     */
    public static void copyFile(File src, File dest) {
        // Copies src to dest with one FileChannel.transferTo call, creating or truncating dest.
        // Any exception is ignored and the method returns normally.
        try {
            FileChannel iChannel = new FileInputStream(src).getChannel();
            FileChannel oChannel = new FileOutputStream(dest).getChannel();
            iChannel.transferTo(0, iChannel.size(), oChannel);
            iChannel.close();
            oChannel.close();
        } catch (Exception ignored) {
        }
    }
}
