package syronor.inappbillingvar3.pac.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store item's details: its sku and its price as the store shows it.
 */
public final class ItemDetails {
	public final String sku;
	public final String price;

	public ItemDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.price = o.optString("price");
	}
}
