/*
 * Stands in for Facebook Audience Network's AdSize (com.facebook.ads.AdSize): the height of a banner.
 */
package com.facebook.ads;

public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /** In dp. */
    public int getHeight() {
        return height;
    }
}
