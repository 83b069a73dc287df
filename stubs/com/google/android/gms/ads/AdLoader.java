// Stand-in for the Google Mobile Ads SDK: AdLoader. Every load reports no fill, unless a test sets testAdToDeliver.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Test hook: {@link #testAdToDeliver} (null by default; a test sets it and resets it). While set,
 * loadAds hands that ad to the forNativeAd listener, once for each ad asked for.
 */
public class AdLoader {
    public static NativeAd testAdToDeliver = null;

    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener onNativeAdLoaded, AdListener adListener) {
        this.onNativeAdLoaded = onNativeAdLoaded;
        this.adListener = adListener;
    }

    public void loadAds(AdRequest request, int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = testAdToDeliver;
            if (ad != null && onNativeAdLoaded != null) {
                for (int i = 0; i < maxNumberOfAds; i++) onNativeAdLoaded.onNativeAdLoaded(ad);
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(onNativeAdLoaded, adListener);
        }
    }
}
