package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.DbManager;
import app.core.ReaderSettings;
import app.core.RecentEntry;
import app.core.model.FileItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * File operations from the file list, started as a user does: the launcher, Storage A, a folder
 * row, a long press to select, then the toolbar button and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationJobsTest {
    private File work;
    private TIVFileListActivity list;

    @Before
    public void setUp() {
        work = new File(Environment.getExternalStorageDirectory(), "ops");
        work.mkdirs();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // --- F12 copy, cut and paste ---

    @Test
    public void copyAndPastePutsACopyInTheOpenFolder() throws Exception {
        write(new File(work, "a.txt"), "alpha");
        new File(work, "Docs").mkdirs();
        open();
        select("a.txt");
        click(R.id.btnCopy);
        tap("Docs");
        select(".");
        click(R.id.btnPaste);
        positive(latestDialog());
        waitFor(STEP, () -> names().contains("a.txt"));
        assertEquals("alpha", read(new File(work, "Docs/a.txt")));
        assertTrue(new File(work, "a.txt").exists());
        assertTrue(scanned(new File(work, "Docs/a.txt")));
        assertEquals("Copy finished.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cutAndPasteMovesTheFileAndItsRecentEntry() throws Exception {
        write(new File(work, "a.txt"), "alpha");
        new File(work, "Docs").mkdirs();
        readEarlier(new File(work, "a.txt"));
        open();
        select("a.txt");
        click(R.id.btnMove);
        tap("Docs");
        select(".");
        click(R.id.btnPaste);
        positive(latestDialog());
        waitFor(STEP, () -> names().contains("a.txt"));
        assertFalse(new File(work, "a.txt").exists());
        assertEquals("alpha", read(new File(work, "Docs/a.txt")));
        assertTrue(scanned(new File(work, "a.txt")) && scanned(new File(work, "Docs/a.txt")));
        assertNotNull(ReaderSettings.getRecentEntry(new File(work, "Docs/a.txt").getPath()));
    }

    @Test
    public void pasteOverAnExistingFileKeepsItAndNamesTheFailure() throws Exception {
        write(new File(work, "a.txt"), "new");
        write(new File(work, "Docs/a.txt"), "old");
        open();
        select("a.txt");
        click(R.id.btnCopy);
        tap("Docs");
        select(".");
        click(R.id.btnPaste);
        positive(latestDialog());
        waitFor(STEP, () -> message(latestDialog()).contains("[Failed]"));
        assertEquals("old", read(new File(work, "Docs/a.txt")));
        assertTrue(message(latestDialog()).endsWith("[Failed]\na.txt"));
    }

    @Test
    public void pasteWithAnEmptyClipboardSaysSo() throws Exception {
        write(new File(work, "a.txt"), "alpha");
        open();
        select("a.txt");
        click(R.id.btnPaste);
        assertEquals("Nothing to paste.", ShadowToast.getTextOfLatestToast());
    }

    // --- F13 delete ---

    @Test
    public void deleteWithIgnoreFoldersRemovesFilesAndFolders() throws Exception {
        write(new File(work, "a.txt"), "alpha");
        write(new File(work, "Keep/data.bin"), "binary");
        open();
        select("a.txt", "Keep");
        click(R.id.btnDelete);
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.checkBox).performClick();
        positive(dialog);
        waitFor(STEP, () -> !names().contains("Keep"));
        assertFalse(new File(work, "a.txt").exists());
        assertFalse(new File(work, "Keep").exists());
        assertFalse(names().contains("a.txt"));
        assertTrue(scanned(new File(work, "Keep")));
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithoutTheBoxKeepsAFolderHoldingOtherFiles() throws Exception {
        write(new File(work, "a.txt"), "alpha");
        write(new File(work, "Keep/data.bin"), "binary");
        write(new File(work, "Books/b.txt"), "beta");
        open();
        select("a.txt", "Keep", "Books");
        click(R.id.btnDelete);
        positive(latestDialog());
        waitFor(STEP, () -> !names().contains("a.txt"));
        assertFalse(new File(work, "Books").exists());
        assertTrue(new File(work, "Keep/data.bin").exists());
        assertEquals(List.of(".", "..", "Keep"), names());
        assertEquals("3 items, 1 failed.", message(latestDialog()));
    }

    // --- F14 pack folders ---

    @Test
    public void packOneFolderMakesAZipOfItsContents() throws Exception {
        write(new File(work, "Pics/1.jpg"), "one");
        write(new File(work, "Pics/sub/2.jpg"), "two");
        open();
        select("Pics");
        click(R.id.btnZip);
        positive(latestDialog());
        waitFor(STEP, () -> names().contains("Pics.zip"));
        assertEquals(List.of("1.jpg", "sub/2.jpg"), entries(new File(work, "Pics.zip")));
        assertEquals("Archive Pics.zip created.", message(latestDialog()));
        assertTrue(scanned(new File(work, "Pics.zip")));
    }

    @Test
    public void packSeveralFoldersToOneWtzEach() throws Exception {
        write(new File(work, "A/1.jpg"), "one");
        write(new File(work, "B/2.jpg"), "two");
        open();
        select("A", "B");
        click(R.id.btnZip);
        Dialog dialog = latestDialog();
        dialog.findViewById(R.id.chk_rootall).performClick();
        dialog.findViewById(R.id.chk_subpath).performClick();
        positive(dialog);
        waitFor(STEP, () -> names().contains("B.wtz"));
        assertEquals(List.of("1.jpg"), entries(new File(work, "A.wtz")));
        assertEquals(List.of("2.jpg"), entries(new File(work, "B.wtz")));
        assertEquals("2 archives created.\nA.wtz\nB.wtz", message(latestDialog()));
    }

    @Test
    public void packAFolderAndAFileMakesOneArchiveNamedAfterTheFolderShown() throws Exception {
        write(new File(work, "A/1.jpg"), "one");
        write(new File(work, "x.txt"), "text");
        write(new File(work, "ops.zip"), "taken");
        open();
        select("A", "x.txt");
        click(R.id.btnZip);
        Dialog dialog = latestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.chk_subpath).getVisibility());
        positive(dialog);
        waitFor(STEP, () -> names().contains("ops (1).zip"));
        assertEquals(List.of("A/1.jpg", "x.txt"), entries(new File(work, "ops (1).zip")));
        assertEquals("taken", read(new File(work, "ops.zip")));
    }

    // --- F15 extract ---

    @Test
    public void extractZip7zTarAndTarGzIntoFoldersOfTheirNames() throws Exception {
        zip(new File(work, "z.zip"), "page.txt", "zip");
        sevenZ(new File(work, "s.7z"), "page.txt", "7z");
        tar(new File(work, "t.tar"), "page.txt", "tar", false);
        tar(new File(work, "g.tar.gz"), "page.txt", "gz", true);
        new File(work, "z").mkdirs();
        open();
        select("z.zip", "s.7z", "t.tar", "g.tar.gz");
        click(R.id.btnUnzip);
        positive(latestDialog());
        waitFor(STEP, () -> names().contains("g"));
        assertEquals("zip", read(new File(work, "z (1)/page.txt")));
        assertEquals("7z", read(new File(work, "s/page.txt")));
        assertEquals("tar", read(new File(work, "t/page.txt")));
        assertEquals("gz", read(new File(work, "g/page.txt")));
        assertTrue(message(latestDialog()).startsWith("4 archives extracted."));
        assertTrue(scanned(new File(work, "z (1)/page.txt")));
    }

    @Test
    public void extractRarIntoAFolderOfItsName() throws Exception {
        ImageReaderJobsTest.rar("ops/r.rar", "page.txt");
        open();
        select("r.rar");
        click(R.id.btnUnzip);
        positive(latestDialog());
        waitFor(STEP, () -> names().contains("r"));
        assertEquals("Chapter 0", read(new File(work, "r/page.txt")));
        assertTrue(message(latestDialog()).startsWith("1 archives extracted."));
    }

    @Test
    public void aDamagedRarIsReportedAsFailed() throws Exception {
        write(new File(work, "bad.rar"), "this is not a rar archive");
        zip(new File(work, "z.zip"), "page.txt", "zip");
        open();
        select("bad.rar", "z.zip");
        click(R.id.btnUnzip);
        positive(latestDialog());
        waitFor(STEP, () -> message(latestDialog()).contains("[Fail]"));
        assertEquals("1 archives could not be extracted.\n\n[Fail] bad.rar\n[Success] z.zip",
                message(latestDialog()));
        assertEquals("zip", read(new File(work, "z/page.txt")));
    }

    // --- F16 create ---

    @Test
    public void createAFolder() throws Exception {
        open();
        select(".");
        click(R.id.btnAdd);
        choose(latestDialog(), 0);
        ShadowActivity.IntentForResult started = nextForResult(TIVRenameActivity.class);
        assertEquals(4105, started.requestCode);
        Intent result = runRename(started.intent, "Notes");
        Shadows.shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(new File(work, "Notes").isDirectory());
        assertTrue(names().contains("Notes"));
    }

    @Test
    public void createATextFileThenTheEditorOpens() throws Exception {
        open();
        select(".");
        click(R.id.btnAdd);
        choose(latestDialog(), 1);
        ShadowActivity.IntentForResult started = nextForResult(TIVRenameActivity.class);
        Intent result = runRename(started.intent, "memo");
        Shadows.shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
        File memo = new File(work, "memo.txt");
        assertTrue(memo.isFile());
        ShadowActivity.IntentForResult editor = nextForResult(TIVTextEditActivity.class);
        assertEquals(4208, editor.requestCode);
        assertEquals(memo.getPath(), editor.intent.getStringExtra("FILE_PATH"));
    }

    // --- F17 rename ---

    @Test
    public void renameAFileThenAFolderAndTheRecentPathFollows() throws Exception {
        write(new File(work, "a.txt"), "alpha");
        new File(work, "Docs").mkdirs();
        readEarlier(new File(work, "a.txt"));
        open();
        select("a.txt", "Docs");
        click(R.id.btnSort);
        ShadowActivity.IntentForResult first = nextForResult(TIVRenameActivity.class);
        assertEquals("Docs", first.intent.getStringExtra("FILENAME"));
        Shadows.shadowOf(list).receiveResult(first.intent, Activity.RESULT_OK, runRename(first.intent, "Papers"));
        assertTrue(new File(work, "Papers").isDirectory());
        ShadowActivity.IntentForResult second = nextForResult(TIVRenameActivity.class);
        Shadows.shadowOf(list).receiveResult(second.intent, Activity.RESULT_OK, runRename(second.intent, "b"));
        assertEquals("alpha", read(new File(work, "b.txt")));
        assertEquals(List.of(".", "..", "Papers", "b.txt"), names());
        assertNotNull(ReaderSettings.getRecentEntry(new File(work, "b.txt").getPath()));
    }

    @Test
    public void renameAFolderAndTheRecentPathsOfAllItsFilesFollow() throws Exception {
        write(new File(work, "Docs/a.txt"), "alpha");
        write(new File(work, "Docs/b.txt"), "beta");
        readEarlier(new File(work, "Docs/a.txt"));
        readEarlier(new File(work, "Docs/b.txt"));
        open();
        select("Docs");
        click(R.id.btnSort);
        ShadowActivity.IntentForResult started = nextForResult(TIVRenameActivity.class);
        Shadows.shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, runRename(started.intent, "Papers"));
        assertNotNull(ReaderSettings.getRecentEntry(new File(work, "Papers/a.txt").getPath()));
        assertNotNull(ReaderSettings.getRecentEntry(new File(work, "Papers/b.txt").getPath()));
    }

    // --- F22 find ---

    @Test
    public void findAFileByNameAndOpenIt() throws Exception {
        String keyword = "qz" + Long.toString(System.nanoTime(), 36);
        File found = new File(work, "deep/" + keyword + "-notes.txt");
        write(found, "found");
        open();
        list.navigationView.getMenu().performIdentifierAction(R.id.nav_find, 0);
        ShadowActivity.IntentForResult started = nextForResult(TIVFileFindActivity.class);
        assertEquals(4101, started.requestCode);
        TIVFileFindActivity find = Robolectric.buildActivity(TIVFileFindActivity.class, started.intent).setup().get();
        ((EditText) find.findViewById(R.id.source_keyword_input)).setText(keyword.toUpperCase());
        find.findViewById(R.id.source_type_one).performClick();
        find.findViewById(R.id.source_search_button).performClick();
        waitFor(STEP, () -> "1 files found.".equals(ShadowToast.getTextOfLatestToast()));
        find.fileListView.performItemClick(null, 0, 0);
        Intent result = Shadows.shadowOf(find).getResultIntent();
        assertEquals(found.getPath(), result.getStringExtra("SELECTED_FILE_NAME"));
        Shadows.shadowOf(list).receiveResult(started.intent, Shadows.shadowOf(find).getResultCode(), result);
        assertEquals(found.getParent() + File.separator, TIVFileListActivity.currentPath);
        assertTrue(names().contains(found.getName()));
        Intent viewer = Shadows.shadowOf(list).getNextStartedActivity();
        while (viewer != null && !TIVTextViewerActivity.class.getName().equals(viewer.getComponent().getClassName())) {
            viewer = Shadows.shadowOf(list).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals(found.getPath(), viewer.getStringExtra("FILEPATH"));
    }

    // --- the screen, as a user reaches it ---

    /** Launcher, then Storage A, then the "ops" row. */
    private void open() throws Exception {
        list = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(STEP, () -> !list.homePaths[0].isEmpty() && list.contentLayout != null);
        list.findViewById(R.id.btn_label_storage_a).performClick();
        idle();
        tap("ops");
        assertEquals(work.getPath() + File.separator, TIVFileListActivity.currentPath);
    }

    private void tap(String name) throws Exception {
        int position = names().indexOf(name);
        assertTrue(name, position >= 0);
        list.listView.performItemClick(null, position, position);
        idle();
    }

    /** A long press on the first row starts multi-select; taps on the others add them. */
    private void select(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            int position = names().indexOf(names[i]);
            assertTrue(names[i], position >= 0);
            if (i == 0) {
                list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, position, position);
            } else {
                list.listView.performItemClick(null, position, position);
            }
        }
        idle();
    }

    private void click(int buttonId) throws Exception {
        Screens.tap(list.findViewById(buttonId));
        idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileItem item : list.fileItems) {
            names.add(item.name);
        }
        return names;
    }

    private boolean scanned(File file) {
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(intent.getAction())
                    && ("file://" + file.getPath()).equals(String.valueOf(intent.getData()))) {
                return true;
            }
        }
        return false;
    }

    private ShadowActivity.IntentForResult nextForResult(Class<?> screen) {
        ShadowActivity.IntentForResult started;
        while ((started = Shadows.shadowOf(list).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null
                    && screen.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** Types the name on the rename screen, taps its button and returns the screen's result. */
    private Intent runRename(Intent intent, String name) throws Exception {
        TIVRenameActivity rename = Robolectric.buildActivity(TIVRenameActivity.class, intent).setup().get();
        ((EditText) rename.findViewById(R.id.edit)).setText(name);
        rename.findViewById(R.id.confirm_button).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(rename).getResultCode());
        return Shadows.shadowOf(rename).getResultIntent();
    }

    /** Someone read the file before: it is in the recent list stored in the database. */
    private static void readEarlier(File file) {
        DbManager db = new DbManager(RuntimeEnvironment.getApplication());
        db.open();
        RecentEntry entry = new RecentEntry();
        entry.path = file.getPath();
        entry.position = "0";
        entry.type = 2;
        ReaderSettings.addRecentEntry(db, entry);
        db.close();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void positive(Dialog dialog) throws Exception {
        Screens.tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    private static void choose(Dialog dialog, int item) throws Exception {
        ((AlertDialog) dialog).getListView().performItemClick(null, item, item);
        idle();
    }

    private static String message(Dialog dialog) {
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Background tasks run on their own threads; their results arrive through the main looper, a step at a time. */
    private static final Duration STEP = Duration.ofMillis(100);

    // --- files and archives the tests make ---

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> entries(File archive) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(archive)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static void zip(File archive, String name, String text) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }

    private static void sevenZ(File archive, String name, String text) throws Exception {
        try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(name);
            out.putArchiveEntry(entry);
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
    }

    private static void tar(File archive, String name, String text, boolean gzip) throws Exception {
        OutputStream file = new FileOutputStream(archive);
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(gzip ? new GzipCompressorOutputStream(file) : file)) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setSize(bytes.length);
            out.putArchiveEntry(entry);
            out.write(bytes);
            out.closeArchiveEntry();
        }
    }
}
