/*
 * Receives an inventory query's result and the inventory it built.
 */
package syronor.inappbillingvar3.pac.billing;

public interface InventoryListener {
	void onInventoryLoaded(BillingResult result, StoreInventory inventory);
}
