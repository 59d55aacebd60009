/*
 * Opens the home entry tapped on the file list's home screen. A local entry (type 0) must be an
 * existing directory; it becomes the current path and is listed right away. A remote entry (type 2
 * or 1) is wrapped in a source object and probed asynchronously behind a loading dialog, and on
 * success its URL is listed. Both branches write the activity's static currentPath and
 * pendingPath. They refresh the path text, adapter and scroll position only when loadDirectory
 * reports success.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import app.core.LoadingDialog;
import app.valrato.file.FtpSource;
import app.valrato.file.RemoteSource;
import app.valrato.file.SmbSource;
import app.viewer.core.file.common.ConnectionStatus;
import app.viewer.core.file.common.LoadListener;
import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.home.HomeItem;

import java.io.File;
import android.widget.Toast;

public class FileListItemClickListener
    implements AdapterView.OnItemClickListener
{
    public final TIVFileListActivity activity;

    public FileListItemClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View aview, final int position, long id) {
        HomeItem hi = activity.homeItems.get(position);
        if (hi.type == 0) {
            // A blank, missing or non-directory path each stops here with a toast, and the current
            // path stays unchanged.
            if ((hi.path == null) || (hi.path.isEmpty())) {
                activity.showResToast(R.string.homedir_invalid);
                return;
            }
            // Surrounding whitespace is trimmed, so a stored path of " /sdcard/Books " still
            // resolves.
            File searchPath = new File(hi.path.trim());
            if (!searchPath.exists()) {
                activity.showResToast(R.string.homedir_invalid);
                return;
            }
            if (!searchPath.isDirectory()) {
                activity.showResToast(R.string.homedir_not_directory);
                return;
            }
            TIVFileListActivity.currentPath = searchPath.getAbsolutePath();
            // A trailing separator is added so the local current path always ends in one, e.g.
            // /sdcard/Books becomes /sdcard/Books/.
            if (!TIVFileListActivity.currentPath.endsWith(File.separator)) {
                TIVFileListActivity.currentPath += File.separator;
            }
            // pendingPath gets the marker HOME, the same value the remote branch sets on success.
            TIVFileListActivity.pendingPath = "HOME";
            activity.setHomeMode(false, new HomeItem(0, TIVFileListActivity.currentPath));
            if (activity.loadDirectory(TIVFileListActivity.currentPath, activity.fileItems, activity.sortOrder, activity.fileTypeFilter, true, true)) {
                activity.pathText.setText(TIVFileListActivity.currentPath);
                activity.fileAdapter.notifyDataSetChanged();
                activity.listView.setSelection(0);
            }
        } else if ((hi.type == 2) || (hi.type == 1)) {
            // remote home item: connect first, then list its directory
            RemoteSource devFile;
            // Type 2 is wrapped in SmbSource, and type 1 in FtpSource with false as its second
            // argument. Any other type falls through and nothing happens.
            if (hi.type == 2) {
                devFile = new SmbSource(hi);
            } else {
                devFile = new FtpSource(hi, false);
            }
            final LoadingDialog progress = new LoadingDialog(activity);
            // Not cancelable, so the dialog stays until onResult dismisses it.
            progress.setCancelable(false);
            progress.message = "connecting...";
            // The message is stored on the dialog and also pushed to its view if that view already
            // exists.
            if (progress.messageView != null)
                progress.messageView.setText("connecting...");
            progress.show();
            devFile.listAsync(new LoadListener() {
                @Override
                public void onListResult(ConnectionStatus status, Object[] obj, boolean isFolder) { }

                @Override
                public void onResult(ConnectionStatus status, boolean success) {
                    // The dialog is dismissed before the status is examined, so it closes on every
                    // outcome, including statuses the switch does not list.
                    progress.dismiss();
                    switch (status) {
                        case SUCCESS:
                            if (success) {
                                TIVFileListActivity.pendingPath = "HOME";
                                // The tapped item itself is passed here, unlike the local branch.
                                // The current path becomes the item's URL as returned, with no
                                // separator added.
                                activity.setHomeMode(false, hi);
                                TIVFileListActivity.currentPath = hi.getUrl();
                                if (activity.loadDirectory(TIVFileListActivity.currentPath, activity.fileItems, activity.sortOrder, activity.fileTypeFilter, true, true)) {
                                    activity.pathText.setText(TIVFileListActivity.currentPath);
                                    activity.fileAdapter.notifyDataSetChanged();
                                    activity.listView.setSelection(0);
                                }
                            } else {
                                // A SUCCESS status with success false gets the same toast as
                                // FAILED.
                                activity.showResToast(R.string.invalid_name);
                            }
                            break;
                        case FAILED:
                            activity.showResToast(R.string.invalid_name);
                            break;
                        case TIME_OUT:
                            // Timeouts get a long toast; the other errors use the default length.
                            activity.showResToastFor(R.string.connection_timeout, Toast.LENGTH_LONG);
                            break;
                        case NO_NETWORK:
                            activity.showResToast(R.string.no_network);
                            break;
                        case NO_ACCOUNT:
                            activity.showResToast(R.string.no_account);
                            break;
                    }
                }
            });
        }
    }
}
