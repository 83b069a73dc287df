// Stand-in for the AppLovin SDK: AppLovinSdk (initialisation always completes).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
    }

    /** Reports completion on the main looper. */
    public void initializeSdk(SdkInitializationListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onSdkInitialized);
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }
}
