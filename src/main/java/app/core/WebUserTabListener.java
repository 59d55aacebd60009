/*
 * On a click on any view, asks the web user activity to show frame 5 through its static showFrame
 * helper.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserTabListener
    implements View.OnClickListener
{
    public final WebUserActivity activity;

    public WebUserTabListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WebUserActivity.showFrame(activity, 5);
    }
}
