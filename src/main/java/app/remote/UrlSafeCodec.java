/*
 * Wraps AesCipher for URL-safe text: encode encrypts then swaps '+' and '/' for '-' and '_';
 * decode reverses the swap before decrypting. md5Hex returns a lowercase hex MD5 digest.
 */
package app.remote;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlSafeCodec {

    public static String decodeUrlSafe(String text) throws Exception {
        text = text.replace('-', '+');
        text = text.replace('_', '/');
        // A new AesCipher per call keeps concurrent tasks off one shared Cipher.
        return new AesCipher().decrypt(text);
    }

    public static String encodeUrlSafe(String text) throws Exception, UnsupportedEncodingException {
        text = new AesCipher().encrypt(text);
        text = text.replace('+', '-');
        text = text.replace('/', '_');
        return text;
    }



    public static String md5Hex(String message) {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(message.getBytes());
            byte[] digestBytes = messageDigest.digest();
            StringBuffer digestSB = new StringBuffer();
            for (int i = 0; i < digestBytes.length; i++)
            {
                // Masking with 0xFF stops sign extension, so each byte gives two hex digits and
                // the digest gives 32 characters.
                digestSB.append(String.format("%02x", 0xFF & digestBytes[i]));
            }
            return digestSB.toString();
        }
        catch (NoSuchAlgorithmException ex)
        {
            ex.printStackTrace();
        }
        return "";
    }
}
