package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welderio.valrato.TIVTextViewerActivity;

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
        // If neither option changed, nothing is applied, saved or reloaded.
        if (activity.textFilter.showHidden == activity.pendingTextFilter.showHidden && activity.textFilter.sortReverse == activity.pendingTextFilter.sortReverse) {
            return;
        }

        // After the early return above, this is always true.
        boolean changed = activity.textFilter.showHidden != activity.pendingTextFilter.showHidden
                       || activity.textFilter.sortReverse != activity.pendingTextFilter.sortReverse;
        // textFilter and pendingTextFilter now refer to the same object.
        activity.textFilter = activity.pendingTextFilter;

        activity.textReader.filter = activity.textFilter;
        SharedPreferences.Editor ed = activity.getSharedPreferences("common", 0).edit();
        ed.putBoolean("TEXT_FILTER_EMPTY_LINES_REMOVE", activity.textFilter.showHidden);
        ed.putBoolean("TEXT_FILTER_TRIM", activity.textFilter.sortReverse);
        // commit writes synchronously, so the values are stored before the text reloads.
        ed.commit();

        // The text reloads from the saved start position with the new filter.
        activity.loadText(null, TextPager.StartMode.SAVED, changed);
    }
}
