// Stand-in for the Google Mobile Ads SDK's banner size (the ad service is outside and is not
// rebuilt): the one size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
