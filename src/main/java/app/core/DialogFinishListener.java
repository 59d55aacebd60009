/*
 * Click listener that finishes the given CommonDialogActivity when any dialog button it is
 * attached to is pressed, with no other cleanup.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.CommonDialogActivity;

public class DialogFinishListener implements DialogInterface.OnClickListener {
    public final CommonDialogActivity activity;

    public DialogFinishListener(CommonDialogActivity commonDialogActivity) {
        this.activity = commonDialogActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
