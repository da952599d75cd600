/*
 * Sets a WebView's user-agent string for a URL, trying three tiers in turn. The first tier is a
 * forced string. The second is the first enabled URL pattern that matches and whose uaId names a
 * stored user agent. The third is the configured default. The return value tells whether the first
 * or second tier applied; the default tier returns false.
 */
package jp.norletor.pigsty.Habit_Browser.Util.UserAgent;

import android.webkit.WebView;

import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.App;
import jp.norletor.pigsty.Habit_Browser.Util.Intent.IntentSendUtil;
import jp.norletor.pigsty.Habit_Browser.Util.Is;

public class UserAgentUtil {

    /**
     * UserAgent適応.
     *
     * @param webView WebView
     * @param url URL
     * @param forceUserAgent 強制的に適応するUserAgent
     * @return 結果
     */
    public static boolean applyUserAgent(WebView webView, String url, String forceUserAgent) {
        // This overload always falls back to the default user agent when nothing else applies.
        return applyUserAgent(webView, url, forceUserAgent, true);
    }

    /**
     * UserAgent適応.
     *
     * @param webView WebView
     * @param url URL
     * @param forceUserAgent 強制的に適応するUserAgent
     * @param isDefaultApply デフォルトUAを適応するかどうか
     * @return 結果
     */
    public static boolean applyUserAgent(WebView webView, String url, String forceUserAgent, boolean isDefaultApply) {

        String ua = webView.getSettings().getUserAgentString();

        // 強制UA設定
        if(!Is.isBlank(forceUserAgent)) {
            try {
                webView.getSettings().setUserAgentString(forceUserAgent);

            } catch(Exception e) {

            }

            // A non-blank forced string wins outright and returns true even if setting it threw.
            return true;
        }

        // URL毎
        if(url != null) {

            // UA毎設定
            for(UserAgentPatternInfo sourceInfo : AppStatus.getUserAgentPatternList()) { // UserAgentタイプ毎

                // Patterns are tried in list order. The first enabled one that matches and
                // resolves to a stored user agent ends the search.
                if(sourceInfo.isEnable() && isTarget(sourceInfo, url)) {

                    try {
                        // UA取得
                        ua = null;
                        for(UserAgentInfo info : AppStatus.getUserAgentInfoList()) {
                            if(info.getId() == sourceInfo.getUaId()) {
                                ua = info.getUa();
                                break;
                            }
                        }

                        // A pattern whose uaId matches no stored UserAgentInfo is skipped, and the
                        // loop moves on to the next pattern.
                        if(ua != null) {
                            webView.getSettings().setUserAgentString(ua);

                            return true;
                        }

                    } catch(Exception e) {

                    }
                }
            }
        }

        // デフォルト設定
        if(isDefaultApply) {
            try {
    
                ua = "";
                // The default id comes from the conf_general_useragent preference, 0 if unset. If
                // no stored user agent has that id, ua keeps the empty string set just above, and
                // that is what gets applied.
                long select = App.getLong("conf_general_useragent", 0);
                for(UserAgentInfo info : AppStatus.getUserAgentInfoList()) {
                    if(info.getId() == select) {
                        ua = info.getUa();
                        break;
                    }
                }
    
                webView.getSettings().setUserAgentString(ua);
    
            } catch(Exception e) {
    
            }
        }

        // This is reached both when the default was applied and when isDefaultApply is false; in
        // the second case the WebView's current user agent is left untouched.
        return false;
    }

    /**
     * 指定URLに、指定したルールが合致するかどうか判定.
     *
     * @param sourceInfo UserAgentパターン
     * @param url 判定対象URL
     * @return 合致した場合、true
     */
    private static boolean isTarget(UserAgentPatternInfo sourceInfo, String url) {
        // Matching is delegated to IntentSendUtil.isMatch, with the pattern's split rules and its
        // trailing-wildcard flag.
        return IntentSendUtil.isMatch(url, sourceInfo.getRules(), sourceInfo.isEndWildcard());
    }
}
