package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler which calls cancelCopy on the file list activity.
 *
 */
public class FileListClickListener2 implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public FileListClickListener2(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click cancels the copy, whichever view was clicked; the view argument is ignored.
        TIVFileListActivity.cancelCopy(activity);
    }
}
