/*
 * Starts the Google Sign-In flow with the activity's googleClient; the outcome returns to
 * WebUserActivity's activity-result handling under request code 8195.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.welderio.valrato.WebUserActivity;

public class GoogleSignInClickListener implements View.OnClickListener {
	public final WebUserActivity activity;

	public GoogleSignInClickListener(WebUserActivity act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		Intent sigInIntent = Auth.GoogleSignInApi.getSignInIntent(activity.googleClient);
		activity.startActivityForResult(sigInIntent, 8195);
	}
}
