package syronor.inappbillingvar3.pac.billing;

import android.content.Context;
import android.os.AsyncTask;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import syronor.inappbillingvar3.pac.util.Base64;

/**
 * Checks in the background that the purchase data was signed with the key of the app's manifest.
 * The result is 1L when the signature holds, else 0L.
 */
public class VerifyTask extends AsyncTask {
	final Context context;
	private final String publicKey;
	private final String purchaseData;
	private final String signature;

	public VerifyTask(Context context, String publicKey, String purchaseData, String signature) {
		this.context = context;
		this.publicKey = publicKey;
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes());
			return verifier.verify(Base64.decode(signature)) ? 1L : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}
}
