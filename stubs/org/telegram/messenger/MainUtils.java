// Stand-in for the host messenger's MainUtils: user agent, download folder, asset images, date format.
package org.telegram.messenger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainUtils {
    /** Folder of the downloaded videos. */
    public static String fbvideos = Environment.getExternalStorageDirectory() + File.separator + "TeleVideosDownloaded";

    private static final String DESKTOP_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    /** Message pages get a desktop user agent (their mobile form asks for an app); other pages the WebView's own. */
    public static void setUserAgent(String url, WebView webView) {
        WebSettings settings = webView.getSettings();
        if (url != null && url.contains("/messages")) {
            settings.setUserAgentString(DESKTOP_AGENT);
        } else {
            settings.setUserAgentString(null);
        }
    }

    /** The flag image assets/flags/<name>.png (a name with an extension is read as given); null when missing. */
    public static Bitmap getImageFromAssetsFile(Context context, String name) {
        String path = name.contains(".") ? name : "flags/" + name + ".png";
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static SimpleDateFormat simpleDateFormat() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
    }

    /** Sign-in with the host's Facebook account: not part of this app, does nothing here. */
    public static void AO2_facebook_Authen_login(String key) {
    }
}
