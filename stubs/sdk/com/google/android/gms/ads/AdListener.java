// Stand-in for the Google Mobile Ads SDK's banner listener (the ad service is outside and is not
// rebuilt): the callbacks the app overrides, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
