/*
 * Renames an entry or creates a folder through FtpSource on a background thread for the rename
 * screen, then reports the outcome on the UI thread. onPreExecute builds the FtpSource from the
 * activity's homeItem. doInBackground records a numeric resultCode and, on success, sets the
 * activity's result intent. onPostExecute disconnects and turns the code into a toast. The
 * activity's mode picks the operation: 0 renames filePath+fileName to newName, and 1 creates
 * folder under filePath.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import app.valrato.file.FtpSource;

import com.welderio.valrato.TIVRenameActivity;

import java.io.File;
import com.welderio.valrato.R;
import android.widget.Toast;

public class  FtpRenameTask extends AsyncTask<Object, Object, Object>{


    public final TIVRenameActivity activity;
    public final EditText nameInput;
    public final TextView submitView;
    public final String newName;
    public final String folder;

    /**
     * Set only when doInBackground finishes with resultCode still 0.
     */
    public boolean succeeded = false;
    /**
     * 0 for no error, 1 when the new name already exists, 2 when the original is missing, 99 when
     * the connection fails, and 999 for any other failure. onPostExecute switches on these values.
     */
    public int resultCode = 0;
    public FtpSource fileOperations = null;

    public FtpRenameTask(TIVRenameActivity activity,
               EditText nameInput,
               TextView submitView,
               String newName,
               String folder) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.submitView = submitView;
        this.newName = newName;
        this.folder = folder;
    }

    @Override
    public Object doInBackground(Object... params) {
        try {
            // Runs on the worker thread, like every FtpSource call in this method.
            if (!fileOperations.ensureConnected()) {
                resultCode = 99;
                return null;
            }

            // Directories are tested with a trailing separator; for example, "docs" with isFile
            // false becomes "docs/".
            String pathTest = (activity.isFile ? newName : newName + File.separator);
            // A true result means the name is taken (code 1). This test runs before the mode
            // branch, so it applies to folder creation as well.
            if (fileOperations.ensureDirectory(pathTest, !activity.isFile)) {
                resultCode = 1;
                return null;
            }

            Intent intent = new Intent();
            if (activity.mode == 0) {
                // The source must still exist before the rename; otherwise the code is 2.
                if (!fileOperations.ensureDirectory(activity.filePath + activity.fileName, !activity.isFile)) {
                    resultCode = 2;
                } else if (fileOperations.renameFile(activity.filePath + activity.fileName,
                        newName + (activity.isFile ? "" : File.separator))) {
                    // OLDNAME is the full old path, while NEWNAME is the name as given, without
                    // the trailing separator.
                    intent.putExtra("OLDNAME", activity.filePath + activity.fileName);
                    intent.putExtra("NEWNAME", newName);
                    intent.putExtra("IS_FILE", activity.isFile);
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    resultCode = 999;
                }
            } else if (activity.mode == 1) {
                if (fileOperations.createDirectory(activity.filePath, folder)) {
                    // Stamps the new folder with the device clock.
                    intent.putExtra("LAST_MODIFIED", System.currentTimeMillis());
                    intent.putExtra("FOLDER", folder);
                    activity.setResult(Activity.RESULT_OK, intent);
                } else {
                    resultCode = 999;
                }
            }
            // A mode other than 0 or 1 skips both branches, so resultCode stays 0 and the task
            // counts as succeeded.
            if (resultCode == 0) {
                succeeded = true;
            }
        } catch (Exception e) {
            // Any exception, including one from the FtpSource calls, maps to the generic code 999.
            resultCode = 999;
        }

        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);

        // Runs after the background work. The reference is dropped so the connection is not used
        // again.
        if (fileOperations != null) {
            fileOperations.logout();
            fileOperations.disconnect( );
            fileOperations = null;
        }

        if (!succeeded) {
            // Input is re-enabled only on failure; on success the activity finishes instead.
            nameInput.setEnabled(true);
            submitView.setEnabled(true);

            switch (resultCode) {
                case 1: {
                    activity.showResToastFor(R.string.message_rename_exist_error, Toast.LENGTH_SHORT);
                    break;
                }
                case 2: {
                    // Codes 2 and 99 close the screen before the toast, while codes 1 and 999 keep
                    // it open for a retry.
                    activity.finish();
                    activity.showResToastFor(R.string.message_rename_original_file_error, Toast.LENGTH_SHORT);
                    break;
                }
                case 999: {
                    if (activity.mode == 0) activity.showTextToast("rename error");
                    else if (activity.mode == 1) activity.showResToast(R.string.message_create_folder_error);
                    else if (activity.mode == 2) activity.showResToast(R.string.message_create_text_error);
                    break;
                }
                case 99: {
                    activity.finish();
                    activity.showResToastFor(R.string.network_connect_unknown_error, Toast.LENGTH_SHORT);
                    break;
                }
            }
        } else {
            activity.finish();
            if (activity.mode == 0) activity.showResToast(R.string.message_rename_success);
            else if (activity.mode == 1) activity.showResToast(R.string.message_create_folder_success);
        }

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Must be set here because doInBackground calls it without a null check.
        fileOperations = new FtpSource(activity.homeItem, false);
    }


}
