// Stand-in for the MoPub SDK: MoPubRewardedAds (every load reports no fill, unless a test sets testDeliverAd).
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Test hook: {@link #testDeliverAd} (false by default; a test sets it and resets it). While true,
 * a load succeeds, and showing a loaded ad reports started, completed, then closed.
 */
public class MoPubRewardedAds {
    public static boolean testDeliverAd = false;

    private static MoPubRewardedAdListener listener;
    private static final Set<String> loaded = new HashSet<>();

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void setRewardedAdListener(MoPubRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    public static boolean hasRewardedAd(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedAd(String adUnitId) {
        post(() -> {
            if (testDeliverAd) loaded.add(adUnitId);
            if (listener == null) return;
            if (testDeliverAd) listener.onRewardedAdLoadSuccess(adUnitId);
            else listener.onRewardedAdLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
        });
    }

    public static void showRewardedAd(String adUnitId) {
        if (!loaded.remove(adUnitId)) return;
        post(() -> {
            if (listener == null) return;
            listener.onRewardedAdStarted(adUnitId);
            listener.onRewardedAdCompleted(Collections.singleton(adUnitId), MoPubReward.success("", 0));
            listener.onRewardedAdClosed(adUnitId);
        });
    }
}
