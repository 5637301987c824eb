package syronor.inappbillingvar3.pac.inapp;

/**
 * States of an order in Market billing version 2, in the order of their numbers.
 */
public enum PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;

	/** An unknown number is CANCELED. */
	public static PurchaseState fromIndex(int index) {
		PurchaseState[] values = values();
		if (index < 0 || index >= values.length) {
			return CANCELED;
		}
		return values[index];
	}
}
