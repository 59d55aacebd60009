/*
 * Confirms the text viewer's auto-read dialog. A nonzero minute or second setting is saved to the
 * common shared preferences, and the timer is started either way.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welderio.valrato.TIVTextViewerActivity;

public class TextAutoReadDialogListener
    implements DialogInterface.OnClickListener
{
    public final TIVTextViewerActivity activity;

    public TextAutoReadDialogListener(TIVTextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When both values are 0, the values saved earlier are left untouched.
        if (activity.autoReadMinute != 0 || activity.autoReadSecond != 0) {
            int min1 = activity.autoReadMinute;
            int min2 = activity.autoReadSecond;
            SharedPreferences sp = activity.getSharedPreferences("common",
                Activity.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("TEXT_AUTO_READ_MINUTE", min1);
            ed.putInt("TEXT_AUTO_READ_SECOND", min2);
            // commit writes synchronously, so the values are stored before the timer starts.
            ed.commit();
        }
        activity.setTimerRunning(true);
    }
}
