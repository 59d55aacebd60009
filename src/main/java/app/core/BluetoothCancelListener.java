/*
 * Finishes the held Bluetooth receive activity when its dialog is cancelled, so dismissing the
 * dialog never leaves that activity open behind it.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothRecvActivity;

public class BluetoothCancelListener implements DialogInterface.OnCancelListener{

	public final BluetoothRecvActivity activity;
	
	public BluetoothCancelListener(final BluetoothRecvActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.finish();
	}
}
