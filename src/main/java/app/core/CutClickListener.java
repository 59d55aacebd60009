package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

/**
 * Click handler with no state of its own. It only cuts the selected items to the clipboard.
 */
public class CutClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public CutClickListener(TIVFileListActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(View v) {
        TIVFileListActivity.cutSelectedItems(activity);
    }
}
