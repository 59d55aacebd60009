/*
 * Combines the red, green and blue seek bar positions into one color when the color dialog is
 * confirmed. It stores the color as the theme's background or text color, by colorTarget, and
 * repaints the matching label and preview.
 */
package app.core;

import android.content.DialogInterface;
import android.graphics.Color;

import com.welderio.valrato.ThemeActivity;

public class ThemeColorConfirmListener implements DialogInterface.OnClickListener
{
    public final ThemeActivity activity;

    public ThemeColorConfirmListener(ThemeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        /*
         * 색상을 선택하고 OK 버튼을 누를 때 호출됨.
         * colorTarget - 0:배경색, 1:문자색
         */

        int r = activity.redSeekBar.getProgress();
        int g = activity.greenSeekBar.getProgress();
        int b = activity.blueSeekBar.getProgress();

        // Any colorTarget other than 0 is treated as text color. Color.rgb expects each part in
        // 0–255 and sets full alpha, so 255, 128, 0 gives 0xFFFF8000.
        if(activity.colorTarget == 0)
        {
            activity.currentTheme.backColor = Color.rgb(r, g, b);
            activity.editPanel.setBackgroundColor(activity.currentTheme.backColor);
            activity.backgroundColorLabel.setBackgroundColor(activity.currentTheme.backColor);
        }
        else
        {
            activity.currentTheme.textColor = Color.rgb(r, g, b);
            activity.textColorLabel.setBackgroundColor(activity.currentTheme.textColor);
            activity.imagePreview.setTextColor(activity.currentTheme.textColor);
        }
    }
}
