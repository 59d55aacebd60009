package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import app.core.model.FileItem;
import app.core.model.FileOps;
import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.TIVImageViewerActivity;

import java.io.File;

/**
 * Dialog button handler that extracts pendingArchiveItem into path and opens the result in the image
 * viewer.
 */
public class ArchiveConfirmListener implements DialogInterface.OnClickListener {
    public final TIVFileListActivity activity;
    public final String path;
    
    public ArchiveConfirmListener(TIVFileListActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When the path lies under the root path and no tree URI is loaded, an existing root path
        // asks for the document tree grant and nothing is extracted.
        if (AppUtils.isLollipop() && AppUtils.isUnderRootPath(path) && !FileOps.loadTreeUri(activity)) {
            String rootPath = AppUtils.getRootPath();
            if (rootPath != null && !rootPath.isEmpty() && new File(rootPath).exists()) {
                activity.showDocumentTreeDialog(false);
                return;
            }
        }
        
        ArchiveExtractTask task = new ArchiveExtractTask(activity);
        
        FileItem[] items = {activity.pendingArchiveItem};
        String targetPath = path;
        
        ArchiveExtractTask.CompletionListener listener = new ArchiveExtractTask.CompletionListener() {
            @Override
            public boolean onComplete(int result, String outputPath, FileItem[] extractedFiles, String password) {
                // Only a result of exactly one non-null file is shown and opened; anything else is
                // ignored.
                if (extractedFiles != null && extractedFiles.length == 1 && extractedFiles[0] != null) {
                    // add the extracted file to the list when it landed in the folder being shown
                    if (outputPath != null && outputPath.equals(TIVFileListActivity.currentPath)) {
                        // Every existing entry's writable flag is cleared, so only the new entry
                        // carries it.
                        for (int i = 0; i < activity.fileItems.size(); i++) {
                            FileItem item = activity.fileItems.get(i);
                            item.writable = false;
                        }
                        
                        extractedFiles[0].writable = true;
                        activity.fileItems.add(extractedFiles[0]);
                        activity.fileAdapter.notifyDataSetChanged();
                    }
                    
                    FileItem extractedFile = extractedFiles[0];
                    Intent intent = new Intent(activity, TIVImageViewerActivity.class);
                    
                    // outputPath is used as a plain prefix, so it must end with a separator.
                    String fullPath = outputPath + extractedFile.name;
                    RecentEntry position = ReaderSettings.getRecentEntry(fullPath);
                    
                    String posStr = null;
                    if (position != null) {
                        posStr = position.position;
                    }
                    
                    // A recent position is passed only when one is recorded for this file.
                    if (posStr != null) {
                        intent.putExtra("POSITION", posStr);
                    }
                    
                    intent.putExtra("FILEPATH", outputPath + extractedFile.name);
                    intent.putExtra("PATH", outputPath);
                    activity.startActivityForResult(intent, 4229);
                }
                
                return false;
            }
        };
        
        task.mode = 256;
        task.startExtraction(items, targetPath, listener);
    }
}
