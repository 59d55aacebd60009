/*
 * Confirms the auto-read dialog. It saves the chosen minute and second to the private "common"
 * preferences, then starts auto-read on the image viewer.
 */
package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.welderio.valrato.TIVImageViewerActivity;
import android.content.Context;

public class ImageViewerAutoReadListener implements DialogInterface.OnClickListener
{
    public final TIVImageViewerActivity activity;

    public ImageViewerAutoReadListener(TIVImageViewerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A 0:00 choice is not written, so the earlier stored values stay; auto-read is started
        // either way.
        if(activity.autoReadMinute != 0 || activity.autoReadSecond != 0)
        {
            int minute = activity.autoReadMinute;
            int second = activity.autoReadSecond;

            SharedPreferences comPref = activity.getSharedPreferences("common", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = comPref.edit();
            editor.putInt("IMAGE_AUTO_READ_MINUTE", minute);
            editor.putInt("IMAGE_AUTO_READ_SECOND", second);
            // commit writes synchronously, so the values are stored before setAutoRead runs.
            editor.commit();
        }
        activity.setAutoRead(true);
    }
}
