package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

/**
 * Extract button of the file tool bar: opens the extract dialog for the selected archives.
 */
public class ExtractClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public ExtractClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.requireSelection(R.string.msg_extract) > 0) {
            activity.showExtractDialog();
        }
    }
}
