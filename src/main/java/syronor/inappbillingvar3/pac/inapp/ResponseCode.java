package syronor.inappbillingvar3.pac.inapp;

/**
 * Response codes of Market billing version 2, in the order of their numbers.
 */
public enum ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/** An unknown number is RESULT_ERROR. */
	public static ResponseCode fromOrdinal(int ordinal) {
		ResponseCode[] values = values();
		if (ordinal < 0 || ordinal >= values.length) {
			return RESULT_ERROR;
		}
		return values[ordinal];
	}
}
