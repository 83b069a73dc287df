/*
 * Answers whether the device has an active, connected network, through a checker that obtain
 * builds around a long-lived context.
 */
package app.core.data.remote.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {
    private final Context context;

    private NetworkChecker(Context context) {
        // The application context is kept when there is one, so the checker does not hold an
        // activity; otherwise the given context is used.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static NetworkChecker obtain(Context context) {
        return new NetworkChecker(context);
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service, the device is reported as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
