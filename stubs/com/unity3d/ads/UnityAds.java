// Stand-in for the Unity Ads SDK: UnityAds (initialises; every load reports no fill, unless a test sets testDeliverAd).
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test hooks: {@link #testDeliverAd} and {@link #testSkipAd} (false by default; a test sets them and
 * resets them). While testDeliverAd is true, load reports the placement loaded (and ready to the
 * listeners of the older kind, added with addListener), and show of a loaded placement reports start
 * then COMPLETED, or SKIPPED while testSkipAd is true.
 */
public class UnityAds {
    public static boolean testDeliverAd = false;
    public static boolean testSkipAd = false;

    private static boolean initialized = false;
    private static final List<String> loaded = new ArrayList<>();
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void initialize(Context context, String gameId, boolean testMode, boolean enablePerPlacementLoad,
                                  IUnityAdsInitializationListener listener) {
        initialized = true;
        if (listener != null) post(listener::onInitializationComplete);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (testDeliverAd) {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
                for (IUnityAdsListener ready : new ArrayList<>(listeners)) ready.onUnityAdsReady(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill for placement " + placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            if (!loaded.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, testSkipAd ? UnityAdsShowCompletionState.SKIPPED : UnityAdsShowCompletionState.COMPLETED);
        });
    }

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { }

    public enum UnityAdsInitializationError { }

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }
}
