/*
 * Holds one request-block rule string as a serializable bean with a no-argument constructor and a
 * matching getter and setter, the shape PropertyUtil.getFieldNames accepts.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Replace;

import java.io.Serializable;

/**
 * リクエストブロックのルール
 */
public class ReplaceInfo implements Serializable {

    /** ブロックするURLに含まれる文字列 */
    private String where = "";

    public ReplaceInfo() {
    }

    public ReplaceInfo(String where) {
        this.where = where;
    }

    /**
     * @return where
     */
    public String getWhere() {
        return where;
    }

    /**
     * @param where セットする where
     */
    public void setWhere(String where) {
        this.where = where;
    }

}
