/*
 * Callback that AdViewHelp.setView invokes after handling a list-slot banner view.
 */
package com.braterix.wifi.sdk.lib.ad;

/**
 * 用于通知banner广告加载完成后，刷新列表，显示banner广告，
 * 注册该监听器后可接收banner广告加载成功回调
 */
public interface OnLoadedBannerAdListener {

    void onBannerAdLoaded();
}
