/*
 * Encrypts a UTF-8 string with AES/ECB/PKCS5Padding, using the UTF-8 bytes of the key string
 * directly as the AES key, and returns the ciphertext as Base64 without line breaks. The key must
 * encode to 16, 24 or 32 bytes, otherwise init throws. Encoding and crypto errors are both wrapped
 * in CipherException.
 */
package app.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public AesCipher() {
    }

    public static String encryptAes(String secretKey, String string) throws CipherException {
        try {
            byte[] keyBytes = secretKey.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encrypted = cipher.doFinal(string.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new CipherException(e);
        } catch (GeneralSecurityException e) {
            throw new CipherException(e);
        }
    }

    /**
     * Extends GeneralSecurityException, so callers can catch either type.
     */
    public static class CipherException extends GeneralSecurityException {
        public CipherException(Throwable throwable) {
            super(throwable);
        }
    }
}
