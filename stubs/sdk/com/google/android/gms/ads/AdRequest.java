// Stand-in for the Google Mobile Ads SDK's ad request (the ad service is outside and is not
// rebuilt): a request carries nothing, and every load answers with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
