package syronor.inappbillingvar3.pac.util;

/**
 * Decodes the Base64 of keys and signatures.
 */
public final class Base64 {

	public static byte[] decode(String s) throws VerificationException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (RuntimeException e) {
			throw new VerificationException(String.valueOf(e.getMessage()));
		}
	}
}
