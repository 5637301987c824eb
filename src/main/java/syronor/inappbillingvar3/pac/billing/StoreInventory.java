package syronor.inappbillingvar3.pac.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the store answered: the items owned, keyed by sku, and the details of the items asked for.
 */
public final class StoreInventory {
	public final Map<String, ItemDetails> skuMap = new HashMap<String, ItemDetails>();
	public final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public final Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public final List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchaseMap.keySet());
	}
}
