/*
 * Commits the pending text filter choices. If either flag differs from the applied options, the
 * pending object replaces the applied one in the activity and its text pager. Both flags are then
 * written to the common preferences file and the file is reloaded in SAVED start mode.
 */
package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welderio.valrato.TIVTextViewerActivity;
import android.content.Context;

/**
 * Filter panel confirm button listener.
 * Applies the pending filter options and persists them via SharedPreferences.
 */
public class TextFilterConfirmListener implements DialogInterface.OnClickListener {
    public final TIVTextViewerActivity activity;

    public TextFilterConfirmListener(TIVTextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing is stored or reloaded when both flags match, so confirming without a change
        // leaves the current view alone.
        if (activity.filterOptions.showHidden == activity.tempFilterOptions.showHidden && activity.filterOptions.sortReverse == activity.tempFilterOptions.sortReverse) {
            return;
        }

        boolean changed = activity.filterOptions.showHidden != activity.tempFilterOptions.showHidden
                       || activity.filterOptions.sortReverse != activity.tempFilterOptions.sortReverse;
        // filterOptions and tempFilterOptions now refer to the same object.
        activity.filterOptions = activity.tempFilterOptions;

        activity.textPager.options = activity.filterOptions;
        SharedPreferences.Editor ed = activity.getSharedPreferences("common", Context.MODE_PRIVATE).edit();
        ed.putBoolean("TEXT_FILTER_EMPTY_LINES_REMOVE", activity.filterOptions.showHidden);
        ed.putBoolean("TEXT_FILTER_TRIM", activity.filterOptions.sortReverse);
        // commit writes synchronously, so the new values are on disk before loadFile runs.
        ed.commit();

        activity.loadFile(null, ViewerState.StartMode.SAVED, changed);
    }
}
