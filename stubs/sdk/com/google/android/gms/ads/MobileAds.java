// Stand-in for the Google Mobile Ads SDK's entry point (the ad service is outside and is not
// rebuilt): initializing does nothing; the rewarded video instance loads nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
