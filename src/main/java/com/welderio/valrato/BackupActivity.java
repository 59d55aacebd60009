/*
 * Backs up and restores the app's recent list, bookmarks, preferences, theme list, touch-area grid
 * and home entries through JSON text files in a folder on external storage. onCreate lists the
 * existing .txt backups in a spinner and wires three buttons. The backup button checks its boxes
 * and starts a BackupTask, the load button hands the chosen path to a BackupLoadTask, and the
 * third button opens an initialise confirmation. buildBackupJson turns database rows and
 * preferences into one JSON object, writeBackupFile stores text under a timestamped name, and
 * readJsonFile parses a file back. restoreFromJson replays the sections named by the file's
 * boolean flags on a background task, and showResultDialog frames that flow with a confirmation
 * before it and a summary after it.
 */
package com.welderio.valrato;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.BackupLoadTask;
import app.core.BackupResetListener;
import app.core.BackupTask;
import app.core.DbManager;
import app.core.FileSharer;
import app.core.model.FileComparator;
import app.core.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;
import android.content.Context;

/**
 * Activity that owns the backup folder listing and the backup/restore flow. Its public fields
 * carry state between onCreate, the button handlers, the AsyncTask in restoreFromJson and
 * showResultDialog.
 */
public class BackupActivity extends BaseActivity {
    /**
     * Absolute path of the backup folder, set once in onCreate. writeBackupFile and the load
     * button both build file paths under it.
     */
    public String backupDir;
    /**
     * Bare names, not paths, of the .txt files found in backupDir, in the order FileComparator(1)
     * gave them. It stays null when the folder has no such file, and the load button checks for
     * that before it reads the spinner.
     */
    public String[] backupFiles = null;
    public Spinner fileSpinner;
    /**
     * Created on first use by the restore task's onPreExecute and reused on later restores.
     * onPostExecute dismisses it.
     */
    public LoadingDialog progressDialog = null;
    /**
     * Newline-separated list of the sections that buildBackupJson included, with counts for the
     * recent list and bookmarks. It is reset to null at the start of each build.
     */
    public String summary;
    /**
     * JSON that the restore confirmation's yes button passes to restoreFromJson. The button reads
     * this field only when tapped, so it must hold the parsed backup before the user answers the
     * type 2 dialog.
     */
    public JSONObject pendingBackup;
    /**
     * Path of the file picked with the load button, kept so that the type 2 confirmation message
     * can show which file will be restored.
     */
    public String restoredFilePath;

    /**
     * Static pass-through to getIntValue. It returns defaultValue when the key is absent or does
     * not hold an int.
     */
    public static int readIntOf(BackupActivity activity, JSONObject json, String key, int defaultValue) {
        return activity.getIntValue(json, key, defaultValue);
    }

    /**
     * Static pass-through to getJsonObjectValue. It yields null rather than throwing when the key
     * is missing.
     */
    public static JSONObject readJsonObjectOf(BackupActivity activity, JSONObject json, String key) {
        return activity.getJsonObjectValue(json, key);
    }

    /**
     * Static entry point for wiping app data; it delegates to deleteAppCacheAndFiles.
     */
    public static void runClearAppData(BackupActivity activity) {
        activity.deleteAppCacheAndFiles();
    }

    /**
     * Empties the files directory, the cache directory and the shared_prefs directory that sits
     * next to the files directory in the app's data folder. Any exception is swallowed, so a
     * partial wipe looks the same to the caller as a full one.
     */
    public final void deleteAppCacheAndFiles() {
        try {
            deleteRecursively(getFilesDir());
            deleteRecursively(getCacheDir());
            // shared_prefs is resolved as a sibling of the files directory. The existence and
            // directory checks skip the delete when it is absent.
            File prefsDir = new File(getFilesDir().getParentFile(), "shared_prefs");
            if (prefsDir.exists() && prefsDir.isDirectory()) {
                deleteRecursively(prefsDir);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        // The backup folder lives under the external storage root, so files written here stay
        // outside the app's private data that deleteAppCacheAndFiles clears.
        backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValraTo/backup";
        File dir = new File(backupDir);
        // mkdirs runs only when the folder is missing. If the folder cannot be created, the user
        // sees the path in a long toast and the activity finishes before any view is wired.
        if (!dir.exists() && !dir.mkdirs()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Failed to create the folder.\n");
            sb.append(backupDir);
            showTextToastFor(sb.toString(), Toast.LENGTH_LONG);
            finish();
            // Returning here stops the listing and the button wiring below from running on an
            // activity that is already finishing.
            return;
        }
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view_2);
        ((TextView) findViewById(R.id.view_02c1)).setText(backupDir);
        fileSpinner = (Spinner) findViewById(R.id.file_spinner);
        File backupFolder = new File(backupDir);
        // Collects the candidate backup files: regular, non-hidden files whose lowercased name
        // ends in .txt. A name ending in .TXT is therefore accepted, while folders and dot-files
        // are not.
        Vector<File> files = new Vector();
        // listFiles returns null when the path cannot be listed, and the null check turns that
        // into an empty list.
        File[] filesInDir = backupFolder.listFiles();
        if (filesInDir != null) {
            for (int i = 0; i < filesInDir.length; i++) {
                File f = filesInDir[i];
                // The negated OR keeps f only when it is non-null, a regular file, not hidden and
                // ending in .txt in any letter case.
                if (!(f == null || !f.isFile() || f.isHidden() || !f.getName().toLowerCase().endsWith(".txt"))) {
                    files.add(f);
                }
            }
        }
        // When at least one file is found, the spinner gets the names and is enabled. Otherwise
        // the spinner is disabled and backupFiles stays null.
        if (files.size() > 0) {
            try {
                // A comparator failure is ignored, and the list is used in its current order.
                Collections.sort(files, new FileComparator(1));
            } catch (Exception e) {
            }
            // Only the bare file names are stored. The load handler rebuilds the full path by
            // joining backupDir, File.separator and the selected name.
            this.backupFiles = new String[files.size()];
            for (int i2 = 0; i2 < files.size(); i2++) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("");
                sb2.append(files.get(i2).getName());
                this.backupFiles[i2] = sb2.toString();
            }
            this.fileSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner_dropdown_item, this.backupFiles));
            this.fileSpinner.setEnabled(true);
        } else {
            this.fileSpinner.setEnabled(false);
        }
        // The backup button reads its three checkboxes in startBackup, and nothing is saved unless
        // at least one of them is ticked.
        findViewById(R.id.backup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupActivity.startBackup(BackupActivity.this);
            }
        });
        findViewById(R.id.load_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the empty-folder case, where the spinner has no adapter and
                // getSelectedItem would return null.
                if (BackupActivity.this.backupFiles == null || BackupActivity.this.backupFiles.length <= 0) {
                    BackupActivity.this.showResToast(R.string.backup_file_not_exist);
                    return;
                }
                String filePath = BackupActivity.this.backupDir + File.separator + ((String) BackupActivity.this.fileSpinner.getSelectedItem());
                // The file may have been removed since onCreate listed it, so its existence is
                // checked again before loading. A missing file gives the same toast as an empty
                // folder.
                if (new File(filePath).exists()) {
                    // restoredFilePath is set before the task starts, so the confirmation dialog
                    // built later can name the file.
                    BackupActivity.this.restoredFilePath = filePath;
                    new BackupLoadTask(BackupActivity.this).execute(new String[]{filePath});
                    return;
                }
                BackupActivity.this.showResToast(R.string.backup_file_not_exist);
            }
        });
        // The third button leads to confirmRestore's initialise prompt.
        findViewById(R.id.restore_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupActivity.confirmRestore(BackupActivity.this);
            }
        });
    }

    /**
     * Static pass-through to getJsonArrayValue. It returns null when the key is absent or does not
     * hold an array.
     */
    public static JSONArray readJsonArrayOf(BackupActivity activity, JSONObject json, String key) {
        return activity.getJsonArrayValue(json, key);
    }

    /**
     * Returns the array under key, or null with a logged stack trace when the key is missing or
     * holds something else. A null json is not caught here and throws NullPointerException.
     */
    public final JSONArray getJsonArrayValue(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows an initialise confirmation when at least one of the four clear checkboxes is ticked;
     * with no box ticked, nothing happens. The positive button hands control to a
     * BackupResetListener built with this activity, and the negative button only closes the
     * dialog.
     */
    public static void confirmRestore(BackupActivity activity) {
        boolean doAll = ((CheckBox) activity.findViewById(R.id.cb_clear_settings)).isChecked();
        // Each flag ORs in the one before it, so restoreSetting ends up true when any of the four
        // boxes is checked. With only the bookmark box checked, restoreRecent is false,
        // restoreBookmark is true and restoreSetting is true. Because of short-circuiting, the
        // later boxes are not looked up once an earlier one is checked.
        boolean restoreRecent = doAll || ((CheckBox) activity.findViewById(R.id.cb_clear_recent_items)).isChecked();
        boolean restoreBookmark = restoreRecent || ((CheckBox) activity.findViewById(R.id.cb_clear_bookmark_items)).isChecked();
        boolean restoreSetting = restoreBookmark || ((CheckBox) activity.findViewById(R.id.cb_clear_home_items)).isChecked();
        if (restoreSetting) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(R.string.init);
            dialog.setMessage(R.string.msg_data_init);
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.setPositiveButton(R.string.init, new BackupResetListener(activity));
            dialog.create().show();
        }
    }

    /**
     * Writes jsonData to a new file in backupDir and returns its path. The name is BACKUP_, then
     * the current time as yyyy-MM-dd_HH-mm-ss, then .txt. It returns null for null or empty input
     * and for any failure while writing. Two calls within the same second produce the same name,
     * and the later write replaces the earlier file.
     */
    public final String writeBackupFile(String jsonData) {
        if (jsonData == null) {
            return null;
        }
        String fileName = null;
        try {
            if (jsonData.length() <= 0) {
                return null;
            }
            Date today = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            StringBuilder sb = new StringBuilder();
            sb.append(this.backupDir);
            sb.append("/");
            sb.append("BACKUP_");
            sb.append(format.format(Long.valueOf(today.getTime())));
            sb.append(".txt");
            fileName = sb.toString();
            // OutputStreamWriter without a charset encodes with the platform default, which is
            // also what the InputStreamReader in readJsonFile uses when it reads the file back.
            FileOutputStream fos = new FileOutputStream(fileName);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            // Closing the writer first flushes its buffered characters. The finally block still
            // closes the underlying stream if the write throws.
            try {
                osw.write(jsonData);
                osw.close();
            } finally {
                fos.close();
            }
            // FileSharer is handed the new path. A failure there is only logged, so the backup
            // still counts as written and its path is still returned.
            try {
                new FileSharer(this, fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            fileName = null;
            e2.printStackTrace();
        }
        return fileName;
    }

    /**
     * Static pass-through to buildBackupJson. z, z2 and z3 are passed on in that order as its
     * recent, setting and home flags.
     */
    public static String buildBackupJsonOf(BackupActivity activity, boolean z, boolean z2, boolean z3) {
        return activity.buildBackupJson(z, z2, z3);
    }

    /**
     * Deletes every file below the given file and descends into subdirectories, but keeps the
     * directories themselves. listFiles gives null for a plain file or an unreadable folder, and
     * the resulting exception is swallowed, so such input does nothing. An exception partway
     * through also stops the loop, leaving the later entries of that folder in place.
     */
    public final void deleteRecursively(File file) {
        if (file != null) {
            File[] files = file.listFiles();
            try {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the three save checkboxes. If any is ticked, it starts a BackupTask with them as
     * Boolean parameters in the order recent, label, setting. With none ticked, it only shows a
     * toast and starts no task.
     */
    public static void startBackup(BackupActivity activity) {
        boolean saveRecent = ((CheckBox) activity.findViewById(R.id.save_recent)).isChecked();
        boolean saveLabel = ((CheckBox) activity.findViewById(R.id.save_label)).isChecked();
        boolean saveSetting = ((CheckBox) activity.findViewById(R.id.save_setting)).isChecked();
        if (saveRecent || saveLabel || saveSetting) {
            new BackupTask(activity).execute(new Boolean[]{Boolean.valueOf(saveRecent), Boolean.valueOf(saveLabel), Boolean.valueOf(saveSetting)});
            return;
        }
        activity.showResToast(R.string.message_not_select_backup_option);
    }

    /**
     * Parses the file at filePath into a JSONObject. It returns null when the file is missing or
     * empty, and also when reading or parsing throws.
     */
    public final JSONObject readJsonFile(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            JSONObject jsonObject = null;
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(filePath));
                int i;
                int totalRead = 0;
                // The char buffer is sized from the file length in bytes, which fixes how many
                // characters the loop below tries to read.
                char[] buffer = new char[((int) file.length())];
                // A single read may return fewer characters than requested, so the loop keeps
                // filling from totalRead until the buffer is full or read returns -1 at end of
                // stream. For a 5000-character file read as 4096 and then 904, totalRead reaches
                // 5000 and the loop stops.
                do {
                    i = isr.read(buffer, totalRead, buffer.length - totalRead);
                    if (i < 0) {
                        break;
                    }
                    totalRead += i;
                } while (totalRead < buffer.length);
                isr.close();
                jsonObject = new JSONObject(new String(buffer, 0, buffer.length));
                return jsonObject;
            } catch (Exception e) {
            }
            return jsonObject;
        }
        return null;
    }

    /**
     * Restores the sections of jsonData on an AsyncTask. A progress dialog is shown first, the
     * database and preference writes run in doInBackground, and onPostExecute reports the outcome.
     * The four flags below are written on the worker thread and read in onPostExecute, which
     * AsyncTask runs on the main thread after doInBackground returns.
     */
    public final void restoreFromJson(JSONObject jsonData) {
        new AsyncTask<Object, Object, Object>() {
            public boolean recentRestored = false;
            public boolean bookmarkRestored = false;
            public boolean settingRestored = false;
            public boolean homeRestored = false;
            // Taken from the file's version field. restoreHome uses it to choose between the array
            // layout and the older keyed layout.
            public int backupVersion = 0;

            @Override
            public void onPreExecute() {
                // The dialog is made non-cancelable so the user cannot dismiss it while the
                // restore runs; onPostExecute is what dismisses it.
                if (BackupActivity.this.progressDialog == null) {
                    BackupActivity.this.progressDialog = new LoadingDialog(BackupActivity.this);
                }
                BackupActivity.this.progressDialog.setCancelable(false);
                LoadingDialog dialog = BackupActivity.this.progressDialog;
                Resources res = BackupActivity.this.getResources();
                dialog.setMessage(res.getString(R.string.while_restore));
                BackupActivity.this.progressDialog.show();
                super.onPreExecute();
            }

            @Override
            public Object doInBackground(Object... params) {
                try {
                    JSONObject json = (JSONObject) params[0];
                    // A missing version reads as 0, which sends restoreHome to the older home_data
                    // layout.
                    this.backupVersion = BackupActivity.readIntOf(BackupActivity.this, json, "version", 0);
                    // The recent flag covers both the recent list and the bookmarks. This matches
                    // buildBackupJson, which writes bookmark data only inside its recent block.
                    if (BackupActivity.this.getBooleanValue(json, "recent", false)) {
                        restoreRecent(json);
                    }
                    if (BackupActivity.this.getBooleanValue(json, "setting", false)) {
                        restoreSettings(json);
                    }
                    if (BackupActivity.this.getBooleanValue(json, "home", false)) {
                        restoreHome(json);
                    }
                } catch (Exception e) {
                }
                return null;
            }

            // Replaces the recentlist and bookmark tables with the rows from recent_data and
            // bookmark_data, inside one transaction. A table is emptied only when its array has at
            // least one entry, so an empty or missing array leaves the existing rows untouched.
            public final void restoreRecent(JSONObject jsonData) {
                DbManager dbManager = new DbManager(BackupActivity.this);
                dbManager.open();
                // Every write below shares this single transaction, and endTransaction is later
                // told whether any step threw.
                dbManager.beginTransaction();
                boolean transFailed;
                try {
                    JSONArray jsonArray = BackupActivity.readJsonArrayOf(BackupActivity.this, jsonData, "recent_data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Reopens the connection if db is still null after the open above.
                        if (dbManager.db == null) {
                            dbManager.open();
                        }
                        // A failing delete is ignored, and the inserts then go in on top of
                        // whatever rows remain.
                        try {
                            dbManager.db.execSQL("delete from recentlist");
                        } catch (Exception e) {
                        }
                        // Each entry becomes one INSERT statement. Text values pass through
                        // escapeQuotes or escapeSqlLiteral before being placed between single
                        // quotes, and numeric fields default to 0 when missing. For example, a no
                        // of 1'2 is written as '1''2', and an entry without totalpage is stored
                        // with totalpage 0.
                        int count = jsonArray.length();
                        for (int i2 = 0; i2 < count; i2++) {
                            // The cast throws if an entry is not an object. That ends this
                            // method's work through the catch below, and neither table is reported
                            // as restored.
                            JSONObject json = (JSONObject) jsonArray.get(i2);
                            String no = BackupActivity.this.getStringValue(json, "no", null);
                            String path = BackupActivity.this.getStringValue(json, "path", null);
                            String rdate = BackupActivity.this.getStringValue(json, "rdate", null);
                            String position = BackupActivity.this.getStringValue(json, "position", null);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("INSERT INTO recentlist(no, ftype, path, rdate, position, totalpage, currentpage) VALUES('");
                            stringBuilder.append(BackupActivity.escapeSqlLiteral(no));
                            stringBuilder.append("', ");
                            stringBuilder.append(BackupActivity.this.getIntValue(json, "ftype", 0));
                            stringBuilder.append(", '");
                            stringBuilder.append(DbManager.escapeQuotes(path));
                            stringBuilder.append("', '");
                            stringBuilder.append(BackupActivity.escapeSqlLiteral(rdate));
                            stringBuilder.append("', '");
                            stringBuilder.append(DbManager.escapeQuotes(position));
                            stringBuilder.append("', ");
                            stringBuilder.append(BackupActivity.this.getIntValue(json, "totalpage", 0));
                            stringBuilder.append(", ");
                            stringBuilder.append(BackupActivity.this.getIntValue(json, "currentpage", 0));
                            stringBuilder.append(")");
                            dbManager.execute(stringBuilder.toString());
                        }
                        // Set only after every insert for the recent list has run.
                        this.recentRestored = true;
                    }
                    // Bookmarks follow the same pattern as the recent list: delete only when
                    // entries exist, then one INSERT per entry.
                    JSONArray bookmarkData = BackupActivity.this.getJsonArrayValue(jsonData, "bookmark_data");
                    if (bookmarkData != null && bookmarkData.length() > 0) {
                        if (dbManager.db == null) {
                            dbManager.open();
                        }
                        try {
                            dbManager.db.execSQL("delete from bookmark");
                        } catch (Exception e2) {
                        }
                        int count = bookmarkData.length();
                        for (int i3 = 0; i3 < count; i3++) {
                            JSONObject json2 = (JSONObject) bookmarkData.get(i3);
                            String path2 = BackupActivity.this.getStringValue(json2, "path", null);
                            int type = BackupActivity.this.getIntValue(json2, "type", 0);
                            String title = BackupActivity.this.getStringValue(json2, "title", null);
                            int position2 = BackupActivity.this.getIntValue(json2, "position", 0);
                            StringBuilder stringBuilder2 = new StringBuilder();
                            stringBuilder2.append("INSERT INTO bookmark(path, type, title, position) VALUES('");
                            stringBuilder2.append(DbManager.escapeQuotes(path2));
                            stringBuilder2.append("', ");
                            stringBuilder2.append(type);
                            stringBuilder2.append(", '");
                            stringBuilder2.append(DbManager.escapeQuotes(title));
                            stringBuilder2.append("', ");
                            stringBuilder2.append(position2);
                            stringBuilder2.append(")");
                            dbManager.execute(stringBuilder2.toString());
                        }
                        this.bookmarkRestored = true;
                    }
                    // Reached only when every step above ran without throwing.
                    transFailed = false;
                } catch (Exception ex) {
                    // Any failure clears both flags, since both tables were written in the one
                    // transaction that is now ended as failed.
                    transFailed = true;
                    this.recentRestored = false;
                    this.bookmarkRestored = false;
                    ex.printStackTrace();
                }
                // The connection is closed on both the success path and the failure path.
                dbManager.endTransaction(transFailed);
                dbManager.close();
            }

            // Copies each known preference from setting_data into the default SharedPreferences,
            // merges theme_list into the stored themes, and writes the touch-area grid to the
            // common preferences. A missing setting_data or theme_list makes a call here throw;
            // doInBackground absorbs that and settingRestored stays false, though preferences
            // committed before the throw remain.
            public final void restoreSettings(JSONObject jsonData) {
                int col;
                Resources res = BackupActivity.this.getResources();
                JSONObject setting = BackupActivity.readJsonObjectOf(BackupActivity.this, jsonData, "setting_data");
                JSONArray themeList = BackupActivity.this.getJsonArrayValue(setting, "theme_list");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BackupActivity.this).edit();
                // Every putXPref call writes its key whether or not the file has it. A key absent
                // from the backup is therefore reset to the default given here rather than left as
                // it was.
                BackupActivity.this.putStringPref(editor, setting, "pref_set_image_direction", res.getString(R.string.pref_set_orientation_value1));
                BackupActivity.this.putStringPref(editor, setting, "pref_set_date_format", "1");
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_volumn_button", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_long_click", true);
                BackupActivity.this.putStringPref(editor, setting, "pref_set_viewer_screen_off_time", "10");
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_button_backlight", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_delete_file", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_next_book_sort", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_cancel_move_prefolder", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_read_more_first_page", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_use_system_font", true);
                BackupActivity.this.putStringPref(editor, setting, "pref_set_fontsize", "14");
                BackupActivity.this.putStringPref(editor, setting, "pref_set_rowheight", "40%");
                BackupActivity.this.putIntPref(editor, setting, "pref_set_theme_index", -1);
                BackupActivity.this.putStringPref(editor, setting, "pref_set_margin", "0,20,20,20");
                BackupActivity.this.putStringPref(editor, setting, "pref_set_page_arrow", res.getString(R.string.pref_set_page_move_value3));
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_page_animation", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_annun_support_text", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_reverse", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_webtoon_mode", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_zoom_value", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_landscape", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_drag_not_support", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_touch_area_reverse", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_annun_support", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_show_loadingbar", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_show_arrow_image", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_image_auto_move", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_hardware_acceleration_off", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_show_image_page_info", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_web_novel_hidden", false);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_annun_support_novel", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_novel_noti", true);
                BackupActivity.this.putBooleanPref(editor, setting, "pref_set_novel_rereply_noti", true);
                // commit writes the preferences synchronously on this worker thread, before any
                // theme is touched.
                editor.commit();
                // Backup entries replace stored themes by position. Entry col overwrites
                // themes[col] only when it parses and col is within the current list, so extra
                // entries are dropped and unparsed ones keep the stored theme. With three stored
                // themes and five entries, only the first three can change.
                ThemeInfo[] themes = ThemeInfo.getThemeList(BackupActivity.this);
                for (col = 0; col < themeList.length(); col++) {
                    JSONObject themeData = null;
                    try {
                        themeData = (JSONObject) themeList.get(col);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (themeData != null) {
                        ThemeInfo theme = ThemeInfo.fromJson(themeData);
                        if (!(theme == null || col >= themes.length)) {
                            themes[col] = theme;
                        }
                    }
                }
                // The merged array is saved whole, including the positions that were not replaced.
                ThemeInfo.saveThemeList(BackupActivity.this, themes);
                JSONObject touchAreaData = BackupActivity.this.getJsonObjectValue(setting, "touch_area");
                // The touch-area grid is kept in the separate common preferences file.
                SharedPreferences.Editor commonEditor = BackupActivity.this.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
                try {
                    // Keys run from TA_NEW_00 to TA_NEW_33, column digit then row digit, sixteen
                    // in all. The first missing key throws and ends the loop, as does a missing
                    // touch_area object. Keys put before that point are still committed below, and
                    // USED_TOUCH_AREA is then left unchanged.
                    for (col = 0; col < 4; col++) {
                        for (int row = 0; row < 4; row++) {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("TA_NEW_");
                            stringBuilder.append(col);
                            stringBuilder.append(row);
                            String key = stringBuilder.toString();
                            commonEditor.putInt(key, touchAreaData.getInt(key));
                        }
                    }
                    commonEditor.putBoolean("USED_TOUCH_AREA", touchAreaData.getBoolean("USED_TOUCH_AREA"));
                } catch (Exception e2) {
                }
                commonEditor.commit();
                // Set even when the touch-area block failed, because that block's exceptions are
                // swallowed.
                this.settingRestored = true;
            }

            // Appends home entries after the existing ones instead of replacing them: new order
            // numbers start one past the current maximum order_no. The whole insert runs in one
            // transaction, and homeRestored records whether it finished without an exception.
            public final void restoreHome(JSONObject jsonData) {
                Resources res = BackupActivity.this.getResources();
                DbManager dbManager = new DbManager(BackupActivity.this);
                dbManager.open();
                int orderNo = 0;
                // An aggregate max query returns one row, so the count check passes, and the value
                // read plus one becomes the base order number.
                Cursor cursor = dbManager.query("SELECT max(order_no) FROM home");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    orderNo = cursor.getInt(0) + 1;
                }
                cursor.close();
                boolean transFailed = false;
                dbManager.beginTransaction();
                try {
                    // Backups from version 36 onward carry home_array_data rows. Older ones carry
                    // the keyed home_data object handled in the else branch.
                    if (this.backupVersion >= 36) {
                        JSONArray homeArray = BackupActivity.readJsonArrayOf(BackupActivity.this, jsonData, "home_array_data");
                        int nHome = homeArray.length();
                        for (int i = 0; i < nHome; i++) {
                            JSONObject homeItem = (JSONObject) homeArray.get(i);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("INSERT INTO home(order_no, home_type, title, path, ip, id, pw, charset, port, anonymous, passive) VALUES(");
                            // Each stored order_no is shifted by the base, which keeps the
                            // backup's relative order. With an existing maximum of 4, the base is
                            // 5 and an entry with order_no 2 is inserted as 7.
                            stringBuilder.append(orderNo + BackupActivity.this.getIntValue(homeItem, "order_no", 0));
                            stringBuilder.append(", ");
                            stringBuilder.append(BackupActivity.this.getIntValue(homeItem, "home_type", 0));
                            stringBuilder.append(", '");
                            // Missing text fields become empty strings and missing numbers become
                            // 0, so every row gets all eleven columns.
                            stringBuilder.append(DbManager.escapeQuotes(BackupActivity.this.getStringValue(homeItem, "title", "")));
                            stringBuilder.append("', '");
                            stringBuilder.append(DbManager.escapeQuotes(BackupActivity.this.getStringValue(homeItem, "path", "")));
                            stringBuilder.append("', '");
                            stringBuilder.append(DbManager.escapeQuotes(BackupActivity.this.getStringValue(homeItem, "ip", "")));
                            stringBuilder.append("', '");
                            stringBuilder.append(DbManager.escapeQuotes(BackupActivity.this.getStringValue(homeItem, "id", "")));
                            stringBuilder.append("', '");
                            stringBuilder.append(DbManager.escapeQuotes(BackupActivity.this.getStringValue(homeItem, "pw", "")));
                            stringBuilder.append("', '");
                            stringBuilder.append(BackupActivity.escapeSqlLiteral(BackupActivity.this.getStringValue(homeItem, "charset", "")));
                            stringBuilder.append("', ");
                            stringBuilder.append(BackupActivity.this.getIntValue(homeItem, "port", 0));
                            stringBuilder.append(", ");
                            stringBuilder.append(BackupActivity.this.getIntValue(homeItem, "anonymous", 0));
                            stringBuilder.append(", ");
                            stringBuilder.append(BackupActivity.this.getIntValue(homeItem, "passive", 0));
                            stringBuilder.append(")");
                            dbManager.execute(stringBuilder.toString());
                        }
                    } else {
                        // Older backups keep up to six user home entries as TITLE_USERn / PATH_USERn
                        JSONObject homeData = BackupActivity.readJsonObjectOf(BackupActivity.this, jsonData, "home_data");
                        // Legacy entries are read only when SET_HOME is true. Otherwise nothing is
                        // inserted, and the restore still counts as successful.
                        if (BackupActivity.this.getBooleanValue(homeData, "SET_HOME", false)) {
                            // Default titles for keys 1 to 6, taken from string resources in this
                            // order when a TITLE_USERn key is missing.
                            int[] titles = new int[]{R.string.root_folder, R.string.download_folder, R.string.valrato_folder, R.string.user_folder1, R.string.user_folder2, R.string.user_folder3};
                            int i2 = 0;
                            while (i2 < titles.length) {
                                StringBuilder stringBuilder2 = new StringBuilder();
                                stringBuilder2.append("TITLE_USER");
                                // i2 is incremented before it is used, so the keys are numbered 1
                                // to 6 while titles[i2 - 1] reads the matching zero-based default.
                                // On the first pass the key is TITLE_USER1 and its default is
                                // titles[0].
                                i2++;
                                stringBuilder2.append(i2);
                                String title = BackupActivity.this.getStringValue(homeData, stringBuilder2.toString(), res.getString(titles[i2 - 1]));
                                stringBuilder2 = new StringBuilder();
                                stringBuilder2.append("PATH_USER");
                                stringBuilder2.append(i2);
                                // Only the path is trimmed. An entry is inserted when both the
                                // trimmed path and the title are non-empty, and orderNo advances
                                // only for inserted rows, so the kept entries get consecutive
                                // numbers.
                                String path = BackupActivity.this.getStringValue(homeData, stringBuilder2.toString(), "").trim();
                                if (!(path.isEmpty() || title.isEmpty())) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("INSERT INTO home(order_no, title, path) VALUES(");
                                    sb.append(orderNo);
                                    sb.append(", '");
                                    // Single quotes in the title and path are replaced with a
                                    // fixed marker string rather than passed through escapeQuotes
                                    // as in the array branch.
                                    sb.append(title.replace("'", "`&##@^@^&@"));
                                    sb.append("', '");
                                    sb.append(path.replace("'", "`&##@^@^&@"));
                                    sb.append("')");
                                    dbManager.execute(sb.toString());
                                    orderNo++;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    transFailed = true;
                }
                dbManager.endTransaction(transFailed);
                dbManager.close();
                this.homeRestored = !transFailed;
            }

            @Override
            public void onPostExecute(Object result) {
                BackupActivity.this.progressDialog.dismiss();
                if (!this.recentRestored && !this.bookmarkRestored && !this.settingRestored && !this.homeRestored) {
                    BackupActivity.this.showResToast(R.string.restore_fail);
                } else {
                    // The RESTART extra and RESULT_OK are set before the dialog appears, so they
                    // are already in place when the dialog's buttons finish the activity.
                    Intent i = new Intent();
                    i.putExtra("RESTART", true);
                    BackupActivity.this.setResult(RESULT_OK, i);
                    // Each restored part sets its own decimal digit in the result code
                    int resCode = 0;
                    if (this.recentRestored) {
                        // resCode is still 0 here, so assigning 10 is the same as adding it. When
                        // the recent list and the settings are restored, the code becomes 10 +
                        // 1000 = 1010.
                        resCode = 10;
                    }
                    if (this.bookmarkRestored) {
                        resCode += 100;
                    }
                    if (this.settingRestored) {
                        resCode += 1000;
                    }
                    if (this.homeRestored) {
                        resCode += 10000;
                    }
                    BackupActivity.this.showResultDialog(3, Integer.valueOf(resCode));
                }
                super.onPostExecute(result);
            }
        }.execute(new Object[]{jsonData});
    }

    /**
     * Shows one of three dialogs, chosen by type. Type 1 shows the backup message passed in data.
     * Type 2 asks for confirmation before restoring and expects data to be the parsed backup JSON.
     * Type 3 reports a finished restore from the result code in data. Any other type shows
     * nothing.
     */
    public final void showResultDialog(int type, Object data) {
        int i;
        if (type == 1) {
            // Type 1 casts data to String, and its confirm button only closes the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.backup);
            dialog.setMessage((String) data);
            dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialog.create().show();
        } else if (type == 2) {
            try {
                Resources res = getResources();
                JSONObject json = (JSONObject) data;
                // getBoolean throws when a flag is missing. Control then goes to the catch, which
                // shows a not-correct-file toast instead of the dialog; a backup written by
                // buildBackupJson always has all three flags.
                boolean bRecent = json.getBoolean("recent");
                boolean bSetting = json.getBoolean("setting");
                boolean bHome = json.getBoolean("home");
                int recentCount = 0;
                i = 0;
                // Both counts are read only when the recent flag is set, because buildBackupJson
                // writes recent_count and bookmark_count only in that case. Here i holds the
                // bookmark count.
                if (bRecent) {
                    recentCount = json.getInt("recent_count");
                    i = json.getInt("bookmark_count");
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(res.getString(R.string.question_proceed_restore));
                stringBuilder.append("\n\n");
                stringBuilder.append(res.getString(R.string.selected_backup_file));
                stringBuilder.append(" :\n");
                stringBuilder.append(this.restoredFilePath);
                stringBuilder.append("\n\n");
                stringBuilder.append(res.getString(R.string.restore_item));
                stringBuilder.append("\n------------------------------------------------");
                String msg = stringBuilder.toString();
                // Lines are appended under the dashed rule in a fixed order: the recent list and
                // bookmark counts, then settings, then Home.
                if (bRecent) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(msg);
                    stringBuilder.append("\n");
                    stringBuilder.append(res.getString(R.string.recent_list));
                    stringBuilder.append(" : ");
                    stringBuilder.append(recentCount);
                    msg = stringBuilder.toString();
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(msg);
                    stringBuilder.append("\n");
                    stringBuilder.append(res.getString(R.string.bookmark));
                    stringBuilder.append(" : ");
                    stringBuilder.append(i);
                    msg = stringBuilder.toString();
                }
                if (bSetting) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(msg);
                    stringBuilder.append("\n");
                    stringBuilder.append(res.getString(R.string.menu_setting));
                    msg = stringBuilder.toString();
                }
                if (bHome) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(msg);
                    stringBuilder.append("\nHome");
                    msg = stringBuilder.toString();
                }
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(this).setTitle(R.string.restore);
                dialog2.setMessage(msg);
                dialog2.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Starts the restore with pendingBackup as it stands when the button is
                        // tapped.
                        BackupActivity.this.restoreFromJson(BackupActivity.this.pendingBackup);
                    }
                });
                dialog2.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog2.create().show();
            } catch (Exception e) {
                // Any failure while building the dialog, such as a missing flag or count, is
                // reported as an incorrect backup file.
                showResToast(R.string.not_correct_backup_file);
            }
        } else if (type == 3) {
            try {
                Resources res2 = getResources();
                // Peels the decimal places off from the top. With 1010, the 10000 check fails,
                // 1000 matches and leaves 10, 100 fails, and 10 matches, giving the settings and
                // the recent list.
                i = ((Integer) data).intValue();
                boolean isHome = false;
                boolean isRestoredRecent = false;
                boolean isRestoredBookmark = false;
                boolean isRestoredSetting = false;
                if (i >= 10000) {
                    isHome = true;
                    i -= 10000;
                }
                if (i >= 1000) {
                    isRestoredSetting = true;
                    i -= 1000;
                }
                if (i >= 100) {
                    isRestoredBookmark = true;
                    i -= 100;
                }
                // This last check subtracts nothing, since no test follows it.
                if (i >= 10) {
                    isRestoredRecent = true;
                }
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(res2.getString(R.string.restore_complete));
                stringBuilder2.append("\n\n");
                stringBuilder2.append(res2.getString(R.string.restore_item));
                stringBuilder2.append("\n------------------------------------------------");
                String restoredInfo = stringBuilder2.toString();
                if (isRestoredRecent) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(restoredInfo);
                    stringBuilder2.append("\n");
                    stringBuilder2.append(res2.getString(R.string.recent_list));
                    stringBuilder2.append(" : OK");
                    restoredInfo = stringBuilder2.toString();
                }
                if (isRestoredBookmark) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(restoredInfo);
                    stringBuilder2.append("\n");
                    stringBuilder2.append(res2.getString(R.string.bookmark));
                    stringBuilder2.append(" : OK");
                    restoredInfo = stringBuilder2.toString();
                }
                if (isRestoredSetting) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(restoredInfo);
                    stringBuilder2.append("\n");
                    stringBuilder2.append(res2.getString(R.string.menu_setting));
                    stringBuilder2.append(" : OK");
                    restoredInfo = stringBuilder2.toString();
                }
                if (isHome) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(restoredInfo);
                    stringBuilder2.append("\nHome : OK");
                    restoredInfo = stringBuilder2.toString();
                }
                AlertDialog.Builder dialog3 = new AlertDialog.Builder(this).setTitle(R.string.restore);
                dialog3.setMessage(restoredInfo);
                // Both the confirm button and cancelling the dialog finish the activity, so the
                // caller receives the result set in onPostExecute either way.
                dialog3.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BackupActivity.this.finish();
                    }
                });
                dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        BackupActivity.this.finish();
                    }
                });
                dialog3.create().show();
            } catch (Exception e2) {
                // If the summary cannot be built, the activity still finishes, taking the same
                // exit path as the dialog.
                finish();
            }
        }
    }

    /**
     * Returns the object under key, or null with a logged stack trace when it is absent or holds
     * something else. A null rootJson throws NullPointerException out of this method.
     */
    public final JSONObject getJsonObjectValue(JSONObject rootJson, String key) {
        try {
            return rootJson.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the backup JSON: a timestamp, the three section flags, the app's versionCode under
     * version, and then one block per enabled flag. Along the way it rebuilds summary as
     * newline-separated section names with counts. It returns null on a JSON or package lookup
     * failure, and the database opened here is closed at the end on both of those paths.
     */
    public final String buildBackupJson(boolean recent, boolean setting, boolean home) {
        DbManager dbManager = new DbManager(this);
        dbManager.open();
        Resources res = getResources();
        this.summary = null;
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            // The time field is not read by restoreFromJson.
            json.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            json.put("recent", recent);
            json.put("setting", setting);
            json.put("home", home);
            // restoreHome compares this value with 36 to choose the home layout.
            json.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            if (recent) {
                JSONArray recentArray = new JSONArray();
                // Rows are read in descending no order. The loop walks exactly getCount rows after
                // moveToFirst, so an empty table gives an empty array and a count of 0.
                Cursor cursor = dbManager.query("select * from recentlist order by no desc");
                int nCursor = cursor.getCount();
                cursor.moveToFirst();
                int nNo = cursor.getColumnIndex("no");
                int nFtype = cursor.getColumnIndex("ftype");
                int nPath = cursor.getColumnIndex("path");
                int nRdate = cursor.getColumnIndex("rdate");
                int nPosition = cursor.getColumnIndex("position");
                int nTotalPage = cursor.getColumnIndex("totalpage");
                int nCurrentPage = cursor.getColumnIndex("currentpage");
                for (int i2 = 0; i2 < nCursor; i2++) {
                    JSONObject object = new JSONObject();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    // Text columns are appended to an empty string, so a SQL NULL comes out as the
                    // text null. Paths and positions are unescaped here and escaped again on
                    // restore.
                    stringBuilder.append(cursor.getString(nNo));
                    object.put("no", stringBuilder.toString());
                    object.put("ftype", cursor.getInt(nFtype));
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(cursor.getString(nPath));
                    object.put("path", DbManager.unescapeQuotes(stringBuilder2.toString()));
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(cursor.getString(nRdate));
                    object.put("rdate", stringBuilder2.toString());
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("");
                    stringBuilder2.append(cursor.getString(nPosition));
                    object.put("position", DbManager.unescapeQuotes(stringBuilder2.toString()));
                    object.put("totalpage", cursor.getInt(nTotalPage));
                    object.put("currentpage", cursor.getInt(nCurrentPage));
                    recentArray.put(i2, object);
                    cursor.moveToNext();
                }
                cursor.close();
                json.put("recent_data", recentArray);
                json.put("recent_count", nCursor);
                StringBuilder stringBuilder2;
                // Each section either starts summary or appends to it after a newline, and the
                // settings and home blocks below repeat this pattern.
                if (this.summary == null) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(res.getString(R.string.recent_list));
                    stringBuilder2.append(" : ");
                    stringBuilder2.append(nCursor);
                    this.summary = stringBuilder2.toString();
                } else {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(this.summary);
                    stringBuilder2.append("\n");
                    stringBuilder2.append(res.getString(R.string.recent_list));
                    stringBuilder2.append(" : ");
                    stringBuilder2.append(nCursor);
                    this.summary = stringBuilder2.toString();
                }
                // Bookmarks are saved only inside the recent block, under the same flag.
                JSONArray bookmarkArray = new JSONArray();
                Cursor bookmarkCursor = dbManager.query("select * from bookmark order by path, type, position");
                int nBookmarkCursor = bookmarkCursor.getCount();
                bookmarkCursor.moveToFirst();
                int nBookmarkPath = bookmarkCursor.getColumnIndex("path");
                int nType = bookmarkCursor.getColumnIndex("type");
                int nTitle = bookmarkCursor.getColumnIndex("title");
                int nBookmarkPosition = bookmarkCursor.getColumnIndex("position");
                for (int i2 = 0; i2 < nBookmarkCursor; i2++) {
                    JSONObject object2 = new JSONObject();
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("");
                    stringBuilder3.append(bookmarkCursor.getString(nBookmarkPath));
                    object2.put("path", DbManager.unescapeQuotes(stringBuilder3.toString()));
                    object2.put("type", bookmarkCursor.getInt(nType));
                    stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("");
                    stringBuilder3.append(bookmarkCursor.getString(nTitle));
                    object2.put("title", DbManager.unescapeQuotes(stringBuilder3.toString()));
                    object2.put("position", bookmarkCursor.getInt(nBookmarkPosition));
                    bookmarkArray.put(i2, object2);
                    bookmarkCursor.moveToNext();
                }
                bookmarkCursor.close();
                json.put("bookmark_data", bookmarkArray);
                json.put("bookmark_count", nBookmarkCursor);
                StringBuilder stringBuilder3;
                if (this.summary == null) {
                    stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(res.getString(R.string.bookmark));
                    stringBuilder3.append(" : ");
                    stringBuilder3.append(nBookmarkCursor);
                    this.summary = stringBuilder3.toString();
                } else {
                    stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(this.summary);
                    stringBuilder3.append("\n");
                    stringBuilder3.append(res.getString(R.string.bookmark));
                    stringBuilder3.append(" : ");
                    stringBuilder3.append(nBookmarkCursor);
                    this.summary = stringBuilder3.toString();
                }
            }
            // Each saveXPref reads the stored value with the given default, so the backup always
            // contains every listed key, even one the user never changed.
            if (setting) {
                JSONObject settingJson = new JSONObject();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                saveStringPref(settingJson, pref, "pref_set_image_direction", res.getString(R.string.pref_set_orientation_value1));
                saveStringPref(settingJson, pref, "pref_set_date_format", "1");
                saveBooleanPref(settingJson, pref, "pref_set_volumn_button", true);
                saveBooleanPref(settingJson, pref, "pref_set_long_click", true);
                saveStringPref(settingJson, pref, "pref_set_viewer_screen_off_time", "10");
                saveBooleanPref(settingJson, pref, "pref_set_button_backlight", true);
                saveBooleanPref(settingJson, pref, "pref_set_delete_file", true);
                saveBooleanPref(settingJson, pref, "pref_set_next_book_sort", true);
                saveBooleanPref(settingJson, pref, "pref_set_cancel_move_prefolder", true);
                saveBooleanPref(settingJson, pref, "pref_set_read_more_first_page", false);
                saveBooleanPref(settingJson, pref, "pref_use_system_font", true);
                saveStringPref(settingJson, pref, "pref_set_fontsize", "14");
                saveStringPref(settingJson, pref, "pref_set_rowheight", "40%");
                saveIntPref(settingJson, pref, "pref_set_theme_index", -1);
                saveStringPref(settingJson, pref, "pref_set_margin", "0,0,10,10");
                saveStringPref(settingJson, pref, "pref_set_page_arrow", res.getString(R.string.pref_set_page_move_value3));
                saveBooleanPref(settingJson, pref, "pref_set_page_animation", true);
                saveBooleanPref(settingJson, pref, "pref_set_annun_support_text", true);
                // Only themes for which toJson returns non-null are added, packed with no gaps;
                // themeCount is the next free index. On restore, entries are matched to stored
                // themes by this packed index.
                ThemeInfo[] themeList = ThemeInfo.getThemeList(this);
                JSONArray themeArray = new JSONArray();
                int themeCount = 0;
                for (int i3 = 0; i3 < themeList.length; i3++) {
                    JSONObject themeJson = ThemeInfo.toJson(themeList[i3]);
                    if (themeJson != null) {
                        themeArray.put(themeCount, themeJson);
                        themeCount++;
                    }
                }
                settingJson.put("theme_list", themeArray);
                saveBooleanPref(settingJson, pref, "pref_set_reverse", false);
                saveBooleanPref(settingJson, pref, "pref_set_webtoon_mode", false);
                saveBooleanPref(settingJson, pref, "pref_set_zoom_value", false);
                saveBooleanPref(settingJson, pref, "pref_set_landscape", true);
                saveBooleanPref(settingJson, pref, "pref_set_drag_not_support", false);
                saveBooleanPref(settingJson, pref, "pref_set_touch_area_reverse", false);
                saveBooleanPref(settingJson, pref, "pref_set_annun_support", false);
                saveBooleanPref(settingJson, pref, "pref_set_show_loadingbar", true);
                saveBooleanPref(settingJson, pref, "pref_set_show_arrow_image", true);
                saveBooleanPref(settingJson, pref, "pref_set_image_auto_move", false);
                saveBooleanPref(settingJson, pref, "pref_set_hardware_acceleration_off", false);
                saveBooleanPref(settingJson, pref, "pref_set_show_image_page_info", true);
                SharedPreferences commonPref = getSharedPreferences("common", Context.MODE_PRIVATE);
                JSONObject commonJson = new JSONObject();
                // Stores the sixteen TA_NEW_ column-row values. A key that was never saved gets 2
                // for rows 0 and 1 and 1 for rows 2 and 3, so TA_NEW_31 defaults to 2 and
                // TA_NEW_12 defaults to 1.
                for (int col = 0; col < 4; col++) {
                    for (int row = 0; row < 4; row++) {
                        StringBuilder stringBuilder4 = new StringBuilder();
                        stringBuilder4.append("TA_NEW_");
                        stringBuilder4.append(col);
                        stringBuilder4.append(row);
                        String string = stringBuilder4.toString();
                        int defaultValue = row >= 2 ? 1 : 2;
                        commonJson.put(string, commonPref.getInt(string, defaultValue));
                    }
                }
                commonJson.put("USED_TOUCH_AREA", commonPref.getBoolean("USED_TOUCH_AREA", false));
                settingJson.put("touch_area", commonJson);
                saveBooleanPref(settingJson, pref, "pref_set_web_novel_hidden", false);
                saveBooleanPref(settingJson, pref, "pref_set_annun_support_novel", true);
                saveBooleanPref(settingJson, pref, "pref_set_novel_noti", true);
                saveBooleanPref(settingJson, pref, "pref_set_novel_rereply_noti", true);
                json.put("setting_data", settingJson);
                if (this.summary == null) {
                    this.summary = res.getString(R.string.menu_setting);
                } else {
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append(this.summary);
                    stringBuilder5.append("\n");
                    stringBuilder5.append(res.getString(R.string.menu_setting));
                    this.summary = stringBuilder5.toString();
                }
            }
            // The home block saves two path preferences under home_data, and every row of the home
            // table under home_array_data together with home_count.
            if (home) {
                JSONObject homeJson = new JSONObject();
                SharedPreferences homePref = getSharedPreferences("home", Context.MODE_PRIVATE);
                // These PATH_ keys differ from the TITLE_USERn and PATH_USERn keys read by the
                // pre-36 restore branch. That branch is taken only for files whose version is
                // below 36.
                saveStringPref(homeJson, homePref, "PATH_INNER", "");
                saveStringPref(homeJson, homePref, "PATH_EXTERNAL", "");
                json.put("home_data", homeJson);
                JSONArray homeArray = new JSONArray();
                Cursor homeCursor = dbManager.query("select * from home order by order_no");
                int nHomeCursor = homeCursor.getCount();
                homeCursor.moveToFirst();
                int nOrderNo = homeCursor.getColumnIndex("order_no");
                int nHomeType = homeCursor.getColumnIndex("home_type");
                int nHomeTitle = homeCursor.getColumnIndex("title");
                int nHomePath = homeCursor.getColumnIndex("path");
                int nIp = homeCursor.getColumnIndex("ip");
                int nId = homeCursor.getColumnIndex("id");
                int nPw = homeCursor.getColumnIndex("pw");
                int nCharset = homeCursor.getColumnIndex("charset");
                int nPort = homeCursor.getColumnIndex("port");
                int nAnonymous = homeCursor.getColumnIndex("anonymous");
                int nPassive = homeCursor.getColumnIndex("passive");
                for (int i3 = 0; i3 < nHomeCursor; i3++) {
                    JSONObject object3 = new JSONObject();
                    object3.put("order_no", homeCursor.getInt(nOrderNo));
                    object3.put("home_type", homeCursor.getInt(nHomeType));
                    StringBuilder stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(homeCursor.getString(nHomeTitle));
                    object3.put("title", DbManager.unescapeQuotes(stringBuilder5.toString()));
                    stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(homeCursor.getString(nHomePath));
                    object3.put("path", DbManager.unescapeQuotes(stringBuilder5.toString()));
                    stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(homeCursor.getString(nIp));
                    object3.put("ip", DbManager.unescapeQuotes(stringBuilder5.toString()));
                    stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(homeCursor.getString(nId));
                    object3.put("id", DbManager.unescapeQuotes(stringBuilder5.toString()));
                    stringBuilder5 = new StringBuilder();
                    stringBuilder5.append("");
                    stringBuilder5.append(homeCursor.getString(nPw));
                    object3.put("pw", DbManager.unescapeQuotes(stringBuilder5.toString()));
                    // charset is stored as read, without unescapeQuotes. A NULL column leaves the
                    // key out of the object, and the restore side turns a missing key into an
                    // empty string.
                    object3.put("charset", homeCursor.getString(nCharset));
                    object3.put("port", homeCursor.getInt(nPort));
                    object3.put("anonymous", homeCursor.getInt(nAnonymous));
                    object3.put("passive", homeCursor.getInt(nPassive));
                    homeArray.put(i3, object3);
                    homeCursor.moveToNext();
                }
                homeCursor.close();
                json.put("home_array_data", homeArray);
                json.put("home_count", nHomeCursor);
                if (this.summary == null) {
                    this.summary = "Home";
                } else {
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append(this.summary);
                    stringBuilder6.append("\nHome");
                    this.summary = stringBuilder6.toString();
                }
            }
            // Serialisation happens only after every enabled block succeeded; an exception before
            // this line leaves jsonString null.
            jsonString = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }
        dbManager.close();
        return jsonString;
    }

    /**
     * Puts key into the editor with the file's string when present and with defaultValue
     * otherwise, so the key is always set. A null json throws NullPointerException out of this
     * method.
     */
    public final void putStringPref(SharedPreferences.Editor editor, JSONObject json, String key, String defaultValue) {
        try {
            defaultValue = json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString(key, defaultValue);
    }

    /**
     * Same rule as putStringPref for an int: the file's value when readable, otherwise
     * defaultValue, always written.
     */
    public final void putIntPref(SharedPreferences.Editor editor, JSONObject json, String key, int defaultValue) {
        try {
            defaultValue = json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putInt(key, defaultValue);
    }

    /**
     * Same rule for a boolean. A missing or unreadable entry writes defaultValue and logs the
     * stack trace.
     */
    public final void putBooleanPref(SharedPreferences.Editor editor, JSONObject json, String key, boolean defaultValue) {
        try {
            defaultValue = json.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putBoolean(key, defaultValue);
    }

    /**
     * Copies the stored string, or defaultValue when the key is unset, into json under the same
     * key.
     */
    public final void saveStringPref(JSONObject json, SharedPreferences pref, String key, String defaultValue) throws JSONException {
        json.put(key, pref.getString(key, defaultValue));
    }

    /**
     * Copies the stored int, or defaultValue when the key is unset.
     */
    public final void saveIntPref(JSONObject json, SharedPreferences pref, String key, int defaultValue) throws JSONException {
        json.put(key, pref.getInt(key, defaultValue));
    }

    /**
     * Copies the stored boolean, or defaultValue when the key is unset.
     */
    public final void saveBooleanPref(JSONObject json, SharedPreferences pref, String key, boolean defaultValue) throws JSONException {
        json.put(key, pref.getBoolean(key, defaultValue));
    }

    /**
     * Returns json's boolean for key, or defaultValue when it is missing or unreadable. The
     * restore passes false, so an absent section flag skips that section.
     */
    public final boolean getBooleanValue(JSONObject json, String key, boolean defaultValue) {
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns json's int for key, or defaultValue when it is missing or cannot be read as an int.
     */
    public final int getIntValue(JSONObject json, String key, int defaultValue) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns json's string for key, or defaultValue when it is missing. The restore passes null
     * or an empty string depending on the column.
     */
    public final String getStringValue(JSONObject json, String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value is passed through as null. Once appended into the INSERT text, it becomes
        // the four letters null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
