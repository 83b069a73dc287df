// Stand-in for the MoPub SDK: MoPubInterstitial (every load reports no fill, unless a test sets testDeliverAd).
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Test hook: {@link #testDeliverAd} (false by default; a test sets it and resets it). While true,
 * load makes the interstitial ready, and show reports shown then dismissed, as if closed at once.
 */
public class MoPubInterstitial {
    public static boolean testDeliverAd = false;

    private InterstitialAdListener listener;
    private boolean ready = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        post(() -> {
            ready = testDeliverAd;
            if (listener == null) return;
            if (ready) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        post(() -> {
            if (listener == null) return;
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
