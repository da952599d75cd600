/*
 * Builds, tints and caches the quick-menu icons, supplies menu titles and ids from resource
 * arrays, and runs the dialogs where the user picks a quick-menu entry. Built-in entries use ids
 * up to 10000 and drawable resources. Entries above 10000 are user-added intent actions kept in
 * AppStatus's intent action list, saved under "intent_action_list", and carry their own icon
 * bytes. Icons go from getIcon into the raw cache of getIconCache, then into three tinted caches
 * keyed by id and status that rebuild when the theme color changes; clearIconCache empties all
 * four. showChoiceList starts a chain of dialogs that ends by saving a new intent action, or
 * choosing a built-in id, and passing the result to the listener.
 */
package jp.norletor.pigsty.Habit_Browser.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norletor.pigsty.Habit_Browser.Adapter.ApplicationListAdapter;
import jp.norletor.pigsty.Habit_Browser.R;
import jp.norletor.pigsty.Habit_Browser.Status.AppStatus;
import jp.norletor.pigsty.Habit_Browser.Util.Action.IntentActionInfo;
import jp.norletor.pigsty.Habit_Browser.Util.Comparator.RunAppIntentInfoComparator;
import jp.norletor.pigsty.Habit_Browser.Util.Theme.ThemeInfo;

public class QuickMenuUtil {

    /**
     * Tinted copies for getThemeColorIcon, one array of ten per menu id and indexed by status,
     * built with the theme's activity foreground color.
     */
    private static Map<Integer, ColorIconInfo[]> themeColorIcon = new HashMap<>();
    /**
     * Tinted copies for getQuickMenuIcon, built with the theme's quick-menu icon color; each entry
     * also records the apply-app-icon setting it was built under.
     */
    private static Map<Integer, ColorIconInfo[]> cacheQuickIcon = new HashMap<>();
    /**
     * Tinted copies for getColorIcon, built with the theme's toolbar icon color and the
     * apply-app-icon setting.
     */
    private static Map<Integer, ColorIconInfo[]> cacheColorIcon = new HashMap<>();
    /**
     * Untinted decoded icons, ten slots per id indexed by status. All three tinted caches copy
     * from these bitmaps before tinting, so the entries here are not recolored.
     */
    private static Map<Integer, Bitmap[]> cacheIcon = new HashMap<>();
    /**
     * Display names indexed directly by numeric menu id and filled once by the static block; ids
     * with no resource entry stay null, and an id of 100 or more would not fit.
     */
    private static String[] menuNameArray = new String[100];
    /**
     * Message code the shortcut Handler in showChoiceRunAppShortcutList acts on; a listener must
     * post the shortcut result Intent as the message obj with this what value, and other codes are
     * ignored.
     */
    public static final int REQUEST_CREATE_SHORTCUT = 0x0100;

    static {
        // Reads quickmenu_item_values and quickmenu_item in parallel: position i of the values
        // array holds the id as text, and position i of the names array holds the title stored at
        // that id. This runs on first use of the class, so App must already be able to give
        // resources, and a non-numeric value makes parseInt throw during class initialization.
        TypedArray typedArray = App.getInstance().getResources().obtainTypedArray(R.array.quickmenu_item_values);
        for (int i = 0; i < typedArray.length(); i++) {
            String no = typedArray.getString(i);
            menuNameArray[Integer.parseInt(no)] = App.getResourceArrayStringValue(R.array.quickmenu_item, i, "");
        }
    }

    /**
     * Returns the icon for id and status tinted with the theme's activity foreground color. status
     * indexes a ten-slot array, so it must be 0 to 9. A cached entry is reused only while the
     * theme color still equals the color it was built with. After a theme change, the next call
     * rebuilds it from the raw icon.
     */
    public static Bitmap getThemeColorIcon(int id, int status) {
        ThemeInfo themeInfo = AppStatus.getSelectTheme();
        int nowColor = themeInfo.getActivityForeground();
        ColorIconInfo[] array = themeColorIcon.get(id);
        // The per-id array is created on first request, with one slot for each status.
        if (array == null) {
            themeColorIcon.remove(id);
            array = new ColorIconInfo[10];
            themeColorIcon.put(id, array);
        }
        // The cache key here is color alone; unlike the other two getters, this one ignores the
        // apply-app-icon setting.
        if (array[status] == null || array[status].color != nowColor) {
            Bitmap nomalIcon = getIconCache(id, status);
            // Tinting works on a mutable ARGB_8888 copy because fillColor writes pixels in place
            // and the raw bitmap in cacheIcon is shared by every tinted cache.
            Bitmap icon = nomalIcon.copy(Bitmap.Config.ARGB_8888, true);
            // Built-in ids below 10000 are one-color masks: each visible pixel takes the theme
            // color and keeps its own alpha. Intent-action icons above 10000 are returned as an
            // untinted copy.
            if (id < 10000) {
                fillColor(icon, nowColor);
            }
            ColorIconInfo info = new ColorIconInfo();
            info.icon = icon;
            info.color = nowColor;
            array[status] = info;
        }
        return array[status].icon;
    }

    /**
     * Same cache pattern as getThemeColorIcon, but with the toolbar icon color. An entry is
     * rebuilt when either the color or the theme's apply-app-icon flag differs from what the entry
     * recorded, so toggling that flag takes effect on the next call.
     */
    public static Bitmap getColorIcon(int id, int status) {
        ThemeInfo themeInfo = AppStatus.getSelectTheme();
        int nowColor = themeInfo.getToolbarIcon();
        ColorIconInfo[] array = cacheColorIcon.get(id);
        if (array == null) {
            cacheColorIcon.remove(id);
            array = new ColorIconInfo[10];
            cacheColorIcon.put(id, array);
        }
        // All three recorded values must match for reuse; a null slot is the first-request case.
        if (array[status] == null || array[status].color != nowColor || array[status].apply != themeInfo.isApplyAppIcon()) {
            Bitmap nomalIcon = getIconCache(id, status);
            Bitmap icon = nomalIcon.copy(Bitmap.Config.ARGB_8888, true);
            if (id < 10000) {
                fillColor(icon, nowColor);
            } else if (themeInfo.isApplyAppIcon()) {
                overlayColor(icon, nowColor);
            }
            ColorIconInfo info = new ColorIconInfo();
            info.icon = icon;
            info.color = nowColor;
            info.apply = themeInfo.isApplyAppIcon();
            array[status] = info;
        }
        return array[status].icon;
    }

    /**
     * Same as getColorIcon but uses the quick-menu icon color and its own cache, so toolbar and
     * quick-menu icons for one id can carry different colors at once.
     */
    public static Bitmap getQuickMenuIcon(int id, int status) {
        ThemeInfo themeInfo = AppStatus.getSelectTheme();
        int nowColor = themeInfo.getQuickmenuIcon();
        ColorIconInfo[] array = cacheQuickIcon.get(id);
        if (array == null) {
            cacheQuickIcon.remove(id);
            array = new ColorIconInfo[10];
            cacheQuickIcon.put(id, array);
        }
        if (array[status] == null || array[status].color != nowColor || array[status].apply != themeInfo.isApplyAppIcon()) {
            Bitmap nomalIcon = getIconCache(id, status);
            Bitmap icon = nomalIcon.copy(Bitmap.Config.ARGB_8888, true);
            if (id < 10000) {
                fillColor(icon, nowColor);
            } else if (themeInfo.isApplyAppIcon()) {
                overlayColor(icon, nowColor);
            }
            ColorIconInfo info = new ColorIconInfo();
            info.icon = icon;
            info.color = nowColor;
            info.apply = themeInfo.isApplyAppIcon();
            array[status] = info;
        }
        return array[status].icon;
    }

    /**
     * Tints the bitmap in place. Each pixel with nonzero alpha is reduced to a gray level m,
     * weighted 2:4:1 for red, green and blue, and each tint channel is then overlay-blended
     * against m while the pixel's alpha is kept. Fully transparent pixels are left alone. Any
     * exception, such as writing to an immutable bitmap, is swallowed and leaves the bitmap
     * unchanged; callers here pass mutable copies.
     */
    public static void overlayColor(Bitmap bitmap, int color) {
        // Only the red, green and blue bytes of color are used; its alpha byte is ignored.
        int cr = (0xFF0000 & color) >> 16;
        int cg = (0x00FF00 & color) >> 8;
        int cb = 0x0000FF & color;
        try {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int[] colors = new int[originalWidth * originalHeight];
            bitmap.getPixels(colors, 0, originalWidth, 0, 0, originalWidth, originalHeight);
            for (int y = 0; y < originalHeight; y++) {
                for (int x = 0; x < originalWidth; x++) {
                    int c = colors[y * originalWidth + x];
                    int a = (c >> 24) & 0xFF;
                    if (a > 0) {
                        int r = (c & 0x00FF0000) >> 16;
                        int g = (c & 0x0000FF00) >> 8;
                        int b = c & 0x000000FF;
                        // Example: pixel (70, 140, 210) gives (140 + 560 + 210) / 7 = 910 / 7 =
                        // 130, a mid-gray that sends overlay into its upper branch.
                        int m = clamp((r * 2 + g * 4 + b) / 7);
                        colors[y * originalWidth + x] = (a << 24)
                            | (overlay(cr, m) << 16)
                            | (overlay(cg, m) << 8)
                            | (overlay(cb, m));
                    }
                }
            }
            bitmap.setPixels(colors, 0, originalWidth, 0, 0, originalWidth, originalHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Overlay blend with back as the base layer. Example with front 200: back 130 takes the upper
     * branch, 200 + 130 - 26000 / 255 = 330 - 101 = 229, then 229 * 2 - 255 = 203; back 100 takes
     * the lower branch, 200 * 100 * 2 / 255 = 156. Integer division truncates at each step.
     */
    private static int overlay(int front, int back) {
        return back >= 128
            ? clamp((front + back - (front * back / (255))) * 2 - 255)
            : clamp(front * back * 2 / 255);
    }

    /**
     * Limits a channel value to the range 0 to 255 so that shifting it into place cannot spill
     * into the next byte.
     */
    private static int clamp(int c) {
        if (c < 0) {
            c = 0;
        } else if (c > 255) {
            c = 255;
        }
        return c;
    }

    /**
     * Replaces the color of every pixel whose alpha is above zero with the given rgb while keeping
     * that pixel's alpha, so soft antialiased edges stay soft. Example: color 0xFF3366CC turns
     * pixel 0x80FFFFFF into 0x803366CC. It works in place, and exceptions are swallowed as in
     * overlayColor.
     */
    public static void fillColor(Bitmap b, int color) {
        // The channels are masked and kept in their packed positions so they can be OR-ed straight
        // into each pixel after the alpha byte.
        int cr = ((0xFF0000 & color) >> 16) << 16;
        int cg = ((0x00FF00 & color) >> 8) << 8;
        int cb = 0x0000FF & color;
        try {
            int originalWidth = b.getWidth();
            int originalHeight = b.getHeight();
            int[] colors = new int[originalWidth * originalHeight];
            b.getPixels(colors, 0, originalWidth, 0, 0, originalWidth, originalHeight);
            for (int y = 0; y < originalHeight; y++) {
                for (int x = 0; x < originalWidth; x++) {
                    int c = colors[y * originalWidth + x];
                    int a = (c >> 24) & 0xFF;
                    if (a > 0) {
                        colors[y * originalWidth + x] = (a << 24) | cr | cg | cb;
                    }
                }
            }
            b.setPixels(colors, 0, originalWidth, 0, 0, originalWidth, originalHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Tints a copy of the raw icon with any caller-given color and returns it without caching, so
     * each call makes a new bitmap. It also flattens intent-action icons, because fillColor is
     * applied regardless of id. A null source icon makes copy throw, which is caught and turned
     * into a null result.
     */
    public static Bitmap getColorQuickmenuInfoIcon(int id, int status, int color) {
        Bitmap res = null;
        try {
            Bitmap icon = getIconCache(id, status);
            res = icon.copy(Bitmap.Config.ARGB_8888, true);
            fillColor(res, color);
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    /**
     * Takes a drawable resource id, not a menu id. It decodes the resource, tints a copy and
     * recycles the decoded original, because only the copy is returned. It returns null if
     * decoding or copying fails.
     */
    public static Bitmap getColorBitmapIcon(int id, int color) {
        Bitmap res = null;
        try {
            Bitmap icon = getBitmapResource(id);
            res = icon.copy(Bitmap.Config.ARGB_8888, true);
            fillColor(res, color);
            icon.recycle();
        } catch (Exception e) {
            res = null;
        }
        return res;
    }

    /**
     * Returns the untinted icon for id and status and loads it through getIcon on first request.
     * When getIcon gives null, the slot stays empty and the next call tries again. The returned
     * bitmap is the cached instance itself, so the tinting getters in this class copy it before
     * changing pixels.
     */
    public static Bitmap getIconCache(int id, int status) {
        if (!cacheIcon.containsKey(id) || cacheIcon.get(id) == null) {
            cacheIcon.remove(id);
            cacheIcon.put(id, new Bitmap[10]);
        }
        Bitmap[] array = cacheIcon.get(id);
        // The lines above already guarantee a non-null array for id, so this branch only repeats
        // that guarantee.
        if (array == null) {
            array = new Bitmap[10];
            cacheIcon.remove(id);
            cacheIcon.put(id, array);
        }
        if (array[status] == null) {
            array[status] = getIcon(id, status);
        }
        return array[status];
    }

    /**
     * Decodes a new bitmap on every call, which is why its results are cached by getIconCache. Ids
     * above 10000 use the stored intent action's icon bytes; when the action or its icon is
     * missing, the id falls back to 0 and its drawable. For built-in ids with two images, status 1
     * picks the alternate one, and any other status picks the other.
     */
    private static Bitmap getIcon(int id, int status) {
        if (id > 10000) {
            IntentActionInfo info = readIntentAction(id);
            if (info != null && info.getIcon() != null) {
                return ConvertUtil.convertBytesBitmap(info.getIcon());
            }
            // An unknown or deleted intent action shows the id-0 icon instead of nothing.
            id = 0;
        }
        Bitmap bitmap;

        switch (id) {
        case 0:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_0);
            break;
        case 1:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_1_disable) : getBitmapResource(R.drawable.ic_quickmenu_1);
            break;
        case 2:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_2_disable) : getBitmapResource(R.drawable.ic_quickmenu_2);
            break;
        case 3:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_3_stop) : getBitmapResource(R.drawable.ic_quickmenu_3);
            break;
        case 4:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_4);
            break;
        case 5:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_5);
            break;
        case 6:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_6);
            break;
        case 7:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_7_disable) : getBitmapResource(R.drawable.ic_quickmenu_7);
            break;
        case 8:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_8_disable) : getBitmapResource(R.drawable.ic_quickmenu_8);
            break;
        case 9:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_9);
            break;
        case 10:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_10);
            break;
        case 11:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_11);
            break;
        case 12:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_12_already) : getBitmapResource(R.drawable.ic_quickmenu_12);
            break;
        case 13:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_13);
            break;
        case 14:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_14);
            break;
        case 15:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_15_disable) : getBitmapResource(R.drawable.ic_quickmenu_15);
            break;
        // Here status 1 picks the base drawable and other statuses the suffixed one, the reverse
        // of most toggling entries; cases 44, 48, 55 and 64 follow this same order.
        case 16:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_16) : getBitmapResource(R.drawable.ic_quickmenu_16_sun);
            break;
        case 17:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_17);
            break;
        case 18:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_18);
            break;
        case 19:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_19_normal) : getBitmapResource(R.drawable.ic_quickmenu_19);
            break;
        case 20:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_20);
            break;
        case 21:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_21);
            break;
        case 22:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_22);
            break;
        case 23:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_23_disable) : getBitmapResource(R.drawable.ic_quickmenu_23);
            break;
        case 24:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_24);
            break;
        case 25:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_25);
            break;
        case 26:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_26);
            break;
        case 27:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_27);
            break;
        case 28:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_28_disable) : getBitmapResource(R.drawable.ic_quickmenu_28);
            break;
        case 29:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_29);
            break;
        case 30:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_30);
            break;
        case 31:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_31_disable) : getBitmapResource(R.drawable.ic_quickmenu_31);
            break;
        case 32:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_32);
            break;
        case 33:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_33);
            break;
        case 34:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_34);
            break;
        case 35:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_35);
            break;
        case 36:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_36);
            break;
        case 37:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_37_disable) : getBitmapResource(R.drawable.ic_quickmenu_37);
            break;
        case 38:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_38);
            break;
        case 39:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_39);
            break;
        case 40:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_40);
            break;
        case 41:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_41);
            break;
        case 42:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_42);
            break;
        case 43:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_43);
            break;
        case 44:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_44) : getBitmapResource(R.drawable.ic_quickmenu_44_off);
            break;
        case 45:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_45);
            break;
        case 46:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_46);
            break;
        case 47:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_47);
            break;
        case 48:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_48) : getBitmapResource(R.drawable.ic_quickmenu_48_off);
            break;
        case 49:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_49);
            break;
        case 50:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_50);
            break;
        case 51:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_51);
            break;
        case 52:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_52);
            break;
        case 53:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_53);
            break;
        case 54:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_54);
            break;
        case 55:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_55) : getBitmapResource(R.drawable.ic_quickmenu_55_off);
            break;
        case 56:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_56);
            break;
        case 57:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_57_off) : getBitmapResource(R.drawable.ic_quickmenu_57);
            break;
        case 58:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_58);
            break;
        case 59:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_59_off) : getBitmapResource(R.drawable.ic_quickmenu_59);
            break;
        case 60:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_60_off) : getBitmapResource(R.drawable.ic_quickmenu_60);
            break;
        case 61:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_61);
            break;
        case 62:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_62);
            break;
        case 63:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_63);
            break;
        case 64:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_64) : getBitmapResource(R.drawable.ic_quickmenu_64_off);
            break;
        case 65:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_65_off) : getBitmapResource(R.drawable.ic_quickmenu_65);
            break;
        case 66:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_66);
            break;
        case 67:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_67_disable) : getBitmapResource(R.drawable.ic_quickmenu_67);
            break;
        case 68:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_68_disable) : getBitmapResource(R.drawable.ic_quickmenu_68);
            break;
        case 69:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_69);
            break;
        case 70:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_70_disable) : getBitmapResource(R.drawable.ic_quickmenu_70);
            break;
        case 71:
            bitmap = (status == 1) ? getBitmapResource(R.drawable.ic_quickmenu_71_disable) : getBitmapResource(R.drawable.ic_quickmenu_71);
            break;
        // Any id without its own case, including negative ids and 10000, falls back to the id-0
        // drawable.
        default:
            bitmap = getBitmapResource(R.drawable.ic_quickmenu_0);
        }
        return bitmap;
    }

    /**
     * Empties all four caches and recycles their bitmaps. Each map is swapped for a new one before
     * its old entries are recycled, so a lookup made meanwhile finds an empty cache and builds
     * fresh icons. Each map is handled in its own try block, so a failure in one does not stop the
     * others. Bitmaps the getters already handed out are among those recycled, so views still
     * holding them must fetch new ones.
     */
    public static void clearIconCache() {
        try {
            Map<Integer, Bitmap[]> old = cacheIcon;
            cacheIcon = new HashMap<>();
            for (Integer k : old.keySet()) {
                Bitmap[] array = old.get(k);
                for (Bitmap b : array) {
                    if (b != null && !b.isRecycled()) {
                        try {
                            b.recycle();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            old.clear();
        } catch (Exception e) {
        }
        try {
            Map<Integer, ColorIconInfo[]> old = cacheColorIcon;
            cacheColorIcon = new HashMap<>();
            for (Integer k : old.keySet()) {
                ColorIconInfo[] array = old.get(k);
                for (ColorIconInfo info : array) {
                    if (info == null) {
                        continue;
                    }
                    if (info.icon != null && !info.icon.isRecycled()) {
                        try {
                            info.icon.recycle();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            Map<Integer, ColorIconInfo[]> old = cacheQuickIcon;
            cacheQuickIcon = new HashMap<>();
            for (Integer k : old.keySet()) {
                ColorIconInfo[] array = old.get(k);
                for (ColorIconInfo info : array) {
                    if (info == null) {
                        continue;
                    }
                    if (info.icon != null && !info.icon.isRecycled()) {
                        try {
                            info.icon.recycle();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            Map<Integer, ColorIconInfo[]> old = themeColorIcon;
            themeColorIcon = new HashMap<>();
            for (Integer k : old.keySet()) {
                ColorIconInfo[] array = old.get(k);
                for (ColorIconInfo info : array) {
                    if (info == null) {
                        continue;
                    }
                    if (info.icon != null && !info.icon.isRecycled()) {
                        try {
                            info.icon.recycle();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns titles in resource order, leaving out any entry whose id appears in excludes; a null
     * excludes keeps all of them. For the same excludes, the positions line up one for one with
     * getQuickMenuIdList, which showChoiceList relies on to map a picked row to its id.
     */
    public static String[] getQuickMenuTitleList(int[] excludes) {
        List<String> res = new ArrayList<>();
        String[] items = App.getContext().getResources().getStringArray(R.array.quickmenu_item);
        String[] ids = App.getContext().getResources().getStringArray(R.array.quickmenu_item_values);
        for (int i = 0; i < ids.length; i++) {
            int id = Util.parseInt(ids[i]);
            boolean isOk = true;
            if (excludes != null) {
                for (int e : excludes) {
                    if (id == e) {
                        isOk = false;
                        break;
                    }
                }
            }
            if (isOk) {
                res.add(items[i]);
            }
        }
        return res.toArray(new String[1]);
    }

    /**
     * Returns the ids in the same order and with the same filtering as getQuickMenuTitleList,
     * unboxed into an int array.
     */
    public static int[] getQuickMenuIdList(int[] excludes) {
        List<Integer> res = new ArrayList<>();
        String[] ids = App.getContext().getResources().getStringArray(R.array.quickmenu_item_values);
        for (int i = 0; i < ids.length; i++) {
            int id = Util.parseInt(ids[i]);
            boolean isOk = true;
            if (excludes != null) {
                for (int e : excludes) {
                    if (id == e) {
                        isOk = false;
                        break;
                    }
                }
            }
            if (isOk) {
                res.add(id);
            }
        }
        int[] result = new int[res.size()];
        for (int i = 0; i < res.size(); i++) {
            result[i] = res.get(i);
        }
        return result;
    }

    /**
     * Plain holder for one quick-menu entry; menuIcon stays null when getQuickMenuInfoById is
     * asked not to load icons for a built-in id.
     */
    public static class QuickMenuInfo {

        private int menuId = 0;
        private String menuName = null;
        private Bitmap menuIcon = null;

        public int getMenuId() {
            return menuId;
        }

        public void setMenuId(int menuId) {
            this.menuId = menuId;
        }

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public Bitmap getMenuIcon() {
            return menuIcon;
        }

        public void setMenuIcon(Bitmap menuIcon) {
            this.menuIcon = menuIcon;
        }
    }

    /**
     * Reads the id stored for the left-side slot at index under the key "conf_quickmenu_left_"
     * plus the index, for example "conf_quickmenu_left_3", with 0 as the default.
     */
    public static QuickMenuInfo getQuickMenuInfoLeftByIndex(int index) {
        int id = App.getInt("conf_quickmenu_left_" + index, 0);
        return getQuickMenuInfoById(id);
    }

    /**
     * Same lookup as the one-argument form, but the caller decides whether the icon is loaded.
     */
    public static QuickMenuInfo getQuickMenuInfoLeftByIndex(int index, boolean isGetIcon) {
        int id = App.getInt("conf_quickmenu_left_" + index, 0);
        return getQuickMenuInfoById(id, isGetIcon);
    }

    /**
     * Right-side counterpart, reading keys of the form "conf_quickmenu_right_" plus the index.
     */
    public static QuickMenuInfo getQuickMenuInfoRightByIndex(int index) {
        int id = App.getInt("conf_quickmenu_right_" + index, 0);
        return getQuickMenuInfoById(id);
    }

    public static QuickMenuInfo getQuickMenuInfoRightByIndex(int index, boolean isGetIcon) {
        int id = App.getInt("conf_quickmenu_right_" + index, 0);
        return getQuickMenuInfoById(id, isGetIcon);
    }

    public static QuickMenuInfo getQuickMenuInfoById(int id) {
        return getQuickMenuInfoById(id, true);
    }

    /**
     * For intent-action ids, the name comes from the stored action and the icon is always decoded
     * new through getIcon, bypassing the caches, even when isGetIcon is false. If the action no
     * longer exists, the name is empty and the id-0 icon is used. Built-in ids index menuNameArray
     * directly, so an id of 100 or more throws ArrayIndexOutOfBoundsException.
     */
    public static QuickMenuInfo getQuickMenuInfoById(int id, boolean isGetIcon) {
        QuickMenuInfo res = new QuickMenuInfo();
        res.setMenuId(id);
        if (id > 10000) {
            IntentActionInfo info = readIntentAction(id);
            if (info == null) {
                res.setMenuName("");
                res.setMenuIcon(getIconCache(0, 0));
            } else {
                res.setMenuName(info.getName());
                res.setMenuIcon(getIcon(id, 0));
            }
        } else {
            res.setMenuName(menuNameArray[id]);
            if (isGetIcon) {
                // Both branches load the cached raw icon at status 0; id 0 simply has its own
                // case.
                switch (id) {
                case 0:
                    res.setMenuIcon(getIconCache(0, 0));
                    break;
                default:
                    res.setMenuIcon(getIconCache(id, 0));
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns null when decoding throws, and BitmapFactory itself can return null for a resource
     * it cannot decode, so callers must handle null either way.
     */
    public static Bitmap getBitmapResource(int id) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), id);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Callback for the choice dialogs. onSelect gets the final entry; onSelectShortcut asks the
     * host to run the shortcut-creation activity of the given app and post the result to the
     * Handler as a REQUEST_CREATE_SHORTCUT message; onCancel is called for the cancel button or
     * for re-picking the current built-in id.
     */
    public interface QuickMenuChoiceListener {
        void onSelect(QuickMenuUtil.QuickMenuInfo info);
        void onSelectShortcut(RunAppIntentInfo info, Handler handler);
        void onCancel();
    }

    public interface OnSelectShortcut {
        void onSelectShortcut(Handler handler);
    }

    /**
     * Shows the single-choice list of quick-menu entries with the current one preselected. A null
     * listener shows nothing. Picking entry 54 opens the run-app kind list instead of finishing,
     * and any other pick finishes at once through onSelect.
     */
    public static void showChoiceList(final Activity activity, int now, final int[] excludes, final QuickMenuChoiceListener listener) {
        if (listener == null) {
            return;
        }
        final int nowOriginalId = now;
        // Any intent-action id is shown as entry 54, the entry that opens the run-app choices, so
        // a slot holding an app action preselects that row.
        final int nowId = now > 10000 ? 54 : now;
        String[] titles = QuickMenuUtil.getQuickMenuTitleList(excludes);
        final int[] ids = QuickMenuUtil.getQuickMenuIdList(excludes);
        // If the current id is excluded or unknown, the first row is preselected.
        int select = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == nowId) {
                select = i;
                break;
            }
        }
        // ダイアログに入れるリストを作る
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getStrings(R.string.conf_quickmenu_select_menu));
        builder.setCancelable(true);
        builder.setSingleChoiceItems(titles, select, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                int selectId = ids[which];
                // Re-picking the current built-in entry counts as a cancel. Entry 54 is exempt so
                // that one app action can be replaced by another.
                if (nowId != 54 && nowId == selectId) {
                    // 同じIDは選べない
                    listener.onCancel();
                } else {
                    // The old intent action is not removed on this path; removal waits until a
                    // final choice is made in a later list, so cancelling those dialogs keeps the
                    // existing action.
                    if (selectId == 54) {
                        // 起動するアプリの種類を選ぶ
                        QuickMenuUtil.showChoiceRunAppKindList(activity, listener, nowOriginalId);
                    } else {
                        // The previous intent action is deleted before the new entry is reported,
                        // which frees its id and drops its cached icons.
                        if (nowOriginalId > 10000) {
                            // もし以前のIDも追加アクションだったら現在のものは削除する
                            QuickMenuUtil.removeIntentAction(nowOriginalId);
                        }
                        listener.onSelect(QuickMenuUtil.getQuickMenuInfoById(selectId));
                    }
                }
                // ダイアログを消す
                dialog.dismiss();
            }
        });
        // Unlike the sub-dialogs, this cancel button also notifies the listener.
        builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ダイアログを消す
                dialog.dismiss();
                listener.onCancel();
            }
        });
        builder.show();
    }

    /**
     * Two-option form of the kind list, offering only applications and shortcuts; the which
     * positions must match the order of conf_array_runapp_shortcut.
     */
    public static void showChoiceRunAppApplicationShortcutKindList(final Activity activity, final QuickMenuUtil.QuickMenuChoiceListener listener, final int nowOriginalId) {
        String[] kinds = App.getResourceArrayStringsValue(R.array.conf_array_runapp_shortcut);
        AlertDialog.Builder kindBuilder = new AlertDialog.Builder(activity);
        kindBuilder.setTitle(App.getStrings(R.string.dialog_runapp_kind_title));
        kindBuilder.setCancelable(true);
        kindBuilder.setItems(kinds, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // アプリ
                    showChoiceRunAppApplicationList(activity, listener, nowOriginalId);
                } else if (which == 1) {
                    // ショートカット
                    showChoiceRunAppShortcutList(activity, listener, nowOriginalId);
                }
            }
        });
        // The empty handler only lets the button close the dialog; neither onSelect nor onCancel
        // is called.
        kindBuilder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        kindBuilder.show();
    }

    /**
     * Asks which kind of external action to add. Positions 0 to 3 of conf_array_runapp map in
     * order to launcher apps, shortcuts, share targets and link-opening apps, so the resource
     * order must stay in step with these branches.
     */
    public static void showChoiceRunAppKindList(final Activity activity, final QuickMenuUtil.QuickMenuChoiceListener listener, final int nowOriginalId) {
        String[] kinds = App.getResourceArrayStringsValue(R.array.conf_array_runapp);
        AlertDialog.Builder kindBuilder = new AlertDialog.Builder(activity);
        kindBuilder.setTitle(App.getStrings(R.string.dialog_runapp_kind_title));
        kindBuilder.setCancelable(true);
        kindBuilder.setItems(kinds, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // アプリ
                    showChoiceRunAppApplicationList(activity, listener, nowOriginalId);
                } else if (which == 1) {
                    // ショートカット
                    showChoiceRunAppShortcutList(activity, listener, nowOriginalId);
                } else if (which == 2) {
                    // 共有
                    showChoiceRunAppShareList(activity, listener, nowOriginalId);
                } else if (which == 3) {
                    // リンクを開く
                    showChoiceRunAppViewList(activity, listener, nowOriginalId);
                }
            }
        });
        kindBuilder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        kindBuilder.show();
    }

    /**
     * Lists every launcher activity, sorted by RunAppIntentInfoComparator. Picking one stores an
     * explicit launch intent as a new intent action of kind 0 and reports it through onSelect.
     */
    private static void showChoiceRunAppApplicationList(final Activity activity, final QuickMenuUtil.QuickMenuChoiceListener listener, final int nowOriginalId) {
        final PackageManager pm = App.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        final List<RunAppIntentInfo> list = new ArrayList<>();
        for (ResolveInfo info : apps) {
            RunAppIntentInfo r = new RunAppIntentInfo();
            r.setResolveInfo(info);
            r.setPm(pm);
            list.add(r);
        }
        Collections.sort(list, new RunAppIntentInfoComparator());

        ApplicationListAdapter adapter = new ApplicationListAdapter(activity, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getStrings(R.string.dialog_runapp_kind_other_title));
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The adapter shows list in the same order, so which indexes the picked app
                // directly.
                final RunAppIntentInfo info = list.get(which);
                if (nowOriginalId > 10000) {
                    // もし以前のIDも追加アクションだったら現在のものは削除する
                    QuickMenuUtil.removeIntentAction(nowOriginalId);
                }
                // The stored intent names the exact package and activity, so replaying it later
                // does not need to resolve the app again.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(info.getResolveInfo().activityInfo.packageName,
                    info.getResolveInfo().activityInfo.name);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentActionInfo intentInfo = new IntentActionInfo();
                intentInfo.setKind(0);
                // The intent is stored as text through toUri(0); the kind number records which
                // chooser created it.
                intentInfo.setIntent(intent.toUri(0));
                intentInfo.setName(info.getApplicationName());
                // The icon is stored as bytes so getIcon can rebuild it later without the
                // PackageManager.
                intentInfo.setIcon(ConvertUtil.convertDrawableBytes(info.getIcon()));
                // saveIntentAction sets the new id on intentInfo, so it must run before getId is
                // read on the next line.
                QuickMenuUtil.saveIntentAction(intentInfo);
                QuickMenuInfo qinfo = QuickMenuUtil.getQuickMenuInfoById(intentInfo.getId());
                listener.onSelect(qinfo);
            }
        });
        builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Lists apps that offer shortcut creation. Nothing is saved on selection; the host runs the
     * chosen app's shortcut activity and posts the result back through the Handler given to
     * onSelectShortcut.
     */
    private static void showChoiceRunAppShortcutList(final Activity activity, final QuickMenuUtil.QuickMenuChoiceListener listener, final int nowOriginalId) {
        PackageManager pm = App.getContext().getPackageManager();
        // 対応アプリを取得
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        final List<RunAppIntentInfo> list = new ArrayList<>();
        for (ResolveInfo info : apps) {
            RunAppIntentInfo r = new RunAppIntentInfo();
            r.setResolveInfo(info);
            r.setPm(pm);
            list.add(r);
        }
        Collections.sort(list, new RunAppIntentInfoComparator());
        // リストに表示
        ApplicationListAdapter adapter = new ApplicationListAdapter(activity, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getStrings(R.string.dialog_runapp_kind_other_title));
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final RunAppIntentInfo info = list.get(which);
                // ショートカットの追加を実施
                listener.onSelectShortcut(info, new Handler() {
                    @Override
                    public void handleMessage(Message messageIn) {
                        // Only a REQUEST_CREATE_SHORTCUT message is handled; any other what value
                        // leaves everything unchanged, including the old intent action.
                        switch (messageIn.what) {
                        case REQUEST_CREATE_SHORTCUT: {
                            // Reads the standard shortcut extras: the intent to launch, the label
                            // and an inline icon bitmap.
                            Intent data = (Intent) messageIn.obj;
                            // ショートカットの情報を取得
                            Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                            String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                            Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                            // Some shortcuts name an icon resource instead of a bitmap. It is
                            // looked up in the other app's resources by name, and any failure
                            // there leaves bitmap null so the action is saved without an icon.
                            if (bitmap == null) {
                                // アイコンがリソースで指定されている場合
                                Intent.ShortcutIconResource iconRes = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                                if (iconRes != null) {
                                    try {
                                        Resources foreignResources = activity.getPackageManager()
                                            .getResourcesForApplication(iconRes.packageName);
                                        int id = foreignResources.getIdentifier(
                                            iconRes.resourceName, null, null);
                                        bitmap = BitmapFactory.decodeResource(foreignResources, id);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // The old action is removed only once a shortcut result has arrived,
                            // so abandoning the shortcut flow keeps it.
                            if (nowOriginalId > 10000) {
                                // もし以前のIDも追加アクションだったら現在のものは削除する
                                QuickMenuUtil.removeIntentAction(nowOriginalId);
                            }
                            IntentActionInfo intentInfo = new IntentActionInfo();
                            // Kind 1 marks a shortcut; its stored intent is whatever the other app
                            // returned, not one built here.
                            intentInfo.setKind(1);
                            intentInfo.setIntent(intent.toUri(0));
                            intentInfo.setName(name);
                            intentInfo.setIcon(ConvertUtil.convertBitmapBytes(bitmap));
                            QuickMenuUtil.saveIntentAction(intentInfo);
                            QuickMenuInfo qinfo = QuickMenuUtil.getQuickMenuInfoById(intentInfo.getId());
                            listener.onSelect(qinfo);
                            break;
                        }
                        default:
                            break;
                        }
                    }
                });
            }
        });
        builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Lists apps that accept a plain-text ACTION_SEND and saves the picked one as a kind 2 intent
     * action.
     */
    private static void showChoiceRunAppShareList(final Activity activity, final QuickMenuUtil.QuickMenuChoiceListener listener, final int nowOriginalId) {
        final PackageManager pm = App.getContext().getPackageManager();
        // 対応アプリを取得
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        final List<RunAppIntentInfo> list = new ArrayList<>();
        for (ResolveInfo info : apps) {
            RunAppIntentInfo r = new RunAppIntentInfo();
            r.setResolveInfo(info);
            r.setPm(pm);
            list.add(r);
        }
        Collections.sort(list, new RunAppIntentInfoComparator());
        // リストに表示
        ApplicationListAdapter adapter = new ApplicationListAdapter(activity, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getStrings(R.string.dialog_runapp_kind_share_title));
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final RunAppIntentInfo info = list.get(which);
                if (nowOriginalId > 10000) {
                    // もし以前のIDも追加アクションだったら現在のものは削除する
                    QuickMenuUtil.removeIntentAction(nowOriginalId);
                }
                // 共有用のIntentを作成
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(info.getResolveInfo().activityInfo.packageName,
                    info.getResolveInfo().activityInfo.name);
                // The stored share intent has a target component and type but no text; any content
                // must be added when the intent is replayed.
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentActionInfo intentInfo = new IntentActionInfo();
                intentInfo.setKind(2);
                intentInfo.setIntent(intent.toUri(0));
                // The name is the other_quickmenu_share_name format string filled with the app's
                // label.
                intentInfo.setName(String.format(App.getStrings(R.string.other_quickmenu_share_name), info.getApplicationName()));
                intentInfo.setIcon(ConvertUtil.convertDrawableBytes(info.getIcon()));
                QuickMenuUtil.saveIntentAction(intentInfo);
                QuickMenuInfo qinfo = QuickMenuUtil.getQuickMenuInfoById(intentInfo.getId());
                listener.onSelect(qinfo);
            }
        });
        builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Lists apps that can open an http link and saves the picked one as a kind 3 intent action.
     */
    private static void showChoiceRunAppViewList(final Activity activity, final QuickMenuUtil.QuickMenuChoiceListener listener, final int nowOriginalId) {
        final PackageManager pm = App.getContext().getPackageManager();
        // 対応アプリを取得
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        final List<RunAppIntentInfo> list = new ArrayList<>();
        for (ResolveInfo info : apps) {
            RunAppIntentInfo r = new RunAppIntentInfo();
            r.setResolveInfo(info);
            r.setPm(pm);
            list.add(r);
        }
        Collections.sort(list, new RunAppIntentInfoComparator());
        // リストに表示
        ApplicationListAdapter adapter = new ApplicationListAdapter(activity, list);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(App.getStrings(R.string.dialog_runapp_kind_other_title));
        builder.setCancelable(true);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final RunAppIntentInfo info = list.get(which);
                if (nowOriginalId > 10000) {
                    // もし以前のIDも追加アクションだったら現在のものは削除する
                    QuickMenuUtil.removeIntentAction(nowOriginalId);
                }
                // リンクを開くIntentを作成
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName(info.getResolveInfo().activityInfo.packageName,
                    info.getResolveInfo().activityInfo.name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentActionInfo intentInfo = new IntentActionInfo();
                intentInfo.setKind(3);
                intentInfo.setIntent(intent.toUri(0));
                // The name is the other_quickmenu_view_name format string filled with the app's
                // label.
                intentInfo.setName(String.format(App.getStrings(R.string.other_quickmenu_view_name), info.getApplicationName()));
                intentInfo.setIcon(ConvertUtil.convertDrawableBytes(info.getIcon()));
                QuickMenuUtil.saveIntentAction(intentInfo);
                QuickMenuInfo qinfo = QuickMenuUtil.getQuickMenuInfoById(intentInfo.getId());
                listener.onSelect(qinfo);
            }
        });
        builder.setNegativeButton(App.getStrings(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Wraps one resolved activity for the app lists and loads its label and icon lazily.
     * setResolveInfo and setPm must both be called before the getters.
     */
    public static class RunAppIntentInfo {

        private ResolveInfo resolveInfo;
        private PackageManager pm = null;
        private String applicationName = null;
        private Drawable icon = null;

        public PackageManager getPm() {
            return pm;
        }

        public void setPm(PackageManager pm) {
            this.pm = pm;
        }

        public ResolveInfo getResolveInfo() {
            return resolveInfo;
        }

        public void setResolveInfo(ResolveInfo resolveInfo) {
            this.resolveInfo = resolveInfo;
        }

        /**
         * Loads the label once and keeps it. A failure leaves the value null, so the next call
         * tries again.
         */
        public String getApplicationName() {
            if (applicationName != null) {
                return applicationName;
            }
            try {
                applicationName = getResolveInfo().loadLabel(getPm()).toString();
            } catch (Exception e) {
            }
            return applicationName;
        }

        /**
         * Loads the icon once and keeps it, with the same retry on failure as getApplicationName.
         */
        public Drawable getIcon() {
            if (icon != null) {
                return icon;
            }
            try {
                icon = getResolveInfo().loadIcon(getPm());
            } catch (Exception e) {
            }
            return icon;
        }
    }

    /**
     * Gives info the smallest id from 10001 upward that no stored action uses, so ids freed by
     * removal are reused; for example, with 10001 and 10003 in use it picks 10002. The action is
     * then appended and the whole list is saved. Each candidate rescans the list, so cost grows
     * with the square of its size.
     */
    private static void saveIntentAction(IntentActionInfo info) {
        // 10001以降で未使用のIDを割り当てる
        int id = 10001;
        while (true) {
            boolean ok = true;
            for (IntentActionInfo i : AppStatus.getIntentActionList()) {
                if (i.getId() == id) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                break;
            }
            id++;
        }
        info.setId(id);
        AppStatus.getIntentActionList().add(info);
        Util.save("intent_action_list", AppStatus.getIntentActionList());
    }

    /**
     * Linear search of the in-memory list; returns null when no action has the id.
     */
    public static IntentActionInfo readIntentAction(int id) {
        for (IntentActionInfo i : AppStatus.getIntentActionList()) {
            if (i.getId() == id) {
                return i;
            }
        }
        return null;
    }

    /**
     * Deletes and persists only when an action with the id exists, but always drops that id from
     * all four icon caches. This matters because saveIntentAction reuses freed ids, and a stale
     * cached icon would otherwise show on the next action given that id.
     */
    public static void removeIntentAction(int id) {
        IntentActionInfo r = null;
        for (IntentActionInfo i : AppStatus.getIntentActionList()) {
            if (i.getId() == id) {
                r = i;
                break;
            }
        }
        if (r != null) {
            AppStatus.getIntentActionList().remove(r);
            Util.save("intent_action_list", AppStatus.getIntentActionList());
        }

        try {
            themeColorIcon.remove(id);
            cacheQuickIcon.remove(id);
            cacheColorIcon.remove(id);
            cacheIcon.remove(id);
        } catch (Exception e) {
        }
    }

    /**
     * One tinted cache entry. color and apply record the settings the icon was built with, so the
     * getters can tell when a theme change has made it stale.
     */
    static class ColorIconInfo {

        public int color = 0;
        public Bitmap icon = null;
        public boolean apply = false;
    }

}
