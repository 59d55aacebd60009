/*
 * Dialog click listener that does nothing on click, and the activity passed to its constructor is
 * not stored.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.CommonDialogActivity;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
    public EmptyDialogListener(CommonDialogActivity commonDialogActivity) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
