package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ReaderSettings;
import app.core.model.FileItem;
import app.core.ApiClient;
import backend.BackendServer;

/** The settings screen for each caller, the custom font import, file picking and the reader themes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApiClient.userData = null; // a fresh process; web calls go to this machine only
        app.getSharedPreferences("user", 0).edit().putString("SERVER_ADDRESS", "http://127.0.0.1:9").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReaderSettings.currentTheme = null;
    }

    @After
    public void tearDown() {
        ReaderSettings.currentTheme = null; // kept by the program for the process
    }

    TIVSettingPrefActivity settings(int callType) {
        TIVSettingPrefActivity activity = Robolectric.buildActivity(TIVSettingPrefActivity.class,
                new Intent(app, TIVSettingPrefActivity.class).putExtra("CALL_TYPE", callType)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("deprecation")
    static TIVSettingPrefActivity.SettingsFragment fragment(PreferenceActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (TIVSettingPrefActivity.SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    static Preference pref(PreferenceActivity activity, String key) {
        return fragment(activity).findPreference(key);
    }

    static ListView rows(PreferenceActivity activity) {
        return fragment(activity).getView().findViewById(android.R.id.list);
    }

    /** A tap on the row of the preference, as the settings list hands it on. */
    static void tap(PreferenceActivity activity, String key) {
        tap(activity, pref(activity, key), key);
    }

    static void tap(PreferenceActivity activity, Preference target, String key) {
        ListView list = rows(activity);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == target) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not shown: " + key);
    }

    /** A tap on the row, then on the entry of the list dialog it opens. */
    static void choose(PreferenceActivity activity, String key, int entry) {
        tap(activity, key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String keys(PreferenceActivity activity) {
        StringBuilder keys = new StringBuilder();
        ListAdapter adapter = rows(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            String key = ((Preference) adapter.getItem(i)).getKey();
            if (key != null) {
                keys.append(key).append(' ');
            }
        }
        return keys.toString();
    }

    @Test
    public void fileListSettingsChangeTheDateFormatTheListUses() throws Exception {
        BackendServer server = Screens.backend();
        TIVFileListActivity list;
        try {
            list = Robolectric.buildActivity(TIVFileListActivity.class).create().get();
        } finally {
            server.stop();
        }
        list.runMenuAction(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("CALL_TYPE", 0));
        TIVSettingPrefActivity activity = Robolectric.buildActivity(TIVSettingPrefActivity.class, open).setup().get();
        String keys = keys(activity);
        assertTrue(keys, keys.indexOf("pref_set_date_format") < keys.indexOf("pref_set_fontsize"));
        assertTrue(keys, keys.indexOf("pref_set_fontsize") < keys.indexOf("pref_set_webtoon_mode"));
        assertFalse(keys, keys.contains("pref_set_push_receive"));
        assertTrue(pref(activity, "pref_set_next_book_sort").isEnabled());
        ListView shown = rows(activity); // every row draws, down to the last
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            shown.getAdapter().getView(i, null, shown);
        }

        choose(activity, "pref_set_date_format", 2);
        assertEquals(app.getString(R.string.date_format_DMY), pref(activity, "pref_set_date_format").getSummary());
        assertEquals(2, ReaderSettings.getDateFormat(app));
    }

    @Test
    public void textViewerSettingsPutTheViewerFirstAndAskForARestartWhenTheArrowTurns() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_set_fontsize", "99").commit();
        TIVSettingPrefActivity activity = settings(2);
        assertTrue(keys(activity).startsWith("pref_set_fontsize "));
        assertEquals("14", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_set_fontsize", null));
        assertFalse(pref(activity, "pref_set_next_book_sort").isEnabled());

        choose(activity, "pref_set_page_arrow", 1); // thumb bar to arrows
        assertEquals(app.getString(R.string.setting_toast_restart), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.page_arrow_arrow),
                PreferenceManager.getDefaultSharedPreferences(app).getString("pref_set_page_arrow", null));
    }

    @Test
    public void marginsAreSetWithTheSlidersAndKeptByDone() {
        TIVSettingPrefActivity activity = settings(2);
        tap(activity, "pref_set_margin");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.alert_show_margin_top_seek)).setProgress(25);
        assertEquals("Top : 25 pixel", ((android.widget.TextView) dialog.findViewById(R.id.alert_show_margin_top_value)).getText().toString());
        android.widget.Button done = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        int window = ((android.graphics.drawable.GradientDrawable) dialog.getWindow().getDecorView().getBackground()).getColor().getDefaultColor();
        assertTrue("the button's words show on the window", done.getCurrentTextColor() != window);
        Screens.tap(done);
        assertEquals("25,0,10,10", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_set_margin", null));
        assertEquals(25, ReaderSettings.getMargins(app)[0]);
    }

    /** The row of the given title, or null. */
    static Preference row(TIVSettingPrefActivity activity, int title) {
        ListAdapter adapter = rows(activity).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference row = (Preference) adapter.getItem(i);
            if (app().getString(title).contentEquals(row.getTitle())) {
                return row;
            }
        }
        return null;
    }

    /** The rows without a key that open the other settings screens. */
    static String opened(TIVSettingPrefActivity activity, int title) {
        Preference row = row(activity, title);
        if (row == null) {
            throw new AssertionError("no row " + app().getString(title));
        }
        tap(activity, row, row.getTitle().toString());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void settingsRowsOpenTheThemeTapZoneLockAndManualScreens() {
        TIVSettingPrefActivity activity = settings(2);
        assertEquals(ThemeActivity.class.getName(), opened(activity, R.string.pref_theme));
        assertNull(row(activity, R.string.pref_set_touch_area_title)); // only the image viewer reads the zones
        assertEquals(LockSettingActivity.class.getName(), opened(activity, R.string.menu_lock_settings));
        assertEquals(TIVUserManualActivity.class.getName(), opened(activity, R.string.tty_title));
        assertEquals(TouchAreaActivity.class.getName(), opened(settings(3), R.string.pref_set_touch_area_title));
    }

    @Test
    public void imageViewerSettingsTurnOnWebtoonModeAndLockItsOptions() {
        TIVSettingPrefActivity activity = settings(3);
        assertTrue(keys(activity).startsWith("pref_set_webtoon_mode "));
        tap(activity, "pref_set_webtoon_mode");
        assertTrue(ReaderSettings.isWebtoonMode(app));
        assertFalse(pref(activity, "pref_set_zoom_value").isEnabled());
        assertFalse(pref(activity, "pref_set_landscape").isEnabled());
        assertFalse(pref(activity, "pref_set_drag_not_support").isEnabled());
    }

    @Test
    public void reverseReadingWarnsWhenOwnTapZonesAreInUse() {
        app.getSharedPreferences("common", 0).edit().putBoolean("USED_TOUCH_AREA", true).commit();
        TIVSettingPrefActivity activity = settings(3);
        tap(activity, "pref_set_reverse");
        assertEquals(app.getString(R.string.touch_area_using), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "+ko-rKR")
    public void languageSettingsTurnOffPushNotices() {
        TIVSettingPrefActivity activity = settings(4);
        assertTrue(keys(activity).startsWith("pref_set_web_novel_hidden "));
        tap(activity, "pref_set_push_receive");
        assertFalse(ReaderSettings.isPushEnabled(app));
    }

    @Test
    public void fourTapsOnSystemFontImportAPickedFontFile() throws Exception {
        File fonts = new File(Environment.getExternalStorageDirectory(), "MyFonts");
        fonts.mkdirs();
        byte[] font = {0, 1, 0, 0, 0, 4, 0, 0x10};
        Files.write(new File(fonts, "Reader.ttf").toPath(), font);
        Files.write(new File(fonts, "notes.txt").toPath(), "not a font".getBytes());

        TIVSettingPrefActivity activity = settings(2);
        for (int i = 0; i < 4; i++) {
            tap(activity, "pref_use_system_font");
        }
        assertTrue(((CheckBoxPreference) pref(activity, "pref_use_system_font")).isChecked());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(8, pick.getIntExtra("FIND_EXTENSION", 0));

        FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
        open(select, "MyFonts");
        waitFor(() -> find(select, "Reader.ttf") >= 0);
        assertEquals(-1, find(select, "notes.txt"));
        select.listView.performItemClick(null, find(select, "Reader.ttf"), 0);
        Intent picked = shadowOf(select).getResultIntent();
        assertEquals(fonts.getAbsolutePath() + "/Reader.ttf", picked.getStringExtra("SELECT_FILE"));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        assertArrayEquals(font, Files.readAllBytes(new File(TIVSettingPrefActivity.systemFontPath).toPath()));
        assertEquals(fonts.getAbsolutePath(), app.getSharedPreferences("common", 0).getString("CUSTOM_FONT_PATH", null));
    }

    @Test
    public void fileSelectListsOnlyTheAskedKindAndGoesUpAFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File sub = new File(root, "Books/Old");
        sub.mkdirs();
        Files.write(new File(sub, "story.txt").toPath(), "text".getBytes());
        Files.write(new File(sub, "comic.zip").toPath(), new byte[] {0x50, 0x4b});
        FileSelectActivity select = Robolectric.buildActivity(FileSelectActivity.class, new Intent(app, FileSelectActivity.class)
                .putExtra("PATH", sub.getAbsolutePath() + "/").putExtra("PATH_ROOT", "/").putExtra("FIND_EXTENSION", 2)).setup().get();
        waitFor(() -> find(select, "story.txt") >= 0);
        assertEquals(-1, find(select, "comic.zip"));
        select.listView.performItemClick(null, find(select, ".."), 0);
        waitFor(() -> find(select, "Old") >= 0);
        assertEquals(root.getAbsolutePath() + "/Books/", select.currentPath);
    }

    static int find(FileSelectActivity select, String name) {
        for (int i = 0; i < select.entries.size(); i++) {
            FileItem item = select.entries.get(i);
            if (item.name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    static void open(FileSelectActivity select, String folder) throws Exception {
        waitFor(() -> find(select, folder) >= 0);
        select.listView.performItemClick(null, find(select, folder), 0);
        assertNull(shadowOf(select).getResultIntent());
    }

    // ---- reader themes ----

    /** The gallery: one picture with the path the media store keeps for it. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the editor of slot 10 and picks the gallery's picture for it. */
    static void pickForLastSlot(ThemeActivity themes) {
        themes.findViewById(ThemeActivity.slotButtonIds[9]).performLongClick();
        Screens.tap(themes.findViewById(R.id.choose_image_button));
        shadowOf(themes).receiveResult(shadowOf(themes).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An 8x8 picture in the phone's storage, which the gallery gives for any pick. */
    static File inGallery(String name) throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        return picture;
    }

    static android.graphics.Bitmap shown(android.widget.ImageView image) {
        return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void aPictureClearedAndPickedAgainShowsOnItsSlot() throws Exception {
        inGallery("leaf.png");

        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        android.widget.ImageView slot = themes.findViewById(ThemeActivity.slotImageIds[9]);
        pickForLastSlot(themes);
        themes.onBackPressed(); // leaves the editor
        waitFor(() -> shown(slot) != null);
        themes.findViewById(ThemeActivity.slotButtonIds[9]).performLongClick();
        Screens.tap(themes.findViewById(R.id.clear_image_button));
        themes.onBackPressed();
        assertNull(shown(slot));
        pickForLastSlot(themes); // the same picture again
        themes.onBackPressed();
        waitFor(() -> shown(slot) != null);
    }

    @Test
    public void aThemeEditedWithAPicturePickedFromTheGalleryIsSavedAndUsed() throws Exception {
        File picture = inGallery("paper.png");

        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertFalse(themes.findViewById(R.id.choose_image_button).isShown()); // the editor shows in edit mode only
        themes.findViewById(ThemeActivity.slotButtonIds[9]).performLongClick();
        Screens.tap(themes.findViewById(R.id.choose_image_button));
        Intent pick = shadowOf(themes).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(themes).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar alpha = themes.findViewById(R.id.alpha_seek_bar);
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 30, true);
        themes.onBackPressed(); // leaves the editor
        Screens.tap(themes.findViewById(ThemeActivity.slotButtonIds[9])); // picks theme 10 and leaves the screen

        assertTrue(themes.isFinishing());
        assertEquals(9, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_set_theme_index", -1));
        ThemeInfo saved = ThemeInfo.getThemeList(app)[9];
        assertEquals(picture.getAbsolutePath(), saved.imagePath);
        assertEquals(30, saved.transparency);
        ReaderSettings.currentTheme = null;
        assertEquals(picture.getAbsolutePath(), ReaderSettings.getCurrentTheme(app).imagePath);
    }
}
