/*
 * Handles a tap in the viewer's folder list. A valid row makes that folder current, points
 * currentIndex at its first page through pageAt(0) and starts activity.loadPageTask. The folder
 * list is hidden after every tap, valid or not.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

import com.welderio.valrato.TIVImageViewerActivity;

    public class ImageItemClickListener implements AdapterView.OnItemClickListener {
        public final TIVImageViewerActivity activity;

        public ImageItemClickListener(TIVImageViewerActivity outer) {
            activity = outer;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            boolean result = false;
            PageSource pageSource = activity.pageSource;
            // Taps past the end of the list are ignored, so folderIndex and currentIndex keep their old
            // values.
            if (position >= pageSource.folders.size())
                result = false;
            else {
                pageSource.folderIndex = position;
                pageSource.currentIndex = pageSource.folders.get(pageSource.folderIndex).pageAt(0);
                result = true;
            }

            // Each valid tap starts loadPageTask on a new Thread, off the UI thread.
            if (result)
                new Thread(activity.loadPageTask).start();
            activity.setFolderListVisible(false);
        }
    }
