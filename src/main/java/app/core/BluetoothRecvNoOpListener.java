/*
 * Dialog click listener whose handler does nothing; the constructor accepts the activity but
 * stores no reference to it.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothRecvActivity;

/**
 * Dialog click listener that does nothing.
 */
public class BluetoothRecvNoOpListener implements DialogInterface.OnClickListener {
    public BluetoothRecvNoOpListener(BluetoothRecvActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
