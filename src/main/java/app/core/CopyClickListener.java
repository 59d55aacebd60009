package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler which copies the selected items to the clipboard.
 *
 */
public class CopyClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public CopyClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every click copies the selected items to the clipboard; the view argument is ignored.
        TIVFileListActivity.copySelectedItems(activity);
    }
}
