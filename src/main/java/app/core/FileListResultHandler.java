/*
 * Merges entries produced by an archive extraction into the activity's file list, but only while
 * the list still shows that archive's path. Existing items are marked not writable and new ones
 * writable. New folders are inserted before the first file and new files are appended, so folders
 * stay ahead of files. Afterwards the adapter is refreshed and multi-select mode is switched off.
 */
package app.core;

import app.core.model.FileItem;
import com.welderio.valrato.TIVFileListActivity;

public class FileListResultHandler
    implements ArchiveExtractTask.CompletionListener
{
    public final TIVFileListActivity activity;

    public FileListResultHandler(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete(int eventType, String archivePath, FileItem[] fileList, String info) {
        if (!archivePath.equals(TIVFileListActivity.currentPath)) {
            return false;
        }
        int is_archive = -1;
        int cur = 0;
        // is_archive becomes the index of the first file, or the list size when there is none, and
        // marks where the next new folder goes. E.g. with [dirA, dirB, f1] it starts at 2, and
        // each inserted folder moves it up by one.
        for (int i = 0; i < activity.fileItems.size(); i++) {
            if ((activity.fileItems.get(i).isFile)
                    && (is_archive == -1)) {
                is_archive = i;
            }
            activity.fileItems.get(i).writable = false;
        }
        if (is_archive == -1) {
            is_archive = activity.fileItems.size();
        }
        int naqid = -1;
        for (int i = 0; i < fileList.length; i++) {
            // Null slots in fileList are skipped and not counted in cur.
            if (fileList[i] != null) {
                fileList[i].writable = true;
                if (!fileList[i].isFile) {
                    activity.fileItems.add(is_archive, fileList[i]);
                    naqid = is_archive;
                    is_archive++;
                } else {
                    naqid = activity.fileItems.size();
                    activity.fileItems.add(fileList[i]);
                }
                cur++;
            }
        }
        activity.fileAdapter.notifyDataSetChanged();
        activity.setMultiSelectMode(false, -1);
        // When exactly one item was added, the list scrolls to it, provided its index is above 0
        // and inside the list.
        if ((cur == 1) &&
                (naqid > 0) && (naqid < activity.fileItems.size())) {
            activity.listView.setSelection(naqid);
        }
        // The result is false on every path.
        return false;
    }
}
