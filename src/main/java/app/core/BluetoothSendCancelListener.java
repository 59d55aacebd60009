/*
 * Handles the cancel button of the Bluetooth send dialog. It marks the activity inactive and stops
 * any running send thread by flagging it cancelled and closing its socket. It then drops the
 * thread and finishes the activity.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothSendActivity;

import java.io.IOException;

public class BluetoothSendCancelListener
    implements DialogInterface.OnClickListener
{
    public final BluetoothSendActivity activity;

    public BluetoothSendCancelListener(BluetoothSendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.active = false;
        if (activity.sendThread != null) {
            activity.sendThread.cancelled = true;
            try {
                // Closing the socket ends the connection the send thread uses. An IOException here
                // is ignored because the activity finishes anyway.
                activity.sendThread.socket.close();
            }
            catch (IOException e) {
            }
            activity.sendThread = null;
        }
        activity.finish();
    }
}
