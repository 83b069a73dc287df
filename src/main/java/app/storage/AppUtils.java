package app.storage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.data.remote.util.AdConstants;
import app.remote.UrlSafeCodec;

/**
 * Request signatures, opening links and apps, package and permission checks, unit conversion.
 */
public class AppUtils {

    /** Signature of the remote service calls: MD5 of the time stamp followed by the sign key. */
    public static String sign(String timeStamp) {
        return UrlSafeCodec.md5Hex(timeStamp + ServerConfig.INSTANCE.getSignKey());
    }

    /** Token of the app.remote tasks: MD5 of the request time followed by the sign parameter. */
    public static String createToken(String time) {
        return UrlSafeCodec.md5Hex(time + AdConstants.signParam);
    }

    /** Opens the link in whatever app handles it (a store link in the store, a web link in a browser). */
    public static boolean openUrl(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) return false;
        return start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the link in a browser. */
    public static boolean openInBrowser(Context context, String url) {
        if (context == null || url == null || url.isEmpty()) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return start(context, intent);
    }

    /** The app that replaces this one: a link is opened, a package is launched when installed, else shown in the store. */
    public static void openNextApp(Context context, String next) {
        if (next == null || next.isEmpty()) return;
        if (next.contains("://")) {
            openUrl(context, next);
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(next);
        if (launch == null || !start(context, launch)) {
            openAppInStore(context, next);
        }
    }

    /** The package's store page, in the store app or else in a browser. */
    public static void openAppInStore(Context context, String packageName) {
        if (!openUrl(context, "market://details?id=" + packageName)) {
            openInBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** This app's version code, 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Package names of the apps installed on the device. */
    public static List<String> getInstalledApps(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system request may go out directly: no permission was denied before, so none
     * needs its explanation first. False sends the callers to their "Try again" dialog.
     */
    public static boolean canRequestPermissions(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static int convertPixelsToDp(float px, Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
