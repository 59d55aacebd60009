/*
 * On every click, asks the activity's API client for a password reset for the email
 * ApiClient.getUserEmail returns for this activity.
 */
package app.core;

import android.view.View;

import com.welderio.valrato.WebUserActivity;

public class WebUserSyncClickListener implements View.OnClickListener {

    public final WebUserActivity activity;

    public WebUserSyncClickListener(WebUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.apiClient.requestPasswordReset(ApiClient.getUserEmail(activity));
    }
}
