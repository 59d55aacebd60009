package app.core;

import com.samsung.android.sdk.penremote.SpenRemote;
import com.samsung.android.sdk.penremote.SpenUnit;
import com.samsung.android.sdk.penremote.SpenUnitManager;
import com.welderio.valrato.ADActivity;

/**
 * Result of connecting to the S Pen: on success the activity's pen listener is registered on the
 * pen button unit, which onDestroy unregisters again.
 */
public class PenConnectListener implements SpenRemote.ConnectionResultCallback {
	public final ADActivity activity;

	public PenConnectListener(ADActivity act) {
		activity = act;
	}

	@Override
	public void onSuccess(SpenUnitManager manager) {
		activity.spenUnitManager = manager;
		if (activity.penListener == null) return;
		SpenUnit button = manager.getUnit(SpenUnit.TYPE_BUTTON);
		manager.registerSpenEventListener(activity.penListener, button);
	}

	@Override
	public void onFailure(int error) {
		// Cannot Use S-Pen
		activity.spenUnitManager = null;
	}
}
