/*
 * On any dialog button, applies the current theme's margins to the preview image in top, bottom,
 * left, right order; which button was pressed is not checked.
 */
package app.core;

import android.content.DialogInterface;

import com.welderio.valrato.ThemeActivity;

public class ThemeApplyListener implements DialogInterface.OnClickListener
{
    public final ThemeActivity activity;

    public ThemeApplyListener(ThemeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 프리뷰 이미지에 적용
        activity.imagePreview.setMargins(activity.currentTheme.marginTop, activity.currentTheme.marginBottom, activity.currentTheme.marginLeft, activity.currentTheme.marginRight);
    }
}
