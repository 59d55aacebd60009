/*
 * Empties the viewer activity's heart amount input when a dialog button is pressed; the which
 * argument is ignored, so any button this is attached to does it.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.WebNovelViewerActivity;

public class ClearTextListener implements DialogInterface.OnClickListener {
    public final WebNovelViewerActivity activity;

    public ClearTextListener(WebNovelViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.heartAmountInput.setText("");
    }
}
