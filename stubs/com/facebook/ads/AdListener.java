/*
 * Stands in for Facebook Audience Network's AdListener (com.facebook.ads.AdListener). The stand-in
 * ads call it on the main thread: onAdLoaded or onError after a load, onLoggingImpression once the
 * registered ad view is on screen, onAdClicked for each click on a registered view.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    /** Empty unless overridden: the app's banner listener (MainActivity) does not take impressions. */
    default void onLoggingImpression(Ad ad) {
    }
}
