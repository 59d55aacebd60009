/*
 * Tears down the receive session when a dialog button is pressed. It clears the active flag,
 * closes the server thread, closes the receive thread's socket and drops both thread references,
 * then finishes the activity. A thread reference that is already null is skipped.
 */
package app.core;

import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;

import com.welderio.valrato.BluetoothRecvActivity;

import java.io.IOException;

/**
 * Dialog click listener that stops the server and receive threads, then finishes the activity.
 */
public class BluetoothRecvCloseListener implements DialogInterface.OnClickListener {
    public final BluetoothRecvActivity activity;

    public BluetoothRecvCloseListener(BluetoothRecvActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.active = false;
        if (activity.serverThread != null) {
            activity.serverThread.closeServer();
            activity.serverThread = null;
        }
        if (activity.receiveThread != null) {
            // cancelled is set before the socket is closed, so it is already true when a read
            // blocked on that socket fails because of the close.
            activity.receiveThread.cancelled = true;
            BluetoothSocket socket = activity.receiveThread.socket;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            activity.receiveThread = null;
        }
        activity.finish();
    }
}
