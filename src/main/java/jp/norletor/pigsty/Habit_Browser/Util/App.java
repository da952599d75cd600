/*
 * Acts as the process-wide Application. On creation it unpacks a bundled settings archive from
 * assets into the app's data directory, stores itself in a static field so static helpers can
 * reach a Context, and applies the saved locale. The rest are mostly static helpers built on that
 * instance: typed SharedPreferences getters and setters that swallow failures and fall back to
 * defaults, resource and asset readers, IME helpers, configuration load and save through Util and
 * AppStatus, and tab-bar bitmaps recolored to the selected theme. Helpers that go through
 * getInstance or getContext need onCreate to have run first; before that they throw
 * NullPointerException or, where caught, return their defaults.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Serialize.SerializeConf;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Download.DownloadService;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

/**
 * Applicationクラス
 */
public class App extends Application {

    // インスタンス
    private static App instance = null;

    // アクティベーション文字列
    public static String activation = "";

    // SharedPreferencesオブジェクト
    private static SharedPreferences sharedPreferences = null;

    // アプリケーションバージョン nullは未取得
    private static String appVersionName = null;

    // タブバー上部画像
    public static Bitmap tabbarTop = null;

    // タブバー下部画像
    public static Bitmap tabbarBottom = null;

    // ツールバーの色
    private static int toolbarColor = 0;

    // DownloadServiceのインスタンス
    private static DownloadService downloadService = null;

    // Handler
    private Handler mHandler = null;

    /**
     * アセットのzipからデータディレクトリへ設定データを展開する（既存のファイルは上書きしない）
     */
    private void extractBundledSettings() {
        // Used as the size of both the read buffer and the BufferedOutputStream, so entries are
        // copied in chunks of up to this many bytes.
        int BUFFER = 2048;
        String sep = "/";
        String dataDir = "data";
        String settingsAsset = "yandex-mod-settings";
        String packageName = this.getPackageName();
        AssetManager am = this.getAssets();
        // Resolves to /data/data/<package>/, and every entry name is appended to it; e.g. entry
        // x/y.xml lands at /data/data/<package>/x/y.xml.
        String outputPath = sep + dataDir + sep + dataDir + sep + packageName + sep;

        try {
            // If the asset is absent, open throws and the catch below ends extraction without
            // error.
            InputStream is = am.open(settingsAsset);
            ZipInputStream zis = new ZipInputStream(is);
            ZipEntry ze = null;
            // getNextEntry moves the stream to the start of the next entry's data, so the inner
            // read loop sees only that entry's bytes.
            while ((ze = zis.getNextEntry()) != null) {
                File unzipFile = new File(outputPath + ze.getName());
                // Any path already on disk, file or directory, is skipped, so a later launch
                // writes nothing for entries that already exist.
                if (unzipFile.exists()) {
                    continue;
                }
                // Directory entries only create the directory; they carry no data to copy.
                if (ze.isDirectory()) {
                    if (!unzipFile.exists()) {
                        unzipFile.mkdirs();
                    }
                    continue;
                }
                byte[] data = new byte[BUFFER];
                // The parent directory must already exist, from an earlier directory entry or a
                // previous run; otherwise this throws and the catch abandons all remaining
                // entries.
                FileOutputStream fos = new FileOutputStream(unzipFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int count;
                // read returns -1 at the end of the current entry, not of the whole archive.
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }
            zis.close();
        }
        catch (Exception ex) {
            // A failure is only printed; startup continues with whatever was extracted before it.
            ex.printStackTrace();
        }
    }

    /**
     * Extraction runs first and uses this directly, so it works before instance is set. instance
     * must be assigned before the locale step, since getContext and getInt reach the app through
     * getInstance. That getInt call fills the cached SharedPreferences, which is then cleared so
     * the next getSharedPreferences call builds it again.
     */
    @Override
    public void onCreate() {
        // アセットの設定データを展開する
        extractBundledSettings();

        super.onCreate();

        // インスタンスの保持
        instance = this;

        // 保存された言語設定を適用する
        LocaleUtil.setLocale(getContext(), App.getInt("conf_language_locale", 0), true);

        // SharedPreferencesオブジェクトを破棄（次回取得時に再生成）
        sharedPreferences = null;

        // Handlerの生成
        mHandler = new Handler();
    }

    // Handlerを取得
    public Handler getHandler() {
        // Created in onCreate on the main thread, so it is null before then and posts to the main
        // looper.
        return mHandler;
    }

    // インスタンスを取得
    public static App getInstance() {
        // Null until onCreate assigns it; every static helper that needs a Context goes through
        // here.
        return instance;
    }

    // SharedPreferencesを取得
    public static SharedPreferences getSharedPreferences() {

        // shared_preferencesを生成
        if (sharedPreferences == null) {
            // Built lazily from the default preferences file and reused until onCreate clears the
            // cache.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
        }

        return sharedPreferences;
    }

    // コンテキストを取得
    public static Context getContext() {
        // Throws NullPointerException if called before onCreate, because instance is still null.
        return App.getInstance().getApplicationContext();
    }

    /**
     * SharedPreferencesから文字列を取得
     * @param key キー
     * @param defValue デフォルト値
     * @return 取得した文字列
     */
    public static String getString(String key, String defValue) {

        try {
            // Any exception, including a value stored under another type, is swallowed and
            // defValue is returned.
            defValue = App.getSharedPreferences().getString(key, defValue);
        }
        catch (Exception e) {
        }

        return defValue;
    }

    /**
     * SharedPreferencesから真偽値を取得
     * @param key キー
     * @param defValue デフォルト値
     * @return 取得した真偽値
     */
    public static boolean getBoolean(String key, boolean defValue) {

        try {
            // Same fallback rule as getString: a failed read returns defValue.
            defValue = App.getSharedPreferences().getBoolean(key, defValue);
        }
        catch (Exception e) {
        }

        return defValue;
    }

    /**
     * SharedPreferencesから数値を取得
     * @param key キー
     * @param defValue デフォルト値
     * @return 取得した数値
     */
    public static int getInt(String key, int defValue) {
        try {
            // getInt throws when the key holds a different type; the catch then tries reading the
            // value as a string.
            defValue = App.getSharedPreferences().getInt(key, defValue);
        }
        catch (Exception e) {
            try {
                // E.g. a key stored as the string "3" yields 3; a missing key gives "" from
                // getString, parseInt fails, and defValue is kept.
                defValue = Integer.parseInt(App.getString(key, ""));
            }
            catch (Exception ex) {
            }
        }

        return defValue;
    }

    /**
     * SharedPreferencesからロング型の数値を取得
     * @param key キー
     * @param defValue デフォルト値
     * @return 取得した数値
     */
    public static long getLong(String key, int defValue) {

        // defValue is an int widened to long and is what comes back when neither read works.
        long result = defValue;

        try {
            result = App.getSharedPreferences().getLong(key, defValue);
        }
        catch (Exception e) {
            try {
                // Same string fallback as getInt, e.g. "1500" gives 1500L; a parse failure
                // restores defValue.
                result = Long.parseLong(App.getString(key, ""));
            }
            catch (Exception ex) {
                result = defValue;
            }
        }

        return result;
    }

    /**
     * SharedPreferencesに文字列を設定
     * @param key キー
     * @param value 設定する文字列
     */
    public static void setString(String key, String value) {

        // edit stays null if getSharedPreferences or edit throws, which makes the finally block
        // skip apply.
        SharedPreferences.Editor edit = null;

        try {

            // editors取得
            edit = App.getSharedPreferences().edit();

            // shared_preferences設定
            edit.putString(key, value);
        }
        catch (Exception e) {
        }
        finally {

            if (edit != null) {
                try {
                    // apply updates memory at once and writes to disk asynchronously; its errors
                    // are discarded, so callers get no failure signal.
                    edit.apply();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * SharedPreferencesに真偽値を設定
     * @param key キー
     * @param value 設定する真偽値
     */
    public static void setBoolean(String key, boolean value) {

        // Same edit-then-apply pattern as setString; failures are silent.
        SharedPreferences.Editor edit = null;

        try {

            // editors取得
            edit = App.getSharedPreferences().edit();

            // shared_preferences設定
            edit.putBoolean(key, value);
        }
        catch (Exception e) {
        }
        finally {

            if (edit != null) {
                try {
                    edit.apply();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * SharedPreferencesに数値を設定
     * @param key キー
     * @param value 設定する数値
     */
    public static void setInt(String key, int value) {

        // Same edit-then-apply pattern as setString; failures are silent.
        SharedPreferences.Editor edit = null;

        try {

            // editors取得
            edit = App.getSharedPreferences().edit();

            // shared_preferences設定
            edit.putInt(key, value);
        }
        catch (Exception e) {
        }
        finally {

            if (edit != null) {
                try {
                    edit.apply();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * SharedPreferencesにロング型の数値を設定
     * @param key キー
     * @param value 設定する数値
     */
    public static void setLong(String key, long value) {

        // Same edit-then-apply pattern as setString; failures are silent.
        SharedPreferences.Editor edit = null;

        try {

            // editors取得
            edit = App.getSharedPreferences().edit();

            // shared_preferences設定
            edit.putLong(key, value);
        }
        catch (Exception e) {
        }
        finally {

            if (edit != null) {
                try {
                    edit.apply();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * SharedPreferencesの項目を削除
     * @param key キー文字列
     */
    public static void removePreference(String key) {

        // Same edit-then-apply pattern as setString, removing the key instead of writing it.
        SharedPreferences.Editor edit = null;

        try {

            // editors取得
            edit = App.getSharedPreferences().edit();

            // 項目削除
            edit.remove(key);
        }
        catch (Exception e) {
        }
        finally {

            if (edit != null) {
                try {
                    edit.apply();
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * 配列リソースの指定インデックスの文字列をint型で取得する
     * @param resId ResourceID
     * @param index 配列のインデックス
     * @param defValue 取得できない場合の値
     * @return 取得した数値、取得できない場合はdefValueの値
     */
    public static int getResourceArrayIntValue(int resId, int index, int defValue) {

        int result = defValue;

        try {
            // The whole lookup is guarded: any exception, e.g. an unknown resId or an entry
            // parseInt cannot read, yields defValue.
            TypedArray ta = App.getInstance().getResources().obtainTypedArray(resId);

            // 指定インデックスの文字列を数値に変換
            result = Integer.parseInt(ta.getString(index));
        }
        catch (Exception e) {
            result = defValue;
        }

        return result;
    }

    /**
     * 配列リソースの指定インデックスの文字列を取得する
     * @param resId ResourceID
     * @param index 配列のインデックス
     * @param defValue 取得できない場合の値
     * @return 取得した文字列
     */
    public static String getResourceArrayStringValue(int resId, int index, String defValue) {

        String result = defValue;

        try {
            // Any exception during lookup returns defValue instead.
            TypedArray ta = App.getInstance().getResources().obtainTypedArray(resId);

            // 指定インデックスの文字列を取得
            result = ta.getString(index);
        }
        catch (Exception e) {
            result = defValue;
        }

        return result;
    }

    /**
     * 配列リソースをString配列で取得する
     * @param resId ResourceID
     * @return 配列
     */
    public static String[] getResourceArrayStringsValue(int resId) {
        String[] result = null;

        try {
            TypedArray ta = App.getInstance().getResources().obtainTypedArray(resId);

            // Sized from the resource; if any step throws, the partly filled array is replaced by
            // an empty one, so callers never get null.
            result = new String[ta.length()];

            // 全要素を文字列として取得
            for (int i = 0; i < ta.length(); i++) {
                result[i] = ta.getString(i);
            }
        }
        catch (Exception e) {
            result = new String[0];
        }

        return result;
    }

    /**
     * 配列リソースをStringのリストで取得する
     * @param resId ResourceID
     * @return リスト
     */
    public static List<String> getResourceArrayStringsListValue(int resId) {
        List<String> result = null;

        try {
            TypedArray ta = App.getInstance().getResources().obtainTypedArray(resId);

            // As in the array form, the result is never null and is an empty list on any failure.
            result = new ArrayList<String>();

            // 全要素を文字列として取得
            for (int i = 0; i < ta.length(); i++) {
                result.add(ta.getString(i));
            }
        }
        catch (Exception e) {
            result = new ArrayList<String>();
        }

        return result;
    }

    /**
     * ResourceIDの文字列を取得する
     * @param resId ResourceID
     * @return 指定したResourceIDの文字列
     */
    public static String getStrings(int resId) {
        String result = "";

        try {
            // An unknown resId makes getString throw, and the method then returns "" instead.
            result = App.getInstance().getResources().getString(resId);
        }
        catch (Exception e) {
        }

        return result;
    }

    // FilesDir内のファイルを取得
    public static File getFile(String name) {
        // Only builds the path inside the app's files directory; nothing is created on disk.
        File dir = App.getContext().getFilesDir();
        return new File(dir, name);
    }

    // 現在の設定情報を読み込む
    public static void readConf() {
        // A null result from Util.read is replaced by a new default SerializeConf, so AppStatus is
        // never handed null here.
        SerializeConf temp = (SerializeConf) Util.read("global_conf");
        if (temp == null) {
            temp = new SerializeConf();
        }
        // The bookmark step that follows runs only after this new configuration is installed.
        AppStatus.setSaveInfo(temp);

        // ブックマークの退避情報を生成
        AppStatus.createAlreadyBookmarks();
    }

    // 現在の設定情報を保存
    public static void saveConf() {
        // Writes under the same key that readConf loads from, so the two round-trip the AppStatus
        // configuration.
        Util.save("global_conf", AppStatus.getSaveInfo());
    }

    /**
     * キーボードを隠す
     * @param v キーボードを隠すView
     */
    public static void hideIME(View v){
        // Uses the view's own context and window token; a null view throws NullPointerException.
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * IMEを表示する
     * @param v IME表示対象View
     */
    public static void showIME(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may
        // decline to show the keyboard.
        inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 現在がUIスレッドかチェックする
     * @return true:UIスレッド false:otherスレッド
     */
    public boolean isCurrent(){
        // True only on the thread that runs the main looper, that is, the UI thread.
        return Thread.currentThread().equals(getMainLooper().getThread());
    }

    /**
     * アプリ名を取得
     * @return アプリ名
     */
    public static String getAppName() {
        return "Habit Browser Classic";
    }

    // アプリケーションのバージョン名を取得
    public static String getAppVersionName() {
        // Computed once and cached in appVersionName; later calls return the same string.
        if (appVersionName == null) {

            PackageManager manager = App.getContext().getPackageManager();
            String version = "";
            try {
                PackageInfo info = manager.getPackageInfo(App.getContext().getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // On lookup failure version stays "", so the cached string ends in " v".
                e.printStackTrace();
            }
            // E.g. versionName 1.4 gives the getAppName text followed by " v1.4".
            appVersionName = App.getAppName() + " v" + version;
        }

        return appVersionName;
    }

    // フィードバックメールを送信
    public static void sendFeedback() {
        // The subject is the cached version string plus " feedback"; the body lists device model
        // and Android release on CRLF-separated lines, then a resource text and a blank line.
        String subject = App.getAppVersionName() + " feedback";

        StringBuilder body = new StringBuilder();
        body.append("Device: " + Build.MODEL + " " + Build.DEVICE);
        body.append("\r\n");
        body.append("Android: " + Build.VERSION.RELEASE);
        body.append("\r\n");
        body.append(App.getStrings(R.string.conf_other_feedback_body));
        body.append("\r\n");
        body.append("\r\n");

        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure, such as no app handling mailto, is ignored.
            getContext().startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    /**
     * アセットの中のファイルから文字列を取得
     * @param fileName ファイル名
     * @param encode 文字コード
     * @return 取得した文字列（改行は除かれる）
     */
    public static String getAssetsString(String fileName, String encode) {
        AssetManager assetManager = App.getContext().getAssets();
        StringBuilder result = new StringBuilder();
        BufferedReader br = null;

        try {
            // The asset is decoded with the given charset name; an unknown name throws, and the
            // result is "".
            br = new BufferedReader(new InputStreamReader(assetManager.open(fileName), encode));

            // readLine drops line terminators, so lines are joined with nothing between them:
            // "a\nb" becomes "ab".
            for (String data; (data = br.readLine()) != null;) {
                result.append(data);
            }
        }
        catch (Exception e) {
        }
        finally {
            // On a read error the text appended so far is still returned.
            Util.close(br);
        }

        return result.toString();
    }

    /**
     * アセットの中のファイルからbyte値を取得
     * @param fileName ファイル名
     * @return 取得したbyte
     */
    public static byte[] getAssetsBinary(String fileName) {

        AssetManager assetManager = App.getContext().getAssets();
        InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int len = -1;
        try {
            is = assetManager.open(fileName);
            // Reads until read returns -1; on failure the bytes already copied are returned, and
            // an empty array if open fails.
            while((len = is.read(buff, 0, 4096)) > -1){
                baos.write(buff, 0, len);
            }
        }
        catch (Exception e) {
        }
        finally {
            Util.close(is);
        }

        return baos.toByteArray();
    }

    /**
     * タブバーの画像を読み込み、テーマの色で塗り替える
     */
    public static void initTabBarImage() {
        // A null selected theme throws here, outside any try.
        ThemeInfo theme = AppStatus.getSelectTheme();
        int tmpColor = theme.getSelectTabtoolbarBackground();

        // Each bitmap is loaded once and copied into a mutable ARGB_8888 bitmap, since setPixels
        // in fillColor needs a mutable one; the source is recycled after the copy.
        if (tabbarTop == null) {
            try {
                Bitmap oldTabbarTop = QuickMenuUtil.getBitmapResource(R.drawable.ic_tabbar_select_1);
                tabbarTop = oldTabbarTop.copy(Bitmap.Config.ARGB_8888, true);
                oldTabbarTop.recycle();
            }
            catch (Exception e) {
            }
        }
        
        if (tabbarBottom == null) {
            try {
                Bitmap oldTabbarBottom = QuickMenuUtil.getBitmapResource(R.drawable.ic_tabbar_select_bottom_1);
                tabbarBottom = oldTabbarBottom.copy(Bitmap.Config.ARGB_8888, true);
                oldTabbarBottom.recycle();
            }
            catch (Exception e) {
            }
        }
        // Recoloring runs only when the theme color differs from the last one applied.
        // toolbarColor starts at 0, so while the theme color is 0 the images keep their drawn
        // colors. A bitmap that failed to load reaches fillColor as null, and its catch ignores
        // it.
        if (toolbarColor != tmpColor) {
            fillColor(tabbarTop, tmpColor);
            fillColor(tabbarBottom, tmpColor);
            toolbarColor = tmpColor;
        }
    }

    /**
     * 画像の透過されてない部分を別の色に変化させる
     * @param b 画像
     * @param c 色
     */
    private static void fillColor(Bitmap b, int c) {
        // Splits c into red, green and blue already shifted into place; c's alpha is ignored. E.g.
        // c = 0xFF336699 gives 0x330000, 0x6600 and 0x99.
        int cr = (c >> 16 & 0x0ff) << 16;
        int cg = (c >> 8 & 0x0ff) << 8;
        int cb = c & 0x0ff;

        try {
            int originalWidth = b.getWidth();
            int originalHeight = b.getHeight();

            // Pixels are read row-major with a stride equal to the width, so index y * width + x
            // addresses pixel (x, y).
            int[] pixels = new int[originalWidth * originalHeight];
            b.getPixels(pixels, 0, originalWidth, 0, 0, originalWidth, originalHeight);

            for (int y = 0; y < originalHeight; y++) {
                for (int x = 0; x < originalWidth; x++) {
                    int color = pixels[y * originalWidth + x];
                    int a = (color >> 24) & 0x0ff;

                    // Only non-transparent pixels change, and each keeps its own alpha: with that
                    // c, pixel 0x80FFFFFF becomes 0x80336699, while pixels with alpha 0 stay as
                    // they are.
                    if (a > 0x0) {
                        int newColor = a << 24 | 
                                       cr |
                                       cg |
                                       cb;

                        pixels[y * originalWidth + x] = newColor;
                    }
                }
            }

            // Writes the pixels back in place; any exception from a null or immutable bitmap is
            // swallowed and leaves the bitmap unchanged.
            b.setPixels(pixels, 0, originalWidth, 0, 0, originalWidth, originalHeight);
        }
        catch (Exception e) {
        }
    }


    /**
     * DownloadServiceのインスタンスを取得する
     * @return インスタンス
     */
    public static DownloadService getDownloadService() {
        // Returns whatever setDownloadService last stored, and null until then.
        return downloadService;
    }

    /**
     * DownloadServiceのインスタンスを設定する
     * @param downloadService 設定するインスタンス
     */
    public static void setDownloadService(DownloadService downloadService) {
        App.downloadService = downloadService;
    }

    /**
     * Webのキャッシュディレクトリを取得する
     * @return キャッシュディレクトリ
     */
    public static File getWebcacheDir() {
        // The directory under the cache dir is created on first use and returned on later calls.
        File f = new File(App.getContext().getCacheDir(), "webcahce");

        if (!f.exists()) {
            f.mkdirs();
        }

        return f;
    }
}
