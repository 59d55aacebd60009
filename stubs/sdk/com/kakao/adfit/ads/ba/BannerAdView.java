// Stand-in for the Kakao AdFit SDK's banner view (the ad service is outside and is not rebuilt):
// an empty view that loads nothing; each loadAd reports "no ad" to the listener on the main
// thread, with 302, one of the no-ad codes the app's listener handles. A tap on the view (a test's
// own performClick) is reported as an ad click.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends View {
    private static final int NO_AD = 302;

    private AdListener listener;
    private String clientId;
    private String adUnitSize;
    private int requestInterval;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setClientId(String id) {
        clientId = id;
    }

    public void setAdUnitSize(String size) {
        adUnitSize = size;
    }

    public void setRequestInterval(int seconds) {
        requestInterval = seconds;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailed(NO_AD);
            }
        });
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) listener.onAdClicked();
        return true;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
