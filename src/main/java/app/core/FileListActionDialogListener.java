/*
 * Acts on the choice made in the file list's Bluetooth action dialog. Choice 0 collects names from
 * the activity's file items and starts the send activity with them and the current directory.
 * Choice 1 starts the receive activity for the current directory and waits for its result under
 * request code 4103. Any other choice does nothing.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import app.core.model.FileItem;
import com.welderio.valrato.BluetoothRecvActivity;
import com.welderio.valrato.BluetoothSendActivity;
import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

public class FileListActionDialogListener
    implements DialogInterface.OnClickListener
{
    public final TIVFileListActivity activity;

    public FileListActionDialogListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The count from getFileTypeIndex sizes the name array; when it is zero nothing is
            // sent.
            int cnt = TIVFileListActivity.getFileTypeIndex(activity, R.string.check_type_folder);
            if (cnt > 0) {
                String[] filenames = new String[cnt];
                int ii = 0;
                int folderIndex = 0;
                while (ii < activity.fileItems.size()) {
                    FileItem fi = activity.fileItems.get(ii);
                    // Names are taken only from readable items, and a readable item that is not a
                    // file shows an error toast and aborts before anything is sent.
                    if (fi.readable) {
                        filenames[folderIndex] = fi.name;
                        folderIndex++;
                        if (fi.isFile) {
                            ii++;
                            continue;
                        }
                        else {
                            activity.showResToast(R.string.error_directory);
                            return;
                        }
                    }
                    ii++;
                }
                // Reached only when the loop found no readable directory. The names go out under
                // FILES and the folder under PATH.
                Intent intent = new Intent(activity, BluetoothSendActivity.class);
                intent.putExtra("FILES", filenames);
                intent.putExtra("PATH", TIVFileListActivity.currentPath);
                activity.startActivity(intent);
            }
        }
        else if (which == 1) {
            Intent intent = new Intent(activity, BluetoothRecvActivity.class);
            intent.putExtra("PATH", TIVFileListActivity.currentPath);
            activity.startActivityForResult(intent, 4103);
        }
    }
}
