/*
 * Checked exception declared by Base64.decode and caught in PurchaseVerifier when keys and
 * signatures are decoded.
 */
package syronor.inappbillingvar3.pac.util;

public final class VerificationException extends Exception {

    public VerificationException() {
        super();
    }

    public VerificationException(String s) {
        super(s);
    }
}
