package syronor.inappbillingvar3.pac.inapp;

/**
 * Shared billing constants.
 */
public final class BillingConstants {
	/** Request id meaning no request. */
	public static long NO_REQUEST_ID = -1L;
}
