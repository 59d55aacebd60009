/*
 * Opens dialog 5 through the editor holder's activity. The cast throws ClassCastException if that
 * activity is not a WebUserActivity.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserOption5ClickListener implements View.OnClickListener {

    public final WebUserActivity.BookEditor holder;

    public WebUserOption5ClickListener(WebUserActivity.BookEditor holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        WebUserActivity.showDialogOf((WebUserActivity) holder.activity, 5);
    }
}
