package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

public class CreateClickListener implements View.OnClickListener {

    public final TIVFileListActivity activity;

    public CreateClickListener(TIVFileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the create dialog (folder or text file); which view was clicked does not matter.
        activity.showCreateDialog();
    }
}
