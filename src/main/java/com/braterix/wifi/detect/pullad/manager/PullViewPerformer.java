/*
 * Keeps the shared PullAdConfig and the current PullViewManager, and forwards show, transView and
 * release to it for either the floating-gift path or the in-layout tag path. show starts the
 * manager only when it is not already running. release ends it and drops the reference, so a
 * release without a prior show or transView does nothing.
 */
package com.braterix.wifi.detect.pullad.manager;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.braterix.wifi.detect.pullad.config.PullAdConfig;
import com.braterix.wifi.detect.utils.DensityUtils;

public class PullViewPerformer {
    /** 配置文件 */
    private PullAdConfig config;
    private PullViewManager pullViewManager;

    /**
     * Starts with a default PullAdConfig, so getConfig returns a config until init replaces it.
     */
    private PullViewPerformer() {
        if (config == null) {
            config = new PullAdConfig();
        }
    }

    private static volatile PullViewPerformer instance = null;

    /**
     * 获取单例对象
     * 
     * @return
     */
    public static PullViewPerformer getInstance() {
        if (instance == null) {
            instance = new PullViewPerformer();
        }
        return instance;
    }

    /**
     * 获取配置
     * 
     * @return
     */
    public PullAdConfig getConfig() {
        return config;
    }

    /**
     * 初始化信息
     *
     * @return
     */
    public PullViewPerformer init(PullAdConfig config) {
        // Replaces the whole config, including the ad container and sensitivity, for every later
        // caller; returns this so calls can be chained.
        this.config = config;
        return this;
    }

    public void release(boolean pause) {
        if (pullViewManager != null) {
            pullViewManager.end(pause);
            pullViewManager = null;
        }
    }

    /**
     * 启动升起显示页面管理器
     * 
     * @param context
     */
    public void show(Context context) {
        pullViewManager = PullViewManager.getInstance(context);
        if (!pullViewManager.isRunning()) {
            pullViewManager.start();
        }
    }

    public void transView(Context context, View outerView, DialogFragment df, Fragment fragment) {
        pullViewManager = PullViewManager.getInstance(context);
        pullViewManager.transView(outerView, df, fragment);
    }

    /**
     * 释放内存空间
     */
    public void release(View view) {
        if (pullViewManager != null) {
            pullViewManager.end(view);
            pullViewManager = null;
        }
    }

    /**
     * 启动升起显示页面管理器
     * 
     * @param context
     */
    public void show(final Context context, View view) {
        // Puts the tag 2dp above its parent's top, the same rest position that backToTop and
        // resetView use.
        view.setY(-DensityUtils.dp2px(context, 2));
        pullViewManager = PullViewManager.getInstance(context);
        if (!pullViewManager.isRunning()) {
            pullViewManager.start(view);
        }
    }

}
