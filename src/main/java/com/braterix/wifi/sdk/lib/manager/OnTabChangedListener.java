package com.braterix.wifi.sdk.lib.manager;

/**
 * Told by YiBaActivity which pager page was selected.
 */
public interface OnTabChangedListener {
    void onTabChanged(int position);
}
