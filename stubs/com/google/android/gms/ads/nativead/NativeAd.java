// Stand-in for the Google Mobile Ads SDK: a native ad (only a test makes one; see AdLoader.testAdToDeliver).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** The asset getters answer null unless a test's subclass overrides them. */
public abstract class NativeAd {
    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
