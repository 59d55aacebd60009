/*
 * On any click, opens a dialog on the web user screen through the activity's static helper,
 * ignoring which view was clicked.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserMenuListener implements View.OnClickListener {
    public final WebUserActivity activity;
    
    public WebUserMenuListener(WebUserActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Any click opens dialog 6 (password search).
     */
    @Override
    public void onClick(View view) {
        WebUserActivity.showDialogOf(activity, 6);
    }
}
