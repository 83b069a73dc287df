package app.core.ads;

/**
 * Told once when an interstitial request ends; isShowAds is true when an ad was shown.
 */
public interface AdsCloseListener {
    void onAdClosed(boolean isShowAds);
}
