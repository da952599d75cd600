package jp.norletor.pigsty.Habit_Browser.Serialize;

import java.io.Serializable;

/**
 * タブ情報
 */
public class SerializeTabInfo implements Serializable {

}
