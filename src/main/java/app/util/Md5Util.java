/*
 * Returns the MD5 digest of the text as 32 lowercase hex characters, taking the text's bytes in
 * the platform default charset.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public Md5Util() {
    }

    public static String md5(String text) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        messageDigest.update(text.getBytes());
        byte[] byteArray = messageDigest.digest();
        StringBuilder md5StrBuff = new StringBuilder();

        for (byte b : byteArray) {
            // left-pad to two hex digits
            String hex;
            // b & 255 turns the signed byte into 0..255, so -1 becomes ff, and 10 becomes a, which
            // the loop pads to 0a.
            for(hex = Integer.toHexString(b & 255); hex.length() < 2; hex = "0" + hex) {
            }

            md5StrBuff.append(hex);
        }

        return md5StrBuff.toString();
    }
}
