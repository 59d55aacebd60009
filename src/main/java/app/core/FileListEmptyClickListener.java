/*
 * Dialog button listener for the file-list activity; it stores nothing and its onClick takes no
 * action.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.TIVFileListActivity;

public class FileListEmptyClickListener implements DialogInterface.OnClickListener {

	public FileListEmptyClickListener(TIVFileListActivity activity) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
