/*
 * Stands in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener), an ad service
 * whose ad code cannot run here. The stand-in AdView calls it on the main thread: onAdLoaded or
 * onAdFailedToLoad after a load, onAdImpression once the banner is on screen, onAdOpened and
 * onAdLeftApplication for a click. Every callback does nothing until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }
}
