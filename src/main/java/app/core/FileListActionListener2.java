package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler that passes straight to pasteClipboard on the activity.
 */
public class FileListActionListener2 implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public FileListActionListener2(TIVFileListActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(View v) {
        TIVFileListActivity.pasteClipboard(activity);
    }
}
