package lib.security;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the store: an RSA signature (SHA1withRSA) over the
 * purchase JSON, checked with the app's Base64 X.509 public key.
 */
public class PurchaseVerifier {
	private static final String TAG = "PurchaseVerifier";

	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e(TAG, "Signature verification failed.");
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
