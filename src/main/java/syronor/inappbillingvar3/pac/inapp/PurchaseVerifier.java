package syronor.inappbillingvar3.pac.inapp;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syronor.inappbillingvar3.pac.util.Base64;
import syronor.inappbillingvar3.pac.util.VerificationException;

/**
 * Verifies purchases by validating signed data from Google Play and
 * tracking nonces.
 * 
 */

public final class PurchaseVerifier {
    private static final SecureRandom random = new SecureRandom();
    private static HashSet nonces = new HashSet();
    
	/** Generates a nonce (a random number used once). */
	public static long generateNonce() {
		long nonce = random.nextLong();
		nonces.add(nonce);
		return nonce;
	}
	
	  /**
	   * Parses the Base64-encoded RSA public key.
	   */
	  public static PublicKey parsePublicKey(String key) {
		  try {
			  // base64 key
			  final byte[] decodedKey = Base64.decode(key);
			  
			  final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			  final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
			  return keyFactory.generatePublic(keySpec);
		  } catch (NoSuchAlgorithmException e) {
			  throw new RuntimeException(e);
		  } catch (InvalidKeySpecException e) {
			  throw new IllegalArgumentException(e);
		  } catch (VerificationException e) {
			  throw new IllegalArgumentException(e);
		  }
	  }
	
	    /**
	     * Verifies that the data was signed with the given signature, and returns
	     * the list of purchases. The data is in JSON format and contains
	     * a nonce (number used once) that we generated and that was signed
	     * (as part of the whole data string) with a private key. The data also
	     * contains the {@link PurchaseState} and product ID of each purchase.
	     * @param signedData the signed JSON string (signed, not encrypted)
	     * @param signature the signature for the data, signed with the private key
	     */
	    public static ArrayList verifyPurchases(String signedData, String signature) {
	        if (signedData == null) {
	            return null;
	        }
	        boolean verified = false;
	        if (!TextUtils.isEmpty(signature)) {
	            PublicKey key = parsePublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0WwajI3C83fulyAqG85PRtWF8L9no6ENsx9iPdWAq3OCKZoEtESluAv49yTvMEB7NSUQND3h1XneSsNDlyv9rJO41PH2aBydhNytf5NOqINi5Yb+9PZLzjhoPTcnqZpLc60y9Pq811+ruLzF0zakz/ULPDUvqAKQj9xFXV7hDZfd3gOninLk/6lzxG78verb/Uu+ZHQslBFAPtvpF0pxtZ60sYzBLsq5ewdqyjVq70V1knHC5YthPpSzhnd9ZL5nj0Ky0XZQr1clQbXd/CnfcLuLFTeuOoYxmO5/JHdFGqUw1O96k4xEZz3sWU5q3HWkH43cNG9dW12BWNIrM6xcYwIDAQAB");
	        
	            verified = verifySignature(key, signedData, signature);
	            
	            if (!verified) 
	            	return null;
	        }
	        
	        ArrayList purchases = new ArrayList();
	        JSONObject json;
	        long nonce;	        
	        JSONArray orders;
	        int numTransactions;
	        
	        try {
	            json = new JSONObject(signedData);
	            nonce = json.optLong("nonce");
	            orders = json.optJSONArray("orders");
	            numTransactions = 0;
	            if (orders != null) {
	                numTransactions = orders.length();
	            }
	        } catch (JSONException e) {
	            return null;
	        }
	        
	        if (!nonces.contains(nonce)) {
	            return null;
	        }
	        
	        for (int i = 0; i < numTransactions; i++) {
	            try {
	                final JSONObject foo = orders.getJSONObject(i);
	                final PurchaseState purchaseState = PurchaseState.fromIndex(foo.getInt("purchaseState"));
	                final String productId = foo.getString("productId");
	                // required field
	                foo.getString("packageName");
	                final long purchaseTime = foo.getLong("purchaseTime");
	                final String orderId = foo.optString("orderId", "");
	                String notificationId = null;
	                if (foo.has("notificationId")) {
	                    notificationId = foo.getString("notificationId");
	                }
	                final String developerPayload = foo.optString("developerPayload", null);
	                                
	                // A PURCHASED order is kept only when the data was signed;
	                // orders in any other state are always kept.
	                if (purchaseState != PurchaseState.PURCHASED || verified) {	                	
	                    purchases.add(new Purchase(purchaseState, notificationId, productId, orderId,
	                            purchaseTime, developerPayload));	                    
	                }
	            } catch (JSONException e) {
	                return null;
	            }
	        }
	        
	        forgetNonce(nonce);
	        return purchases;
	    }

	    /** Removes the nonce from our list. */
	    public static void forgetNonce(long nonce) {
	        nonces.remove(nonce);
	    }
	    
	    /**
	     * Verifies that the signature from the server matches the computed
	     * signature on the data.  Returns true if the data is correctly signed.
	     * 
	     * @param publicKey the public key used for verification.
	     * @param signedData the signed JSON string (signed, not encrypted)
	     * @param signature the signature for the data, signed with the private key
	     */

	    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature){
	    	        		
	    	try {
				Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
				signatureAlgorithm.initVerify(publicKey);
		    	signatureAlgorithm.update(signedData.getBytes());
		    	return (signatureAlgorithm.verify(Base64.decode(signature))); 
		    	        	
			} catch (NoSuchAlgorithmException e) {
				
			} catch (InvalidKeyException e) {
				
			} catch (SignatureException e) {
				
			} catch (VerificationException e) {
				
			}
			return false;
	    }
}
