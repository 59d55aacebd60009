/*
 * Finishes the owning Bluetooth send activity when a dialog button is pressed; the which argument
 * is ignored, so any button this is attached to does it.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothSendActivity;

public class FinishClickListener implements DialogInterface.OnClickListener {
    public final BluetoothSendActivity activity;
    
    public FinishClickListener(BluetoothSendActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
