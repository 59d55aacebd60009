/*
 * Maps the two list choices to activity actions; indices other than 0 and 1 are ignored.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Dialog list listener: item 0 clears the selection, item 1 deletes the selected entries.
 */
public class FileListMenuListener implements DialogInterface.OnClickListener {
    public final TIVFileListActivity activity;

    public FileListMenuListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.setMultiSelectMode(false, -1);
        } else if (which == 1) {
            // Builds a DeleteConfirmListener and runs its onClick at once, passing the same dialog
            // and an index of 1.
            new DeleteConfirmListener(activity).onClick(dialog, which);
        }
    }
}
