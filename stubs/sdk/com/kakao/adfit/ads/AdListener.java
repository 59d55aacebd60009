// Stand-in for the Kakao AdFit SDK's banner listener (the ad service is outside and is not
// rebuilt): the callbacks the app implements.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
