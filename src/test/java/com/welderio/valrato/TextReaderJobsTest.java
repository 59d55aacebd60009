package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ApiClient;
import app.core.DbManager;
import backend.BackendServer;
import app.core.ReaderSettings;

import com.samsung.android.sdk.penremote.SpenEvent;

/** The text reader, its editor, bookmarks and find, started as the file list and "open with" start them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextReaderJobsTest {
    Application app;
    File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dir = new File(Environment.getExternalStorageDirectory(), "books");
        dir.mkdirs();
        // no page animation: a page turn lands at once
        prefs().edit().putBoolean("pref_set_page_animation", false).commit();
    }

    android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    File write(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    static String lines(String word, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 1; i <= n; i++) s.append(word).append(" line ").append(i).append(".\n");
        return s.toString();
    }

    static String text(TIVTextViewerActivity a) {
        return new String(a.textPager.text, 0, a.textPager.textLength);
    }

    /** Opens the reader as the file list does: FILEPATH, PATH and the recent POSITION. */
    TIVTextViewerActivity open(String filePath) throws Exception {
        Intent intent = new Intent(app, TIVTextViewerActivity.class);
        intent.putExtra("FILEPATH", filePath);
        intent.putExtra("PATH", dir.getAbsolutePath() + "/");
        app.core.RecentEntry entry = ReaderSettings.getRecentEntry(filePath);
        if (entry != null) intent.putExtra("POSITION", entry.position);
        return start(intent).get();
    }

    ActivityController<TIVTextViewerActivity> start(Intent intent) throws Exception {
        ActivityController<TIVTextViewerActivity> c = Robolectric.buildActivity(TIVTextViewerActivity.class, intent).setup();
        TIVTextViewerActivity a = c.get();
        waitFor(() -> a.textPager != null && a.textPager.layoutReady);
        assertFalse(a.menuVisible);
        return c;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(TIVTextViewerActivity a, int key) {
        a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static int page(TIVTextViewerActivity a) {
        return a.textPager.getCurrentPage();
    }

    static Intent next(Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity();
    }

    /** Runs a screen the reader started for a result; handBack gives its result to the reader. */
    static <T extends Activity> T launch(Intent started, Class<T> cls) {
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    static void handBack(TIVTextViewerActivity reader, Activity screen, int request) {
        ShadowActivity s = Shadows.shadowOf(screen);
        reader.onActivityResult(request, s.getResultCode(), s.getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsPagesWithKeysAndTapsAndKeepsThePlaceInTheRecentList() throws Exception {
        File f = write("story.txt", lines("Rain", 200).getBytes("UTF-8"));
        Intent intent = new Intent(app, TIVTextViewerActivity.class);
        intent.putExtra("FILEPATH", f.getAbsolutePath());
        intent.putExtra("PATH", dir.getAbsolutePath() + "/");
        ActivityController<TIVTextViewerActivity> c0 = start(intent);
        TIVTextViewerActivity a = c0.get();
        assertTrue(text(a).startsWith("Rain line 1.\n"));
        // not premium: the ad's half-dark layer covers the banner, not the page
        waitFor(() -> a.overlayLayout != null && a.overlayLayout.isShown());
        android.graphics.Rect layer = new android.graphics.Rect();
        android.graphics.Rect shown = new android.graphics.Rect();
        a.overlayLayout.getGlobalVisibleRect(layer);
        a.pageView.getGlobalVisibleRect(shown);
        assertFalse(layer + " over " + shown, android.graphics.Rect.intersects(layer, shown));
        int pages = a.textPager.getPageCount();
        assertTrue(pages > 2);
        assertTrue(Screens.text(a).contains("1 / " + pages));
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, page(a));
        press(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(2, page(a));
        assertTrue(Screens.text(a).contains("2 / " + pages));
        // a tap on the lower half pages forward
        long t = android.os.SystemClock.uptimeMillis();
        float y = a.pageView.getHeight() - 5;
        a.pageView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        a.pageView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, page(a));
        int start = a.textPager.getCurrentPageStart();
        c0.pause().stop().destroy();

        DbManager db = new DbManager(app);
        db.open();
        Cursor c = db.query("SELECT position, currentpage, ftype FROM recentlist WHERE path = '" + f.getAbsolutePath() + "'");
        assertTrue(c.moveToFirst());
        assertEquals(String.valueOf(start), c.getString(0));
        assertEquals(3, c.getInt(1));
        assertEquals(2, c.getInt(2));
        c.close();
        db.close();

        TIVTextViewerActivity again = open(f.getAbsolutePath());
        assertEquals(3, page(again));
    }

    @Test
    public void detectsTheCharsetOfAKoreanFile() throws Exception {
        String korean = "\uD55C\uAE00 \uBB38\uC7A5\uC785\uB2C8\uB2E4.\n";
        TIVTextViewerActivity a = open(write("euckr.txt", korean.getBytes("EUC-KR")).getAbsolutePath());
        assertEquals(korean, text(a));
        TIVTextViewerActivity b = open(write("utf8.txt", korean.getBytes("UTF-8")).getAbsolutePath());
        assertEquals(korean, text(b));
    }

    @Test
    public void scrollModeTurnsPagesThroughThePager() throws Exception {
        prefs().edit().putString("pref_set_page_arrow", app.getString(R.string.page_arrow_none)).commit();
        TIVTextViewerActivity a = open(write("scroll.txt", lines("Snow", 200).getBytes("UTF-8")).getAbsolutePath());
        assertFalse(a.usePageView);
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(1, a.pagerView.getDisplayedViewIndex());
        assertEquals(2, page(a));
    }

    @Test
    public void aPinchOnThePagerKeepsThePage() throws Exception {
        prefs().edit().putString("pref_set_page_arrow", app.getString(R.string.page_arrow_none)).commit();
        TIVTextViewerActivity a = open(write("pinch.txt", lines("Hail", 200).getBytes("UTF-8")).getAbsolutePath());
        float x = a.pagerView.getWidth() / 2f, y = a.pagerView.getHeight() / 2f;
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        a.pagerView.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, x, y - 50));
        a.pagerView.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | second, x, y - 50, x, y + 50));
        for (int i = 1; i <= 10; i++) {
            a.pagerView.dispatchTouchEvent(touch(10 + 20 * i, MotionEvent.ACTION_MOVE, x, y - 50 - 15 * i, x, y + 50 + 15 * i));
        }
        a.pagerView.dispatchTouchEvent(touch(300, MotionEvent.ACTION_POINTER_UP | second, x, y - 200, x, y + 200));
        a.pagerView.dispatchTouchEvent(touch(310, MotionEvent.ACTION_UP, x, y - 200));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, a.pagerView.getDisplayedViewIndex());
        assertEquals(1, page(a));
        // the text does not grow, so neither does its page
        assertEquals(a.pagerView.getHeight(), a.pagerView.displayedViews.get(0).getHeight());
    }

    /** A touch event of one finger per x, y pair, at ms after a fixed start. */
    static MotionEvent touch(long ms, int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
            at[i].pressure = 1;
        }
        return MotionEvent.obtain(1000, 1000 + ms, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void readsATextEntryInsideAnArchiveAndStepsToTheNextEntry() throws Exception {
        File zip = new File(dir, "book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("chapter1.txt"));
            out.write(lines("First", 3).getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("chapter2.txt"));
            out.write(lines("Second", 3).getBytes("UTF-8"));
        }
        TIVTextViewerActivity a = open(zip.getAbsolutePath());
        assertEquals(zip.getAbsolutePath() + "?chapter1.txt", a.filePath);
        assertTrue(text(a).startsWith("First line 1."));
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN); // the only page: the next entry is offered
        ok(dialog());
        waitFor(() -> a.textPager.layoutReady && text(a).startsWith("Second"));
        assertEquals(zip.getAbsolutePath() + "?chapter2.txt", a.filePath);
    }

    @Test
    public void aLargeFileLoadsInTheBackground() throws Exception {
        File f = write("large.txt", lines("Long", 40000).getBytes("UTF-8"));
        assertTrue(f.length() > 512000);
        TIVTextViewerActivity a = open(f.getAbsolutePath());
        assertTrue(text(a).endsWith("Long line 40000.\n"));
    }

    @Test
    public void goesToAPageAndShowsFileInfo() throws Exception {
        File f = write("goto.txt", lines("Wind", 200).getBytes("UTF-8"));
        TIVTextViewerActivity a = open(f.getAbsolutePath());
        a.findViewById(R.id.menu_color).performClick();
        AlertDialog d = dialog();
        Screens.tap(d.findViewById(R.id.numberModeBackground));
        assertFalse(d.findViewById(R.id.PageSeekBar).isShown());
        EditText field = d.findViewById(R.id.edtTxtPage);
        type(field, "seven"); // a digits field refuses letters
        type(field, "2");
        assertEquals("2", field.getText().toString());
        Screens.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, page(a));
        // the slider instead of the field: a tap in its middle goes to a middle page
        a.findViewById(R.id.menu_color).performClick();
        d = dialog();
        Screens.tap(d.findViewById(R.id.seekModeBackground));
        assertFalse(d.findViewById(R.id.edtTxtPage).isShown());
        android.widget.SeekBar bar = d.findViewById(R.id.PageSeekBar);
        Screens.tap(bar);
        assertTrue(page(a) > 2);
        assertEquals(bar.getProgress() + 1, page(a));
        Screens.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));

        a.findViewById(R.id.menu_find).performClick();
        String info = ((android.widget.TextView) dialog().findViewById(R.id.txtviewer_info_text01)).getText().toString();
        assertTrue(info, info.contains("goto.txt") && info.contains(String.format("%.2f KB", f.length() / 1024f)));
    }

    @Test
    public void addsBookmarksUpTo200AndTheListJumpsAndDeletes() throws Exception {
        File f = write("marks.txt", lines("Leaf", 200).getBytes("UTF-8"));
        TIVTextViewerActivity a = open(f.getAbsolutePath());
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        int start = a.textPager.getCurrentPageStart();
        a.findViewById(R.id.menu_goto).performClick();
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.bookmarkTitle)).setText("Autumn");
        ok(d);
        assertEquals(1, a.textPager.bookmarkCount);

        press(a, KeyEvent.KEYCODE_VOLUME_UP);
        press(a, KeyEvent.KEYCODE_VOLUME_UP);
        a.findViewById(R.id.menu_jump).performClick();
        Intent started = next(a);
        assertEquals(TIVBookMarkActivity.class.getName(), started.getComponent().getClassName());
        TIVBookMarkActivity list = launch(started, TIVBookMarkActivity.class);
        assertTrue(Screens.text(list).contains("Autumn"));
        assertTrue(Screens.text(list).contains("3/" + a.textPager.getPageCount()));
        ListView lv = list.listView;
        int row = 0; // user bookmarks come before the last-read mark
        Screens.tap(lv.getChildAt(row).findViewById(R.id.title_view));
        waitFor(Screens.TICK, list::isFinishing); // the list clicks after its pressed look
        handBack(a, list, 1);
        assertEquals(3, page(a));
        assertEquals(start, a.textPager.getCurrentPageStart());

        // delete from the list
        a.findViewById(R.id.menu_jump).performClick();
        TIVBookMarkActivity list2 = launch(next(a), TIVBookMarkActivity.class);
        Screens.tap(list2.listView.getChildAt(row).findViewById(R.id.row_view));
        handBack(a, list2, 1);
        assertEquals(0, a.textPager.bookmarkCount);

        // the 200th bookmark is the last one
        DbManager db = new DbManager(app);
        db.open();
        for (int i = 0; i < 200; i++)
            db.execute("INSERT INTO bookmark(path, type, title, position) VALUES('" + f.getAbsolutePath() + "', 0, 'b', " + i + ")");
        db.close();
        a.textPager.loadBookmarks();
        ShadowDialog.reset();
        a.findViewById(R.id.menu_goto).performClick();
        assertEquals(app.getString(R.string.alert_max_bookmark), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsTextAtLineEndsAndStepsThroughTheHits() throws Exception {
        StringBuilder wrapped = new StringBuilder("0. A first line long enough to wrap:");
        for (int i = 0; i < 40; i++) wrapped.append(" word");
        File f = write("find.txt", (wrapped + "\n" + lines("Leaf", 200)).getBytes("UTF-8"));
        TIVTextViewerActivity a = open(f.getAbsolutePath());
        a.findViewById(R.id.menu_size).performClick();
        Intent started = next(a);
        assertEquals(TIVFindActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TIVFindActivity> fc = Robolectric.buildActivity(TIVFindActivity.class, started).setup();
        TIVFindActivity find = fc.get();
        ((EditText) find.findViewById(R.id.find_text_view)).setText("0.");
        find.findViewById(R.id.find_text_start_button).performClick();
        waitFor(find::isFinishing);
        handBack(a, find, 3);
        // the wrapped first line starts with "0.", and lines 10, 20, ... 200 end with it; the last
        // one is in the file's last line
        assertEquals(21, a.searchResults.count);
        assertTrue(a.searchMode);
        int hitPages = a.searchPages.count;
        assertEquals("1 / " + hitPages, a.searchCountText.getText().toString());
        a.nextButton.performClick();
        assertEquals(2, page(a));
        assertEquals("2 / " + hitPages, a.searchCountText.getText().toString());
        a.prevButton.performClick();
        assertEquals(1, page(a));
    }

    /** Types as a keyboard does, through the field's input connection and its filters. */
    static void type(EditText field, String keys) {
        field.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(keys, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsAndSavesTheFileAsUtf8WithCrlf() throws Exception {
        String old = lines("Old", 400); // over 5,000 characters on 400 lines
        assertTrue(old.length() > 5000);
        File f = write("edit.txt", old.getBytes("UTF-8"));
        TIVTextViewerActivity a = open(f.getAbsolutePath());
        a.findViewById(R.id.menu_edit).performClick();
        Intent started = next(a);
        assertEquals(f.getAbsolutePath(), started.getStringExtra("FILE_PATH"));
        TIVTextEditActivity editor = Robolectric.buildActivity(TIVTextEditActivity.class, started).setup().get();
        waitFor(() -> editor.loaded);
        String shown = old.substring(0, old.length() - 1); // the last line break is dropped
        assertEquals(shown, editor.editText.getText().toString());
        editor.editText.getText().replace(0, 3, "New");
        Screens.tap(editor.saveButton);
        byte[] expected = ("\uFEFFNew" + shown.substring(3).replace("\n", "\r\n")).getBytes("UTF-8");
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
        handBack(a, editor, 4);
        waitFor(() -> a.textPager.layoutReady && text(a).startsWith("New line 1."));
        assertTrue(Shadows.shadowOf(a).getResultIntent().getBooleanExtra("FILE_UPDATE", false));
    }

    @Test
    public void editsALargeCrlfFileUpToALineEnd() throws Exception {
        String old = lines("Big", 2000).replace("\n", "\r\n"); // over 20,000 characters
        File f = write("big.txt", old.getBytes("UTF-8"));
        Intent intent = new Intent(app, TIVTextEditActivity.class);
        intent.putExtra("FILE_PATH", f.getAbsolutePath());
        TIVTextEditActivity editor = Robolectric.buildActivity(TIVTextEditActivity.class, intent).setup().get();
        waitFor(() -> editor.loaded);
        String shown = editor.editText.getText().toString();
        assertTrue(shown.length() > 15000);
        assertTrue(old.replace("\r\n", "\n").startsWith(shown + "\n"));
    }

    @Test
    public void aFailedSaveKeepsABackupCopy() throws Exception {
        File gone = new File(dir, "gone");
        gone.mkdirs();
        File f = new File(gone, "note.txt");
        Files.write(f.toPath(), "draft\n".getBytes("UTF-8"));
        Intent intent = new Intent(app, TIVTextEditActivity.class);
        intent.putExtra("FILE_PATH", f.getAbsolutePath());
        TIVTextEditActivity editor = Robolectric.buildActivity(TIVTextEditActivity.class, intent).setup().get();
        waitFor(() -> editor.loaded);
        f.delete();
        gone.delete(); // the folder went away while editing
        editor.editText.setText("kept words");
        editor.saveButton.performClick();
        assertEquals(app.getString(R.string.failed_to_save_file), ShadowToast.getTextOfLatestToast());
        File[] backups = new File(Environment.getExternalStorageDirectory(), "ValraTo/temp").listFiles();
        assertEquals(1, backups.length);
        assertArrayEquals("\uFEFFkept words".getBytes("UTF-8"), Files.readAllBytes(backups[0].toPath()));
        assertTrue(editor.saveButton.isEnabled());
    }

    @Test
    @Config(qualifiers = "+ko-rKR") // the app's online part serves Korea
    public void autoReadIsForPremiumThatTheServerGrants() throws Exception {
        File f = write("auto.txt", lines("Sun", 100).getBytes("UTF-8"));
        TIVTextViewerActivity a = open(f.getAbsolutePath());
        a.findViewById(R.id.menu_auto).performClick();
        assertEquals(app.getString(R.string.premium_feature), ShadowToast.getTextOfLatestToast());
        assertFalse(a.timerRunning);

        BackendServer server = Screens.backend();
        try {
            android.content.SharedPreferences user = app.getSharedPreferences("user", 0);
            TIVFileListActivity home = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
            waitFor(() -> user.getLong("USER_ID", 0) > 0);
            // a rewarded ad watched to the end: the app asks the server for its premium time
            new ApiClient(home, home.adCallback).requestReward("premium", 3600);
            waitFor(() -> ApiClient.isPremium(app));
        } finally {
            server.stop();
        }
        TIVTextViewerActivity b = open(f.getAbsolutePath());
        b.findViewById(R.id.menu_auto).performClick();
        AlertDialog d = dialog();
        ((android.widget.Spinner) d.findViewById(R.id.spPanel1)).setSelection(0);
        ((android.widget.Spinner) d.findViewById(R.id.spPanel2)).setSelection(5);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ok(d);
        assertTrue(b.timerRunning);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(2, page(b));
        // the next reader starts with the chosen interval
        assertEquals(5, open(f.getAbsolutePath()).autoReadSecond);
    }

    @Test
    public void cleanUpOptionHidesRunsOfEmptyLines() throws Exception {
        TIVTextViewerActivity a = open(write("blank.txt", "a\n\n\n\n\nb\n".getBytes("UTF-8")).getAbsolutePath());
        a.findViewById(R.id.menu_option).performClick();
        AlertDialog d = dialog();
        ((CheckBox) d.findViewById(R.id.OptionCheckBox1)).setChecked(true);
        ok(d);
        assertTrue(app.getSharedPreferences("common", 0).getBoolean("TEXT_FILTER_EMPTY_LINES_REMOVE", false));
        waitFor(() -> a.textPager.layoutReady && text(a).contains("\b"));
        assertEquals("a\n\n\n\b\bb\n", text(a));
    }

    @Test
    public void stepsToTheNextFileInTheFolder() throws Exception {
        dir = new File(dir, "shelf");
        dir.mkdirs();
        File first = write("a.txt", lines("Alpha", 2).getBytes("UTF-8"));
        write("b.txt", lines("Beta", 2).getBytes("UTF-8"));
        TIVTextViewerActivity a = open(first.getAbsolutePath());
        waitFor(() -> a.hasFileList);
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        ok(dialog());
        waitFor(() -> a.textPager.layoutReady && text(a).startsWith("Beta"));
        assertEquals(new File(dir, "b.txt").getAbsolutePath(), a.filePath);
    }

    @Test
    public void settingsThemeAndBrightness() throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        TIVTextViewerActivity a = open(write("light.txt", lines("Moon", 5).getBytes("UTF-8")).getAbsolutePath());
        a.findViewById(R.id.menu_font).performClick();
        Intent settings = next(a);
        assertEquals(TIVSettingPrefActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(2, settings.getIntExtra("CALL_TYPE", 0));

        assertTrue(a.themeDialogActive);
        android.widget.SeekBar bar = a.findViewById(R.id.viewBar);
        android.widget.SeekBar.OnSeekBarChangeListener l = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, 60, true);
        l.onStopTrackingTouch(bar);
        assertEquals(40, a.themeDialog.level);
        assertEquals(40, app.getSharedPreferences("common", 0).getInt("TEXT_SCREEN_BRIGHTNESS", 0));
        assertEquals("(60%)", ((android.widget.TextView) a.findViewById(R.id.txtviewer_title_txtPosLevelValue)).getText().toString());
    }

    @Test
    public void theSPenButtonTurnsThePage() throws Exception {
        app.getSharedPreferences("easter_egg", 0).edit().putBoolean("SPEN_SUPPORT", true).commit();
        TIVTextViewerActivity a = open(write("pen.txt", lines("Ink", 100).getBytes("UTF-8")).getAbsolutePath());
        a.spenUnitManager.getUnit(0).send(new SpenEvent(1));
        assertEquals(2, page(a));
    }

    @Test
    public void openWithAFileUri() throws Exception {
        File f = write("shared.txt", lines("Open", 3).getBytes("UTF-8"));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
        TIVBridgeActivity bridge = Robolectric.buildActivity(TIVBridgeActivity.class, view).setup().get();
        Intent started = next(bridge);
        assertEquals(TIVTextViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(f.getAbsolutePath(), started.getStringExtra("FILEPATH"));
        assertTrue(bridge.isFinishing());
        assertTrue(text(start(started).get()).startsWith("Open line 1."));
    }

    @Test
    public void openWithAContentUriAfterAnUpdateFromTheFirstDatabaseVersion() throws Exception {
        // the database as the first version left it: no recentlist_cache, no home
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("TIV_DATA"), null);
        old.execSQL("CREATE TABLE recentlist (no CHAR(10) NOT NULL, ftype INTEGER DEFAULT 0, path TEXT NOT NULL , rdate TEXT, position TEXT NOT NULL, totalpage INTEGER DEFAULT 0 NOT NULL, currentpage INTEGER DEFAULT 0 NOT NULL)");
        old.execSQL("CREATE TABLE info (code TEXT NOT NULL , name TEXT NOT NULL)");
        old.execSQL("CREATE TABLE bookmark (path TEXT NOT NULL, type INTEGER DEFAULT 0 NOT NULL, title TEXT, position INTEGER DEFAULT 0 NOT NULL)");
        old.setVersion(1);
        old.close();
        Uri uri = mailAttachment();
        ActivityController<TIVTextViewerActivity> c = start(viaBridge(uri));
        press(c.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        c.pause().stop().destroy();
        assertEquals(2, page(start(viaBridge(uri)).get()));
    }

    /** A mail app's attachment: mail.txt, 200 lines, through TextProvider. */
    Uri mailAttachment() throws Exception {
        File mail = write("mail.txt", lines("Mail", 200).getBytes("UTF-8"));
        Robolectric.setupContentProvider(TextProvider.class, "mail.test");
        Uri uri = Uri.parse("content://mail.test/attachment/1");
        serve(uri, mail);
        return uri;
    }

    /** The content resolver gives the file's bytes for the URI. */
    void serve(Uri uri, File file) {
        Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static class TextProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void openWithAContentUriReadsACopyAndKeepsThePlace() throws Exception {
        Uri uri = mailAttachment();
        TIVBridgeActivity bridge = Robolectric.buildActivity(TIVBridgeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        waitFor(bridge::isFinishing);
        Intent started = next(bridge);
        assertTrue(started.getBooleanExtra("URI_IS_CALLED", false));
        assertEquals(uri.toString(), started.getStringExtra("URI_STRING"));
        ActivityController<TIVTextViewerActivity> c = start(started);
        TIVTextViewerActivity a = c.get();
        assertTrue(text(a).startsWith("Mail line 1."));
        press(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        int start = a.textPager.getCurrentPageStart();
        c.pause().stop().destroy();
        assertFalse(new File(started.getStringExtra("URI_CACHE_PATH")).exists());

        TIVBridgeActivity again = Robolectric.buildActivity(TIVBridgeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        waitFor(again::isFinishing);
        TIVTextViewerActivity b = start(next(again)).get();
        assertEquals(start, b.textPager.getCurrentPageStart());
        assertEquals(2, page(b));
    }

    @Test
    public void aContentUriThatCannotBeReadClosesTheBridge() throws Exception {
        Robolectric.setupContentProvider(TextProvider.class, "mail.test");
        // the mail app no longer holds this attachment, so it gives nothing to read
        TIVBridgeActivity bridge = Robolectric.buildActivity(TIVBridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail.test/attachment/2"))).setup().get();
        waitFor(bridge::isFinishing);
        assertEquals(null, next(bridge));
    }

    public static class ZipProvider extends TextProvider {
        @Override public String getType(Uri uri) { return "application/zip"; }
    }

    /** Opens the URI as another app does and returns what the bridge starts. */
    static Intent viaBridge(Uri uri) throws Exception {
        TIVBridgeActivity bridge = Robolectric.buildActivity(TIVBridgeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        waitFor(bridge::isFinishing);
        return next(bridge);
    }

    @Test
    public void archivesOfTheSameNameInOtherFoldersKeepTheirOwnPlaces() throws Exception {
        File zip = new File(dir, "book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("chapter1.txt"));
            out.write(lines("Moon", 200).getBytes("UTF-8"));
        }
        Robolectric.setupContentProvider(ZipProvider.class, "files.test");
        // a files app names each document by its path: Download/old/book.zip and Download/book.zip
        Uri old = Uri.parse("content://files.test/document/primary%3ADownload%2Fold%2Fbook.zip");
        Uri other = Uri.parse("content://files.test/document/primary%3ADownload%2Fbook.zip");
        serve(old, zip);
        serve(other, zip);
        ActivityController<TIVTextViewerActivity> c = start(viaBridge(old));
        press(c.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        c.pause().stop().destroy();
        start(viaBridge(other)).pause().stop().destroy();
        assertEquals(2, page(start(viaBridge(old)).get()));
    }
}
