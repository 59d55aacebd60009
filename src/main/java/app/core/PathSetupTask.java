/*
 * Detects device storage paths in the background and then refreshes the two home paths on the main
 * thread. onPreExecute creates a StorageInfo and doInBackground runs its detectStorage.
 * onPostExecute then copies the results into activity.homePaths, saves them as PATH_INNER and
 * PATH_EXTERNAL in the home preferences, updates both storage labels and redraws the storage
 * graphs.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

import java.io.File;
import android.content.Context;

public class PathSetupTask extends AsyncTask<Void, Void, Void> {
    public final TIVFileListActivity activity;
    public StorageInfo pathProvider;
    public final boolean showHidden;

    public PathSetupTask(TIVFileListActivity act, boolean showHidden) {
        this.activity = act;
        this.showHidden = showHidden;
    }

    public void onPreExecute() {
        super.onPreExecute();
        this.pathProvider = new StorageInfo();
    }

    public Void doInBackground(Void... voids) {
        this.pathProvider.detectStorage();
        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        String originalA = this.activity.homePaths[0];
        String originalB = this.activity.homePaths[1];

        if (originalA != null && !originalA.endsWith(File.separator)) {
            originalA = new StringBuilder(originalA).append(File.separator).toString();
        }
        if (originalB != null && !originalB.endsWith(File.separator)) {
            originalB = new StringBuilder(originalB).append(File.separator).toString();
        }

        try {
            this.activity.getResources();
            SharedPreferences.Editor editor = this.activity.getSharedPreferences("home", Context.MODE_PRIVATE).edit();
            // Storage A always takes the detected primary path, without checking the old value.
            this.activity.homePaths[0] = this.pathProvider.getPrimaryPath();
            // Storage B is only considered when a secondary path was detected. A stored path that
            // is an existing folder, e.g. /mnt/extsd, is kept, while a null, empty or missing one
            // is replaced by the detected path.
            if (!(this.pathProvider.getSecondaryPath() == null || this.pathProvider.getSecondaryPath().isEmpty())) {
                // Replace the external path only when the stored one is not an existing folder
                boolean isValid = true;
                if (this.activity.homePaths[1] != null && this.activity.homePaths[1].length() > 0) {
                    File existingFile = new File(this.activity.homePaths[1]);
                    if (existingFile.isDirectory() && existingFile.exists()) {
                        isValid = false;
                    }
                }
                if (isValid) {
                    this.activity.homePaths[1] = this.pathProvider.getSecondaryPath();
                }
            }
            // Both paths are saved even when unchanged, and putString with a null value removes
            // the key.
            editor.putString("PATH_INNER", this.activity.homePaths[0]);
            editor.putString("PATH_EXTERNAL", this.activity.homePaths[1]);
            // An exception in this block, such as a null label view, skips its remaining steps,
            // but the graphs are still updated below.
            editor.commit();
            ((TextView) this.activity.findViewById(R.id.tv_label_storage_a)).setText(this.activity.homePaths[0]);
            ((TextView) this.activity.findViewById(R.id.tv_label_storage_b)).setText(this.activity.homePaths[1]);

        } catch (Exception e) {
            // Ignore
        }

        String newA = this.activity.homePaths[0];
        String newB = this.activity.homePaths[1];
        if (newA != null && !newA.endsWith(File.separator)) {
            newA = new StringBuilder(newA).append(File.separator).toString();
        }
        if (newB != null && !newB.endsWith(File.separator)) {
            newB = new StringBuilder(newB).append(File.separator).toString();
        }

        // Runs even when the preference and label block stopped partway.
        this.activity.updateStorageGraphs();
    }
}
