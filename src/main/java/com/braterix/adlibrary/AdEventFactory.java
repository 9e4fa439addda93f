/*
 * Fills a new AdEvent from the load's arguments, the device and locale values from DeviceParams,
 * the SDK version constant and the device model. It stamps the event with the current wall-clock
 * time in milliseconds.
 */
package com.braterix.adlibrary;

import android.content.Context;
import android.os.Build;

import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.util.DeviceParams;

/**
 * Builds the ad event that AdEventTask reports, with the device and app fields filled in.
 */
public class AdEventFactory {

    /**
     * requestTime and viewTime are copied as given. Their units are whatever the caller measured.
     */
    public static AdEvent createAdEvent(Context context, String fakePackage, String adCenter, String adType,
                                        int source, int adPositionId, String event, int requestTime, int viewTime) {
        AdEvent adEvent = new AdEvent();
        adEvent.timestamp = System.currentTimeMillis();
        adEvent.event = event;
        adEvent.requestTime = requestTime;
        adEvent.viewTime = viewTime;
        adEvent.token = DeviceParams.getYibaToken(context);
        adEvent.version = AdAssetsManager.VERSION;
        adEvent.language = DeviceParams.getLanguage2();
        adEvent.country = DeviceParams.getCountry2();
        adEvent.device = Build.MODEL;
        adEvent.source = source;
        adEvent.googleadID = DeviceParams.getIdfa(context);
        adEvent.androidid = DeviceParams.getAndroidId(context);
        adEvent.adpositionid = adPositionId;
        adEvent.adCenter = adCenter;
        adEvent.adType = adType;
        adEvent.packagename = context.getPackageName();
        adEvent.falsepackage = fakePackage;
        return adEvent;
    }
}
