/*
 * Encrypts and decrypts strings with AES in CBC mode under one fixed key and IV, carrying
 * ciphertext as Base64 text. The constructor gets key and IV through XorCipher and builds the
 * specs once. encrypt and decrypt re-initialise the shared cipher on every call, so calls carry no
 * state between them.
 */
package app.remote;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private String IV = "wresf639dsf3452de";
    private final IvParameterSpec ivSpec;
    private String KEY = "AES_KEY_PLACEHOLDER";
    private final SecretKeySpec keySpec;
    private Cipher cipher;

    public AesCipher() {

        // These replace the field initialisers; AES needs the IV to come out as 16 bytes and the
        // key as 16, 24 or 32 bytes, or cipher.init fails later.
        IV = XorCipher.decodeToString("FQcCU1pZUgkGUVABVQANAkAFVgZaWVxbAAYGDg9cAVY=".getBytes());
        KEY = XorCipher.decodeToString("VlpcDQILDlMAUUoZTlVaUANYCFgCCwABBgYcFhQJVgQ=".getBytes());

        ivSpec = new IvParameterSpec(IV.getBytes());

        keySpec = new SecretKeySpec(KEY.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (Exception e) {
        }
    }

    // Pads with spaces to a multiple of 16 UTF-8 bytes (a full block when already aligned)
    private static String pad(String text) {
        // Counts UTF-8 bytes, not chars, to match what encrypt feeds the cipher; "hello" is 5
        // bytes, so 11 spaces make 16, and a 16-byte text gets 16 more for 32.
        int padSize = 16 - (text.getBytes(StandardCharsets.UTF_8).length % 16);

        for (int i = 0; i < padSize; i++) {
            text += " ";
        }

        return text;
    }

    public String decrypt(String text) throws Exception {
        byte[] decrypted;

        // Check message
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }


        // Try to decrypt the message
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // With NoPadding the decoded input must be a multiple of 16 bytes, otherwise doFinal
            // throws.
            decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage() + " {" + text + "}");
        }

        // Return result
        return new String(decrypted, "UTF-8").trim();
    }

    public String encrypt(String text) throws Exception {
        byte[] encrypted;

        // Check message
        if (text == null || text.length() == 0) {
            throw new Exception("Empty string");
        }


        // Try to encrypt the message
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encrypted = cipher.doFinal(pad(text).getBytes("UTF-8"));
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage() + " {" + text + "}");
        }

        // Return result
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
