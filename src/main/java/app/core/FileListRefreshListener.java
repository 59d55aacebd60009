package app.core;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import com.welderio.valrato.R;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Bluetooth button: a dialog offers sending the selected files or receiving into the current
 * folder (FileListActionDialogListener).
 */
public class FileListRefreshListener implements View.OnClickListener {
	public final TIVFileListActivity activity;

	public FileListRefreshListener(TIVFileListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setTitle(R.string.msg_wireless).setItems(R.array.bluetooth_actions, new FileListActionDialogListener(activity)).show();
	}
}
