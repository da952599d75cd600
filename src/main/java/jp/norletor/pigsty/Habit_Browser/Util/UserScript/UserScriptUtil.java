/*
 * Parses user-script source into UserScriptInfo, decides which enabled scripts apply to a URL, and
 * runs script text in a WebView by loading it as a javascript: URL. parse reads the header between
 * the ==UserScript== markers with parseHeaderLine and turns @include and @exclude patterns into
 * the split form that isTarget expects. It then saves the full text. executeUserScript(WebView,
 * String) scans the AppStatus script list on a background thread and posts each match back through
 * a Handler made on the caller's thread, so that thread must have a Looper.
 */
package jp.norletor.pigsty.Habit_Browser.Util.UserScript;

import android.os.Handler;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class UserScriptUtil {

    /**
     * ユーザースクリプト実行用Javascript.
     */
    private static final String SCRIPT_TEMPLATE = "javascript:(function() { try { %s } catch (habitexception) { } })();";

    /**
     * WebView に対して、ユーザスクリプトを実行する.
     *
     * @param webView WebView
     * @param info ユーザスクリプト
     */
    public static void executeUserScript(final WebView webView, final UserScriptInfo info) {
        // ユーザスクリプトの実行
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The template wraps the text in an anonymous function with try/catch, so a
                    // script error stays inside that function. String.format substitutes the
                    // argument without interpreting it, so a '%' inside the script is inserted as
                    // it is.
                    webView.loadUrl(String.format(SCRIPT_TEMPLATE, info.getScript()));

                } catch(Exception e) {
                    Util.LogError(e);
                }
            }
        }, 100);
    }

    /**
     * WebView に対して、ユーザスクリプトを実行する.
     *
     * @param webView WebView
     * @param url URL
     */
    public static void executeUserScript(final WebView webView, final String url) {

        // No user scripts run on the habit:home page.
        if("habit:home".equals(url)) {
            return;
        }

        // The Handler is created here, on the calling thread, because Handler() needs that
        // thread's Looper. The worker thread below uses it to post back.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Matching runs on the worker thread, and only the loadUrl call is posted back
                    // to the handler's thread.
                    for(UserScriptInfo info : AppStatus.getUserScriptInfoList()) {

                        // 少し待機
                        Thread.sleep(1);

                        if(isTarget(info, url)) {
                            // Each matching script is posted separately, 10 ms later, in list
                            // order.
                            // 実行
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run(){
                                    try {
                                        // getScript() reads storage when this post runs, not when
                                        // the match was found.
                                        webView.loadUrl(String.format(SCRIPT_TEMPLATE, info.getScript()));
                        
                                    } catch(Exception e) {
                                        
                                    }
                                }
                            }, 10);
                        }
                    }

                } catch(Exception e) {
                    
                }
            }
        }).start();
    }

    /**
     * WebView に対して、JavaScriptを実行する.
     *
     * @param webView WebView
     * @param script スクリプト
     */
    public static void executeJavaScript(final WebView webView, final String script) {
        // ユーザスクリプトの実行
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl(String.format(SCRIPT_TEMPLATE, script));

                } catch(Exception e) {
                    
                }
            }
        }, 100);
    }

    /**
     * 指定URLが、指定したユーザスクリプトに合致するかどうか判定.
     *
     * @param sourceInfo ユーザスクリプト
     * @param url 判定対象URL
     * @return 合致した場合、true
     */
    public static boolean isTarget(UserScriptInfo sourceInfo, String url) {
        // 有効化どうか
        if(sourceInfo.isEnable()) {
            // 除外ルール合致判定
            for(int i=0; i<sourceInfo.getExcludeRuleList().size(); i++) {
                // Exclusions are checked first, so a URL that matches any exclude rule is rejected
                // even if an include rule also matches. The flag list is read at the same index,
                // so both lists must have the same length.
                if(IntentSendUtil.isMatch(url, sourceInfo.getExcludeRuleList().get(i), sourceInfo.getExcludeRuleEndwiths().get(i))) {
                    // 適応不可
                    return false;
                }
            }

            // 適応ルール合致判定
            if(sourceInfo.getIncludeRuleList().size() > 0) {
                // A script with no @include lines never runs; otherwise the first matching include
                // accepts it. Example: the include "*foo*" is stored as ["", "foo"] with end flag
                // true.
                for(int i=0; i<sourceInfo.getIncludeRuleList().size(); i++) {
                    if(IntentSendUtil.isMatch(url, sourceInfo.getIncludeRuleList().get(i), sourceInfo.getIncludeRuleEndwiths().get(i))) {
                        // 適応可能
                        return true;
                    }
                }

            } else {
                //適応ルールが無く、
                // 適応不可
                return false;
            }

        } else {
            // 適応不可
            return false;
        }

        // 適応不可
        return false;
    }

    /**
     * ユーザスクリプトの解析.
     *
     * @param src スクリプト
     */
    public static UserScriptInfo parse(String src) {
        try {
            UserScriptInfo info = new UserScriptInfo();
            // The id is the current time in milliseconds and doubles as the storage key prefix
            // that setScript uses below.
            info.setId("" + System.currentTimeMillis());

            // 改行コードを統一
            String uss = (src.replaceAll("\r\n", "\n")).replaceAll("\r", "\n");
            // isHeader turns true at the ==UserScript== line. Only // lines after it and before
            // ==/UserScript== are parsed, and lines that do not start with // are ignored
            // throughout.
            boolean isHeader = false;
            List<String> includeList = new ArrayList<String>();
            List<String> excludeList = new ArrayList<String>();

            //ヘッダーを解析
            String[] lines = uss.split("\n");
            for(String line : lines) {
                String s = line.trim();

                if(s.startsWith("//")) {
                    // 解析中の場合
                    if(isHeader) {
                        // 完了した場合
                        if(s.contains("==/UserScript==")) {
                            // Parsing stops at the closing marker, and nothing after it is
                            // examined.
                            break;

                        // まだ完了していない場合
                        } else {
                            // 解析
                            String[] arr = parseHeaderLine(s);

                            // 名前
                            if(arr[0].equals("@name")) {
                                // Keys are compared in lowercase because parseHeaderLine
                                // lowercases them. Unknown keys are ignored, and a repeated @name,
                                // @version, @description or @namespace keeps the last value.
                                info.setName(arr[1]);

                            // バージョン
                            } else if(arr[0].equals("@version")) {
                                info.setVersion(arr[1]);

                            // include
                            } else if(arr[0].equals("@include")) {
                                // @include and @exclude may repeat; all values are collected here
                                // and converted after the loop.
                                includeList.add(arr[1]);

                            // exclude
                            } else if(arr[0].equals("@exclude")) {
                                excludeList.add(arr[1]);

                            // 概要
                            } else if(arr[0].equals("@description")) {
                                info.setDescription(arr[1]);

                            // 名前空間
                            } else if(arr[0].equals("@namespace")) {
                                info.setNamespace(arr[1]);

                            // require
                            } else if(arr[0].equals("@require")) {
                                info.getRequireList().add(arr[1]);
                            }
                        }
                    // 解析開始前の場合
                    } else {
                        // 解析開始
                        if(s.contains("==UserScript==")) {
                            isHeader = true;
                        }
                    }
                }
            }

            // インクルールールを変換
            for(String include : includeList) {
                // Rules are lowercased and split at each '*'. Example: "*Foo*Bar*" becomes ["",
                // "foo", "bar"], because split drops the trailing empty piece, and its end flag is
                // true, so the trailing wildcard survives only in that flag.
                info.getIncludeRuleList().add((include.toLowerCase()).split(Pattern.quote("*")));
                info.getIncludeRuleEndwiths().add(include.endsWith("*"));
            }

            // エクスクールールを変換
            for(String exclude : excludeList) {
                info.getExcludeRuleList().add((exclude.toLowerCase()).split(Pattern.quote("*")));
                info.getExcludeRuleEndwiths().add(exclude.endsWith("*"));
            }

            // スクリプト設定
            info.setScript(uss);

            // By now the whole normalised source, header included, has been saved under the new
            // id, so the returned info can load it through getScript.
            return info;

        } catch(Exception e) {
            // Any exception, including the one a null src causes, yields null rather than a partly
            // filled info.
            return null;
        }
    }

    /**
     * ヘッダー行の解析.
     *
     * @param line 行
     * @return 1:設定名, 2:設定値
     */
    private static String[] parseHeaderLine(String line) {

        // 1:要素名, 2:要素値
        String[] res = new String[2];
        // Both slots start as empty strings, so parse can call equals on res[0] even for a line
        // with no @ token.
        res[0] = "";
        res[1] = "";

        String s = line.replaceAll("\t", " ").trim();

        // 要素(@で始まっていない)をスキップ
        String[] ss = s.split(Pattern.quote(" "));
        // Splitting on a single space leaves empty tokens where spaces repeat, and k ends one past
        // the first token that starts with @. Example: "// @include  *foo*" splits to ["//",
        // "@include", "", "*foo*"], giving the key @include and k = 2.
        int k = 0;
        for(int i=0; i<ss.length; i++) {
            if(ss[i].startsWith("@")) {
                res[0] = ss[i].toLowerCase();
                k = i + 1;
                break;
            }
        }
        // 値を取得
        if(k < ss.length && !res[0].isEmpty()) {
            // The value is cut from the whole line after the key, not rebuilt from tokens, so
            // spaces inside it are kept; in the example it is "*foo*". If the key is the last
            // token, k equals the token count and the value stays empty.
            k = s.indexOf(res[0]);
            res[1] = s.substring(k + res[0].length()).trim();
        }

        return res;
    }

}
