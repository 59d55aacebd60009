// Stand-in for the Google Mobile Ads SDK's rewarded video ad (the ad service is outside and is
// not rebuilt): nothing is ever loaded; each loadAd reports ERROR_CODE_NO_FILL to the listener on
// the main thread, and show has nothing to show. A test's own call to reward stands for a user who
// watched a video to the end: the listener gets onRewarded.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener adListener) {
        listener = adListener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void reward(final String type, final int amount) {
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return type;
            }

            @Override
            public int getAmount() {
                return amount;
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
