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
        // Opens the delete choice; which view was clicked does not matter.
        TIVFileListActivity.showDeleteChoice(activity);
    }
}
