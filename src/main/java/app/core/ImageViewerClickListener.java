/*
 * Click handler tied to one image viewer activity; every click passes that activity and false to
 * its static page-list setter.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.TIVImageViewerActivity;

/**
 * Implements a click handler for the TIVImageViewerActivity.
 *
 */
public class ImageViewerClickListener implements View.OnClickListener {
    public final TIVImageViewerActivity activity;

    public ImageViewerClickListener(TIVImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is never consulted.
        TIVImageViewerActivity.setPageListStatic(activity, false);
    }
}
