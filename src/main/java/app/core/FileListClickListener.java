package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

public class FileListClickListener implements View.OnClickListener {

    public final TIVFileListActivity activity;

    public FileListClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the create dialog (folder or text file); which view was clicked does not matter.
        activity.showCreateDialog();
    }
}
