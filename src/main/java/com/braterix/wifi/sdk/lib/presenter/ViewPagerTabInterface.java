/*
 * Single-method callback that passes an int position for a view pager indicator.
 */
package com.braterix.wifi.sdk.lib.presenter;

public interface ViewPagerTabInterface {
    void viewPagerIndicator(int position);
}
