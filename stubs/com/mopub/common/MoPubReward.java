// Stand-in for the MoPub SDK: MoPubReward.
package com.mopub.common;

public class MoPubReward {
    private MoPubReward() {
    }

    public static MoPubReward success(String label, int amount) {
        return new MoPubReward();
    }
}
