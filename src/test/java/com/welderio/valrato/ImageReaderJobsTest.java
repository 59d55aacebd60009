package com.welderio.valrato;

import static com.welderio.valrato.Screens.TICK;
import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The image and comic reader (I1-I8), opening it from the file list (F8, F9) and from other apps (O1, O2). */
@RunWith(RobolectricTestRunner.class)
public class ImageReaderJobsTest {

    /** The app keeps the signed-in user in a static field; later tests start signed out. */
    @After
    public void signOut() {
        ApiClient.userData = null;
    }

    static File file(String path) {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        return f;
    }

    static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Entries named *.txt hold text; *.gif a two-frame animation; the others a 40x60 page. */
    static byte[] content(String name, int i) {
        if (name.endsWith(".txt")) return ("Chapter " + i).getBytes(StandardCharsets.UTF_8);
        if (name.endsWith(".gif")) return gif();
        return png(40, 60, Color.rgb(50 * i, 0, 0));
    }

    /** A 2x2 GIF of two frames (red, then blue) shown 100 ms each, written byte by byte. */
    static byte[] gif() {
        String hex = "47494638396102000200f10000ff00000000ff000000ffffff21ff0b4e45545343415045322e300301000000"
                + "21f904000a0000002c0000000002000200000204044110050021f904000a0000002c00000000020002000002040cc33005003b";
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static File zip(String path, String... names) throws Exception {
        File f = file(path);
        try (ZipArchiveOutputStream z = new ZipArchiveOutputStream(f)) {
            for (int i = 0; i < names.length; i++) {
                z.putArchiveEntry(new ZipArchiveEntry(names[i]));
                z.write(content(names[i], i));
                z.closeArchiveEntry();
            }
        }
        return f;
    }

    static File sevenZ(String path, String... names) throws Exception {
        File f = file(path);
        try (SevenZOutputFile z = new SevenZOutputFile(f)) {
            for (int i = 0; i < names.length; i++) {
                SevenZArchiveEntry e = new SevenZArchiveEntry();
                e.setName(names[i]);
                z.putArchiveEntry(e);
                z.write(content(names[i], i));
                z.closeArchiveEntry();
            }
        }
        return f;
    }

    static File tar(String path, String... names) throws Exception {
        File f = file(path);
        try (TarArchiveOutputStream z = new TarArchiveOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < names.length; i++) {
                byte[] data = content(names[i], i);
                TarArchiveEntry e = new TarArchiveEntry(names[i]);
                e.setSize(data.length);
                z.putArchiveEntry(e);
                z.write(data);
                z.closeArchiveEntry();
            }
        }
        return f;
    }

    /** A RAR 1.5-4.x archive whose files are stored uncompressed (method 0x30), block by block. */
    static File rar(String path, String... names) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        rarBlock(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < names.length; i++) {
            byte[] data = content(names[i], i);
            byte[] name = names[i].getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteBuffer h = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                    .putInt(0x21000000).put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
            rarBlock(out, 0x74, 0x8000, h.array());
            out.write(data);
        }
        rarBlock(out, 0x7b, 0x4000, new byte[0]);
        File f = file(path);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(out.toByteArray());
        }
        return f;
    }

    static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] body) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        CRC32 crc = new CRC32();
        crc.update(b.array());
        out.write((int) crc.getValue() & 0xff);
        out.write(((int) crc.getValue() >> 8) & 0xff);
        out.write(b.array());
    }

    /** The file list as the launcher opens it, on the storage root. */
    static TIVFileListActivity fileList() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TIVFileListActivity list = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        waitFor(TICK, () -> !list.homePaths[0].isEmpty());
        list.findViewById(R.id.btn_label_storage_a).performClick();
        return list;
    }

    /** A tap on one file of the list; returns the screen that it starts. */
    static Intent tap(TIVFileListActivity list, String name) throws Exception {
        waitFor(TICK, () -> indexOf(list, name) >= 0);
        list.listView.performItemClick(null, indexOf(list, name), 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return Shadows.shadowOf(list).getNextStartedActivity();
    }

    static int indexOf(TIVFileListActivity list, String name) {
        for (int i = 0; i < list.fileItems.size(); i++) {
            if (name.equals(list.fileItems.get(i).name)) return i;
        }
        return -1;
    }

    static ActivityController<TIVImageViewerActivity> viewer(Intent intent) throws Exception {
        ActivityController<TIVImageViewerActivity> c = Robolectric.buildActivity(TIVImageViewerActivity.class, intent).setup();
        waitFor(TICK, () -> !c.get().busy && c.get().touchEnabled);
        return c;
    }

    static TIVImageViewerActivity view(File f) throws Exception {
        return viewer(new Intent(RuntimeEnvironment.getApplication(), TIVImageViewerActivity.class)
                .putExtra("FILEPATH", f.getAbsolutePath()).putExtra("PATH", f.getParent() + "/")).get();
    }

    static String page(TIVImageViewerActivity a) {
        return a.pageInfoText.getText().toString();
    }

    static void key(TIVImageViewerActivity a, int code) throws Exception {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        waitFor(TICK, () -> a.touchEnabled);
    }

    static void next(TIVImageViewerActivity a) throws Exception {
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void prefs(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
        e.commit();
    }

    @Test
    public void comicFromTheFileListTurnsPagesAndReopensAtTheSavedPage() throws Exception {
        zip("book.cbz", "p01.png", "p02.png", "p03.png");
        TIVFileListActivity list = fileList();
        Intent intent = tap(list, "book.cbz");
        assertEquals(TIVImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TIVImageViewerActivity> c = viewer(intent);
        TIVImageViewerActivity a = c.get();
        assertEquals("1 / 3", page(a));
        assertEquals(40, a.currentImageView.getImageSize()[0]);
        // Not premium: the ad's half-dark layer covers the banner, not the middle of the page.
        waitFor(TICK, () -> a.overlayLayout != null && a.overlayLayout.isShown());
        android.graphics.Rect layer = new android.graphics.Rect();
        a.overlayLayout.getGlobalVisibleRect(layer);
        assertFalse(layer.toString(), layer.contains(a.currentImageView.getWidth() / 2, a.currentImageView.getHeight() / 2));
        // A tap on the right of the page turns forward.
        TIVImageView v = a.currentImageView;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.viewWidth * 0.9f, v.viewHeight / 2f, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, v.viewWidth * 0.9f, v.viewHeight / 2f, 0));
        waitFor(TICK, () -> a.touchEnabled && page(a).equals("2 / 3"));
        c.pause().stop().destroy();
        Intent again = tap(list, "book.cbz");
        assertEquals("p02.png", again.getStringExtra("POSITION"));
        assertEquals("2 / 3", page(viewer(again).get()));
    }

    @Test
    public void archiveHoldingOnlyTextGoesToTheTextReader() throws Exception {
        zip("novel.zip", "c1.txt", "c2.txt");
        Intent intent = tap(fileList(), "novel.zip");
        assertEquals(TIVTextViewerActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void sevenZipTarAndRarPagesAreReadForwardAndBack() throws Exception {
        File[] books = {sevenZ("s/book.7z", "a/1.png", "a/2.png", "b/3.png"), tar("t/book.tar", "1.png", "2.png", "3.png"),
                rar("r/book.cbr", "1.png", "2.png", "3.png")};
        for (File book : books) {
            TIVImageViewerActivity a = view(book);
            next(a);
            next(a);
            assertEquals("3 / 3", page(a));
            assertEquals(60, a.currentImageView.getImageSize()[1]);
            key(a, KeyEvent.KEYCODE_VOLUME_UP);
            assertEquals("2 / 3", page(a));
            assertEquals(book.getName(), 60, a.currentImageView.getImageSize()[1]);
        }
    }

    @Test
    public void anImageOpensItsFolderAtThatImageAndAnimatesAGif() throws Exception {
        File dir = file("pics/x").getParentFile();
        for (String n : new String[] {"a.png", "b.gif", "c.png"}) {
            try (FileOutputStream o = new FileOutputStream(new File(dir, n))) {
                o.write(content(n, 1));
            }
        }
        TIVImageViewerActivity a = view(new File(dir, "b.gif"));
        assertEquals("2 / 3", page(a));
        assertTrue(a.pageSource.animated);
        assertTrue(a.currentImageView.animating);
        // The view shows the frames in turn, red then blue, 100 ms each.
        Bitmap frame = a.currentImageView.getImageBitmap();
        int shown = frame.getPixel(0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(shown == Color.RED ? Color.BLUE : Color.RED, frame.getPixel(0, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(shown, frame.getPixel(0, 0));
        // The arrow opens the GIF in the web view's animation page; back closes it.
        a.arrowImage.performClick();
        assertTrue(Shadows.shadowOf(a.webView).getLastLoadedUrl().endsWith("/animation.html"));
        String html = new String(read(new File(a.getFilesDir(), "animation.html")), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("src='" + Uri.fromFile(new File(dir, "b.gif")) + "'"));
        a.onBackPressed();
        assertTrue(Shadows.shadowOf(a.webView).getLastLoadedUrl().endsWith("/none.html"));
    }

    @Test
    public void anImageOfAReadFolderOffersTheStoredPage() throws Exception {
        for (String n : new String[] {"a.png", "b.png", "c.png"}) {
            try (FileOutputStream o = new FileOutputStream(file("album/" + n))) {
                o.write(png(40, 60, Color.BLUE));
            }
        }
        Intent first = new Intent(RuntimeEnvironment.getApplication(), TIVImageViewerActivity.class)
                .putExtra("FILEPATH", file("album/a.png").getAbsolutePath());
        ActivityController<TIVImageViewerActivity> v = viewer(first);
        next(v.get());
        next(v.get());
        v.pause().stop().destroy();
        TIVFileListActivity list = fileList();
        tap(list, "album");
        Intent again = tap(list, "a.png");
        assertEquals("c.png", again.getStringExtra("POSITION"));
        TIVImageViewerActivity a = viewer(again).get();
        assertEquals("1 / 3", page(a));
        assertEquals(a.getString(R.string.question_move_stored_page), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> page(a).equals("3 / 3"));
    }

    @Test
    public void wideSpreadsSplitInTwoAndRightToLeftStartsOnTheRightHalf() throws Exception {
        File dir = file("wide/x").getParentFile();
        for (String n : new String[] {"1.png", "2.png"}) {
            try (FileOutputStream o = new FileOutputStream(new File(dir, n))) {
                o.write(png(200, 100, Color.GREEN));
            }
        }
        TIVImageViewerActivity a = view(new File(dir, "1.png"));
        assertEquals(2, a.currentImageView.layoutMode);
        int leftHalf = a.currentImageView.offsetX;
        next(a);
        assertEquals("1 / 2", page(a));
        int rightHalf = a.currentImageView.offsetX;
        assertTrue(rightHalf < leftHalf);
        next(a);
        assertEquals("2 / 2", page(a));
        prefs("pref_set_reverse", true);
        assertEquals(rightHalf, view(new File(dir, "1.png")).currentImageView.offsetX);
        // On a landscape screen spreads split only when the setting asks.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(1, view(new File(dir, "1.png")).currentImageView.layoutMode);
        prefs("pref_set_landscape", true);
        assertEquals(2, view(new File(dir, "1.png")).currentImageView.layoutMode);
    }

    @Test
    public void webtoonArchiveScrollsItsEpisodesInTheWebPageAndRefusesFiltersAndCut() throws Exception {
        TIVImageViewerActivity a = view(zip("w/book.wtz", "e1/1.png", "e1/2.png", "e2/3.png"));
        assertTrue(a.useWebView);
        // The page template finishes loading in the web view.
        Shadows.shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, a.pageSource.webtoonPageUrl);
        waitFor(TICK, () -> Shadows.shadowOf(a.webView).getLastLoadedUrl().contains("setImageUrl(1,"));
        assertTrue(a.pageSource.getFolderName().equals("e1") && a.pageSource.getFolderPageCount() == 2);
        // The page's next button.
        Shadows.shadowOf(a.webView).getWebChromeClient().onJsAlert(a.webView, "", "PAGE_MOVE:3", new android.webkit.JsResult(r -> { }));
        waitFor(TICK, () -> a.touchEnabled);
        assertEquals("e2", a.pageSource.getFolderName());
        assertTrue(Shadows.shadowOf(a.webView).getLastLoadedUrl().contains("temp_webtoon_2_"));
        // The episode list, and a tap on the first episode.
        a.findViewById(R.id.list_btn).performClick();
        assertTrue(a.pageList.isShown());
        a.pageList.performItemClick(null, 0, 0);
        waitFor(TICK, () -> a.touchEnabled && a.pageSource.getFolderName().equals("e1"));
        assertFalse(a.pageList.isShown());
        a.findViewById(R.id.page_btn).performClick();
        assertEquals(a.getString(R.string.not_support_image_filter_in_webtoon), toast());
        a.findViewById(R.id.cut_btn).performClick();
        assertEquals(a.getString(R.string.not_support_image_cut_in_webtoon), toast());
    }

    @Test
    public void goToPageAndFileInfo() throws Exception {
        File f = zip("go/book.zip", "p01.png", "p02.png", "p03.png");
        TIVImageViewerActivity a = view(f);
        a.findViewById(R.id.info_btn).performClick();
        String info = ((TextView) dialog().findViewById(R.id.config_text)).getText().toString();
        assertTrue(info, info.contains(f.getAbsolutePath()) && info.contains("p01.png") && info.contains(": 40 X 60"));
        dialog().dismiss();
        a.findViewById(R.id.list_btn).performClick();
        Screens.tap(dialog().findViewById(R.id.direct_toggle));
        assertFalse(dialog().findViewById(R.id.page_seek_bar).isShown());
        EditText field = dialog().findViewById(R.id.page_input);
        TextReaderJobsTest.type(field, "three"); // a digits field refuses letters
        TextReaderJobsTest.type(field, "3");
        assertEquals("3", field.getText().toString());
        Screens.tap(dialog().getButton(Dialog.BUTTON_POSITIVE));
        waitFor(TICK, () -> a.touchEnabled && page(a).equals("3 / 3"));
        // The slider instead of the field: a tap at its middle goes to the middle page.
        a.findViewById(R.id.list_btn).performClick();
        Screens.tap(dialog().findViewById(R.id.seek_toggle));
        assertFalse(dialog().findViewById(R.id.page_input).isShown());
        Screens.tap(dialog().findViewById(R.id.page_seek_bar));
        waitFor(TICK, () -> a.touchEnabled && page(a).equals("2 / 3"));
    }

    @Test
    public void fileInfoOfARarBookGivesThePageSize() throws Exception {
        TIVImageViewerActivity a = view(rar("gr/book.cbr", "p01.png", "p02.png"));
        a.findViewById(R.id.info_btn).performClick();
        String info = ((TextView) dialog().findViewById(R.id.config_text)).getText().toString();
        assertTrue(info, info.contains(String.format("Size: %.2f KB", content("p01.png", 0).length / 1024.0f)));
    }

    @Test
    public void autoPageTurnIsForPremiumGrantedByTheServer() throws Exception {
        BackendServer server = Screens.backend();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            TIVImageViewerActivity a = view(zip("auto/book.zip", "p01.png", "p02.png", "p03.png"));
            a.findViewById(R.id.timer_btn).performClick();
            assertEquals(a.getString(R.string.msg_function_for_premium_version), toast());
            ApiClient api = new ApiClient(app, null);
            api.requestUserAdd(app, "reader@mail.example", "secret1", "Reader", true, 1990, 1, null);
            waitFor(TICK, ApiClient::isLoggedIn);
            // The server grants an hour for a watched video; the next login brings it to the app.
            api.requestReward("premium", 3600);
            Object user = ((Map<?, ?>) field(server, "users")).values().iterator().next();
            waitFor(TICK, () -> premiumUntil(user) > 0);
            api.requestUserLogin("reader@mail.example", "secret1");
            waitFor(TICK, () -> ApiClient.isPremium(app));
            a.findViewById(R.id.timer_btn).performClick();
            Spinner seconds = (Spinner) dialog().findViewById(R.id.seconds_spinner);
            a.autoReadMinute = 0;
            seconds.getOnItemSelectedListener().onItemSelected(seconds, null, 2, 2);
            dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, app.getSharedPreferences("common", 0).getInt("IMAGE_AUTO_READ_SECOND", 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(TICK, () -> page(a).equals("2 / 3"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void filterPresetIsChosenEditedAndKept() throws Exception {
        TIVImageViewerActivity a = view(zip("f/book.zip", "p01.png"));
        a.findViewById(R.id.page_btn).performClick();
        assertEquals(1, a.pageController.mode);
        // The last preset, "Colour inverse": a red page shows cyan.
        a.findViewById(R.id.idFilterAdjust).performClick();
        assertEquals(5, a.getSharedPreferences("common", 0).getInt("IMAGE_FILTER_SELECTED", 0));
        assertEquals(Color.CYAN, filtered(a, Color.RED));
        // Edited to grayscale as well, and applied.
        a.findViewById(R.id.btnFilterApply).performClick();
        ((android.widget.CheckBox) a.findViewById(R.id.chkMono)).setChecked(true);
        a.findViewById(R.id.btnFilterApply).performClick();
        assertTrue(a.getSharedPreferences("common", 0).getBoolean("IMAGE_FILTER_MONO_5", false));
        int grey = filtered(a, Color.RED);
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 128);
    }

    /** The given colour as the colour matrix of the page view's filter turns it. */
    static int filtered(TIVImageViewerActivity a, int color) {
        android.graphics.ColorMatrix cm = new android.graphics.ColorMatrix();
        ((android.graphics.ColorMatrixColorFilter) a.currentImageView.getColorFilter()).getColorMatrix(cm);
        float[] m = cm.getArray();
        int[] in = {Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
        int[] out = new int[4];
        for (int r = 0; r < 4; r++) {
            float v = m[r * 5 + 4];
            for (int c = 0; c < 4; c++) v += m[r * 5 + c] * in[c];
            out[r] = Math.max(0, Math.min(255, Math.round(v)));
        }
        return Color.argb(out[3], out[0], out[1], out[2]);
    }

    @Test
    public void trimMarginsAreSetOnTheCutViewAndKept() throws Exception {
        TIVImageViewerActivity a = view(zip("cut/book.zip", "p01.png"));
        a.findViewById(R.id.cut_btn).performClick();
        assertTrue(a.cutLayout.isShown());
        assertEquals(a.currentImageView.getImageBitmap(), a.cutView.bitmap);
        a.findViewById(R.id.cut_minus_buttons_2).performClick();
        a.findViewById(R.id.cut_minus_buttons_2).performClick();
        assertEquals("Left 2%", ((TextView) a.findViewById(R.id.cut_value_texts_2)).getText().toString());
        assertEquals(2, a.cutView.margins[0]);
        a.onBackPressed();
        assertEquals(2, a.getSharedPreferences("common", 0).getInt("IMAGE_CUT_LEFT", 0));
        assertEquals(2, a.currentImageView.cropRatios[0]);
    }

    @Test
    public void closingTheTrimEditorKeepsTheChosenReverseOrientation() throws Exception {
        prefs("pref_set_image_direction", RuntimeEnvironment.getApplication().getString(R.string.image_direction_width));
        TIVImageViewerActivity a = view(zip("cut2/book.zip", "p01.png"));
        a.findViewById(R.id.cut_btn).performClick();
        a.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void nextBookAndNextFolderAreOfferedAtTheEndAndTheReadIsCounted() throws Exception {
        BackendServer server = Screens.backend();
        try {
            File a1 = zip("shelf/a.cbz", "1.png", "2.png");
            zip("shelf/b.cbz", "1.png", "2.png", "3.png");
            TIVImageViewerActivity a = view(a1);
            next(a);
            next(a);
            assertEquals("Read the next file?\nb.cbz", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
            waitFor(TICK, () -> !a.busy && page(a).equals("1 / 3"));
            assertTrue(a.filePath.endsWith("b.cbz"));
            List<?> stats = (List<?>) field(server, "stats");
            waitFor(TICK, () -> stats.size() >= 2);
            assertEquals("/stat/read", ((Map<?, ?>) stats.get(0)).get("path"));
            assertEquals("1", ((Map<?, ?>) stats.get(0)).get("read_index"));
        } finally {
            server.stop();
        }
        for (String n : new String[] {"v1/1.png", "v2/1.png", "v2/2.png"}) {
            try (FileOutputStream o = new FileOutputStream(file("vols/" + n))) {
                o.write(png(40, 60, Color.BLUE));
            }
        }
        TIVImageViewerActivity v = view(file("vols/v1/1.png"));
        waitFor(TICK, () -> v.folderEntries != null && v.folderEntries.size() == 2);
        next(v);
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().endsWith("Folder Name : v2"));
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> !v.busy && page(v).equals("1 / 2"));
    }

    static long premiumUntil(Object user) {
        try {
            return (Long) field(user, "premiumUntil");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void settingsOpenForTheViewerAndAChangedSettingApplies() throws Exception {
        ActivityController<TIVImageViewerActivity> c = viewer(new Intent(RuntimeEnvironment.getApplication(), TIVImageViewerActivity.class)
                .putExtra("FILEPATH", zip("set/book.zip", "p01.png").getAbsolutePath()));
        TIVImageViewerActivity a = c.get();
        a.findViewById(R.id.back_btn).performClick();
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(TIVSettingPrefActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("CALL_TYPE", 0));
        prefs("pref_set_reverse", true);
        c.pause().resume();
        assertTrue(a.currentImageView.pageReverse);
    }

    @Test
    public void recompressedSevenZipOpensAsZip() throws Exception {
        sevenZ("r.7z", "1.png", "2.png");
        TIVFileListActivity list = fileList();
        assertEquals(null, tap(list, "r.7z"));
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(TICK, () -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(file("r.zip").getAbsolutePath(), intent.getStringExtra("FILEPATH"));
        assertEquals("1 / 2", page(viewer(intent).get()));
    }

    @Test
    public void anotherAppOpensAFileOrADocument() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File book = zip("dl/book.cbz", "p01.png", "p02.png");
        TIVBridgeActivity b = Robolectric.buildActivity(TIVBridgeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        Intent intent = Shadows.shadowOf(b).getNextStartedActivity();
        assertEquals(TIVImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(book.getAbsolutePath(), intent.getStringExtra("FILEPATH"));
        File novel = zip("dl/novel.zip", "c1.txt");
        b = Robolectric.buildActivity(TIVBridgeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(novel))).setup().get();
        assertEquals(TIVTextViewerActivity.class.getName(), Shadows.shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // A document from a files app, read through its content provider.
        Robolectric.buildContentProvider(Docs.class).create("docs.example");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://docs.example/book.cbz"), () -> new java.io.ByteArrayInputStream(read(book)));
        Intent opened = openDocument();
        assertTrue(opened.getBooleanExtra("URI_IS_CALLED", false));
        ActivityController<TIVImageViewerActivity> c = viewer(opened);
        next(c.get());
        c.pause().stop().destroy();
        assertFalse(new File(opened.getStringExtra("URI_CACHE_PATH")).exists());
        assertEquals("p02.png", openDocument().getStringExtra("POSITION"));
    }

    static Intent openDocument() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("content://docs.example/book.cbz"));
        TIVBridgeActivity b = Robolectric.buildActivity(TIVBridgeActivity.class, view).setup().get();
        waitFor(TICK, () -> Shadows.shadowOf(b).peekNextStartedActivity() != null);
        return Shadows.shadowOf(b).getNextStartedActivity();
    }

    static byte[] read(File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A files app's provider, which tells the document's type; the document's bytes are registered above. */
    public static class Docs extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "application/cbz"; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
