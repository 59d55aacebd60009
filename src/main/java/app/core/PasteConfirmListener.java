/*
 * Starts the pending paste once the user confirms, choosing a task by the type of the two home
 * entries. FileTransferTask runs when either the clipboard's home or the current home has a
 * non-zero type, and FileOperationTask when both are type 0. Each task receives the clipboard
 * source folder, entries and action, with the static currentPath as destination. Each uses the
 * same progress format, reports to the activity as its listener and starts at once.
 */
package app.core;

import android.content.DialogInterface;

import app.core.model.FileOperationTask;
import app.core.model.FileTransferTask;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

/**
 * Confirmation dialog listener that starts the pending file operation task.
 */
public class PasteConfirmListener implements DialogInterface.OnClickListener {
    public final TIVFileListActivity activity;

    public PasteConfirmListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.clipboardHome.type != 0 || activity.homeItem.type != 0) {
            FileTransferTask task = new FileTransferTask(
                activity, activity.clipboardHome, activity.homeItem, activity.clipboardDir,
                TIVFileListActivity.currentPath, activity.clipboardEntries, activity.clipboardAction);
            task.progressFormat = activity.getResources().getString(R.string.msg_file_op_processing);
            task.listener = activity;
            task.execute();
        }
        else {
            FileOperationTask task = new FileOperationTask(
                activity, activity.clipboardDir, TIVFileListActivity.currentPath,
                activity.clipboardEntries, activity.clipboardAction);
            task.progressFormat = activity.getResources().getString(R.string.msg_file_op_processing);
            task.listener = activity;
            task.execute();
        }
    }
}
