package app.data.remote.util;

import org.telegram.messenger.R;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys and values of the ads layer. SmartApplication replaces the keys at start; until then the
 * defaults stay.
 */
public class AdConstants {
    /** Fills {ADS_TYPE} in the links of in-house ads. */
    public static final String ADS_TYPE = "owner";

    public static String ivKey = "";
    public static String aesKey = "";
    /** Address of the remote app config (the first argument of fetchData). */
    public static String apiKey = "http://api.promo.example/init";
    public static String dataKey = "";
    public static String signParam = "";
    public static IvParameterSpec ivSpec;
    public static SecretKeySpec aesSpec;
    public static String dataTag = "datas";

    /** Colours of the in-house ads' action buttons, one picked at random per card. */
    public static final int[] buttonColors = {
            R.color.ads_button_color_1,
            R.color.ads_button_color_2,
            R.color.ads_button_color_3,
            R.color.ads_button_color_4
    };
}
