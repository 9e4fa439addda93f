package com.braterix.adlibrary;

import com.braterix.adlibrary.model.AdInfo;

/**
 * Result of an AdManager load. Either call may come from a background thread.
 */
public interface AdListener {

    /**
     * The ad of the requested source; null when its reply could not be read.
     */
    void onAdLoaded(AdInfo info);

    /**
     * The ad center or the ad request gave no ad.
     */
    void adEmpty();
}
