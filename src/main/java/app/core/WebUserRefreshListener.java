package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

/**
 * Click listener that disables the clicked view and submits the account in WebUserActivity.
 */
public class WebUserRefreshListener implements View.OnClickListener {
    public final WebUserActivity activity;

    public WebUserRefreshListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The view is disabled before submitting, so repeated taps cannot submit twice. Nothing
        // here re-enables it.
        view.setEnabled(false);
        WebUserActivity.submitAccount(activity);
    }
}
