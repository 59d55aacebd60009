/*
 * GoogleApiClient connection-failure listener that keeps no state; a failed connection triggers
 * nothing here.
 */
package app.core;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welderio.valrato.WebUserActivity;

public class NoOpConnectionListener implements GoogleApiClient.OnConnectionFailedListener {
	public NoOpConnectionListener(WebUserActivity activity) {}

	@Override
	public void onConnectionFailed(ConnectionResult result) {}
}
