package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import app.core.DbManager;
import app.core.ReaderSettings;
import app.core.ApiClient;
import backend.BackendServer;

/** Backup, app lock, notice, brightness, version and hidden switches, manual, touch zones, home tiles, screen filter. */
@RunWith(RobolectricTestRunner.class)
public class UtilityScreensTest {
    Application app;
    BackendServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApiClient.userData = null; // a fresh process; web calls go to this machine only
        app.getSharedPreferences("user", 0).edit().putString("SERVER_ADDRESS", "http://127.0.0.1:9").commit();
        ReaderSettings.brightness = -1;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ReaderSettings.brightness = -1;
        ReaderSettings.currentTheme = null;
        if (server != null) {
            server.stop();
        }
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    TIVFileListActivity startFileList() throws Exception {
        server = Screens.backend();
        TIVFileListActivity list = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        return list;
    }

    static Intent startedFor(Activity from, Class<?> target) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    // ---- backup, restore, reset ----

    static long count(DbManager db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.db, table);
    }

    @Test
    public void backupWritesTheJsonFileAndRestoreBringsItBack() throws Exception {
        TIVFileListActivity list = startFileList();
        DbManager db = new DbManager(app);
        db.open();
        ContentValues recent = new ContentValues();
        recent.put("no", "1");
        recent.put("path", "/books/story.txt");
        recent.put("position", "120");
        db.db.insert("recentlist", null, recent);
        ContentValues mark = new ContentValues();
        mark.put("path", "/books/story.txt");
        mark.put("title", "chapter two");
        mark.put("position", 4096);
        db.db.insert("bookmark", null, mark);
        ContentValues home = new ContentValues();
        home.put("order_no", 99);
        home.put("title", "Books");
        home.put("path", "/books/");
        db.db.insert("home", null, home);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_set_web_novel_hidden", true).commit();

        list.navigationView.getMenu().performIdentifierAction(R.id.nav_config_backup, 0);
        Intent open = startedFor(list, BackupActivity.class);
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, open).setup().get();
        ((CheckBox) backup.findViewById(R.id.save_recent)).setChecked(true);
        ((CheckBox) backup.findViewById(R.id.save_label)).setChecked(true);
        ((CheckBox) backup.findViewById(R.id.save_setting)).setChecked(true);
        backup.findViewById(R.id.backup_button).performClick();
        waitFor(() -> backup.backupFiles != null);
        File file = new File(Environment.getExternalStorageDirectory(), "ValraTo/backup/" + backup.backupFiles[0]);
        assertTrue(file.getName(), file.getName().matches("BACKUP_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        assertEquals("/books/story.txt", json.getJSONArray("recent_data").getJSONObject(0).getString("path"));
        assertEquals("chapter two", json.getJSONArray("bookmark_data").getJSONObject(0).getString("title"));
        assertTrue(json.getJSONObject("setting_data").getBoolean("pref_set_web_novel_hidden"));
        assertTrue(json.getJSONArray("home_array_data").toString().contains("\"Books\""));

        // Lose the data, then restore the chosen backup.
        db.open();
        db.db.delete("recentlist", null, null);
        db.db.delete("bookmark", null, null);
        db.db.delete("home", null, null);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        backup.findViewById(R.id.load_button).performClick();
        waitFor(() -> backup.pendingBackup != null && ShadowDialog.getLatestDialog().isShowing()
                && latestDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(backup).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        assertTrue(shadowOf(backup).getResultIntent().getBooleanExtra("RESTART", false));
        db.open();
        assertEquals(1, count(db, "recentlist"));
        assertEquals(1, count(db, "bookmark"));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db.db, "home", "title = ? AND path = ?",
                new String[] {"Books", "/books/"}));
        db.close();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_set_web_novel_hidden", false));

        // The file list starts again on the restored data.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(backup).getResultIntent());
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(TIVFileListActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertTrue(list.isFinishing());
    }

    @Test
    public void resetClearsTheCheckedAppData() throws Exception {
        app.openFileOutput("lock.txt", 0).write("11234".getBytes());
        app.getSharedPreferences("common", 0).edit().putInt("SORT_TYPE", 3).commit();
        DbManager db = new DbManager(app);
        db.open();
        ContentValues mark = new ContentValues();
        mark.put("path", "/a.txt");
        mark.put("position", 1);
        db.db.insert("bookmark", null, mark);
        ContentValues recent = new ContentValues();
        recent.put("no", "1");
        recent.put("path", "/a.txt");
        recent.put("position", "1");
        db.db.insert("recentlist", null, recent);
        db.close();

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ((CheckBox) backup.findViewById(R.id.cb_clear_settings)).setChecked(true);
        ((CheckBox) backup.findViewById(R.id.cb_clear_bookmark_items)).setChecked(true);
        backup.findViewById(R.id.restore_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(backup.isFinishing());
        assertTrue(shadowOf(backup).getResultIntent().getBooleanExtra("RESTART", false));
        assertFalse(new File(app.getFilesDir(), "lock.txt").exists());
        assertEquals(0, app.getSharedPreferences("common", 0).getInt("SORT_TYPE", 0));
        db.open();
        assertEquals(0, count(db, "bookmark"));
        assertEquals(1, count(db, "recentlist"));
        db.close();
    }

    // ---- app lock ----

    static void type(Activity lock, int... buttons) {
        for (int id : buttons) {
            Screens.tap(lock.findViewById(id));
        }
    }

    @Test
    public void aPinSetInLockSettingsIsAskedAtStart() throws Exception {
        ActivityController<LockSettingActivity> settings = Robolectric.buildActivity(LockSettingActivity.class).setup();
        android.util.TypedValue screen = new android.util.TypedValue();
        settings.get().getTheme().resolveAttribute(android.R.attr.colorBackground, screen, true);
        assertTrue("the choices' white text shows", android.graphics.Color.luminance(screen.data) < 0.2f);
        settings.get().findViewById(R.id.lock_setting_on).performClick();
        ((EditText) settings.get().findViewById(R.id.lock_setting_password)).setText("2580");
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());

        TIVFileListActivity list = startFileList();
        Intent ask = startedFor(list, LockActivity.class);
        assertEquals("2580", ask.getStringExtra("PASSWORD"));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, ask).setup().get();
        type(lock, R.id.button2, R.id.button5, R.id.button9, R.id.buttonBack, R.id.button8, R.id.button0);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aWrongPinIsRefusedAndCleared() {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(app, LockActivity.class).putExtra("PASSWORD", "1234")).setup().get();
        type(lock, R.id.button4, R.id.button3, R.id.button2, R.id.button1);
        assertFalse(lock.isFinishing());
        assertEquals(app.getString(R.string.msg29), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        type(lock, R.id.button1, R.id.button2, R.id.button3, R.id.button4);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void turningTheLockOffStopsTheQuestion() throws Exception {
        app.openFileOutput("lock.txt", 0).write("11234".getBytes());
        ActivityController<LockSettingActivity> settings = Robolectric.buildActivity(LockSettingActivity.class).setup();
        assertEquals("1234", ((EditText) settings.get().findViewById(R.id.lock_setting_password)).getText().toString());
        settings.get().findViewById(R.id.lock_setting_off).performClick();
        settings.get().onBackPressed();
        assertEquals("01234", new String(Files.readAllBytes(new File(app.getFilesDir(), "lock.txt").toPath())));
        TIVFileListActivity list = startFileList();
        Intent next;
        while ((next = shadowOf(list).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), LockActivity.class.getName().equals(
                    next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }

    @Test
    public void aPinOfOtherThanFourDigitsIsNotSaved() {
        ActivityController<LockSettingActivity> settings = Robolectric.buildActivity(LockSettingActivity.class).setup();
        settings.get().findViewById(R.id.lock_setting_on).performClick();
        ((EditText) settings.get().findViewById(R.id.lock_setting_password)).setText("12a4");
        settings.get().onBackPressed();
        assertFalse(settings.get().isFinishing());
        assertEquals(app.getString(R.string.message_lock_password_error), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getFilesDir(), "lock.txt").exists());
    }

    @Test
    public void aNoticeUrlSavedOnTheNoticeScreenIsKept() {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, new Intent(app, LockActivity.class)
                .putExtra("PASSWORD", "1234").putExtra("NOTI_URL", "http://127.0.0.1:9/notice.html")).setup().get();
        Intent open = startedFor(lock, NotiActivity.class);
        NotiActivity noti = Robolectric.buildActivity(NotiActivity.class, open).setup().get();
        assertEquals("http://127.0.0.1:9/notice.html", shadowOf((WebView) noti.findViewById(R.id.web_view_2)).getLastLoadedUrl());
        ((CheckBox) noti.findViewById(R.id.dont_show_again_check)).setChecked(true);
        noti.findViewById(R.id.close_button).performClick();
        assertTrue(noti.isFinishing());
        shadowOf(lock).receiveResult(open, shadowOf(noti).getResultCode(), shadowOf(noti).getResultIntent());
        assertEquals("http://127.0.0.1:9/notice.html", app.getSharedPreferences("common", 0).getString("NOTI_URL", null));
    }

    // ---- brightness ----

    @Test
    public void brightnessChosenIsKeptByTheFileList() throws Exception {
        TIVFileListActivity list = startFileList();
        list.runMenuAction(1);
        Intent open = startedFor(list, TIVSetBrightnessActivity.class);
        TIVSetBrightnessActivity screen = Robolectric.buildActivity(TIVSetBrightnessActivity.class, open).setup().get();
        ((CheckBox) screen.findViewById(R.id.check)).setChecked(false); // auto is on at first
        ((SeekBar) screen.findViewById(R.id.seek)).setProgress(128);
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(128, shadowOf(screen).getResultIntent().getIntExtra("BRIGHTNESS", 0));
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(128, ReaderSettings.brightness);
        assertEquals(128 / 255f, list.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void autoBrightnessReturnsMinusOne() {
        ReaderSettings.brightness = 200;
        TIVSetBrightnessActivity screen = Robolectric.buildActivity(TIVSetBrightnessActivity.class).setup().get();
        assertEquals(200, ((SeekBar) screen.findViewById(R.id.seek)).getProgress());
        ((CheckBox) screen.findViewById(R.id.check)).setChecked(true);
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(-1, shadowOf(screen).getResultIntent().getIntExtra("BRIGHTNESS", 0));
    }

    // ---- version information and the hidden switches ----

    /** Every web request of the program goes to a closed port on this machine, so it fails at once. */
    static ProxySelector offline() throws IOException {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return before;
    }

    @Test
    public void versionInfoShowsTheInstalledVersionAndSixTitleTapsOpenTheHiddenSwitches() throws Exception {
        ProxySelector before = offline();
        try {
            TIVVersionInfoActivity info = Robolectric.buildActivity(TIVVersionInfoActivity.class).setup().get();
            String installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            assertEquals(installed, ((TextView) info.findViewById(R.id.app_version)).getText().toString());
            waitFor(() -> info.versionCheckTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
            assertEquals(View.GONE, info.findViewById(R.id.progress_container).getVisibility());
            assertEquals("not found", ((TextView) info.findViewById(R.id.latest_version)).getText().toString());
            assertEquals(View.GONE, info.findViewById(R.id.update).getVisibility());
            for (int i = 0; i < 6; i++) {
                info.findViewById(R.id.title).performClick();
            }
            Intent egg = shadowOf(info).getNextStartedActivity();
            assertEquals(TIVEasterEggActivity.class.getName(), egg.getComponent().getClassName());

            TIVEasterEggActivity switches = Robolectric.buildActivity(TIVEasterEggActivity.class, egg).setup().get();
            switches.findViewById(R.id.easteregg_recent_list_delete_check).performClick();
            TIVFileListActivity list = startFileList();
            assertTrue(list.boardView.swipeLocked);
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void theManualLoadsItsPage() {
        TIVUserManualActivity manual = Robolectric.buildActivity(TIVUserManualActivity.class).setup().get();
        assertEquals("https://manual.example/help/help.html",
                shadowOf((WebView) manual.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "+ko-rKR")
    public void theManualLoadsTheKoreanPageInKorea() {
        TIVUserManualActivity manual = Robolectric.buildActivity(TIVUserManualActivity.class).setup().get();
        assertEquals("https://manual.example/help/help_ko.html",
                shadowOf((WebView) manual.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    // ---- touch zones ----

    @Test
    public void aTapZoneSavedIsUsedByTheImageViewer() throws Exception {
        ActivityController<TouchAreaActivity> zones = Robolectric.buildActivity(TouchAreaActivity.class).setup();
        TextView topLeft = zones.get().findViewById(R.id.touch_1_1);
        TextView bottomRight = zones.get().findViewById(R.id.touch_4_4);
        Screens.tap(topLeft); // previous page, then no action,
        Screens.tap(topLeft); // then next page
        assertEquals(app.getString(R.string.touch_next_page), topLeft.getText().toString());
        Screens.tap(bottomRight); // next page, then previous page
        assertEquals(app.getString(R.string.touch_previous_page), bottomRight.getText().toString());
        // The zones lie on the screen as the 4 by 4 grid of the page that they stand for.
        int[] first = new int[2], last = new int[2];
        topLeft.getLocationInWindow(first);
        bottomRight.getLocationInWindow(last);
        assertTrue(last[0] >= first[0] + 3 * topLeft.getWidth() && last[1] >= first[1] + 3 * topLeft.getHeight());
        ((CheckBox) zones.get().findViewById(R.id.sel_mode_use_area)).setChecked(true);
        zones.pause().stop().destroy();

        File dir = new File(Environment.getExternalStorageDirectory(), "pages");
        dir.mkdirs();
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888);
        for (String name : new String[] {"p1.png", "p2.png"}) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, name))) {
                page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        TIVImageViewerActivity viewer = Robolectric.buildActivity(TIVImageViewerActivity.class,
                new Intent(app, TIVImageViewerActivity.class).putExtra("FILEPATH", dir + "/p1.png").putExtra("PATH", dir + "/"))
                .setup().get();
        waitFor(() -> !viewer.busy && viewer.touchEnabled);
        assertEquals("1 / 2", viewer.pageInfoText.getText().toString());
        // A tap in the top left corner, a zone that turns back unless set otherwise.
        TIVImageView v = viewer.currentImageView;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.viewWidth * 0.1f, v.viewHeight * 0.1f, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, v.viewWidth * 0.1f, v.viewHeight * 0.1f, 0));
        waitFor(() -> viewer.touchEnabled && viewer.pageInfoText.getText().toString().equals("2 / 2"));
    }

    // ---- home tiles ----

    @Test
    public void homeTilesEditedAreSavedAndTheFileListReloadsItsHome() throws Exception {
        HomeEditActivity edit = Robolectric.buildActivity(HomeEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.tile_01)).setText("Novels");
        ((EditText) edit.findViewById(R.id.edit_01)).setText("/novels/");
        ((EditText) edit.findViewById(R.id.innerPathEdit)).setText("/storage/inner/");
        Screens.tap(edit.findViewById(R.id.applyBtn));
        SharedPreferences home = app.getSharedPreferences("home", 0);
        assertTrue(home.getBoolean("SET_HOME", false));
        assertEquals("Novels", home.getString("TITLE_USER1", null));
        assertEquals("/novels/", home.getString("PATH_USER1", null));
        assertEquals("/storage/inner/", home.getString("PATH_INNER", null));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        TIVFileListActivity list = startFileList();
        int before = list.homeItems.size();
        list.homeItems.clear();
        list.onActivityResult(4160, Activity.RESULT_OK, null); // nothing in the program starts the editor for this result
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, list.homeItems.size());
    }

    // ---- screen filter ----

    @Test
    public void theScreenFilterAddsAnOverlayOfTheGivenStrength() {
        ScreenFilterService service = Robolectric.buildService(ScreenFilterService.class,
                new Intent(app, ScreenFilterService.class).putExtra("VALUE1", 40)).create().startCommand(0, 1).get();
        assertNotNull(ScreenFilterService.primaryFilterView);
        assertEquals(80, ScreenFilterService.primaryFilterView.alpha); // 0..100 doubled to a dark layer
        WindowManager wm = (WindowManager) app.getSystemService("window");
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(ScreenFilterService.primaryFilterView));
        service.onDestroy();
        assertNull(ScreenFilterService.primaryFilterView);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }
}
