/*
 * Switches the user screen to frame 1 on any click, whatever view was tapped.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserClickListener implements View.OnClickListener {

    public final WebUserActivity activity;

    public WebUserClickListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebUserActivity.showFrame(activity, 1);
    }
}
