package app.analytics;

import android.util.Log;

/**
 * Writes each event and screen name to the log.
 */
public class AnalyticsLogger {
    public static final String TAG = "AnalyticsLogger";

    public static void logEvent(String name) {
        Log.i(TAG, "event: " + name);
    }

    public static void logScreen(String name) {
        Log.i(TAG, "screen: " + name);
    }
}
