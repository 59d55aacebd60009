/*
 * A click listener for the Bluetooth send dialog that keeps no state and does nothing on click.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothSendActivity;

public class BluetoothSendDialogListener
    implements DialogInterface.OnClickListener
{
    public BluetoothSendDialogListener(BluetoothSendActivity bluetoothSendActivity)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
