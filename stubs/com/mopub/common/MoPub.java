// Stand-in for the MoPub SDK: MoPub (initialisation always finishes).
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    private static boolean sdkInitialized = false;

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    /** Marks the SDK initialised and reports it on the main looper. */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static void onCreate(Activity activity) {
    }
}
