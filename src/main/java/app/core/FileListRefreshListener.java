package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler that calls showOptionsDialog on the file list activity.
 */
public class FileListRefreshListener implements View.OnClickListener {
	public final TIVFileListActivity activity;

	public FileListRefreshListener(TIVFileListActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		TIVFileListActivity.showOptionsDialog(activity);
	}
}
