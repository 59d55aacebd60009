// Stand-in for the Google Mobile Ads SDK's reward of a watched video (the ad service is outside
// and is not rebuilt): its type and amount.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
