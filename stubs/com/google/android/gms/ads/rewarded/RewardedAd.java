// Stand-in for the Google Mobile Ads SDK: RewardedAd. Every load reports no fill, unless a test sets testRewardToDeliver.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Test hook: {@link #testRewardToDeliver} (null by default; a test sets it and resets it). While
 * set, a load delivers an ad whose show reports "showed", earns that reward, then "dismissed".
 */
public class RewardedAd {
    public static RewardItem testRewardToDeliver = null;

    private final RewardItem reward;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testRewardToDeliver != null) callback.onAdLoaded(new RewardedAd(testRewardToDeliver));
            else callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
        });
        main.post(() -> {
            if (listener != null) listener.onUserEarnedReward(reward);
        });
        main.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
