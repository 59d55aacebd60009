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
        this.activity.loadingBar.setVisibility(View.VISIBLE);
    }

    public Void doInBackground(Void... voids) {
        String pos;
        if (this.activity.inArchive) {
            if (!this.activity.archiveReader.open(this.activity.archivePath)) {
					this.fileOpenFailed = true;
					return null;
				}
            this.activity.hasFileList = true;
            if (this.activity.filePath.equals(this.activity.archivePath)) {
                this.activity.filePath = this.activity.archivePath + "?" + this.activity.archiveReader.getCurrentName();
            } else {
                // Here the entry name is the text after the first '?'.
                int findIndexNormal = this.activity.filePath.indexOf("?");
                if (!this.activity.archiveReader.selectEntry(this.activity.filePath.substring(findIndexNormal + 1))) {
                    this.activity.startPosition = "0";
                }
                // filePath is always rebuilt as "archivePath?entryName".
                this.activity.filePath = this.activity.archivePath + "?" + this.activity.archiveReader.getCurrentName();
            }
        }
        ViewerState pager = this.activity.textPager;
        pager.fixedWidth = this.activity.viewWidth;
        pager.fixedHeight = this.activity.viewHeight;

        String path = this.activity.filePath;
        pos = this.activity.startPosition;
        pager.open(path, pos);
        return null;
    }

    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        this.activity.loadingBar.setVisibility(View.GONE);
        if (this.fileOpenFailed) {
            this.activity.showTextToast("File open error");
        }
    }
}
