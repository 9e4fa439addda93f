/*
 * Stands in for Facebook Audience Network's Ad (com.facebook.ads.Ad), an ad service whose ad code
 * cannot load here. Plain: the ad that the listeners are handed; see NativeAdBase and AdView.
 */
package com.facebook.ads;

public interface Ad {
}
