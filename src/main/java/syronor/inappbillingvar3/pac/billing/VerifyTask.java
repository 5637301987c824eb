package syronor.inappbillingvar3.pac.billing;

import android.content.Context;
import android.os.AsyncTask;

import syronor.inappbillingvar3.pac.inapp.PurchaseVerifier;

/**
 * Checks in the background, with PurchaseVerifier's key and signature checks, that the purchase
 * data was signed with the key of the app's manifest. The result is 1L when the signature holds,
 * else 0L.
 */
public class VerifyTask extends AsyncTask {
	private final String publicKey;
	private final String purchaseData;
	private final String signature;

	public VerifyTask(Context context, String publicKey, String purchaseData, String signature) {
		this.publicKey = publicKey;
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			return PurchaseVerifier.verifySignature(PurchaseVerifier.parsePublicKey(publicKey), purchaseData, signature) ? 1L : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}
}
