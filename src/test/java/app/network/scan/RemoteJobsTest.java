package app.network.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DbManager;
import app.core.model.ClipOperation;
import app.core.model.FileItem;

import com.welderio.valrato.R;
import com.welderio.valrato.Screens;
import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.TIVRenameActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * SMB and FTP favourites, the LAN scan, remote browsing, download and remote copy/delete, against
 * an Apache FtpServer and a Debian smbd (SMB1 allowed) that the test starts on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    static final String USER = "reader", PASS = "secret";
    static final String SMB_USER = System.getProperty("user.name");

    FtpServer ftp;
    File ftpRoot;
    int ftpPort;
    Process smbd;
    File smbTemp, smbShare;
    int smbPort;
    ServerSocket lanHost;
    TIVFileListActivity activity;

    @After
    public void stopServers() throws Exception {
        if (ftp != null)
            ftp.stop();
        if (smbd != null) {
            smbd.descendants().forEach(ProcessHandle::destroy);
            smbd.destroy();
            if (!smbd.waitFor(10, TimeUnit.SECONDS))
                smbd.destroyForcibly();
        }
        if (lanHost != null)
            lanHost.close();
        if (ftpRoot != null)
            new File(ftpRoot.getPath() + ".users").delete();
        for (File dir : new File[]{ftpRoot, smbTemp})
            if (dir != null)
                try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
                    walk.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
                }
    }

    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    void startFtp() throws Exception {
        ftpRoot = Files.createTempDirectory("ftproot").toFile();
        write(new File(ftpRoot, "books/novel.txt"), "Once upon a time.");
        new File(ftpRoot, "books/old").mkdirs();
        ftpPort = freePort();
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(ftpPort);
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory um = new PropertiesUserManagerFactory();
        File users = new File(ftpRoot.getParentFile(), ftpRoot.getName() + ".users");
        users.createNewFile();
        um.setFile(users);
        sf.setUserManager(um.createUserManager());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASS);
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        List<Authority> rights = new ArrayList<>();
        rights.add(new WritePermission());
        user.setAuthorities(rights);
        sf.getUserManager().save(user);
        ftp = sf.createServer();
        ftp.start();
    }

    /** Starts smbd on 127.0.0.1 with SMB1 allowed, one share "share" and the user SMB_USER. */
    void startSmb() throws Exception {
        assertTrue("smbd is installed (.ci/run installs samba)", new File("/usr/sbin/smbd").exists());
        smbTemp = Files.createTempDirectory("smb").toFile();
        smbShare = new File(smbTemp, "share");
        write(new File(smbShare, "comics/story.txt"), "A story.");
        write(new File(smbShare, "comics/inner/page.txt"), "Page.");
        smbPort = freePort();
        String t = smbTemp.getAbsolutePath();
        for (String d : new String[]{"private", "lock", "state", "cache", "pid", "ncalrpc"})
            new File(smbTemp, d).mkdirs();
        File conf = new File(smbTemp, "smb.conf");
        write(conf, "[global]\nserver min protocol = NT1\nntlm auth = yes\nlanman auth = yes\n"
                + "smb ports = " + smbPort + "\ninterfaces = 127.0.0.1\nbind interfaces only = yes\n"
                + "private dir = " + t + "/private\nlock directory = " + t + "/lock\n"
                + "state directory = " + t + "/state\ncache directory = " + t + "/cache\n"
                + "pid directory = " + t + "/pid\nncalrpc dir = " + t + "/ncalrpc\n"
                + "log file = " + t + "/log.%m\npassdb backend = tdbsam:" + t + "/private/passdb.tdb\n"
                + "disable netbios = yes\nserver role = standalone server\nload printers = no\n"
                + "printcap name = /dev/null\ndisable spoolss = yes\n"
                + "[share]\npath = " + smbShare.getAbsolutePath() + "\nread only = no\n");
        Process pw = new ProcessBuilder("smbpasswd", "-c", conf.getPath(), "-s", "-a", SMB_USER)
                .redirectErrorStream(true).start();
        pw.getOutputStream().write((PASS + "\n" + PASS + "\n").getBytes());
        pw.getOutputStream().close();
        assertTrue(pw.waitFor(20, TimeUnit.SECONDS));
        assertEquals(new String(pw.getInputStream().readAllBytes()), 0, pw.exitValue());
        smbd = new ProcessBuilder("/usr/sbin/smbd", "--foreground", "-s", conf.getPath())
                .redirectErrorStream(true).redirectOutput(new File(smbTemp, "out.log")).start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", smbPort), 200);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end)
                    fail("smbd did not start: " + new String(Files.readAllBytes(new File(smbTemp, "out.log").toPath())));
                Thread.sleep(50);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out: " + what);
            Thread.sleep(20);
        }
    }

    TIVFileListActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The add button, then the row of the type list (0 local, 1 SMB, 2 FTP). */
    Dialog openAddDialog(int row) {
        Screens.tap(activity.findViewById(2131296545));
        idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, row, 0);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    static void fill(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** Opens a spinner's list as a user would and taps the entry. */
    static void pick(View spinner, String entry) {
        Screens.tap(spinner);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        ArrayList<View> found = new ArrayList<>();
        windows.get(windows.size() - 1).findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(entry, 1, found.size());
        Screens.tap(found.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // a list takes a tap after the tap timeout
    }

    /** Taps save and waits until the connection test, if any, has ended. */
    static void save(Dialog d) throws InterruptedException {
        Screens.tap(d.findViewById(R.id.save));
        waitUntil("connection test", () -> d.findViewById(R.id.waiting_window).getVisibility() == View.GONE);
    }

    List<String> homeRows() {
        DbManager db = new DbManager(activity);
        db.open();
        List<String> rows = new ArrayList<>();
        Cursor c = db.query("SELECT title, ip, path, port FROM home ORDER BY order_no");
        while (c.moveToNext())
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getInt(3));
        c.close();
        db.close();
        return rows;
    }

    int homeIndex(String title) {
        for (int i = 0; i < activity.homeItems.size(); i++)
            if (activity.homeItems.get(i).title.equals(title))
                return i;
        return -1;
    }

    RecyclerView.ViewHolder homeRow(int position) {
        activity.setHomeMode(true, null);
        idle();
        RecyclerView rv = activity.homeListView;
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(position);
        assertNotNull(vh);
        return vh;
    }

    /** The swipe menu of a favourite: 8 edits, 4 deletes. */
    void swipe(int position, int direction) throws Exception {
        RecyclerView.ViewHolder vh = homeRow(position);
        for (int i = 0; i < activity.homeListView.getItemDecorationCount(); i++) {
            if (activity.homeListView.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                ((ItemTouchHelper.Callback) f.get(activity.homeListView.getItemDecorationAt(i))).onSwiped(vh, direction);
                idle();
                return;
            }
        }
        fail("no swipe helper");
    }

    /** Taps a favourite and waits until its folder is listed with the given entry. */
    void browse(String title, String entry) throws InterruptedException {
        String url = activity.homeItems.get(homeIndex(title)).getUrl();
        Screens.tap(homeRow(homeIndex(title)).itemView.findViewById(R.id.background));
        waitUntil("listing of " + title,
                () -> TIVFileListActivity.currentPath.equals(url) && names().contains(entry));
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileItem f : new ArrayList<>(activity.fileItems))
            names.add(f.name);
        return names;
    }

    void tap(String name) {
        int ix = names().indexOf(name);
        assertTrue(name + " in " + names(), ix >= 0);
        activity.listView.performItemClick(null, ix, 0);
        idle();
    }

    Dialog addFtp(String title, String password) throws Exception {
        Dialog d = openAddDialog(2);
        fill(d, R.id.name, title);
        fill(d, R.id.host, "127.0.0.1");
        fill(d, R.id.port, "" + ftpPort);
        fill(d, R.id.user, USER);
        fill(d, R.id.password, password);
        fill(d, R.id.path, "books");
        save(d);
        return d;
    }

    Dialog addSmb(String title, String password) throws Exception {
        Dialog d = openAddDialog(1);
        fill(d, R.id.name, title);
        fill(d, R.id.host, "smb://127.0.0.1:" + smbPort + "/");
        fill(d, R.id.user, SMB_USER);
        fill(d, R.id.password, password);
        fill(d, R.id.path, "share");
        save(d);
        return d;
    }

    @Test
    public void favouritesAreTestedBeforeTheyAreWrittenThenEditedAndDeleted() throws Exception {
        startFtp();
        start();
        File local = new File(activity.getExternalFilesDir(null), "Comics");
        local.mkdirs();
        Dialog d = openAddDialog(0);
        fill(d, R.id.name, "Comics");
        fill(d, R.id.path, local.getAbsolutePath());
        save(d);
        assertTrue(homeRows().toString(), homeRows().contains("Comics||" + local.getAbsolutePath() + "/|0"));

        d = addFtp("Server", "wrong");
        assertEquals(activity.getString(R.string.error_auth_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertFalse(homeRows().toString().contains("Server"));

        fill(d, R.id.password, PASS);
        pick(d.findViewById(R.id.encoding_spinner), "EUC-KR");
        save(d);
        assertFalse(d.isShowing());
        assertTrue(homeRows().toString(), homeRows().contains("Server|127.0.0.1|/books/|" + ftpPort));
        assertEquals("EUC-KR", activity.homeItems.get(homeIndex("Server")).charset);

        swipe(homeIndex("Server"), 8);
        d = ShadowDialog.getLatestDialog();
        assertEquals(USER, ((EditText) d.findViewById(R.id.user)).getText().toString());
        fill(d, R.id.path, "nowhere");
        save(d);
        assertEquals(activity.getString(R.string.error_path_does_not_exist), ShadowToast.getTextOfLatestToast());
        fill(d, R.id.name, "Library");
        fill(d, R.id.path, "/");
        save(d);
        assertTrue(homeRows().toString(), homeRows().contains("Library|127.0.0.1|/|" + ftpPort));

        swipe(homeIndex("Library"), 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(homeRows().toString(), homeRows().toString().contains("Library"));
        assertEquals(-1, homeIndex("Library"));
    }

    @Test
    public void smbFavouriteRefusesAWrongPasswordAndIsBrowsed() throws Exception {
        startSmb();
        start();
        Dialog d = addSmb("Share", "wrong");
        assertEquals(activity.getString(R.string.error_auth_failed), ShadowToast.getTextOfLatestToast());
        fill(d, R.id.host, "127.0.0.1:" + freePort());
        fill(d, R.id.password, PASS);
        save(d);
        assertEquals(activity.getString(R.string.error_connect_failed), ShadowToast.getTextOfLatestToast());
        fill(d, R.id.host, "127.0.0.1:" + smbPort);
        assertFalse(homeRows().toString().contains("Share"));
        fill(d, R.id.password, PASS);
        save(d);
        assertTrue(homeRows().toString(), homeRows().contains("Share|127.0.0.1:" + smbPort + "|/share/|0"));

        browse("Share", "comics");
        assertFalse(names().contains(".."));
        tap("comics");
        waitUntil("comics", () -> names().contains("story.txt"));
        assertEquals("smb://127.0.0.1:" + smbPort + "/share/comics/", TIVFileListActivity.currentPath);
        assertTrue(names().toString(), names().containsAll(List.of("..", "inner")));
        tap("..");
        waitUntil("share root", () -> names().contains("comics") && !names().contains(".."));

        // A new name alone is saved without a connection test: the server is gone by now.
        smbd.descendants().forEach(ProcessHandle::destroy);
        smbd.destroy();
        assertTrue(smbd.waitFor(10, TimeUnit.SECONDS));
        swipe(homeIndex("Share"), 8);
        d = ShadowDialog.getLatestDialog();
        fill(d, R.id.name, "Shared");
        save(d);
        assertTrue(homeRows().toString(), homeRows().contains("Shared|127.0.0.1:" + smbPort + "|/share/|0"));
    }

    @Test
    public void lanScanFindsAnOpenSmbPortOnTheLoopbackRange() throws Exception {
        // This machine's loopback range stands for the Wi-Fi /24; one address has port 445 open.
        try {
            lanHost = new ServerSocket();
            lanHost.bind(new InetSocketAddress("127.0.0.45", 445));
        } catch (IOException e) {
            // Taken already (a server on all addresses) is as good; no right to bind is not.
            try (Socket s = new Socket("127.0.0.45", 445)) {
                lanHost.close();
            } catch (IOException notOpen) {
                throw new AssertionError("port 445 can be opened (root): " + e);
            }
        }
        start();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);

        Dialog d = openAddDialog(1);
        Screens.tap(d.findViewById(R.id.scan));
        RecyclerView hosts = d.findViewById(R.id.host_list);
        waitUntil("scan", () -> d.findViewById(R.id.scan_progress).getVisibility() == View.GONE);
        hosts.measure(0, 0);
        hosts.layout(0, 0, 1000, 20000);
        List<String> found = ((ItemEditDialog.HostAdapter) hosts.getAdapter()).hosts;
        assertTrue(found.toString(), found.contains("127.0.0.45"));
        RecyclerView.ViewHolder vh = hosts.findViewHolderForAdapterPosition(found.indexOf("127.0.0.45"));
        vh.itemView.findViewById(R.id.background).performClick();
        idle();
        assertEquals("127.0.0.45", ((EditText) d.findViewById(R.id.host)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.base_holder).getVisibility());
    }

    @Test
    public void ftpBrowseDownloadOpensTheReaderAndAsksBeforeOverwriting() throws Exception {
        startFtp();
        start();
        addFtp("Server", PASS);
        browse("Server", "novel.txt");
        assertTrue(names().toString(), names().containsAll(List.of(".", "..", "old")));
        File copy = new File(TIVFileListActivity.downloadDir, "novel.txt");
        copy.delete();
        shadowOf(activity).clearNextStartedActivities();

        tap("novel.txt");
        waitUntil("download", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertTrue(reader.toString(), reader.getComponent().getClassName().endsWith("TIVTextViewerActivity"));
        assertEquals("Once upon a time.", new String(Files.readAllBytes(copy.toPath())));

        write(copy, "changed locally");
        tap("novel.txt");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_file_exists_2), ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("download again", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Once upon a time.", new String(Files.readAllBytes(copy.toPath())));

        // Now the copy has the server's size and is newer: "view" opens it without a download.
        shadowOf(activity).clearNextStartedActivities();
        copy.setLastModified(System.currentTimeMillis() + 60000);
        tap("novel.txt");
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_overwrite_confirm),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(copy.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getStringExtra("FILEPATH"));
    }

    @Test
    public void ftpDownloadKeepsWindowsLineEndings() throws Exception {
        startFtp();
        Files.write(new File(ftpRoot, "books/dos.txt").toPath(), "Line one.\r\nLine two.\r\n".getBytes());
        start();
        addFtp("Server", PASS);
        browse("Server", "dos.txt");
        File copy = new File(TIVFileListActivity.downloadDir, "dos.txt");
        copy.delete();
        shadowOf(activity).clearNextStartedActivities();

        tap("dos.txt");
        waitUntil("download", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("Line one.\r\nLine two.\r\n", new String(Files.readAllBytes(copy.toPath())));
    }

    void longPress(String name) {
        int ix = names().indexOf(name);
        assertTrue(name + " in " + names(), ix >= 0);
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, ix, 0);
        idle();
    }

    void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The SMB share and a local favourite "Copies" whose comics/story.txt the share holds too. */
    File shareAndLocalCopies() throws Exception {
        startSmb();
        start();
        addSmb("Share", PASS);
        File local = new File(activity.getExternalFilesDir(null), "copies");
        write(new File(local, "comics/story.txt"), "A local story.");
        Dialog d = openAddDialog(0);
        fill(d, R.id.name, "Copies");
        fill(d, R.id.path, local.getAbsolutePath());
        save(d);
        return local;
    }

    /** Cuts the folder comics of one favourite and pastes it into comics of another. */
    void cutComics(String from, String to) throws Exception {
        browse(from, "comics");
        longPress("comics");
        Screens.tap(activity.findViewById(R.id.btnMove));
        browse(to, "comics");
        longPress(".");
        Screens.tap(activity.findViewById(R.id.btnPaste));
        confirm();
        waitUntil("cut from " + from, () -> activity.clipboardAction == ClipOperation.NONE);
    }

    /** A cut SMB folder whose file is already in the local folder stays on the server. */
    @Test
    public void cutFromSmbKeepsAFolderThatWasNotWhollyCopied() throws Exception {
        File local = shareAndLocalCopies();
        cutComics("Share", "Copies");
        assertEquals("A story.", new String(Files.readAllBytes(new File(smbShare, "comics/story.txt").toPath())));
        assertEquals("A local story.", new String(Files.readAllBytes(new File(local, "comics/story.txt").toPath())));
    }

    /** A cut local folder whose file is already on the share stays on the phone. */
    @Test
    public void cutToSmbKeepsAFolderThatWasNotWhollyCopied() throws Exception {
        File local = shareAndLocalCopies();
        cutComics("Copies", "Share");
        assertEquals("A local story.", new String(Files.readAllBytes(new File(local, "comics/story.txt").toPath())));
        assertEquals("A story.", new String(Files.readAllBytes(new File(smbShare, "comics/story.txt").toPath())));
    }

    /** Long press, the rename button, a new name and OK; the list gets the rename screen's result. */
    void rename(String name, String newName) throws Exception {
        longPress(name);
        Screens.tap(activity.findViewById(R.id.btnSort));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        TIVRenameActivity rename = Robolectric.buildActivity(TIVRenameActivity.class, started.intent).setup().get();
        ((EditText) rename.findViewById(R.id.edit)).setText(newName);
        Screens.tap(rename.findViewById(R.id.confirm_button));
        Screens.waitFor(() -> rename.isFinishing() || rename.findViewById(R.id.confirm_button).isEnabled()); // done or retry
        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(rename).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
    }

    /** A file of an SMB favourite and one of an FTP favourite are renamed from the file list. */
    @Test
    public void remoteFilesAreRenamedFromTheFileList() throws Exception {
        startSmb();
        startFtp();
        start();
        addSmb("Share", PASS);
        addFtp("Server", PASS);

        browse("Share", "comics");
        tap("comics");
        waitUntil("comics", () -> names().contains("story.txt"));
        rename("story.txt", "tale");
        waitUntil("renamed on SMB", () -> names().contains("tale.txt") && !names().contains("story.txt"));
        assertEquals("A story.", new String(Files.readAllBytes(new File(smbShare, "comics/tale.txt").toPath())));
        assertFalse(new File(smbShare, "comics/story.txt").exists());

        browse("Server", "novel.txt");
        rename("novel.txt", "saga");
        waitUntil("renamed on FTP", () -> names().contains("saga.txt") && !names().contains("novel.txt"));
        assertEquals("Once upon a time.", new String(Files.readAllBytes(new File(ftpRoot, "books/saga.txt").toPath())));
    }

    /** Selected remote folders are pasted into a local favourite, and deleted on the server. */
    @Test
    public void remoteFoldersAreCopiedAndDeletedFromTheFileList() throws Exception {
        startSmb();
        startFtp();
        start();
        addSmb("Share", PASS);
        addFtp("Server", PASS);
        File local = new File(activity.getExternalFilesDir(null), "copies");
        local.mkdirs();
        Dialog d = openAddDialog(0);
        fill(d, R.id.name, "Copies");
        fill(d, R.id.path, local.getAbsolutePath());
        save(d);

        browse("Share", "comics");
        longPress("comics");
        Screens.tap(activity.findViewById(R.id.btnCopy));
        browse("Copies", ".");
        longPress(".");
        Screens.tap(activity.findViewById(R.id.btnPaste));
        confirm();
        waitUntil("copy from SMB", () -> names().contains("comics"));
        assertEquals("Page.", new String(Files.readAllBytes(new File(local, "comics/inner/page.txt").toPath())));

        browse("Server", "novel.txt");
        tap("..");
        waitUntil("FTP root", () -> names().contains("books"));
        longPress("books");
        Screens.tap(activity.findViewById(R.id.btnCopy));
        browse("Copies", "comics");
        longPress(".");
        Screens.tap(activity.findViewById(R.id.btnPaste));
        confirm();
        waitUntil("copy from FTP", () -> names().contains("books"));
        assertEquals("Once upon a time.", new String(Files.readAllBytes(new File(local, "books/novel.txt").toPath())));
        assertTrue(new File(local, "books/old").isDirectory());

        browse("Share", "comics");
        longPress("comics");
        Screens.tap(activity.findViewById(R.id.btnDelete));
        idle();
        confirm();
        waitUntil("delete on SMB", () -> !new File(smbShare, "comics").exists());
    }
}
