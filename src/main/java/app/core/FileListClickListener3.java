package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler with no state of its own. It only opens the activity's confirm dialog.
 */
public class FileListClickListener3 implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public FileListClickListener3(TIVFileListActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(View v) {
        TIVFileListActivity.showConfirmDialog(activity);
    }
}
