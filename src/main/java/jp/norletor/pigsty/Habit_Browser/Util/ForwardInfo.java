/*
 * Holds a forward target: a URL, whether to open it in a new tab, and an int kind, which default
 * to null, false and 0. Setters store values without checks.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

/**
 * 転送情報
 */
public class ForwardInfo {

    // URL
    private String url = null;

    // 新しいタブで開くか
    private boolean newTab = false;

    // 転送の種類
    private int kind = 0;

    // URL取得
    public String getUrl() {
        return url;
    }

    // URL設定
    public void setUrl(String url) {
        this.url = url;
    }

    // 新しいタブで開くか取得
    public boolean isNewTab() {
        return newTab;
    }

    // 新しいタブで開くか設定
    public void setNewTab(boolean newTab) {
        this.newTab = newTab;
    }

    // 転送の種類取得
    public int getKind() {
        return kind;
    }

    // 転送の種類設定
    public void setKind(int kind) {
        this.kind = kind;
    }

}
