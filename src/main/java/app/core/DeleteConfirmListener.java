/*
 * Deletes the activity's marked file items once the user confirms the delete dialog. It collects
 * every item with its readable flag set, then starts either a local FileOperationTask or a remote
 * FileTransferTask over the current path. The activity receives progress through the listener
 * field, and afterwards the clipboard action is reset.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.TIVFileListActivity;

import java.util.Vector;

import app.core.model.ClipOperation;
import app.core.model.FileItem;
import app.core.model.FileOperationTask;
import app.core.model.FileTransferTask;
import com.welderio.valrato.R;

public class DeleteConfirmListener implements DialogInterface.OnClickListener{

	public final TIVFileListActivity activity;
	
	public DeleteConfirmListener(final TIVFileListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int value) {
		// Only items with readable set are collected; if none are, the task is still started with
		// an empty list.
		Vector<FileItem> files = new Vector<FileItem>();
		for (int i=0;i<this.activity.fileItems.size();i++){
			FileItem elem = this.activity.fileItems.get(i);
			if (elem.readable){ files.add(elem); }
		}
		
		int serverType = this.activity.homeItem.type;
		// 0 is a local folder, anything else a remote server
		if (serverType==0){
			// Source and destination are both the current path, since DELETE has no target folder.
			FileOperationTask job = new FileOperationTask(
					this.activity, TIVFileListActivity.currentPath, 
					TIVFileListActivity.currentPath, files, ClipOperation.DELETE);
			job.progressFormat = this.activity.getResources().getString(R.string.message_deleting);
			job.listener = this.activity;
			// ignoreFolders is copied into forceDelete, so the task follows the activity's folder
			// setting.
			job.forceDelete = this.activity.ignoreFolders;
			job.execute();
		}else{
			FileTransferTask job = new FileTransferTask(
					this.activity, this.activity.homeItem, null,
					TIVFileListActivity.currentPath, 
					TIVFileListActivity.currentPath, files, ClipOperation.DELETE);
			job.progressFormat = this.activity.getResources().getString(R.string.message_deleting);
			job.listener = this.activity;
			job.forceDelete = this.activity.ignoreFolders;
			job.execute();
		}
		// The reset runs as soon as the task starts, without waiting for it to finish.
		this.activity.clipboardAction = ClipOperation.NONE;
	}

}
