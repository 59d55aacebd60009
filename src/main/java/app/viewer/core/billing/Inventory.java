package app.viewer.core.billing;

import app.core.billing.Purchase;

import java.util.HashMap;

/**
 * The purchases the billing service reports as owned, by SKU.
 */
public class Inventory {
	public HashMap<String, Purchase> purchases = new HashMap<>();

	public void addPurchase(Purchase purchase) {
		purchases.put(purchase.sku, purchase);
	}
}
