/*
 * Stands in for Google Mobile Ads' AdRequest (com.google.android.gms.ads.AdRequest): what a banner
 * load is given; nothing here besides its builder.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error a load answers with when the ad unit id is empty. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** The error a load answers with when the device has no network connection. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
