/*
 * Contract for turning one AdInfo into a View and releasing it.
 */
package com.braterix.ad.ui;

import android.view.View;

import com.braterix.adlibrary.model.AdInfo;

/**
 * data--->view
 */

public interface IAdapter {
    View change(AdInfo object);

    void release();
}
