/*
 * Finishes the held Bluetooth receive activity when a button of its dialog is clicked; the button
 * index is ignored, so every button acts alike.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.BluetoothRecvActivity;

public class BluetoothOkListener implements DialogInterface.OnClickListener{

	public final BluetoothRecvActivity activity;
	
	public BluetoothOkListener(final BluetoothRecvActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}

}
