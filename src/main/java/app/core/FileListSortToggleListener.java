/*
 * Each click turns multi-select mode on if the activity is not refreshing, or off if it is.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.TIVFileListActivity;

public class FileListSortToggleListener implements View.OnClickListener
{
    public final TIVFileListActivity activity;

    public FileListSortToggleListener(TIVFileListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.setMultiSelectMode(!activity.isRefreshing, -1);
    }
}
