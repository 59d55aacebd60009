/*
 * Finishes the activity when its dialog is cancelled, for example by back press or an outside
 * touch, so the activity closes together with its dialog.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.CommonDialogActivity;

public class CommonDialogCancelListener
    implements DialogInterface.OnCancelListener
{
    public final CommonDialogActivity activity;

    public CommonDialogCancelListener(CommonDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
