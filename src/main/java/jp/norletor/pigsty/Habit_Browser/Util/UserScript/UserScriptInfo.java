/*
 * Holds one parsed user script: its header metadata, its include and exclude URL rules and an
 * enabled flag, while the script text itself lives in storage keyed by the id. The rule lists run
 * in parallel. The i-th entry of includeRuleList is a rule split at each '*', and the i-th entry
 * of includeRuleEndwiths records whether that rule ended with '*'; the exclude lists pair the same
 * way. getScript, setScript and delete all build the key id + "user.js" for Util, so changing the
 * id after saving points them at a different entry.
 */
package jp.norletor.pigsty.Habit_Browser.Util.UserScript;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.norletor.pigsty.Habit_Browser.Util.Util;

public class UserScriptInfo implements Serializable {

    /**
     * Besides naming the script, the id is the storage key prefix for the script text.
     * UserScriptUtil.parse sets it to the current time in milliseconds as a string.
     */
    private String id = "";

    private String name = "";

    private String namespace = "";

    private String description = "";

    private List<String> requireList = new ArrayList<String>();

    private String version = "";

    /**
     * Each element is one rule, already lowercased and split at '*'. It must stay at the same
     * index as its flag in includeRuleEndwiths, because isTarget reads both lists with one index.
     */
    private List<String[]> includeRuleList = new ArrayList<String[]>();

    private List<Boolean> includeRuleEndwiths = new ArrayList<Boolean>();

    /**
     * Same index pairing as the include lists, with excludeRuleEndwiths holding the
     * trailing-wildcard flags.
     */
    private List<String[]> excludeRuleList = new ArrayList<String[]>();

    private List<Boolean> excludeRuleEndwiths = new ArrayList<Boolean>();

    /** 有効かどうか */
    private boolean enable = true;

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id セットする id
     */
    public void setId(String id) {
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
     * @return namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @param namespace セットする namespace
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description セットする description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return requireList
     */
    public List<String> getRequireList() {
        return requireList;
    }

    /**
     * @param requireList セットする requireList
     */
    public void setRequireList(List<String> requireList) {
        this.requireList = requireList;
    }

    /**
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version セットする version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return includeRuleList
     */
    public List<String[]> getIncludeRuleList() {
        return includeRuleList;
    }

    /**
     * @param includeRuleList セットする includeRuleList
     */
    public void setIncludeRuleList(List<String[]> includeRuleList) {
        this.includeRuleList = includeRuleList;
    }

    /**
     * @return includeRuleEndwiths
     */
    public List<Boolean> getIncludeRuleEndwiths() {
        return includeRuleEndwiths;
    }

    /**
     * @param includeRuleEndwiths セットする includeRuleEndwiths
     */
    public void setIncludeRuleEndwiths(List<Boolean> includeRuleEndwiths) {
        this.includeRuleEndwiths = includeRuleEndwiths;
    }

    /**
     * @return excludeRuleList
     */
    public List<String[]> getExcludeRuleList() {
        return excludeRuleList;
    }

    /**
     * @param excludeRuleList セットする excludeRuleList
     */
    public void setExcludeRuleList(List<String[]> excludeRuleList) {
        this.excludeRuleList = excludeRuleList;
    }

    /**
     * @return excludeRuleEndwiths
     */
    public List<Boolean> getExcludeRuleEndwiths() {
        return excludeRuleEndwiths;
    }

    /**
     * @param excludeRuleEndwiths セットする excludeRuleEndwiths
     */
    public void setExcludeRuleEndwiths(List<Boolean> excludeRuleEndwiths) {
        this.excludeRuleEndwiths = excludeRuleEndwiths;
    }

    /**
     * @return script
     */
    public String getScript() {
        // Reads storage on every call rather than caching. The cast assumes that whatever Util
        // holds under that key is a String.
        String script = (String)Util.read(getId() + "user.js");
        return script;
    }

    /**
     * @param script セットする script
     */
    public void setScript(String script) {
        // Writes under the same key getScript reads, so the id must be set before this is called.
        Util.save(getId() + "user.js", script, false);
    }

    /**
     * 削除.
     */
    public void delete() {
        // Removes only the stored script text; the fields of this object stay as they are.
        Util.remove(getId() + "user.js");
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
