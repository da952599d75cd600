/*
 * Serializable bean for one rule sending a URL to an app. Every field has a getter and a matching
 * setter, so PropertyUtil.getFieldNames lists all seven as properties. String fields start empty
 * and enable starts true, but rules starts null, so code reading getRules from an instance made
 * with the no-argument constructor must handle null.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Intent;

import java.io.Serializable;

/**
 * URLパターンに一致したURLを開くアプリのルール。IntentSendUtilがリスト順に判定します。
 * intentNameが"habit1"、"habit2"のものはアプリではなく予約名です。
 */
public class IntentInfo implements Serializable {

    private String src = "";

    /**
     * Stays null until a constructor or setter supplies an array.
     */
    private String[] rules = null;

    private boolean endWildcard = false;

    /** 有効かどうか */
    private boolean enable = true;

    /** 起動するアプリのパッケージ名 */
    private String intentPackageName = "";

    /** 起動するアクティビティ名 */
    private String intentName = "";

    /** アプリ名 */
    private String appName = "";

    public IntentInfo() {
    }

    public IntentInfo(String src, String[] rules, boolean endWildcard, String intentPackageName, String intentName, String appName) {
        this.src = src;
        // The array is stored by reference, so later changes the caller makes to it show through
        // getRules.
        this.rules = rules;
        this.endWildcard = endWildcard;
        this.intentPackageName = intentPackageName;
        this.intentName = intentName;
        this.appName = appName;
    }

    /**
     * @return src
     */
    public String getSrc() {
        return src;
    }

    /**
     * @param src セットする src
     */
    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * @return rules
     */
    public String[] getRules() {
        // Returns the stored array itself, so changing its elements changes this rule.
        return rules;
    }

    /**
     * @param rules セットする rules
     */
    public void setRules(String[] rules) {
        this.rules = rules;
    }

    /**
     * @return endWildcard
     */
    public boolean isEndWildcard() {
        return endWildcard;
    }

    /**
     * @param endWildcard セットする endWildcard
     */
    public void setEndWildcard(boolean endWildcard) {
        this.endWildcard = endWildcard;
    }

    /**
     * @return enable
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * @param enable セットする enable
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * @return intentPackageName
     */
    public String getIntentPackageName() {
        return intentPackageName;
    }

    /**
     * @param intentPackageName セットする intentPackageName
     */
    public void setIntentPackageName(String intentPackageName) {
        this.intentPackageName = intentPackageName;
    }

    /**
     * @return intentName
     */
    public String getIntentName() {
        return intentName;
    }

    /**
     * @param intentName セットする intentName
     */
    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    /**
     * @return appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName セットする appName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

}
