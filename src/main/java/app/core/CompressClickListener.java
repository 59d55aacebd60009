package app.core;

import android.view.View;

import com.welderio.valrato.R;
import com.welderio.valrato.TIVFileListActivity;

/**
 * Compress button of the file tool bar: opens the compress dialog for the selected items.
 */
public class CompressClickListener implements View.OnClickListener {
    public final TIVFileListActivity activity;

    public CompressClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.requireSelection(R.string.msg_archive) > 0) {
            activity.showCompressDialog();
        }
    }
}
