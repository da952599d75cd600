/*
 * Serializable description of an external app action. It stores the Intent as a URI string and the
 * icon as bytes, so the whole record can be serialized. kind selects how the intent is used, and
 * menuFlg marks whether the action is shown in the menu.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Action;

import java.io.Serializable;

/**
 * 外部アプリ連携アクション情報
 * idは10001以降をQuickMenuUtilが割り当てます。
 * kindは 0:アプリ起動、1:ショートカット、2:共有(ACTION_SEND)、3:表示(ACTION_VIEW) です。
 */
public class IntentActionInfo implements Serializable {

    /** ID */
    private int id = 0;

    /** 種類 */
    private int kind = 0;

    /** Intent.toUri(0)で作ったインテント */
    private String intent = null;

    /** 名称 */
    private String name = null;

    /** アイコン画像 */
    private byte[] icon = null;

    /** メニューに表示するかどうか */
    private boolean menuFlg = false;

    /**
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id セットする id
     */
    public void setId(int id) {
        // A fresh instance has id 0, below the range that QuickMenuUtil assigns.
        this.id = id;
    }

    /**
     * @return kind
     */
    public int getKind() {
        return kind;
    }

    /**
     * @param kind セットする kind
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * @return intent
     */
    public String getIntent() {
        return intent;
    }

    /**
     * @param intent セットする intent
     */
    public void setIntent(String intent) {
        // Holds Intent.toUri(0) text; Intent.parseUri with flag 0 turns it back into an Intent.
        this.intent = intent;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name セットする name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return icon
     */
    public byte[] getIcon() {
        return icon;
    }

    /**
     * @param icon セットする icon
     */
    public void setIcon(byte[] icon) {
        this.icon = icon;
    }

    /**
     * @return menuFlg
     */
    public boolean isMenuFlg() {
        return menuFlg;
    }

    /**
     * @param menuFlg セットする menuFlg
     */
    public void setMenuFlg(boolean menuFlg) {
        // Defaults to false, so a new action reads as not shown.
        this.menuFlg = menuFlg;
    }

}
