/*
 * Stands in for Facebook Audience Network's NativeAdListener (com.facebook.ads.NativeAdListener):
 * the AdListener of native ads. The stand-in ads have no media to download, so onMediaDownloaded is
 * never called.
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
