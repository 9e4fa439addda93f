/*
 * Stands in for Google Mobile Ads' AdSize (com.google.android.gms.ads.AdSize): a banner's height in
 * dp (the smart banner is 50 dp high on phones, as in the served SDK).
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    int getHeight() {
        return height;
    }
}
