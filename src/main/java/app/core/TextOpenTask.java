package app.core;

import android.os.AsyncTask;
import android.view.View;

import com.welderio.valrato.TIVTextViewerActivity;

/**
 * Opens the text, or an entry inside an archive, off the UI thread and hands it to the pager. The
 * progress view stays visible while this runs.
 */
public class TextOpenTask extends AsyncTask<Void, Void, Void> {
    public final TIVTextViewerActivity activity;
	public boolean fileOpenFailed = false;

    public TextOpenTask(TIVTextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    public void onPreExecute() {
        super.onPreExecute();
        this.activity.progressView.setVisibility(View.VISIBLE);
    }

    public Void doInBackground(Void... voids) {
        String pendingPosition;
        String pos;
        // In next-book mode the book goes through pager.load with the nextBook fields. Otherwise
        // pager.open is called with filePath.
        if (TIVTextViewerActivity.isNextBookMode(this.activity)) {
            if (TIVTextViewerActivity.isArchive(this.activity)) {
                // A failed archive open stops here; onPostExecute then shows the error toast.
                if (!this.activity.archive.open(this.activity.archivePath)) {
					this.fileOpenFailed = true;
					return null;
				}
                this.activity.fileListReady = true;
                // A bare archive path means no entry was named. The archive's current entry is
                // used and reading starts at position 0.
                if (this.activity.nextBookPath.equals(this.activity.archivePath)) {
                    this.activity.nextBookPath += "?" + this.activity.archive.getEntryName();
                    this.activity.position = "0";
                } else {
                    // The path has the form "archive?entry". The entry name is the text after the
                    // last '?'.
                    int findIndexThis = this.activity.nextBookPath.lastIndexOf("?");
                    // If the named entry is not found, the position resets to 0. The path is then
                    // rebuilt from whatever entry the archive reports.
                    if (!this.activity.archive.selectEntry(this.activity.nextBookPath.substring(findIndexThis + 1))) {
                        this.activity.position = "0";
                    }
                    this.activity.nextBookPath += "?" + this.activity.archive.getEntryName();
                }
            }
            TextPager pager = this.activity.pager;
            pager.fixedWidth = this.activity.readerWidth;
            pager.fixedHeight = this.activity.readerHeight;

            String path = this.activity.nextBookPath;
            pendingPosition = TIVTextViewerActivity.getSavedPosition(this.activity);
            String name = this.activity.nextBookName;
            pager.nextBook = true;
            pager.nextBookName = name;
            pager.nextBookPath = path;
            pager.nextBookPosition = pendingPosition;
            pager.load(true, TextPager.LoadMode.SAVED);
        } else {
            if (TIVTextViewerActivity.isArchive(this.activity)) {
                if (!this.activity.archive.open(this.activity.archivePath)) {
					this.fileOpenFailed = true;
					return null;
				}
                this.activity.fileListReady = true;
                if (this.activity.filePath.equals(this.activity.archivePath)) {
                    this.activity.filePath = this.activity.archivePath + "?" + this.activity.archive.getEntryName();
                } else {
                    // Here the entry name is the text after the first '?'.
                    int findIndexNormal = this.activity.filePath.indexOf("?");
                    if (!this.activity.archive.selectEntry(this.activity.filePath.substring(findIndexNormal + 1))) {
                        this.activity.position = "0";
                    }
                    // filePath is always rebuilt as "archivePath?entryName".
                    this.activity.filePath = this.activity.archivePath + "?" + this.activity.archive.getEntryName();
                }
            }
            TextPager pager = this.activity.pager;
            pager.fixedWidth = this.activity.readerWidth;
            pager.fixedHeight = this.activity.readerHeight;

            String path = this.activity.filePath;
            pos = TIVTextViewerActivity.getSavedPosition(this.activity);
            pager.open(path, pos);
        }
        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.progressView.setVisibility(View.GONE);
        if (this.fileOpenFailed) {
            this.activity.showTextToast("File open error");
        }
    }
}
