// Stand-in for the MoPub SDK: a native ad (only a test makes one; see MoPubNative.testAdToDeliver).
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Its view is an empty container: the stand-in has no ad assets to render. */
public class NativeAd {
    public View createAdView(Context context, ViewGroup parent) {
        return new FrameLayout(context);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }
}
