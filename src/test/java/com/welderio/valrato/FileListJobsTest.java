package com.welderio.valrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.DbManager;
import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.core.VersionMigrator;
import app.core.model.FileItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The main screen's jobs, each reached from the launcher the way a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class FileListJobsTest {
    File root;
    Context app;
    ActivityController<TIVFileListActivity> controller;

    @Before
    public void storage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        new File(root, "Books").mkdirs();
        write(new File(root, "Books/story.txt"), "Once upon a time.");
        write(new File(root, "hello.txt"), "Hello, reader.");
        write(new File(root, "notes.zip"), "PK");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No backend runs here: a closed port on this machine, so login fails as the code handles it.
        app.getSharedPreferences("user", 0).edit().putString("SERVER_ADDRESS", "http://127.0.0.1:9").commit();
        // A fresh process: the statics a previous test left behind start over.
        ReaderSettings.lastPath = "";
        ReaderSettings.lastFile = "";
        ReaderSettings.recentCount = 0;
        TIVFileListActivity.pendingPath = null;
        ApiClient.userData = null;
        AppUtils.rootPath = null;
        VersionMigrator.versionCode = 0;
        // FileProvider keeps the roots it resolved; each test has its own storage folder.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** A recent entry as the readers write it: position text, page index and page count. */
    void recent(String path, String position, int index, int pageCount, int type) {
        DbManager db = new DbManager(app);
        db.open();
        RecentEntry entry = new RecentEntry();
        entry.path = path;
        entry.position = position;
        entry.index = index;
        entry.pageCount = pageCount;
        entry.type = type;
        ReaderSettings.addRecentEntry(db, entry);
        db.close();
    }

    /** Starts, then shows the recent tab as a tap on it does. */
    TIVFileListActivity startOnRecent() throws Exception {
        TIVFileListActivity a = start();
        a.tabItems[2].select();
        settle();
        return a;
    }

    static View recentRow(TIVFileListActivity a, int position) {
        RecyclerView list = a.findViewById(R.id.book_list_view_2);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes a recent row away (the list's ItemTouchHelper gets the swipe). */
    static void swipe(TIVFileListActivity a, int position) throws Exception {
        RecyclerView list = a.findViewById(R.id.book_list_view_2);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                ((ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
        settle();
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    TIVFileListActivity start() throws Exception {
        controller = Robolectric.buildActivity(TIVFileListActivity.class).setup();
        settle();
        return controller.get();
    }

    /** Starts and taps Storage A, which lists the storage root. */
    TIVFileListActivity openStorage() throws Exception {
        TIVFileListActivity a = start();
        a.findViewById(R.id.btn_label_storage_a).performClick();
        settle();
        return a;
    }

    static int row(TIVFileListActivity a, String name) {
        for (int i = 0; i < a.fileItems.size(); i++) {
            if (a.fileItems.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static void tap(TIVFileListActivity a, String name) throws Exception {
        int pos = row(a, name);
        a.listView.performItemClick(a.fileAdapter.getView(pos, null, a.listView), pos, pos);
        settle();
    }

    static String names(TIVFileListActivity a) {
        StringBuilder s = new StringBuilder();
        for (FileItem item : a.fileItems) {
            s.append(item.name).append('\n');
        }
        return s.toString();
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return (AlertDialog) d;
    }

    static void chooseInDialog(int position) throws Exception {
        AlertDialog d = dialog();
        d.getListView().performItemClick(d.getListView().getChildAt(position), position, position);
        settle();
    }

    static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        settle();
    }

    void drawerItem(TIVFileListActivity a, int id) throws Exception {
        a.findViewById(R.id.drawerButton).performClick();
        settle();
        a.navigationView.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** The shown view whose text is the given words, as a user finds a control by its label. */
    static View shown(View root, String words) {
        View found = find(root, words);
        assertNotNull("nothing shows \"" + words + "\"", found);
        return found;
    }

    static View find(View view, String words) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(words)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Intent nextStarted(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    // F1: a tap on a folder lists it; ".." goes back up.
    @Test
    public void browsesLocalFolders() throws Exception {
        TIVFileListActivity a = openStorage();
        tap(a, "Books");
        assertEquals(root + "/Books/", TIVFileListActivity.currentPath);
        assertTrue(Screens.text(a), Screens.text(a).contains("story.txt"));
        tap(a, "..");
        assertEquals(root + "/", TIVFileListActivity.currentPath);
        assertTrue(names(a).contains("hello.txt"));
    }

    // F1: a folder above the limit is listed in the background, all of it.
    @Test
    public void listsALargeFolderInTheBackground() throws Exception {
        File big = new File(root, "Big");
        big.mkdirs();
        for (int i = 0; i < 250; i++) {
            write(new File(big, "f" + i + ".txt"), "x");
        }
        TIVFileListActivity a = openStorage();
        tap(a, "Big");
        assertEquals(250 + 2, a.fileItems.size());
        assertTrue(names(a).contains("f249.txt"));
    }

    // F2: "." goes to the home view with the storage use; a tap on a favourite opens that folder.
    @Test
    public void homeViewOpensAFavourite() throws Exception {
        ShadowStatFs.registerStats(root, 524288, 131072, 131072);
        start();
        TIVFileListActivity a = openStorage();
        tap(a, ".");
        assertTrue(a.homeMode);
        assertEquals(View.VISIBLE, a.homeView.getVisibility());
        String home = Screens.text(a);
        assertTrue(home, home.contains("1.50 / 2.00 GB") && home.contains(root + "/ValraTo/"));
        // After a restart the saved Storage A path shows once.
        assertEquals(home, 1, java.util.Collections.frequency(java.util.Arrays.asList(home.split("\n")), a.homePaths[0]));
        RecyclerView list = a.findViewById(R.id.home_list_view);
        int valraTo = -1;
        for (int i = 0; i < a.homeItems.size(); i++) {
            if (a.homeItems.get(i).path.equals(root + "/ValraTo/")) {
                valraTo = i;
            }
        }
        list.findViewHolderForAdapterPosition(valraTo).itemView.performClick();
        settle();
        assertFalse(a.homeMode);
        assertEquals(root + "/ValraTo/", TIVFileListActivity.currentPath);
    }

    // F2: on a phone whose storage is removable, with no second storage, Storage A still opens it.
    @Test
    public void removableStorageIsStillStorageA() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageRemovable(root, true);
        TIVFileListActivity a = openStorage();
        assertEquals(root.getPath(), a.homePaths[0]);
        assertEquals(root + "/", TIVFileListActivity.currentPath);
        assertTrue(names(a).contains("hello.txt"));
    }

    // F3: a long press edits storage B's path, and Storage B opens it.
    @Test
    public void editsAndOpensStorageB() throws Exception {
        TIVFileListActivity a = start();
        a.findViewById(R.id.btn_label_storage_b).performLongClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.et_layout_path_edit_default_page_requested)).setText(root + "/Books");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(root + "/Books", app.getSharedPreferences("home", 0).getString("PATH_EXTERNAL", null));
        a.findViewById(R.id.btn_label_storage_b).performClick();
        settle();
        assertEquals(root + "/Books/", TIVFileListActivity.currentPath);
        assertTrue(names(a).contains("story.txt"));
    }

    // F20: the sort dialog saves the order and lists by it.
    @Test
    public void sortsTheList() throws Exception {
        TIVFileListActivity a = openStorage();
        drawerItem(a, R.id.nav_sort);
        chooseInDialog(1);
        assertEquals(1, app.getSharedPreferences("common", 0).getInt("SORT_TYPE", 0));
        assertTrue(row(a, "notes.zip") < row(a, "hello.txt"));
    }

    // F21: the filter dialog hides a file type and saves the choice.
    @Test
    public void filtersByType() throws Exception {
        TIVFileListActivity a = openStorage();
        drawerItem(a, R.id.nav_filter);
        chooseInDialog(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.getSharedPreferences("common", 0).getBoolean("FILE_SUPPORT_TEXT", true));
        assertFalse(names(a).contains("hello.txt"));
        assertTrue(names(a).contains("notes.zip"));
    }

    // F24: the drawer opens the settings.
    @Test
    public void opensSettings() throws Exception {
        TIVFileListActivity a = start();
        drawerItem(a, R.id.nav_settings);
        Intent next = nextStarted(a);
        assertEquals(TIVSettingPrefActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("CALL_TYPE", 0));
    }

    // F26: a tap on the path copies it.
    @Test
    public void copiesThePath() throws Exception {
        TIVFileListActivity a = openStorage();
        a.pathText.performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(root + "/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // F28: a PIN lock opens LockActivity; a wrong PIN stays locked, the right one lets in.
    @Test
    public void pinLockAtStart() throws Exception {
        try (FileOutputStream out = app.openFileOutput("lock.txt", 0)) {
            out.write("11234".getBytes());
        }
        TIVFileListActivity a = start();
        Intent lock = nextStarted(a);
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        LockActivity l = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button5}) {
            l.findViewById(id).performClick();
        }
        settle();
        assertFalse(l.isFinishing());
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4}) {
            l.findViewById(id).performClick();
        }
        assertTrue(l.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(l).getResultCode());
        Shadows.shadowOf(a).receiveResult(lock, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    // F29: Back returns to the folder left; with none recorded it leaves the app.
    @Test
    public void backReturnsToThePreviousFolder() throws Exception {
        TIVFileListActivity a = openStorage();
        tap(a, "Books");
        a.onBackPressed();
        settle();
        assertEquals(root + "/", TIVFileListActivity.currentPath);
        assertTrue(names(a).contains("hello.txt"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // D6: the drawer's contact item sends a mail to support with the device facts.
    @Test
    public void supportMail() throws Exception {
        TIVFileListActivity a = start();
        drawerItem(a, R.id.nav_contact);
        Intent chooser = nextStarted(a);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Check Key : key_"));
    }

    // D7: version info, and its UPDATE answer closes the app.
    @Test
    public void versionInfo() throws Exception {
        TIVFileListActivity a = start();
        drawerItem(a, R.id.nav_config_version);
        Intent next = nextStarted(a);
        assertEquals(TIVVersionInfoActivity.class.getName(), next.getComponent().getClassName());
        Shadows.shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("UPDATE", true));
        assertTrue(a.isFinishing());
    }

    // D8: the drawer shortcuts reach the menu actions (here brightness and find).
    @Test
    public void menuShortcuts() throws Exception {
        TIVFileListActivity a = start();
        drawerItem(a, R.id.nav_brightness);
        assertEquals(TIVSetBrightnessActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        drawerItem(a, R.id.nav_find);
        assertEquals(TIVFileFindActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    // D5: backup/restore asks for a restart, and the screen starts anew.
    @Test
    public void backupAsksForARestart() throws Exception {
        TIVFileListActivity a = start();
        drawerItem(a, R.id.nav_config_backup);
        Intent backup = nextStarted(a);
        assertEquals(BackupActivity.class.getName(), backup.getComponent().getClassName());
        Shadows.shadowOf(a).receiveResult(backup, Activity.RESULT_OK, new Intent().putExtra("RESTART", true));
        Intent restart = nextStarted(a);
        assertEquals(TIVFileListActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    // F11: a long press starts multi-select; select-all marks every entry.
    @Test
    public void multiSelectAndSelectAll() throws Exception {
        TIVFileListActivity a = openStorage();
        int pos = row(a, "hello.txt");
        a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, pos, pos);
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.contentLayout).getVisibility());
        Screens.tap(a.findViewById(R.id.vcbAll));
        assertEquals(a.fileItems.size() - 2, a.countSelected());
        // Closed and opened again, the bar starts with select-all off.
        Screens.tap(a.findViewById(R.id.close_button_2));
        a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, pos, pos);
        settle();
        assertFalse(((CheckBox) a.findViewById(R.id.vcbAll)).isChecked());
        assertEquals(1, a.countSelected());
    }

    // F27: in a folder of the SD card, multi-select first asks for the document-tree grant; a
    // tree that cannot be written is not kept.
    @Test
    public void sdCardAsksForTheTreeGrant() throws Exception {
        File sd = Files.createTempDirectory("valrato-sd").toFile();
        try {
            write(new File(sd, "card.txt"), "on the card");
            ShadowStatFs.registerStats(sd, 1000, 500, 500);
            TIVFileListActivity a = start();
            a.findViewById(R.id.btn_label_storage_b).performClick();
            settle();
            assertEquals(sd + "/", TIVFileListActivity.currentPath);
            int pos = row(a, "card.txt");
            a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, pos, pos);
            press(DialogInterface.BUTTON_POSITIVE);
            Intent tree = nextStarted(a);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
            assertEquals(View.GONE, a.findViewById(R.id.contentLayout).getVisibility());
            Shadows.shadowOf(a).receiveResult(tree, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.example.docs/tree/card")));
            assertEquals("", app.getSharedPreferences("config", 0).getString("HIDDEN_PATH_DOCUMENT_URI", ""));
        } finally {
            new File(sd, "card.txt").delete();
            sd.delete();
        }
    }

    // F25: clearing the history drops finished entries, and with the box ticked their files.
    @Test
    public void clearsHistoryWithTheFiles() throws Exception {
        String hello = root + "/hello.txt";
        String story = root + "/Books/story.txt";
        recent(hello, "900", 10, 10, 2);
        recent(story, "12", 3, 10, 2);
        ReaderSettings.recentCount = 0;
        TIVFileListActivity a = start();
        drawerItem(a, R.id.nav_clear_history);
        Screens.tap(shown(dialog().getWindow().getDecorView(), "Also delete the files"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ReaderSettings.recentCount);
        assertEquals(story, ReaderSettings.getRecentEntryAt(0).path);
        assertFalse(new File(hello).exists());
        assertTrue(new File(story).exists());
    }

    // R1: the recent list shows each file's page; a tap reopens it at its saved position.
    @Test
    public void reopensARecentFile() throws Exception {
        recent(root + "/hello.txt", "14", 1, 1, 2);
        recent(root + "/Books/story.txt", "12", 4, 11, 2);
        ReaderSettings.recentCount = 0;
        TIVFileListActivity a = startOnRecent();
        String shown = Screens.text(a);
        assertTrue(shown, shown.contains("4 / 11   " + root + "/Books/story.txt") && shown.contains("1 / 1   " + root + "/hello.txt"));
        Screens.tap(recentRow(a, ReaderSettings.findRecentIndex(root + "/Books/story.txt")));
        Intent next = nextStarted(a);
        assertEquals(TIVTextViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(root + "/Books/story.txt", next.getStringExtra("FILEPATH"));
        assertEquals("12", next.getStringExtra("POSITION"));
    }

    // R2: a swipe removes an entry; a finished one asks and can take its file along; check mode
    // removes the ticked rows.
    @Test
    public void removesRecentEntries() throws Exception {
        String hello = root + "/hello.txt";
        recent(root + "/notes.zip", "1", 0, 5, 4);
        recent(root + "/Books/story.txt", "12", 3, 10, 2);
        recent(hello, "900", 10, 10, 2);
        ReaderSettings.recentCount = 0;
        TIVFileListActivity a = startOnRecent();
        swipe(a, ReaderSettings.findRecentIndex(hello));
        Screens.tap(shown(dialog().getWindow().getDecorView(), "Also delete the file"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, ReaderSettings.recentCount);
        assertFalse(new File(hello).exists());
        swipe(a, 0);
        assertEquals(1, ReaderSettings.recentCount);
        assertTrue(new File(root, "Books/story.txt").exists());
        recentRow(a, 0).performLongClick();
        settle();
        recentRow(a, 0).performClick();
        Screens.tap(shown(a.getWindow().getDecorView(), "Remove selected"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ReaderSettings.recentCount);
    }

    // F10: a PDF goes to an outside viewer through the FileProvider, and the page it writes back
    // is read on return.
    @Test
    public void pdfOpensInAnOutsideViewer() throws Exception {
        File pdf = new File(root, "doc.pdf");
        write(pdf, "%PDF-1.4");
        TIVFileListActivity a = openStorage();
        tap(a, "doc.pdf");
        Intent view = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getDataString(), view.getDataString().startsWith("content://com.welderio.valrato.provider/"));
        assertEquals(pdf.getAbsolutePath(), view.getStringExtra("FILE_PATH"));
        assertEquals(1, view.getIntExtra("POSITION", 0));
        write(new File(view.getStringExtra("DB_FILE")), pdf.getAbsolutePath() + ",7,40\n");
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals("7", ReaderSettings.getRecentEntry(pdf.getAbsolutePath()).position);
    }

    // The start's housekeeping: favourites, .nomedia, old favourites moved into the table,
    // settings version, temp files older than 30 days, premium reset after a reboot.
    @Test
    public void startUpHousekeeping() throws Exception {
        app.getSharedPreferences("home", 0).edit().putBoolean("SET_HOME", true)
                .putString("PATH_USER1", root + "/Books").putString("TITLE_USER1", "My books").commit();
        app.getSharedPreferences("common", 0).edit().putLong("CLEAN_BOOKMARK", 1L).commit();
        app.getSharedPreferences("user", 0).edit().putBoolean("PREMIUM", true).putInt("BOOT_COUNT", 2).commit();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.BOOT_COUNT, 3);
        File temp = new File(root, "ValraTo/temp/old.png");
        temp.getParentFile().mkdirs();
        write(temp, "x");
        temp.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        DbManager db = new DbManager(app);
        db.open();
        db.db.execSQL("INSERT INTO bookmark(path, type, title, position) VALUES(?, 0, ?, 0)",
                new Object[] {root + "/gone.txt", "gone"});
        db.close();
        TIVFileListActivity a = start();
        settle();
        assertEquals(root + "/Books/", a.homeItems.get(0).path);
        assertEquals("My books", a.homeItems.get(0).title);
        assertFalse(app.getSharedPreferences("home", 0).getBoolean("SET_HOME", true));
        assertFalse(app.getSharedPreferences("user", 0).getBoolean("PREMIUM", true));
        assertEquals(3, app.getSharedPreferences("user", 0).getInt("BOOT_COUNT", 0));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                app.getSharedPreferences("common", 0).getInt("APP_VERSION", 0));
        assertFalse(temp.exists());
        db.open();
        android.database.Cursor c = db.query("SELECT path FROM bookmark");
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }

    // On a first start the default favourites and ValraTo/.nomedia are made.
    @Test
    public void firstStartMakesTheDefaultFavourites() throws Exception {
        TIVFileListActivity a = start();
        assertEquals("/", a.homeItems.get(0).path);
        assertEquals(root + "/ValraTo/", a.homeItems.get(a.homeItems.size() - 1).path);
        assertTrue(new File(root, "ValraTo/.nomedia").exists());
        DbManager db = new DbManager(app);
        db.open();
        android.database.Cursor c = db.query("SELECT path FROM home ORDER BY order_no");
        assertEquals(a.homeItems.size(), c.getCount());
        c.close();
        db.close();
    }

    // ---- the rules, branches and error paths these jobs rest on ----

    // F2, F3, R1: a favourite, storage path or recent file that is gone leaves the screen as it was.
    @Test
    public void targetsThatAreGoneChangeNothing() throws Exception {
        recent(root + "/gone.txt", "5", 1, 10, 2);
        ReaderSettings.recentCount = 0;
        TIVFileListActivity a = openStorage();
        a.homePaths[1] = root + "/nowhere";
        a.findViewById(R.id.btn_label_storage_b).performClick();
        assertEquals(root + "/", TIVFileListActivity.currentPath);
        assertEquals(a.getString(R.string.file_not_exist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        new File(root, "ValraTo/.nomedia").delete();
        new File(root, "ValraTo").delete();
        tap(a, ".");
        RecyclerView list = a.findViewById(R.id.home_list_view);
        list.findViewHolderForAdapterPosition(a.homeItems.size() - 1).itemView.performClick();
        assertTrue(a.homeMode);
        assertEquals(a.getString(R.string.homedir_invalid), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        a.tabItems[2].select();
        settle();
        recentRow(a, 0).performClick();
        assertEquals(null, nextStarted(a));
    }

    // F21: filter 5 hides hidden files and filter 6 hidden folders, each only its own kind.
    @Test
    public void hiddenFilesAndFoldersAreFilteredApart() throws Exception {
        write(new File(root, ".secret.txt"), "x");
        new File(root, ".cache").mkdirs();
        app.getSharedPreferences("common", 0).edit().putBoolean("FILE_SUPPORT_HIDDEN_FILE", false).commit();
        TIVFileListActivity a = openStorage();
        assertFalse(names(a).contains(".secret.txt"));
        assertTrue(names(a).contains(".cache"));
        drawerItem(a, R.id.nav_filter);
        chooseInDialog(5);
        chooseInDialog(6);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(names(a).contains(".secret.txt"));
        assertFalse(names(a).contains(".cache"));
    }

    // F10: with no viewer app the store page of the viewer is opened; a returned line that fails
    // the check records nothing.
    @Test
    public void pdfWithoutAViewerAndBadReturnLines() throws Exception {
        File pdf = new File(root, "doc.pdf");
        write(pdf, "%PDF-1.4");
        TIVFileListActivity a = openStorage();
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pdfviewer")), store);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(a, "doc.pdf");
        assertEquals("market://details?id=com.example.pdfviewer", nextStarted(a).getDataString());
        write(new File(root, "_pdf_valrato_temp.txt"), pdf + ",7,40\n" + pdf + ",0,40\n");
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(null, ReaderSettings.getRecentEntry(pdf.getAbsolutePath()));
    }

    // F28: only a five-character lock line starting with 1 locks the start.
    @Test
    public void malformedLockFileDoesNotLock() throws Exception {
        try (FileOutputStream out = app.openFileOutput("lock.txt", 0)) {
            out.write("01234".getBytes());
        }
        TIVFileListActivity a = start();
        Intent next = nextStarted(a);
        assertTrue(next == null || !LockActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    // F29: with "Back returns to the previous folder" off, Back leaves at once.
    @Test
    public void backWithoutTheSettingLeaves() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_set_cancel_move_prefolder", false).commit();
        TIVFileListActivity a = openStorage();
        tap(a, "Books");
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // F25: with file deletion off, history is cleared without asking and every file stays.
    @Test
    public void clearsHistoryWithoutAskingWhenDeletionIsOff() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_set_delete_file", false).commit();
        recent(root + "/hello.txt", "900", 10, 10, 2);
        ReaderSettings.recentCount = 0;
        TIVFileListActivity a = start();
        ShadowDialog.reset();
        drawerItem(a, R.id.nav_clear_history);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(0, ReaderSettings.recentCount);
        assertTrue(new File(root, "hello.txt").exists());
    }

    /** The SD card's documents provider: one tree, "card", over the card's folder. */
    public static class CardDocuments extends android.provider.DocumentsProvider {
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor queryRoots(String[] projection) {
            return new android.database.MatrixCursor(new String[] {"root_id"});
        }

        @Override
        public android.database.Cursor queryDocument(String documentId, String[] projection) {
            return new android.database.MatrixCursor(new String[] {"document_id"});
        }

        @Override
        public android.database.Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
            return new android.database.MatrixCursor(new String[] {"document_id"});
        }

        @Override
        public android.os.ParcelFileDescriptor openDocument(String documentId, String mode,
                android.os.CancellationSignal signal) {
            return null;
        }

        @Override
        public boolean isChildDocument(String parentId, String documentId) {
            return documentId.startsWith(parentId);
        }

        @Override
        public String createDocument(String parentId, String mimeType, String displayName)
                throws java.io.FileNotFoundException {
            try {
                new File(folder, displayName + ".txt").createNewFile();
            } catch (java.io.IOException e) {
                throw new java.io.FileNotFoundException(e.getMessage());
            }
            return parentId + "/" + displayName + ".txt";
        }

        @Override
        public void deleteDocument(String documentId) {
            new File(folder, documentId.substring(documentId.indexOf('/') + 1)).delete();
        }
    }

    // F27: a tree that can be written is kept, with its SDK level, and the probe file is gone.
    @Test
    public void keepsAWritableTreeGrant() throws Exception {
        File sd = Files.createTempDirectory("valrato-sd").toFile();
        try {
            CardDocuments.folder = sd;
            android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
            info.authority = "com.example.docs";
            info.exported = true;
            info.grantUriPermissions = true;
            info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
            info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
            Robolectric.buildContentProvider(CardDocuments.class).create(info);
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_DOCUMENTS);
            ShadowStatFs.registerStats(sd, 1000, 500, 500);
            write(new File(sd, "card.txt"), "on the card");
            TIVFileListActivity a = start();
            a.findViewById(R.id.btn_label_storage_b).performClick();
            settle();
            int pos = row(a, "card.txt");
            a.listView.getOnItemLongClickListener().onItemLongClick(a.listView, null, pos, pos);
            press(DialogInterface.BUTTON_POSITIVE);
            Intent tree = nextStarted(a);
            Uri card = Uri.parse("content://com.example.docs/tree/card");
            Shadows.shadowOf(a).receiveResult(tree, Activity.RESULT_OK, new Intent().setData(card));
            assertEquals(card.toString(), app.getSharedPreferences("config", 0).getString("HIDDEN_PATH_DOCUMENT_URI", ""));
            assertEquals(android.os.Build.VERSION.SDK_INT,
                    app.getSharedPreferences("config", 0).getInt("HIDDEN_PATH_DOCUMENT_URI_VERSION", 0));
            assertFalse(new File(sd, "_test_25252353_843.txt").exists());
        } finally {
            for (File f : sd.listFiles()) {
                f.delete();
            }
            sd.delete();
        }
    }
}
