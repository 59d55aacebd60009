/*
 * Opens one of two stored home folders in the file list when its storage label button is clicked.
 * The button id picks homePaths[1] for storage B and homePaths[0] for any other id. The path must
 * be set, exist and be a folder, and each failed check shows its own toast. For a folder, the
 * static currentPath gets a trailing separator, home mode is left, and the list is reloaded and
 * scrolled to the top only when loadDirectory returns true.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.home.HomeItem;

import java.io.File;
import android.widget.Toast;

public class PathButtonClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public PathButtonClickListener(TIVFileListActivity tIVFileListActivity) {
        this.activity = tIVFileListActivity;
    }

    public void onClick(View view) {
        int idx = 0;
        switch (view.getId()) {
            case R.id.btn_label_storage_b:
                idx = 1;
                break;
            default:
                // Default storage A
                break;
        }

        // A null or empty entry means no path is stored for that storage.
        if (this.activity.homePaths[idx] == null || this.activity.homePaths[idx].isEmpty()) {
            activity.showResToastFor(R.string.no_storage, Toast.LENGTH_LONG);
            return;
        }

        // trim drops surrounding whitespace, so " /sdcard " resolves to /sdcard.
        File file = new File(this.activity.homePaths[idx].trim());
        if (!file.exists()) {
            this.activity.showResToast(R.string.file_not_exist);
            return;
        }

        if (file.isDirectory()) {
            TIVFileListActivity.currentPath = file.getAbsolutePath();
            // Ensures a trailing separator, e.g. /storage/abcd becomes /storage/abcd/.
            if (!TIVFileListActivity.currentPath.endsWith(File.separator)) {
                TIVFileListActivity.currentPath += File.separator;
            }
            TIVFileListActivity.pendingPath = "HOME";
            this.activity.setHomeMode(false, new HomeItem(0, TIVFileListActivity.currentPath));

            // The path text, adapter and scroll position are refreshed only when the load returns
            // true.
            if (this.activity.loadDirectory(TIVFileListActivity.currentPath,
                    this.activity.fileItems,
                    this.activity.sortOrder,
                    this.activity.fileTypeFilter,
                    true,
                    true)) {
                this.activity.pathText.setText(TIVFileListActivity.currentPath);
                this.activity.fileAdapter.notifyDataSetChanged();
                this.activity.listView.setSelection(0);
            }
        } else {
            this.activity.showResToast(R.string.not_folder);
        }
    }
}
