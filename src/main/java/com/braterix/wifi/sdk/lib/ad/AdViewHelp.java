/*
 * Holds ad Views per signed slot id, using the same sign rule as AdViewFactory. A view set under a
 * negative id is kept only while the slot is AD_STATUS_ON, and under a positive id only while it
 * is AD_STATUS_OUR; getView reads the key that matches the status. setView is the public entry
 * point: it accepts only the three list slots and then notifies the registered banner listener.
 * The class also deletes cached ad files on a single background thread, and releaseViews destroys
 * any WebView before clearing the map.
 */
package com.braterix.wifi.sdk.lib.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdViewHelp {
    /**
     * Keys are autoboxed slot ids; the list slots stored here range from -5 to 5, which boxing
     * maps to cached Integer objects.
     */
    private static final WeakHashMap<Integer, View> map = new WeakHashMap<>();

    /**
     * A single thread makes successive clear tasks run one after another in submission order.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private AdViewHelp() {
        // Blocks instantiation, even through reflection.
        throw new IllegalAccessError("not support");
    }

    /**
     * A null context throws at once, before anything is scheduled; the files are deleted later, so
     * returning does not mean they are gone.
     */
    public static void clearAllAdInfo(final Context context) {
        if (context == null) {
            throw new NullPointerException("context params is null");
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String parentPath = getAdInfoParentPath(context);
                File parentFile = new File(parentPath);
                if (parentFile.exists() && parentFile.isDirectory()) {
                    String[] list = parentFile.list();
                    // Deletes only the directory's direct entries; a non-empty subdirectory fails
                    // to delete and the failure is ignored.
                    for (String fileName : list) {
                        File file = new File(parentFile, fileName);
                        file.delete();
                    }
                }
                return null;
            }
        }.executeOnExecutor(executorService);

    }

    /**
     * Uses the external cache when external storage is mounted or not removable and that directory
     * exists, for example <externalCache>/ad/ad_file; otherwise it uses the internal cache with
     * the same suffix.
     */
    private static String getAdInfoParentPath(Context context) {
        File cacheDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
                !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cacheDir = new File(externalCacheDir.getPath() +
                        File.separator + "ad" + File.separator + "ad_file");
            }
        }
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir() +
                    File.separator + "ad" + File.separator + "ad_file");
        }
        return cacheDir.getAbsolutePath();
    }


    /**
     * 根据广告位置ID 查询view
     *
     * @param adPosition 1连接成功后广告
     *                   2礼物盒广告
     *                   3列表顶部广告
     *                   4列表里广告
     *                   5列表底部广告
     *                   6弹窗
     */
    public static View getView(Context context, @AdPosition int adPosition) {
        // The status is read up to twice; for example, slot 3 with status AD_STATUS_OUR skips this
        // branch and reads key 3 below.
        if (AdConfigUtils.AD_STATUS_ON == AdConfigUtils.getAdPositionStatus(context, adPosition)) {
            return map.get(-Math.abs(adPosition));
        }
        if (AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, adPosition)) {
            return map.get(Math.abs(adPosition));
        }
        return null;
    }

    // 释放所有广告view
    public static void releaseViews() {
        Set<Map.Entry<Integer, View>> entrySet = map.entrySet();
        // WebViews are destroyed before the map drops them so they release their resources; other
        // views are simply removed.
        for (Map.Entry<Integer, View> e : entrySet) {
            View view = e.getValue();
            if (view != null && view instanceof WebView) {
                ((WebView) view).destroy();
            }
        }
        map.clear();
    }

    /**
     * 设置广告view
     */
    private static void setAdView(Context context, @AdPosition int adPosition, View view) {
        // A sign and status mismatch is ignored silently, as is id 0.
        if (adPosition < 0) {
            if (AdConfigUtils.AD_STATUS_ON == AdConfigUtils.getAdPositionStatus(context, adPosition)) {
                map.put(adPosition, view);
            }
            return;
        }
        if (adPosition > 0) {
            if (AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, adPosition)) {
                map.put(adPosition, view);
            }
            return;
        }


    }

    public static void setView(Context context, @AdPosition int adPosition, View view) {
        // Slots other than the three list slots, such as CONNECT_OK, are ignored with no callback.
        switch (adPosition) {
            case AdPosition.LIST_BOTTON_TO_CUSTOM:
            case AdPosition.LIST_WIFI_TO_CUSTOM:
            case AdPosition.LIST_HEAD_TO_CUSTOM:
            case AdPosition.LIST_BOTTON:
            case AdPosition.LIST_WIFI:
            case AdPosition.LIST_HEAD:
                setAdView(context, adPosition, view);
                // The list shows the changed slot on its next refresh.
                OnLoadedBannerAdListener listener = OnLoadedBannerAdListenerManager.getInstance().getOnLoadedBannerAdListener();
                // The listener is notified even when setAdView dropped the view for a status
                // mismatch; with no listener registered, no one is told.
                if (listener != null) {
                    listener.onBannerAdLoaded();
                }
                break;
        }
    }


}
