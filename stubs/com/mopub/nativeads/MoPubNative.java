// Stand-in for the MoPub SDK: MoPubNative (every request reports no fill, unless a test sets testAdToDeliver).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Test hook: {@link #testAdToDeliver} (null by default; a test sets it and resets it). While set,
 * each request hands that ad to onNativeLoad.
 */
public class MoPubNative {
    public static NativeAd testAdToDeliver = null;

    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NativeAd ad = testAdToDeliver;
            if (ad != null) listener.onNativeLoad(ad);
            else listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        });
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
