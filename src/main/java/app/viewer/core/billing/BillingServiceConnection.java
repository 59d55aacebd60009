package app.viewer.core.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the in-app billing service. Once bound, it checks that billing API 3 is supported
 * for in-app items and reports the setup result.
 */
public class BillingServiceConnection implements ServiceConnection {
	public final BillingHelper helper;
	public final BillingHelper.SetupFinishedListener listener;

	public BillingServiceConnection(BillingHelper helper, BillingHelper.SetupFinishedListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (helper.context == null) return;
		helper.logDebug("Billing service connected.");
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		String packageName = helper.context.getPackageName();
		try {
			helper.logDebug("Checking for in-app billing 3 support.");
			int response = helper.service.isBillingSupported(3, packageName, "inapp");
			if (response != 0) {
				if (listener != null) listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
				return;
			}
			helper.logDebug("In-app billing version 3 supported for " + packageName);
			helper.setupDone = true;
		} catch (RemoteException e) {
			if (listener != null) listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
			e.printStackTrace();
			return;
		}
		if (listener != null) listener.onSetupFinished(new BillingResult(0, "Setup successful."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.logDebug("Billing service disconnected.");
		helper.service = null;
	}
}
