package app.remote;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlSafeCodec {

    public static String decodeUrlSafe(String url) throws Exception {
        url = url.replace('-', '+');
        url = url.replace('_', '/');
        String data2 = new AesCipher().decrypt(url);
        return data2;
    }

    public static String encodeUrlSafe(String url) throws Exception, UnsupportedEncodingException {
        url = new AesCipher().encrypt(url);
        url = url.replace('+', '-');
        url = url.replace('/', '_');
        return url;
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
