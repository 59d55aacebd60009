/*
 * On each click, opens dialog 2 of the WebUserActivity given at construction through showDialogOf.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserOption2ClickListener implements View.OnClickListener {

    public final WebUserActivity activity;

    public WebUserOption2ClickListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebUserActivity.showDialogOf(activity, 2);
    }
}
