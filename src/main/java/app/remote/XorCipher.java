/*
 * Recovers strings from Base64 text by XOR-ing the decoded bytes with a repeating fixed key and
 * keeping the first half of the result. AesCipher gets its key and IV this way.
 */
package app.remote;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class XorCipher {
    public static String key = "fcd4239e5ee7b8423a0a237732388d8f";

    public static String decodeToString(byte[] input) {
        byte[] bytes = xorBytes(Base64.decode(input, Base64.DEFAULT), key);
        // The half rounds down: 40 decoded bytes give 20, 33 give 16.
        byte[] firstHalf = new byte[bytes.length / 2];
        for (int i = 0; i < firstHalf.length; i++) {
            firstHalf[i] = bytes[i];
        }
        String out = null;
        try {
            out = new String(firstHalf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    public static byte[] xorBytes(byte[] bytes, String key) {
        byte[] out = new byte[bytes.length];
        byte[] keyBytes = key.getBytes();
        int length = keyBytes.length;
        // The key position starts at the input length modulo the key length
        int keyIndex = bytes.length % key.getBytes().length;
        // With the 32-byte key, 40 input bytes start at key index 8 and wrap to 0 after 24 bytes.
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (keyBytes[keyIndex] ^ bytes[i]);
            keyIndex++;
            if (keyIndex >= length) {
                keyIndex = 0;
            }
        }
        return out;
    }
}
