package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler that passes straight to pasteClipboard on the activity.
 */
public class PasteClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public PasteClickListener(TIVFileListActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(View v) {
        TIVFileListActivity.pasteClipboard(activity);
    }
}
