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
            // Taps past the end of the list are ignored, so index and currentName keep their old
            // values.
            if (position >= pageSource.items.size())
                result = false;
            else {
                pageSource.index = position;
                pageSource.currentName = pageSource.items.get(pageSource.index).getLabel(0);
                result = true;
            }

            // Loading runs on a new thread. The folder list is hidden even when the tap was out of
            // range.
            if (result)
                new Thread(activity.loadPageTask).start();
            activity.setFolderListVisible(false);
        }
    }
