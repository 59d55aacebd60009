package com.welderio.valrato;

import static com.welderio.valrato.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.ReaderSettings;
import app.core.ApiClient;
import backend.BackendServer;

/** F18/F19: sending and receiving files over Bluetooth, with Robolectric's Bluetooth shadows as the device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    static final UUID APP_UUID = UUID.fromString("80801101-0000-1000-8000-00805F9B34FB");
    Application app;
    BluetoothAdapter adapter;
    BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApiClient.userData = null; // a fresh process; web calls go to this machine only
        app.getSharedPreferences("user", 0).edit().putString("SERVER_ADDRESS", "http://127.0.0.1:9").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        ReaderSettings.lastPath = "";
        if (server != null) {
            server.stop();
        }
    }

    File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    /** The file list in a folder holding a.txt, b.txt and a sub folder, in multi-select. */
    TIVFileListActivity fileListIn(File dir) throws Exception {
        Files.write(new File(dir, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(dir, "b.txt").toPath(), "bravo".getBytes());
        new File(dir, "sub").mkdirs();
        server = Screens.backend();
        ReaderSettings.lastPath = dir.getAbsolutePath() + "/"; // the folder the last session was in
        TIVFileListActivity list = Robolectric.buildActivity(TIVFileListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200)); // the deferred start-up work
        waitFor(() -> has(list, "a.txt"));
        return list;
    }

    static boolean has(TIVFileListActivity list, String name) {
        for (int i = 0; i < list.fileItems.size(); i++) {
            if (list.fileItems.get(i).name.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    int indexOf(TIVFileListActivity list, String name) {
        for (int i = 0; i < list.fileItems.size(); i++) {
            if (list.fileItems.get(i).name.startsWith(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    void select(TIVFileListActivity list, String... names) {
        ListView lv = list.listView;
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, indexOf(list, names[0]), 0);
        for (int i = 1; i < names.length; i++) {
            lv.performItemClick(null, indexOf(list, names[i]), 0);
        }
    }

    AlertDialog bluetoothDialog(TIVFileListActivity list) {
        Screens.tap(list.findViewById(R.id.btnComputer));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(AlertDialog dialog, int item) {
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String messages() {
        StringBuilder text = new StringBuilder();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView message = d.findViewById(android.R.id.message);
            text.append(message == null ? "" : message.getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void sendFromTheFileListStartsTheSenderWithTheSelectedFiles() throws Exception {
        File dir = folder("bt-send");
        TIVFileListActivity list = fileListIn(dir);
        select(list, "a.txt", "b.txt");
        choose(bluetoothDialog(list), 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(BluetoothSendActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(new String[] {"a.txt", "b.txt"}, started.getStringArrayExtra("FILES"));
        assertEquals(dir.getAbsolutePath() + "/", started.getStringExtra("PATH"));
    }

    @Test
    public void aSelectedFolderStopsTheSend() throws Exception {
        TIVFileListActivity list = fileListIn(folder("bt-folder"));
        select(list, "a.txt", "sub");
        choose(bluetoothDialog(list), 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(app.getString(R.string.error_directory), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiveFromTheFileListReloadsTheListWhenFilesArrived() throws Exception {
        File dir = folder("bt-recv");
        TIVFileListActivity list = fileListIn(dir);
        select(list, "a.txt");
        choose(bluetoothDialog(list), 1);
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothRecvActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(dir.getAbsolutePath() + "/", started.getStringExtra("PATH"));
        Files.write(new File(dir, "new.txt").toPath(), "x".getBytes());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
        indexOf(list, "new.txt");
    }

    @Test
    public void filesSentByOneSideAreWrittenByTheOther() throws Exception {
        File src = folder("bt-from");
        File dst = folder("bt-to");
        byte[] big = new byte[250000];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i * 31);
        }
        Files.write(new File(src, "one.txt").toPath(), "first file".getBytes());
        Files.write(new File(src, "two.bin").toPath(), big);
        Files.write(new File(dst, "one.txt").toPath(), "kept".getBytes());

        // The receiver: discoverable for 60 seconds, listening with the app's UUID.
        BluetoothRecvActivity recv = Robolectric.buildActivity(BluetoothRecvActivity.class,
                new Intent(app, BluetoothRecvActivity.class).putExtra("PATH", dst.getAbsolutePath() + "/")).setup().get();
        Intent discoverable = shadowOf(recv).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        shadowOf(recv).receiveResult(discoverable, 60, null);
        assertNotNull(recv.serverThread.serverSocket);

        // The sender: Bluetooth is off, the user turns it on, and the scan finds the receiver.
        shadowOf(adapter).setEnabled(false);
        BluetoothSendActivity send = Robolectric.buildActivity(BluetoothSendActivity.class,
                new Intent(app, BluetoothSendActivity.class).putExtra("FILES", new String[] {"one.txt", "two.bin"})
                        .putExtra("PATH", src.getAbsolutePath() + "/")).setup().get();
        Intent enable = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(send).receiveResult(enable, Activity.RESULT_OK, null);
        assertTrue(adapter.isDiscovering());
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(peer).setName("Reader tablet");
        send.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = send.findViewById(R.id.deviceList);
        assertEquals("Reader tablet", devices.getAdapter().getItem(0));

        // One link: what the sender's socket writes is what the receiver's socket reads.
        BluetoothSocket incoming = shadowOf(recv.serverThread.serverSocket).deviceConnected(peer);
        BluetoothSocket outgoing = peer.createRfcommSocketToServiceRecord(APP_UUID);
        shadowOf(outgoing).setOutputStream(shadowOf(incoming).getInputStreamFeeder());
        devices.performItemClick(null, 0, 0);

        waitFor(() -> recv.receiveThread != null && !recv.receiveThread.isAlive() && !send.sendThread.isAlive());
        assertArrayEquals("first file".getBytes(), Files.readAllBytes(new File(dst, "one(1).txt").toPath()));
        assertArrayEquals("kept".getBytes(), Files.readAllBytes(new File(dst, "one.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(dst, "two.bin").toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(recv).getResultCode());
        assertTrue(Screens.text(recv), Screens.text(recv).contains("one(1).txt"));
        assertTrue(messages(), messages().contains(app.getString(R.string.transfer_success)));
        assertTrue(messages(), messages().contains(app.getString(R.string.bt_rcv_success)));
    }

    @Test
    public void aFileWithoutExtensionArrivingTwiceInADottedFolderIsNumbered() throws Exception {
        File src = folder("bt-plain");
        File dst = folder("bt.inbox");
        Files.write(new File(src, "notes").toPath(), "new notes".getBytes());
        Files.write(new File(dst, "notes").toPath(), "old notes".getBytes());

        BluetoothRecvActivity recv = Robolectric.buildActivity(BluetoothRecvActivity.class,
                new Intent(app, BluetoothRecvActivity.class).putExtra("PATH", dst.getAbsolutePath() + "/")).setup().get();
        shadowOf(recv).receiveResult(shadowOf(recv).getNextStartedActivityForResult().intent, 60, null);
        BluetoothSendActivity send = Robolectric.buildActivity(BluetoothSendActivity.class,
                new Intent(app, BluetoothSendActivity.class).putExtra("FILES", new String[] {"notes"})
                        .putExtra("PATH", src.getAbsolutePath() + "/")).setup().get();
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:AA:BB:CE");
        send.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothSocket incoming = shadowOf(recv.serverThread.serverSocket).deviceConnected(peer);
        BluetoothSocket outgoing = peer.createRfcommSocketToServiceRecord(APP_UUID);
        shadowOf(outgoing).setOutputStream(shadowOf(incoming).getInputStreamFeeder());
        ((ListView) send.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);

        waitFor(() -> recv.receiveThread != null && !recv.receiveThread.isAlive() && !send.sendThread.isAlive());
        assertArrayEquals("new notes".getBytes(), Files.readAllBytes(new File(dst, "notes(1)").toPath()));
        assertArrayEquals("old notes".getBytes(), Files.readAllBytes(new File(dst, "notes").toPath()));
        assertTrue(messages(), messages().contains(app.getString(R.string.bt_rcv_success)));
    }

    @Test
    public void refusedBluetoothOrAFailedLinkEndTheTransfer() throws Exception {
        File src = folder("bt-fail");
        Files.write(new File(src, "one.txt").toPath(), "x".getBytes());
        Intent sendIntent = new Intent(app, BluetoothSendActivity.class).putExtra("FILES", new String[] {"one.txt"})
                .putExtra("PATH", src.getAbsolutePath() + "/");

        // Bluetooth stays off: the sender closes.
        shadowOf(adapter).setEnabled(false);
        BluetoothSendActivity refused = Robolectric.buildActivity(BluetoothSendActivity.class, sendIntent).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        // Not made discoverable and nothing connected: the receiver closes.
        BluetoothRecvActivity hidden = Robolectric.buildActivity(BluetoothRecvActivity.class,
                new Intent(app, BluetoothRecvActivity.class).putExtra("PATH", src.getAbsolutePath() + "/")).setup().get();
        shadowOf(hidden).receiveResult(shadowOf(hidden).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(hidden.isFinishing());

        // The device does not answer: the sender reports the failure.
        shadowOf(adapter).setEnabled(true);
        BluetoothSendActivity send = Robolectric.buildActivity(BluetoothSendActivity.class, sendIntent).setup().get();
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:AA:BB:CD");
        BluetoothSocket link = peer.createRfcommSocketToServiceRecord(APP_UUID);
        shadowOf(link).setConnectException(new java.io.IOException("no answer"));
        link.close(); // the shadow socket refuses to connect once closed
        send.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) send.findViewById(R.id.deviceList)).performItemClick(null, 0, 0);
        waitFor(() -> !send.sendThread.isAlive());
        assertTrue(messages(), messages().contains(app.getString(R.string.transfer_fail)));
    }
}
