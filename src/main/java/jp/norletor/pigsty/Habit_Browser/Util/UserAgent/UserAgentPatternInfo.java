package jp.norletor.pigsty.Habit_Browser.Util.UserAgent;

import java.io.Serializable;

/**
 * One URL rule that selects a user agent by id. UserAgentUtil checks these rules in list order.
 */
public class UserAgentPatternInfo implements Serializable {

    private String src = "";

    /**
     * Pattern pieces, passed with endWildcard to IntentSendUtil.isMatch. Null until set.
     */
    private String[] rules = null;

    private boolean endWildcard = false;

    /**
     * Compared with UserAgentInfo.getId(). A rule whose id matches no entry is skipped.
     */
    private long uaId = 0;

    /** 有効かどうか */
    private boolean enable = true;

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
     * @return uaId
     */
    public long getUaId() {
        return uaId;
    }

    /**
     * @param uaId セットする uaId
     */
    public void setUaId(long uaId) {
        this.uaId = uaId;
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


    
}
