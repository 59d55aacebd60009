/*
 * Copies a toggle's checked state straight into TIVFileListActivity.ignoreFolders each time it
 * changes; nothing else is updated here.
 */
package app.core;

import android.widget.CompoundButton;

import com.welderio.valrato.TIVFileListActivity;

public class FileListCheckListener implements CompoundButton.OnCheckedChangeListener {

	public final TIVFileListActivity activity;
	
	public FileListCheckListener(TIVFileListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.ignoreFolders = isChecked;
	}

}
