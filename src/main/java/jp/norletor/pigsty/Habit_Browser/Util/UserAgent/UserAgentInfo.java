/*
 * Serializable bean that pairs a display name with a user-agent string under a numeric id. The id
 * defaults to the creation time in milliseconds, which keeps it away from 0.
 */
package jp.norletor.pigsty.Habit_Browser.Util.UserAgent;

import java.io.Serializable;

/**
 * UserAgent情報
 * id 0はデフォルトのUserAgentを表すため、idは作成時の時刻で初期化します。
 */
public class UserAgentInfo implements Serializable {

    /** ID */
    private long id = System.currentTimeMillis();

    /** 名称 */
    private String name = "";

    /** UserAgent文字列 */
    private String ua = "";

    public UserAgentInfo() {
    }

    public UserAgentInfo(String name, String ua) {
        this.name = name;
        this.ua = ua;
    }

    /**
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id セットする id
     */
    public void setId(long id) {
        this.id = id;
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
     * @return ua
     */
    public String getUa() {
        return ua;
    }

    /**
     * @param ua セットする ua
     */
    public void setUa(String ua) {
        this.ua = ua;
    }

}
