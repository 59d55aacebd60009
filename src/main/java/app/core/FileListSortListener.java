package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler that opens the sort dialog of the file list activity.
 */
public class FileListSortListener implements View.OnClickListener {
	public final TIVFileListActivity activity;

	public FileListSortListener(TIVFileListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.runMenuAction(5);
	}
}
