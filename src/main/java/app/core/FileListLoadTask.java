/*
 * The work runs in three steps. onPreExecute reads the sort and hidden-file options,
 * doInBackground swaps in a new Vector and fills it through TIVFileListActivity.fillFileList, and
 * onPostExecute raises hasFileList on the main thread.
 */
package app.core;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.welderio.valrato.TIVFileListActivity;
import com.welderio.valrato.TIVTextViewerActivity;

import java.io.File;
import java.util.Vector;
import android.content.Context;

/**
 * Fills activity.fileList with the entries of the folder holding activity.filePath. hasFileList
 * stays false until this finishes.
 */
public class FileListLoadTask extends AsyncTask<Void, Void, Void> {
    public final TIVTextViewerActivity activity;
    public int sortType = 0;
    public boolean showHidden = true;

    public FileListLoadTask(TIVTextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    public void onPreExecute() {
        super.onPreExecute();
        this.activity.hasFileList = false;
        // When isNextBookSort is true the stored preferences are skipped and the defaults stay:
        // sort type 0 with hidden files shown.
        if (!ReaderSettings.isNextBookSort(this.activity)) {
            SharedPreferences sharedPreferences = this.activity.getSharedPreferences("common", Context.MODE_PRIVATE);
            this.sortType = sharedPreferences.getInt("SORT_TYPE", 0);
            this.showHidden = sharedPreferences.getBoolean("FILE_SUPPORT_HIDDEN_FILE", true);
        }
    }

    public Void doInBackground(Void... voids) {
        File file = new File(this.activity.filePath);
        this.activity.fileList = new Vector();
        // A slash is appended to the parent path, so a file at /sdcard/books/a.txt causes the
        // folder /sdcard/books/ to be listed.
        TIVFileListActivity.fillFileList(file.getParent() + "/", this.activity.fileList, null, this.sortType, new boolean[]{true, false, false, false, false, this.showHidden, false}, false, false);
        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.hasFileList = true;
    }
}
