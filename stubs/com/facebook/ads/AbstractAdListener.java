/*
 * Stands in for Facebook Audience Network's AbstractAdListener (com.facebook.ads.AbstractAdListener):
 * an AdListener whose callbacks do nothing until overridden.
 */
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
