package app.core.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the signed JSON, its signature and the fields
 * read from it.
 */
public class Purchase {
	public String itemType;
	public String orderId;
	public String sku;
	public long purchaseTime;
	public String developerPayload;
	public String token;
	public String originalJson;
	public String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		orderId = json.optString("orderId");
		sku = json.optString("productId");
		purchaseTime = json.optLong("purchaseTime");
		developerPayload = json.optString("developerPayload");
		token = json.optString("token", json.optString("purchaseToken"));
		this.signature = signature;
	}
}
