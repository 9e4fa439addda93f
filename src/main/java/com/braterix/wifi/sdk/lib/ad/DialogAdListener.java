/*
 * Supplies the Fragment that AdViewFactory returns for a registered slot; if it returns null, the
 * ad dialogs close themselves.
 */
package com.braterix.wifi.sdk.lib.ad;

import androidx.fragment.app.Fragment;

public interface DialogAdListener {
    Fragment getAdView();
}
