/*
 * Turns strings into single-line Base64 AES ciphertext and back, with one key derived from a fixed
 * seed and cached in a static field. encrypt and decrypt each call initKey first, so callers need
 * no setup step.
 */
package app.core;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Null until the first initKey call; every later encrypt and decrypt call reuses it.
     */
    public static SecretKeySpec secretKey;

    public AesCrypto() {
    }

    public static void initKey() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        if (secretKey != null)
            return;
        String key = "YOUR_AES_KEY_SEED";
        byte[] keyBytes = key.getBytes("UTF-8");
        MessageDigest sha = MessageDigest.getInstance("MD5");
        // MD5 always yields 16 bytes, so the key is AES-128 whatever the seed's length.
        keyBytes = sha.digest(keyBytes);
        secretKey = new SecretKeySpec(keyBytes, "AES");
    }

    // 실패하면 입력 문자열을 그대로 돌려줌
    public static String encrypt(String text) {
        // A null text makes getBytes throw inside the try, so null is returned.
        String cipherText = text;
        try {
            initKey();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherBytes = cipher.doFinal(text.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks into long output; removing them keeps the
            // ciphertext on one line.
            cipherText = Base64.encodeToString(cipherBytes, Base64.DEFAULT).replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    // 실패하면 입력 문자열을 그대로 돌려줌
    public static String decrypt(String cipherText) {
        String plainText = cipherText;
        try {
            initKey();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainBytes = Base64.decode(cipherText.getBytes("UTF-8"), Base64.DEFAULT);
            plainText = new String(cipher.doFinal(plainBytes), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plainText;
    }

}
