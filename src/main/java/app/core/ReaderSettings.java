/*
 * Keeps the reader's settings and reading history as static, process-wide state. The preference
 * getters read the default SharedPreferences on each call and fall back to a default, or clamp the
 * value, when a stored string is missing or does not parse. The recent list is a fixed 500-slot
 * array, newest first, with recentCount live entries, and it mirrors the recentlist table.
 * loadRecentList fills it from the database, and addRecentEntry, removeRecentAt, clearHistory and
 * renameRecentPath change the array and issue matching SQL through DbManager. The last folder, the
 * last file and the brightness persist as code/name rows of the info table.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import app.core.model.FileItem;
import app.core.model.FileOps;
import app.core.model.FileTypes;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVEasterEggActivity;
import com.welderio.valrato.ThemeInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Every member is static, so all callers share one copy of the history array, the cached theme and
 * the last-path values.
 */
public class ReaderSettings {
    /**
     * Set to true by addRecentEntry and by clearHistory whenever the list changes; no method in
     * this class sets it back to false.
     */
    public static boolean historyDirty=false;
    /**
     * Number of filled slots at the front of recentEntries. Index 0 is the newest entry and
     * recentCount - 1 the oldest, and the count never exceeds 500.
     */
    public static int recentCount=0;
    /**
     * The capacity 500 is repeated as a literal in the loops below, so resizing this array means
     * changing each of them too.
     */
    public static RecentEntry[] recentEntries=new RecentEntry[500];

    /**
     * Set by loadLastPaths and saveLastPaths, and only to a path that existed as a directory when
     * it was checked.
     */
    public static String lastPath="";
    /**
     * Set only to a path that existed as a non-directory; saveLastPaths also clears it to an empty
     * string when a new folder is accepted.
     */
    public static String lastFile="";

    /**
     * -1 until loadLastPaths or saveBrightness sets it; saveBrightness accepts -1 or a value from
     * 1 to 255.
     */
    public static int brightness=-1;
    public static int statusBarTop=0;
    public static int defaultLimit=25;

    /**
     * Like the other boolean getters, this one reads the default SharedPreferences on every call,
     * so a changed setting takes effect on the next read. The second argument of getBoolean is the
     * value used when the key was never stored.
     */
    public static boolean isVolumeButtonEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_volumn_button", true);
    }

    public static boolean isPushEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_push_receive", true);
    }
    public static boolean isBookPushEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_novel_noti", true);
    }
    public static boolean isUpdatePushEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_novel_rereply_noti", true);
    }

    public static boolean isWebtoonMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_webtoon_mode", false);
    }

    /**
     * Unlike the other numeric getters, this one does not catch the parse, so a non-numeric stored
     * string raises NumberFormatException in the caller.
     */
    public static int getWebtoonStyle(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("pref_set_webtoon_style", "0");
        return Integer.parseInt(value);
    }
    public static boolean isZoomEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_zoom_value", false);
    }
    public static boolean isButtonBacklightEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_button_backlight", true);
    }

    public static ViewerState viewerState;

    /**
     * Lazily filled by getCurrentTheme. Setting it back to null makes the next getCurrentTheme
     * call rebuild it from the preferences.
     */
    public static ThemeInfo currentTheme=null;
    /**
     * Reads a six-digit RRGGBB hex string, so "FFA000" gives rgb(255, 160, 0). A value of the
     * wrong length, or the literal "YELLOW", is replaced by C0C0C0, which is rgb(192, 192, 192).
     */
    public static int getTextColor(SharedPreferences prefs) {
        String hexTextColor = prefs.getString("pref_set_color_text", "C0C0C0");

        int textRed = 0;
        int textGreen = 0;
        int textBlue = 0;
        try {
            boolean fail = hexTextColor == null || hexTextColor.length() != 6 || hexTextColor.equals("YELLOW");
            if(fail) hexTextColor = "C0C0C0";

            String sRed = hexTextColor.substring(0, 2);
            String sGreen = hexTextColor.substring(2, 4);
            String sBlue = hexTextColor.substring(4, 6);

            // If a pair is not valid hex, the catch leaves the channels parsed so far and zero for
            // the rest. For example, "12ZZ00" gives rgb(18, 0, 0).
            textRed = Integer.parseInt(sRed, 16);
            textGreen = Integer.parseInt(sGreen, 16);
            textBlue = Integer.parseInt(sBlue, 16);
        } catch(Exception exception) {
            exception.printStackTrace();
        }

        return Color.rgb(textRed, textGreen, textBlue);
    }

    /**
     * Parses four comma-separated integers, which getThemeFromPreferences reads as top, bottom,
     * left and right. A list without exactly four parts returns the default {0, 0, 10, 10}. If a
     * part fails to parse, the parts before it keep their parsed values and the rest keep the
     * defaults.
     */
    public static int[] getMargins(SharedPreferences prefs) {
        String marginValuesStr = prefs.getString("pref_set_margin", "0,0,10,10");
        int[] marginValues={0, 0, 10, 10};
        try {
            String[] values = marginValuesStr.split(",");
            if(values ==null || values.length!=4) return marginValues;
            marginValues[0]=Integer.parseInt(values[0]);
            marginValues[1]=Integer.parseInt(values[1]);
            marginValues[2]=Integer.parseInt(values[2]);
            marginValues[3]=Integer.parseInt(values[3]);
        }
        catch(Exception ignore) {
        }

        // Clamps each value to the range 0 to 100, except index 1 (bottom), which is only raised
        // to 0 when negative. For example, "5,250,-3,120" becomes {5, 250, 0, 100}.
        for(int e=0; e<marginValues.length; e++) {
            if(e==1) {
                if (marginValues[e] < 0) marginValues[e] = 0;
            }
            else {
                if (marginValues[e] > 100) marginValues[e] = 100;
                else if (marginValues[e] < 0) marginValues[e] = 0;
            }
        }
        return marginValues;
    }

    public static int[] getMargins(Context context) {
        return getMargins(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Same parsing as getTextColor, but the fallback is 000000, which is black.
     */
    public static int getBackgroundColor(SharedPreferences prefs) {
        String hexBackgroundColor = prefs.getString("pref_set_color_bg", "000000");

        int bgRed = 0;
        int bgGreen = 0;
        int bgBlue = 0;
        try {
            boolean fail = hexBackgroundColor == null || hexBackgroundColor.length() != 6 || hexBackgroundColor.equals("YELLOW");
            if(fail) hexBackgroundColor = "000000";

            String sRed = hexBackgroundColor.substring(0, 2);
            String sGreen = hexBackgroundColor.substring(2, 4);
            String sBlue = hexBackgroundColor.substring(4, 6);

            bgRed = Integer.parseInt(sRed, 16);
            bgGreen = Integer.parseInt(sGreen, 16);
            bgBlue = Integer.parseInt(sBlue, 16);
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return Color.rgb(bgRed, bgGreen, bgBlue);
    }

    /**
     * The context must be an AppCompatActivity, because the cast is needed to reach the window's
     * display metrics. A stored size outside 6 to 60 is reset to 14, and the density is raised to
     * at least 1. For example, 16 at density 2.625 gives (int) 42.0, which is 42 px. A non-numeric
     * stored string is not caught.
     */
    public static int getFontSizePx(Context context) {
        DisplayMetrics m=new DisplayMetrics();
        ((AppCompatActivity)context).getWindowManager().getDefaultDisplay().getMetrics(m);
        float pxPerDip = m.density;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int fontSize = Integer.parseInt(prefs.getString("pref_set_fontsize", "14"));
        if(fontSize < 6 || fontSize > 60) fontSize = 14;
        if (pxPerDip < 1.0f) pxPerDip = 1.0f;
        fontSize = (int) (fontSize * pxPerDip);
        return fontSize;
    }

        /**
         * Turns a percentage string into a fraction, so the stored default "40%" gives 0.4. Only
         * when the string does not parse is the fallback 0.2 returned.
         */
        public static double getRowHeightRatio(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        double defaultRowHeight = 0.2;
        try {
            String rowHeight = prefs.getString("pref_set_rowheight", "40%").replace("%", "");
            return Integer.parseInt(rowHeight) / 100.0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return defaultRowHeight;
    }

    /**
     * Positions map as 0 to top-left, 1 to top-right and 2 to bottom-left. Every other number,
     * including the default 3, and any unparseable string keep bottom-right.
     */
    public static int getMenuButtonGravity(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("pref_set_viewer_menu_button_position", "3");
        int gravity = android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT;
        try {
            int position = Integer.parseInt(value);
            switch (position) {
                case 0: gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT; break;
                case 1: gravity = android.view.Gravity.TOP | android.view.Gravity.RIGHT; break;
                case 2: gravity = android.view.Gravity.BOTTOM | android.view.Gravity.LEFT; break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return gravity;
    }

    /**
     * The stored number is returned without range checks; only a failed parse falls back to 80.
     */
    public static int getMenuButtonTransparency(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("pref_set_viewer_menu_button_transparency", "80");
        int transparency = 80;
        try {
            transparency = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return transparency;
    }

    public static boolean isFullTransparency(Context context) {
        return getMenuButtonTransparency(context) == 100;
    }

    /**
     * Builds a new ThemeInfo from the colour and margin preferences on every call. It ignores
     * pref_set_theme_index and the currentTheme cache.
     */
    public static ThemeInfo getThemeFromPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ThemeInfo theme = new ThemeInfo();
        theme.textColor = getTextColor(prefs);
        theme.backColor = getBackgroundColor(prefs);
        int margins[]=getMargins(prefs);
        theme.marginTop = margins[0];
        theme.marginBottom = margins[1];
        theme.marginLeft = margins[2];
        theme.marginRight = margins[3];
        return theme;
    }

    /**
     * With no stored theme index (-1), the cache is built from the text and background colours
     * alone, and no margins are set here. Otherwise the entry at that index of
     * ThemeInfo.getThemeList is cached.
     */
    public static ThemeInfo getCurrentTheme(Context context) {
        if (currentTheme == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            int index = prefs.getInt("pref_set_theme_index", -1);
            if (index < 0) {
                currentTheme = new ThemeInfo();
                currentTheme.textColor = getTextColor(prefs);
                currentTheme.backColor = getBackgroundColor(prefs);
            } else {
                ThemeInfo[] themes = ThemeInfo.getThemeList(context);
                currentTheme = (index >= 0 && themes.length > index) ? themes[index] : null;
            }
        }
        // Callers get a new ThemeInfo filled through copyFrom rather than the cached instance
        // itself.
        ThemeInfo copy = new ThemeInfo();
        copy.copyFrom(currentTheme);
        return copy;
    }

    public static boolean isAutoRecompressEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_auto_re_compress", true);
    }

    /**
     * Removes the database rows first, then the array slot. Rows of type 5 are matched by
     * totalpage and ftype, and all other rows by path. Returns false and changes nothing when
     * index is outside 0 to recentCount - 1.
     */
    public static boolean removeRecentAt(Context context, DbManager database, int index, boolean deleteFile) {
        boolean removed = false;
        if (index >= 0 && index < recentCount) {
            if (recentEntries[index].type == 5) {
                database.execute("delete from recentlist where totalpage = " + recentEntries[index].pageCount + " AND ftype = " + 5);
            } else {
                database.execute("delete from recentlist where path = '" + DbManager.escapeQuotes(recentEntries[index].path) + "'");
                // Files of type 20 entries are never deleted. A writable file is deleted directly.
                // Otherwise, on Lollipop or later, a file under the root path is deleted through a
                // DocumentFile, once FileOps.loadTreeUri reports a tree URI.
                if (deleteFile && recentEntries[index].type != 20) {
                    File file = new File(recentEntries[index].path);
                    if (file.exists()) {
                        if (file.canWrite()) {
                            file.delete();
                        } else if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(file.getAbsolutePath()) && FileOps.loadTreeUri(context)) {
                            DocumentFile document = FileOps.getDocumentFile(context, file, false);
                            if (document != null) {
                                document.delete();
                            }
                        }
                    }
                }
            }

            // Shifts the later entries one slot left. For example, with a count of 4, removing
            // index 1 moves entries 2 and 3 into slots 1 and 2, and the count becomes 3. When the
            // last entry is removed, no shift is needed.
            if (index + 1 == recentCount) {
                removed = true;
            } else {
                for (int position = index; position < recentCount - 1; ++position) {
                    recentEntries[position] = recentEntries[position + 1];
                    removed = true;
                }
            }

            if (removed) {
                recentCount--;
            }
        }
        return removed;
    }

    /**
     * Removes entries whose reading reached the end, meaning pageCount > 0 and index == pageCount.
     * Entries of type 5 and 20 are never removed here. The deleteFile flag is forced to false for
     * type 3 entries, so their files stay on disk.
     */
    public static boolean clearHistory(Context context, DbManager database, boolean deleteFile) {
        boolean removed = false;
        for (int i = 0; i < recentCount; i++) {
            if (recentEntries[i].type != 5 && recentEntries[i].type != 20 && recentEntries[i].pageCount > 0 && recentEntries[i].index == recentEntries[i].pageCount) {
                database.execute("delete from recentlist where path = '" + DbManager.escapeQuotes(recentEntries[i].path) + "'");
                if (removeRecentAt(context, database, i, recentEntries[i].type == 3 ? false : deleteFile)) {
                    removed = true;
                    // After a removal the next entry has moved into slot i, so i is stepped back
                    // to check that slot too.
                    i--;
                }
            }
        }
        if (removed) {
            historyDirty = true;
        }
        return removed;
    }

    /**
     * Bounds are checked against the capacity of 500, not recentCount. An index past the live
     * entries returns whatever that slot holds: an empty RecentEntry after loadRecentList, or null
     * before it.
     */
    public static RecentEntry getRecentEntryAt(int index) {
        return (index >= 0 && index < 500) ? recentEntries[index] : null;
    }

    /**
     * Rewrites paths in memory first, then in the recentlist and bookmark tables. An exact rename
     * changes the first entry equal to oldPath. A prefix rename changes every entry starting with
     * oldPath. When oldPath is of type 4, the first type 20 entry starting with oldPath is renamed
     * and marks the "?" rows for update. Returns whether any in-memory entry changed.
     */
    public static boolean renameRecentPath(Context context, DbManager database, String oldPath, String newPath, boolean isExact) {
        boolean renamed = false;
        boolean isOmf = false;

        try
        {
            int pathKind = FileTypes.getFileType(oldPath);
            // Scans all 500 slots, including any past recentCount, and skips null ones.
            for (int i = 0; i < 500; ++i) {
                if (recentEntries[i] != null) {
                    // For a type 20 entry with a type 4 oldPath, only this branch is tried. A
                    // non-matching entry is not tested by the exact or prefix rules.
                    if (recentEntries[i].type == 20 && pathKind == 4) {
                        if (recentEntries[i].path.startsWith(oldPath)) {
                            // String.replace changes every occurrence of oldPath in the path, not
                            // just the leading one.
                            recentEntries[i].path = recentEntries[i].path.replace(oldPath, newPath);
                            renamed = true;
                            isOmf = true;
                            break;
                        }
                    } else if (isExact && recentEntries[i].path.equals(oldPath)) {
                        recentEntries[i].path = newPath;
                        renamed = true;
                        break;
                    } else if (!isExact && recentEntries[i].path.startsWith(oldPath)) {
                        recentEntries[i].path = recentEntries[i].path.replace(oldPath, newPath);
                        renamed = true;
                        continue;
                    }
                }
            }
        }
        catch(Exception ignore) {}

        if (renamed) {
            boolean createdDatabase = false;
            // Without a caller's DbManager, a temporary one is opened and closed at the end. If
            // opening fails, the in-memory rename stands and true is still returned.
            if (database == null) {
                try {
                    database = new DbManager(context);
                    database.open();
                    createdDatabase = true;
                } catch (Exception ignore) {
                    return renamed;
                }
            }

            try {
                if (isExact) {
                    // Before being embedded in the SQL, single quotes in both paths are replaced
                    // with the same fixed token.
                    database.execute("UPDATE recentlist SET path = '" + newPath.replace("'", "`&##@^@^&@") + "' WHERE path = '" + oldPath.replace("'", "`&##@^@^&@") + "'");
                    database.execute("UPDATE bookmark SET path = '" + newPath.replace("'", "`&##@^@^&@") + "' WHERE path = '" + oldPath.replace("'", "`&##@^@^&@") + "'");
                } else {
                    // LIKE 'old%' selects the rows under the old prefix, and SQL replace()
                    // rewrites each occurrence of oldPath within them.
                    database.execute("UPDATE recentlist SET path = replace(path, '" + oldPath.replace("'", "`&##@^@^&@") + "','" + newPath.replace("'", "`&##@^@^&@") + "')  WHERE path LIKE '" + oldPath.replace("'", "`&##@^@^&@") + "%'");
                    database.execute("UPDATE bookmark SET path = replace(path, '" + oldPath.replace("'", "`&##@^@^&@") + "','" + newPath.replace("'", "`&##@^@^&@") + "')  WHERE path LIKE '" + oldPath.replace("'", "`&##@^@^&@") + "%'");
                }

                // Also renames rows whose stored path is oldPath followed by "?", which the
                // exact-match updates above do not reach.
                if (isOmf) {
                    database.execute("UPDATE recentlist SET path = replace(path, '" + oldPath.replace("'", "`&##@^@^&@") + "?','" + newPath.replace("'", "`&##@^@^&@") + "?')  WHERE path LIKE '" + oldPath.replace("'", "`&##@^@^&@") + "?%'");
                    database.execute("UPDATE bookmark SET path = replace(path, '" + oldPath.replace("'", "`&##@^@^&@") + "?','" + newPath.replace("'", "`&##@^@^&@") + "?')  WHERE path LIKE '" + oldPath.replace("'", "`&##@^@^&@") + "?%'");
                }

                if (createdDatabase) {
                    database.close();
                }
            } catch (Exception ignore) {
            }
        }
        return renamed;
    }

    public static boolean isTextAnnunciationSupported(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_annun_support_text", true);
    }

    public static boolean isNovelAnnunciationSupported(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_annun_support_novel", true);
    }

    public static boolean isSystemFontUsed(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_use_system_font", true);
    }

    public static boolean isReadMoreOnFirstPage(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_read_more_first_page", false);
    }

    public static boolean isDeleteFileEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_delete_file", true);
    }

    public static boolean isNextBookSort(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_next_book_sort", true);
    }

    public static boolean isCancelMovePrefolderEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_cancel_move_prefolder", true);
    }

    /**
     * Compares the stored text with resource strings. Auto gives 0, left-right 1, right-left 2,
     * width 3 and height 4. Text matching none of them gives 0.
     */
    public static int getImageDirection(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dirStr = prefs.getString("pref_set_image_direction", context.getResources().getString(R.string.image_direction_auto));
        if (dirStr.equals(context.getResources().getString(R.string.image_direction_auto))) {
            return 0;
        } else if (dirStr.equals(context.getResources().getString(R.string.image_direction_left_right))) {
            return 1;
        } else if (dirStr.equals(context.getResources().getString(R.string.image_direction_right_left))) {
            return 2;
        } else if (dirStr.equals(context.getResources().getString(R.string.image_direction_width))) {
            return 3;
        } else if (dirStr.equals(context.getResources().getString(R.string.image_direction_height))) {
            return 4;
        }
        return 0;
    }

    public static boolean isImageAutoMove(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_image_auto_move", false);
    }

    public static boolean isPageAnimation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_page_animation", true);
    }

    /**
     * None gives 0, arrow 1, thumb 2 and vthumb 3. Thumb is also the default, and any unmatched
     * text maps to 2.
     */
    public static int getPageArrow(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String arrowStr = prefs.getString("pref_set_page_arrow", context.getResources().getString(R.string.page_arrow_thumb));
        if (arrowStr.equals(context.getResources().getString(R.string.page_arrow_none))) {
            return 0;
        } else if (arrowStr.equals(context.getResources().getString(R.string.page_arrow_arrow))) {
            return 1;
        } else if (arrowStr.equals(context.getResources().getString(R.string.page_arrow_thumb))) {
            return 2;
        } else if (arrowStr.equals(context.getResources().getString(R.string.page_arrow_vthumb))) {
            return 3;
        }
        return 2;
    }

    public static boolean isAnnunciationSupported(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_annun_support", false);
    }

    public static int getDateFormat(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String dateFormat = prefs.getString("pref_set_date_format", "1");
        int format = 1;
        try {
            format = Integer.parseInt(dateFormat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return format;
    }

    public static boolean isLoadingBarShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_show_loadingbar", true);
    }

    /**
     * Converts minutes to milliseconds, so the default 10 gives 600000. The multiplication is in
     * int, and 998 minutes gives 59880000, which fits. A failed parse keeps 10.
     */
    public static long getScreenOffTimeMillis(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("pref_set_viewer_screen_off_time", "10");
        int minutes = 10;
        try {
            minutes = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 999 or more: never turn the screen off
        return minutes >= 999 ? -1L :60 * 1000 * minutes;
    }

    /**
     * commit() writes synchronously and removes every key, so every getter above then returns its
     * default. The cached currentTheme is not reset.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Reads each code/name row of the info table. A stored path is taken only if it still exists
     * as a directory, and a stored file only if it exists as a non-directory; otherwise the
     * current static value stays. Unknown codes are skipped.
     */
    public static void loadLastPaths(Context context, DbManager database) {
        Cursor cursor = database.query("select code, name from info");
        if (cursor.getCount() <= 0) {
            cursor.close();
        } else {
            int recount = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < recount; i++) {
                String code = cursor.getString(0);
                if (code.equals("LAST_PATH")) {
                    File file = new File(DbManager.unescapeQuotes(cursor.getString(1)));
                    if(file.isDirectory() && file.exists())lastPath = DbManager.unescapeQuotes(cursor.getString(1));
                } else if (code.equals("LAST_FILE")) {
                    File file = new File(DbManager.unescapeQuotes(cursor.getString(1)));
                    if(!file.isDirectory() && file.exists()) lastFile = DbManager.unescapeQuotes(cursor.getString(1));
                } else if (code.equals("BRIGHTNESS")) {
                    // A BRIGHTNESS row that is not numeric raises NumberFormatException and leaves
                    // the cursor open.
                    brightness = Integer.parseInt(cursor.getString(1));
                } else if (code.equals("VERSION")) {
                    // the stored version is not used
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
    }
    /**
     * A null for either argument makes this a no-op. An existing directory replaces lastPath and
     * clears lastFile, and an existing file then sets lastFile. So a valid folder with a missing
     * file stores an empty lastFile.
     */
    public static void saveLastPaths(DbManager database, String lastPathValue, String lastFileValue) {
        if(lastPathValue==null || lastFileValue==null) return;

        File file = new File(lastPathValue);
        if(file.isDirectory() && file.exists()) {
            lastPath = lastPathValue;
            lastFile = "";
        }
        File file2 = new File(lastFileValue);
        if(!file2.isDirectory() && file2.exists()) lastFile = lastFileValue;

        // The delete below runs on the db field directly, so the connection is opened first if it
        // is not yet open.
        if (database.db == null) database.open();
        try {
            database.db.execSQL("delete from info where code in ('LAST_PATH', 'LAST_FILE')");
        } catch (Exception ignore) {
        }
        // The rows written are the static fields after validation, not the raw arguments.
        database.execute("insert into info(code, name) values('LAST_PATH', '" + DbManager.escapeQuotes(lastPath) + "')");
        database.execute("insert into info(code, name) values('LAST_FILE', '" + DbManager.escapeQuotes(lastFile) + "')");
    }

    /**
     * Accepts -1 or 1 to 255 and ignores 0 and any other value. An unchanged value returns before
     * touching the database. Deleting before inserting keeps a single BRIGHTNESS row.
     */
    public static void saveBrightness(DbManager database, int value) {
        if (value >= -1 && value != 0 && value <= 255) {
            if (brightness == value) return;
            brightness = value;

            if (database.db == null) database.open();
            try {
                database.db.execSQL("delete from info where code = 'BRIGHTNESS'");
            } catch (Exception ignore) {
            }
            database.execute("insert into info(code, name) values('BRIGHTNESS', '" + brightness + "')");
        }
    }


    /**
     * Shared slots for other code; no method in this class reads or writes them.
     */
    public static Vector cachedList;
    public static int cachedFlags=0;

    /**
     * Walks fileList forward from the start, or backward from the end. Once the entry named like
     * filePath's file is seen, it returns the next file of the same kind, joined to filePath's
     * parent folder. Directories are skipped. For example, with [a.zip, b.txt, c.zip] where both
     * zips share a kind, forward from a.zip gives c.zip and backward from c.zip gives a.zip.
     */
    public static String findAdjacentFile(Vector<FileItem> fileList, String filePath, boolean forward) {
        if (fileList == null) return null;

        String targetPath = null;
        File pathFile = new File(filePath);
        String currentFileName = pathFile.getName();
        FileItem currentFileInfo = null;
        int startIndex = 0;

        if (forward) {
            startIndex = 0;
        } else {
            startIndex = fileList.size() - 1;
        }
        while (targetPath == null) {
            if (fileList.size() <= 0) break;
            FileItem fileInfo = fileList.get(startIndex);
            if (fileInfo.isFile) {
                // Matching is by bare file name, so the list is expected to hold the entries of
                // filePath's own folder.
                if (fileInfo.name.equals(currentFileName)) {
                    currentFileInfo = fileInfo;
                } else if (currentFileInfo != null) {
                    if (fileInfo.kind == currentFileInfo.kind) {
                        targetPath = fileInfo.name;
                        break;
                    }
                }
            }
            if (forward) {
                startIndex++;
                if (startIndex >= fileList.size()) {
                    break;
                }
                continue;
            }
            startIndex--;
            if (startIndex < 0) {
                break;
            }
        }
        // Null when the list is empty, when the current name is absent, or when no later entry of
        // the same kind exists.
        if (targetPath == null) return null;
        return pathFile.getParentFile() + "/" + targetPath;
    }
    public static String findPreviousFile(Vector<FileItem> fileList, String filePath) {
        return findAdjacentFile(fileList, filePath, false);
    }
    public static String findNextFile(Vector<FileItem> fileList, String filePath) {
        return findAdjacentFile(fileList, filePath, true);
    }
    /**
     * A type 3 path matches the first type 3 entry in the same parent folder. Any other path
     * matches an exact path. A type 4 path with no exact match falls back to the first type 20
     * entry starting with path + "?". Returns -1 when nothing matches.
     */
    public static int findRecentIndex(String path) {
        int index = -1;
        int fileType = FileTypes.getFileType(path);

        if(fileType == 3) {
            File childFile = new File(path);
            String parentPath = childFile.getParent();
            if(parentPath == null) return -1;

            for (int e = 0; e < recentCount && e < 500; e++) {
                if (recentEntries[e].type == 3) {
                    String rootPath = new File(recentEntries[e].path).getParent();
                    if(rootPath != null && rootPath.equals(parentPath)) {
                        index = e;
                        break;
                    }
                }
            }
        } else {
            for (int e = 0; e < recentCount && e < 500; e++) {
                if (recentEntries[e].path.equals(path)) {
                    index = e;
                    break;
                }
            }
            if(index==-1 && fileType == 4)
            {
                String currentPath = path+"?";
                for (int e = 0; e < recentCount && e < 500; e++) {
                    if (recentEntries[e].type == 20 && recentEntries[e].path.startsWith(currentPath)) {
                        index = e;
                        break;
                    }
                }
            }
        }
        return index;
    }

    public static synchronized void loadRecentList(DbManager database) {
        recentCount = 0;
        // Every slot gets a fresh empty RecentEntry, so slots past recentCount are never null
        // after a load.
        for (int i = 0; i < 500; i++) recentEntries[i] = new RecentEntry();

        // Ordering by no descending puts the newest row at index 0. Rows beyond the first 500 are
        // not loaded but stay in the table.
        Cursor cursor = database.query("select * from recentlist order by no desc");
        if (cursor.getCount() <= 0) {
            cursor.close();
            return;
        }

        recentCount = cursor.getCount();
        if (recentCount >= 500) recentCount = 500;

        cursor.moveToFirst();
        int noCol = cursor.getColumnIndex("no");
        int pathCol = cursor.getColumnIndex("path");
        int positionCol = cursor.getColumnIndex("position");
        int totalPageCol = cursor.getColumnIndex("totalpage");
        int currentPageCol = cursor.getColumnIndex("currentpage");
        int rdateCol = cursor.getColumnIndex("rdate");
        int typeCol = cursor.getColumnIndex("ftype");

        for (int index = 0; index < recentCount; index++) {
            recentEntries[index].number = cursor.getString(noCol);
            recentEntries[index].path = DbManager.unescapeQuotes(cursor.getString(pathCol));
            recentEntries[index].position = DbManager.unescapeQuotes(cursor.getString(positionCol));
            recentEntries[index].pageCount = cursor.getInt(totalPageCol);
            recentEntries[index].index = cursor.getInt(currentPageCol);
            int pathType = (typeCol >= 0) ? cursor.getInt(typeCol) : 0;
            // 0 means no stored type, so derive it from the path
            if(pathType == 0) pathType = FileTypes.getFileType(recentEntries[index].path);
            recentEntries[index].type = pathType;
            // A table without the rdate column gives each entry the fixed date string used below.
            if (rdateCol >= 0) recentEntries[index].date = cursor.getString(rdateCol);
            else recentEntries[index].date = "1970-01-01 00:00:00";
            cursor.moveToNext();
        }
        cursor.close();
        // A missing ftype column triggers two schema steps: adding the column and creating the
        // novel_history table. Each step swallows its exception, so running it again where the
        // column or table already exists changes nothing.
        if(typeCol == -1) {
            try {
                if (database.db == null) database.open();
                database.db.execSQL("ALTER TABLE recentlist ADD COLUMN  ftype INTEGER DEFAULT 0");
            } catch (Exception ignore) {
            }
            try {
                if (database.db == null) database.open();
                database.db.execSQL("CREATE TABLE novel_history (" + "rtime DATETIME DEFAULT CURRENT_TIMESTAMP, " + "bid INTEGER UNSIGNED, " + "no INTEGER UNSIGNED, " + "unique (bid, no) )");
            } catch (Exception ignore) {
            }
        }
        // Adds the rdate column, then gives every row the same fixed date so the column is never
        // empty.
        if (rdateCol == -1) {
            try {
                if (database.db == null) database.open();
                try {
                    database.db.execSQL("ALTER TABLE recentlist ADD COLUMN rdate TEXT");
                } catch (Exception ignore) {
                }
                if (database.db == null) database.open();
                database.db.execSQL("UPDATE recentlist SET rdate='1970-01-01 00:00:00'");
            } catch (Exception ignore) {
            }
        }
    }

    public static RecentEntry getRecentEntry(String path) {
        int index = findRecentIndex(path);
        return (index >= 0) ? recentEntries[index] : null;
    }

    /**
     * A type 20 entry needs a "?" after at least one character, and the text before it is the
     * prefix that identifies its group. Without it the call returns silently, as it does with a
     * null database.
     */
    public static void addRecentEntry(DbManager database, RecentEntry entry) {
        String prefixPath = "";
        RecentEntry removedEntry = null;

        if(entry.type == 20) {
            int cut = entry.path.indexOf("?");
            if(cut <=0 ) return;
            prefixPath = entry.path.substring(0, cut);
        }

        if (database == null) return;

        try {
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            entry.date = format.format(date);
            historyDirty = true;

            // check the actual type of the file behind the path
            if(entry.type == 2) {
                int realFileType = FileTypes.getFileType(entry.path);
                if(realFileType == 20) {
                    entry.type = 20;
                }
            }

            // When slot 0 already holds the same path and type, it is overwritten in place and
            // nothing shifts.
            if (recentCount == 0) {
                recentEntries[0] = entry;
                recentCount++;
            } else if (!recentEntries[0].path.equals(entry.path) || recentEntries[0].type != entry.type) {
                // Looks for an older entry with the same key. Type 5 entries compare pageCount,
                // type 3 entries compare parent folders, type 20 entries compare the "?" prefix,
                // and all others compare the path.
                int matchedIndex = -1;

                if (entry.type == 5) {
                    for (int i = 0; i < recentCount; i++) {
                        if (recentEntries[i].pageCount == entry.pageCount
                                && recentEntries[i].type == 5) {
                            matchedIndex = i;
                            break;
                        }
                    }
                } else if (entry.type == 3) {
                    File entryFile = new File(entry.path);
                    String entryParent = entryFile.getParent();

                    for (int i = 0; i < recentCount; i++) {
                        if (recentEntries[i].type == 3) {
                            File recentFile = new File(recentEntries[i].path);
                            String recentParent = recentFile.getParent();

                            if (recentParent != null && recentParent.equals(entryParent)) {
                                matchedIndex = i;
                                // A type 3 match may have a different path from the new entry, so
                                // its old row is deleted here; the delete further down keys on the
                                // new path.
                                database.execute("delete from recentlist where path = '" + DbManager.escapeQuotes(recentEntries[matchedIndex].path) + "'");
                                break;
                            }
                        }
                    }
                } else if (entry.type == 20) {
                    for (int i = 0; i < recentCount; i++) {
                        if (recentEntries[i].type == 20 && recentEntries[i].path.startsWith(prefixPath)) {
                            matchedIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < recentCount; i++) {
                        if (recentEntries[i].path.equals(entry.path)) {
                            matchedIndex = i;
                            break;
                        }
                    }
                }

                // Without a match, every entry moves down one slot. When the list holds 500, the
                // last one falls off and its row is deleted below. For example, [A, B, C] plus a
                // new D gives [D, A, B, C].
                if (matchedIndex < 0) {
                    if (recentCount >= 500) {
                        removedEntry = recentEntries[recentCount - 1];
                    }
                    for (int i = recentCount - 1; i >= 0; i--) {
                        if (i + 1 < 500) recentEntries[i + 1] = recentEntries[i];
                    }
                    recentCount++;
                    if (recentCount > 500) recentCount = 500;
                } else {
                    // With a match, the entries above it move down one slot, overwriting the
                    // match. For example, [A, B, C, D] plus C gives [C, A, B, D].
                    for (int i = matchedIndex; i >= 1; i--) {
                        recentEntries[i] = recentEntries[i - 1];
                    }
                }
                recentEntries[0] = entry;
            } else {
                recentEntries[0] = entry;
            }

            // Deletes any rows with the same key as the new entry before inserting, so the table
            // keeps one row per key, just as the array does.
            if (entry.type == 5) {
                database.execute("delete from recentlist where totalpage = " + entry.pageCount + " AND ftype = 5");
            } else if (entry.type == 20) {
                database.execute("delete from recentlist where path LIKE '" + DbManager.escapeQuotes(prefixPath) + "?%' AND ftype = 20");
            } else {
                database.execute("delete from recentlist where path = '" + DbManager.escapeQuotes(entry.path) + "'");
            }

            if (removedEntry != null) {
                if (removedEntry.type == 5) {
                    database.execute("delete from recentlist where totalpage = " + removedEntry.pageCount + " AND ftype = 5");
                } else {
                    database.execute("delete from recentlist where path = '" + DbManager.escapeQuotes(removedEntry.path) + "'");
                }
            }

            // pageCount, index and type are written as bare integers, and the date uses the
            // yyyy-MM-dd HH:mm:ss text form set above.
            String insertQuery = "insert into recentlist(no, path, position, rdate, totalpage, currentpage, ftype) values(" +
                    "'" + entry.number + "', " +
                    "'" + DbManager.escapeQuotes(entry.path) + "', " +
                    "'" + DbManager.escapeQuotes(entry.position) + "', " +
                    "'" + entry.date + "', " +
                    entry.pageCount + ", " +
                    entry.index + ", " +
                    entry.type + ")";
            database.execute(insertQuery);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a read web-novel chapter in the recent list: the book title stands in path, the
     * chapter title in position, the book id in pageCount and the chapter number in index.
     */
    public static void insertHistory(DbManager database, NovelHistory history) {
        RecentEntry entry = new RecentEntry();
        entry.path = history.bookTitle;
        entry.position = history.chapterTitle;
        entry.pageCount = history.bookId;
        entry.index = history.chapterNo;
        // The record's own type decides which matching rule addRecentEntry applies.
        entry.type = history.type;
        addRecentEntry(database, entry);
    }

    /**
     * True when the default locale's language is Korean; otherwise the answer comes from
     * TIVEasterEggActivity.isFakeKorea.
     */
    public static boolean isKoreanLocale(Context context, boolean flag) {
        boolean isKorean;
        if (!flag) {
            isKorean = Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage());
        } else {
            isKorean = Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage());
        }
        return !isKorean ? TIVEasterEggActivity.isFakeKorea(context) : isKorean;
    }

    public static boolean isLongPressMenu(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref_set_long_click", true);
    }

    /**
     * The text viewer's screen orientation: 0 follows the sensor, 1 to 4 are portrait, landscape,
     * reverse portrait and reverse landscape (the pref_set_orientation_value1..5 entries).
     */
    public static int getOrientationSetting(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String value = prefs.getString("pref_set_orientation", context.getResources().getString(R.string.pref_set_orientation_value1));
        int[] ids = {R.string.pref_set_orientation_value1, R.string.pref_set_orientation_value2, R.string.pref_set_orientation_value3,
                R.string.pref_set_orientation_value4, R.string.pref_set_orientation_value5};
        // Returns the position in ids of the resource string that equals the stored value; a value
        // matching none of them gives 0.
        for (int i = 0; i < ids.length; i++) {
            if (value.equals(context.getResources().getString(ids[i]))) return i;
        }
        return 0;
    }
}
