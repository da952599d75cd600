/*
 * In-memory entry of an action list, holding its menu id, title, icon, disabled flag and click
 * listener. Unlike the Serialize beans it does not implement Serializable, and it holds a Bitmap
 * and a View.OnClickListener. The fields are only stored: nothing here acts on disable or calls
 * the listener.
 */
package jp.norletor.pigsty.Habit_Browser.Util.Action;

import android.graphics.Bitmap;
import android.view.View;

/**
 * アクションリストの項目
 */
public class ActionInfo {

    /** メニューID */
    private int id = 0;

    /** タイトル */
    private String title = null;

    /** アイコン */
    private Bitmap icon = null;

    /** 無効状態かどうか */
    private boolean disable = false;

    /** クリック時のリスナ */
    private View.OnClickListener onClickListener = null;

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
        this.id = id;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title セットする title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return icon
     */
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * @param icon セットする icon
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    /**
     * @return disable
     */
    public boolean isDisable() {
        return disable;
    }

    /**
     * @param disable セットする disable
     */
    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /**
     * @return onClickListener
     */
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    /**
     * @param onClickListener セットする onClickListener
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // The listener is null by default, so callers check it before invoking.
        this.onClickListener = onClickListener;
    }

}
