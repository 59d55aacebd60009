// Stand-in for Google Play's in-app billing service (billing is an outside service that is not
// rebuilt). It answers unpaid: billing is supported, nothing is owned and no buy intent is given
// (RESPONSE_CODE 3, billing unavailable). Only a test's own call to addPurchase puts a purchase in
// the owned list; consuming it removes it again, and only a test's own call to setBuyIntent makes
// getBuyIntent hand back the store's purchase screen. A test makes the service reachable with
// ShadowPackageManager.addServiceIfNotPresent/addIntentFilterForService (package com.android.vending,
// action com.android.vending.billing.InAppBillingService.BIND) and
// ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(intent, component, service).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> skus = new ArrayList<>();
    private final ArrayList<String> purchaseData = new ArrayList<>();
    private final ArrayList<String> signatures = new ArrayList<>();
    private final ArrayList<String> tokens = new ArrayList<>();

    /**
     * Adds an owned in-app purchase: its JSON as the store sends it (productId, purchaseToken, ...)
     * and its signature.
     */
    public synchronized void addPurchase(String purchaseJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(purchaseJson);
        skus.add(json.getString("productId"));
        tokens.add(json.optString("token", json.optString("purchaseToken")));
        purchaseData.add(purchaseJson);
        signatures.add(signature);
    }

    private PendingIntent buyIntent;

    /** The store's purchase screen, which getBuyIntent hands back from now on. */
    public synchronized void setBuyIntent(PendingIntent intent) {
        buyIntent = intent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", buyIntent == null ? RESULT_BILLING_UNAVAILABLE : RESULT_OK);
        if (buyIntent != null) bundle.putParcelable("BUY_INTENT", buyIntent);
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        boolean inapp = "inapp".equals(type);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", inapp ? new ArrayList<>(skus) : new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", inapp ? new ArrayList<>(purchaseData) : new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", inapp ? new ArrayList<>(signatures) : new ArrayList<String>());
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        int i = tokens.indexOf(purchaseToken);
        if (i < 0) return RESULT_ITEM_NOT_OWNED;
        skus.remove(i);
        purchaseData.remove(i);
        signatures.remove(i);
        tokens.remove(i);
        return RESULT_OK;
    }
}
