/*
 * Entry point for host apps: reads and writes feature toggles and a token in the "app_config"
 * preferences file, chooses which kind of feed ad the wifi list uses, and forwards ad hooks to the
 * CustomerViewBuilder singleton. Every write uses commit(), so it is synchronous and seen by later
 * reads in the same process. Ad settings go to the separate ad config file, where "feedAdModel"
 * names the mode ("native" or "banner") and "feedAd" holds the JSON of a NativeAdConfig.
 */
package www.yiba.com.wifisdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import www.yiba.com.wifisdk.ad.CustomerViewBuilder;
import www.yiba.com.wifisdk.ad.model.NativeAdConfig;
import com.braterix.wifi.sdk.lib.service.CommonService;
import www.yiba.com.wifisdk.utils.WifiThreadUtil;

/**
 * SDK入口,包括开关与token的设置与获取
 */

public class WiFiSDKManager {

    private static WiFiSDKManager wiFiSDkManager;

    private WiFiSDKManager() {

    }

    /**
     * 单例
     */
    public static WiFiSDKManager getInstance() {
        if (wiFiSDkManager == null) {
            wiFiSDkManager = new WiFiSDKManager();
        }
        return wiFiSDkManager;
    }

    /**
     * 设置信息推送
     */
    public void setNotificationToggle(Context context, boolean isNotification) {
        WifiThreadUtil.assertMainThread();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("LocalNotification", isNotification);
        editor.commit();
        // The value is saved before the service starts, and the extra has "LocalNotificationTOG"
        // as both key and value, the pair CommonService.onStartCommand tests before updating its
        // notification object.
        Intent intent = new Intent(context, CommonService.class);
        intent.putExtra("LocalNotificationTOG", "LocalNotificationTOG");
        context.startService(intent);
    }

    //    获取信息推送开关状态
    public boolean getNotificationToggle(Context context) {
        WifiThreadUtil.assertMainThread();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as on until the host turns them off; the two
        // wifi toggles below use the same default.
        return sharedPreferences.getBoolean("LocalNotification", true);
    }

    /**
     * 设置开启自动链接wifi开关
     */
    public void setOpenWifiToggle(Context context, boolean isOpenWifi) {
        WifiThreadUtil.assertMainThread();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("NotificationOpenTOG", isOpenWifi);
        editor.commit();
    }

    /**
     * 获取开启自动链接wifi开关
     */
    public boolean getOpenWifiToggle(Context context) {
        WifiThreadUtil.assertMainThread();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        boolean isOpenWifi = sharedPreferences.getBoolean("NotificationOpenTOG", true);
        return isOpenWifi;
    }

    /**
     * 设置共享wifi开关
     */
    public void setSharedWifiToggle(Context context, boolean isFreeWifi) {
        WifiThreadUtil.assertMainThread();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("NotificationFreeTOG", isFreeWifi);
        editor.commit();
    }

    /**
     * 获取共享wifi开关
     */
    public boolean getSharedWifiToggle(Context context) {
        WifiThreadUtil.assertMainThread();
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        boolean isFreeWifi = sharedPreferences.getBoolean("NotificationFreeTOG", true);
        return isFreeWifi;
    }

    /**
     * 获取token
     */
    public String getToken(Context context) {
        // Unlike the setters, this has no main-thread check; it returns an empty string when no
        // token has been stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        String tokenCode = sharedPreferences.getString("yiba_token", "");
        return tokenCode;
    }

    /**
     * 设置token，为空时不保存
     */
    public void setToken(Context context, String token) {
        WifiThreadUtil.assertMainThread();
        // Null or empty tokens are ignored, so this method can replace a stored token but never
        // clear it.
        if (!TextUtils.isEmpty(token)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("yiba_token", token);
            editor.commit();
        }
    }

    /**
     * 使wifi列表中的原生广告生效
     *
     * @param nativeAdConfig 原生广告实体类
     */
    public void setNativeAdInWifiList(Context context, NativeAdConfig nativeAdConfig) {

        // nativeAdConfig must be non-null because its toString is called directly; the JSON
        // replaces any earlier "feedAd" and the mode becomes "native".
        SharedPreferences sharedPreferences = context.getSharedPreferences(CustomerViewBuilder.AD_CONFIG_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("feedAd", nativeAdConfig.toString());
        editor.putString("feedAdModel", "native");
        editor.commit();
    }

    /**
     * 使wifi列表中的原生广告注册view监听
     */
    public void setNativeAdListener(CustomerViewBuilder.NativeViewListener nativeViewListener) {
        // A null listener is ignored, so a listener once set cannot be removed through this
        // method.
        if (nativeViewListener != null) {
            CustomerViewBuilder.getInstance().setNativeViewListener(nativeViewListener);
        }
    }

    /**
     * 使wifi列表中的banner广告生效
     *
     * @param nativeAdView 自定义布局广告view
     */
    public void setBannerAdInWifiList(Context context, CustomerViewBuilder.CustomerAdView nativeAdView) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(CustomerViewBuilder.AD_CONFIG_FILE, Context.MODE_PRIVATE);
        // The factory is held only in memory while the mode is persisted, so after a restart
        // "feedAdModel" still says "banner" but getCustomerAdView returns null until this is
        // called again. The stored "feedAd" comes from an empty config, whose only field written
        // is an adRating of 0.
        CustomerViewBuilder.getInstance().setCustomerAdView(nativeAdView);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("feedAdModel", "banner");
        editor.putString("feedAd", (new NativeAdConfig()).toString());
        editor.commit();
    }

    public void setYibaActivityFinish(Context context){
        if (context != null) {
            // Sent through LocalBroadcastManager, so only receivers registered in this process for
            // that action get it; a null context makes the call a no-op.
            Intent intent = new Intent("YIbaWifiActivity_finish");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
