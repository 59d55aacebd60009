/*
 * Opens the viewer's text in the background while a loading bar is shown. For an archive, it first
 * opens the archive and selects the entry, then rewrites the path as archive?entry. It gives the
 * shared ViewerState the view size, switches it to cache mode for URI launches, and opens the path
 * at startPosition. Afterwards the bar is hidden, with a toast if the archive could not be opened.
 */
package app.core;

import android.os.AsyncTask;
import android.view.View;

import com.welderio.valrato.TIVTextViewerActivity;

public class TextOpenTask extends AsyncTask<Void, Void, Void> {
    public final TIVTextViewerActivity activity;
	public boolean fileOpenFailed = false;

    public TextOpenTask(TIVTextViewerActivity textViewerActivity) {
        this.activity = textViewerActivity;
    }

    public void onPreExecute() {
        super.onPreExecute();
        this.activity.loadingBar.setVisibility(View.VISIBLE);
    }

    public Void doInBackground(Void... voids) {
        String pos;
        // A URI launch reads the cached copy, and its position is kept in recentlist_cache under
        // the URI (plus "?entry" for an archive).
        String path = this.activity.uriCalled ? this.activity.uriCachePath : this.activity.filePath;
        if (this.activity.inArchive) {
            // A failed archive open returns early, so the pager is never opened and onPostExecute
            // shows the error toast.
            if (!this.activity.archiveReader.open(this.activity.archivePath)) {
					this.fileOpenFailed = true;
					return null;
				}
            this.activity.hasFileList = true;
            // When the path names an entry after the first '?', e.g. "/books/a.zip?ch1.txt" names
            // "ch1.txt", that entry is selected. If it is not found, the position restarts at "0"
            // and the archive's current entry is used.
            if (!path.equals(this.activity.archivePath)) {
                int findIndexNormal = path.indexOf("?");
                if (!this.activity.archiveReader.selectEntry(path.substring(findIndexNormal + 1))) {
                    this.activity.startPosition = "0";
                }
            }
            // The path is always rebuilt as "archivePath?entryName".
            path = this.activity.archivePath + "?" + this.activity.archiveReader.getCurrentName();
            // The rebuilt path is written back to whichever field it was read from.
            if (this.activity.uriCalled) this.activity.uriCachePath = path;
            else this.activity.filePath = path;
        }
        ViewerState pager = this.activity.textPager;
        // The page size comes from the activity's current view width and height, set before
        // opening.
        pager.fixedWidth = this.activity.viewWidth;
        pager.fixedHeight = this.activity.viewHeight;
        if (this.activity.uriCalled) {
            pager.isCacheMode = true;
            pager.cachePath = this.activity.uriString + (this.activity.inArchive ? path.substring(path.lastIndexOf("?")) : "");
        }

        pos = this.activity.startPosition;
        pager.open(path, pos);
        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.loadingBar.setVisibility(View.GONE);
        // Only the archive-open failure above sets this flag.
        if (this.fileOpenFailed) {
            this.activity.showTextToast("File open error");
        }
    }
}
