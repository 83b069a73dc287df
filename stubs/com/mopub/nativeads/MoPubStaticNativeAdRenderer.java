// Stand-in for the MoPub SDK: MoPubStaticNativeAdRenderer.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
