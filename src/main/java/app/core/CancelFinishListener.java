/*
 * Finishes the owning Bluetooth send activity whenever the dialog this listener is attached to is
 * cancelled, such as by the back key.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothSendActivity;

public class CancelFinishListener implements DialogInterface.OnCancelListener {
    public final BluetoothSendActivity activity;
    
    public CancelFinishListener(BluetoothSendActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
