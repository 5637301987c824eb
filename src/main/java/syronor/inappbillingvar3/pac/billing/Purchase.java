/*
 * Parses the store's purchase JSON, keeping the raw data and signature next to the sku, purchase
 * time and consume token read from it.
 */
package syronor.inappbillingvar3.pac.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item bought in the store, read from the store's signed purchase data.
 */
public final class Purchase {
	public final String purchaseData;
	public final String signature;
	public final String sku;
	public final long purchaseTime;
	public final String token;

	public Purchase(String purchaseData, String signature) throws JSONException {
		this.purchaseData = purchaseData;
		this.signature = signature;
		JSONObject json = new JSONObject(purchaseData);
		// A missing productId throws JSONException; time and token default to 0 and empty.
		this.sku = json.getString("productId");
		this.purchaseTime = json.optLong("purchaseTime");
		this.token = json.optString("purchaseToken");
	}

	@Override
	public final String toString() {
		return "Purchase: " + purchaseData;
	}
}
