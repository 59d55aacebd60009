package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler of the rename button in the multi-select bar of the file list activity.
 */
public class FileListSortListener implements View.OnClickListener {
	public final TIVFileListActivity activity;

	public FileListSortListener(TIVFileListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		TIVFileListActivity.renameSelected(activity);
	}
}
