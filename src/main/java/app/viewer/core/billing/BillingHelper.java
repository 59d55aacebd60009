package app.viewer.core.billing;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

import app.core.billing.Purchase;
import lib.security.PurchaseVerifier;

/**
 * Helper over the in-app billing service (API version 3). BuyActivity binds the service, launches
 * the purchase flow and reads its result itself; this class keeps the state they share, queries
 * the owned items and consumes purchases. One asynchronous operation runs at a time.
 */
public class BillingHelper {
	public Context context;
	public IInAppBillingService service;
	public ServiceConnection serviceConnection;
	public boolean setupDone = false;
	public boolean debugLog = false;
	public String debugTag = "BillingHelper";
	public int requestCode;
	public String purchasingItemType;
	public PurchaseFinishedListener purchaseFinishedListener;
	public String signatureBase64;

	public boolean asyncInProgress = false;
	public String asyncOperation = "";

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inv);
	}

	/** Told when a consume has finished. */
	public interface QueryInventoryListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	public BillingHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		signatureBase64 = base64PublicKey;
		logDebug("Billing helper created.");
	}

	public void checkNotDisposed() {
		if (context == null) throw new IllegalStateException("Billing helper was disposed of and cannot be used.");
	}

	public void checkSetupDone(String operation) {
		if (!setupDone) {
			logError("Illegal state for operation (" + operation + "): billing helper is not set up.");
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
		}
	}

	public void flagStartAsync(String operation) {
		if (asyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	public void flagEndAsync() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = "";
		asyncInProgress = false;
	}

	/** RESPONSE_CODE of a service reply; a reply without one means OK. */
	public int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		if (code == null) {
			logDebug("Bundle with null response code, assuming OK (known issue)");
			return 0;
		} else if (code instanceof Integer) {
			return (Integer) code;
		} else if (code instanceof Long) {
			return (int) ((Long) code).longValue();
		}
		logError("Unexpected type for bundle response code: " + code.getClass().getName());
		throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
	}

	public static String getResponseDesc(int code) {
		String[] service = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] helper = ("-1000:Billing helper error/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
		if (code <= -1000) {
			int index = -1000 - code;
			if (index < helper.length) return helper[index];
			return code + ":Unknown billing helper error";
		} else if (code < 0 || code >= service.length) {
			return code + ":Unknown";
		}
		return service[code];
	}

	public void logDebug(String message) {
		if (debugLog) Log.d(debugTag, message);
	}

	public void logError(String message) {
		Log.e(debugTag, "In-app billing error: " + message);
	}

	/** Reads the owned in-app items in the background and reports them on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				BillingResult result = new BillingResult(0, "Inventory refresh successful.");
				final Inventory inventory = new Inventory();
				try {
					int response = queryPurchases(inventory, "inapp");
					if (response != 0) result = new BillingResult(response, "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
				}
				flagEndAsync();
				final BillingResult finalResult = result;
				if (context != null && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onQueryInventoryFinished(finalResult, inventory);
						}
					});
				}
			}
		}).start();
	}

	public int queryPurchases(Inventory inventory, String itemType) throws JSONException, RemoteException {
		logDebug("Querying owned items, item type: " + itemType);
		boolean verificationFailed = false;
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
			int response = getResponseCodeFromBundle(owned);
			if (response != 0) {
				logDebug("getPurchases() failed: " + getResponseDesc(response));
				return response;
			}
			if (!owned.containsKey("INAPP_PURCHASE_ITEM_LIST") || !owned.containsKey("INAPP_PURCHASE_DATA_LIST")
					|| !owned.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
				logError("Bundle returned from getPurchases() doesn't contain required fields.");
				return -1002;
			}
			ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchaseData.size(); i++) {
				String data = purchaseData.get(i);
				String signature = signatures.get(i);
				if (PurchaseVerifier.verifyPurchase(signatureBase64, data, signature)) {
					Purchase purchase = new Purchase(itemType, data, signature);
					if (TextUtils.isEmpty(purchase.token)) logDebug("Purchase token is empty for sku " + skus.get(i));
					inventory.addPurchase(purchase);
				} else {
					logDebug("Purchase signature verification FAILED for sku " + skus.get(i));
					verificationFailed = true;
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return verificationFailed ? -1003 : 0;
	}

	/** Consumes an in-app purchase in the background and reports it on the main thread. */
	public void consumeAsync(final Purchase purchase, final QueryInventoryListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		checkNotDisposed();
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BillingResult result = consume(purchase);
				flagEndAsync();
				if (context != null && listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onConsumeFinished(purchase, result);
						}
					});
				}
			}
		}).start();
	}

	public BillingResult consume(Purchase purchase) {
		if (!"inapp".equals(purchase.itemType)) {
			return new BillingResult(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
		}
		if (TextUtils.isEmpty(purchase.token)) {
			logError("Can't consume " + purchase.sku + ". No token.");
			return new BillingResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku);
		}
		try {
			logDebug("Consuming sku: " + purchase.sku + ", token: " + purchase.token);
			int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
			if (response != 0) {
				logDebug("Error consuming sku " + purchase.sku + ". " + getResponseDesc(response));
				return new BillingResult(response, "Error consuming sku " + purchase.sku);
			}
			logDebug("Successfully consumed sku: " + purchase.sku);
			return new BillingResult(0, "Successful consume of sku " + purchase.sku);
		} catch (RemoteException e) {
			return new BillingResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase.originalJson);
		}
	}
}
