/*
 * Defines the integer ids of the ad slots as an IntDef annotation that is kept only in source, so
 * lint can flag other ints passed to annotated parameters. Slots 1 to 7 each have a negated
 * "_TO_CUSTOM" twin. AdViewFactory and AdViewHelp store dynamic ads under the negative id and
 * custom ads under the positive id, while status lookups fold both to the positive id.
 */
package com.braterix.wifi.sdk.lib.ad;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 广告位置ID      这里的顺序跟广告位置配置平台一致
 */
@IntDef({
        AdPosition.CONNECT_OK,
        AdPosition.GIFT_BOX,
        AdPosition.LIST_HEAD,
        AdPosition.LIST_WIFI,
        AdPosition.LIST_BOTTON,
        AdPosition.DETECT_DIALOG,
        AdPosition.DETECT_START,
        AdPosition.FREE_WIFI_DIALOG_WATERMARK,
        AdPosition.FULLSCREEN_WATERMARK})
@Retention(RetentionPolicy.SOURCE)
public @interface AdPosition {
    /**
     * 连接成功后广告
     */
    int CONNECT_OK = 1;

    // For example, CONNECT_OK_TO_CUSTOM is -1, the key used while CONNECT_OK has status
    // AD_STATUS_ON.
    int CONNECT_OK_TO_CUSTOM = -CONNECT_OK;

    /**
     * 礼物盒广告
     */
    int GIFT_BOX = 2;

    int GIFT_BOX_TO_CUSTOM = -GIFT_BOX;

    /**
     * 列表顶部广告
     */
    int LIST_HEAD = 3;

    int LIST_HEAD_TO_CUSTOM = -LIST_HEAD;

    /**
     * 列表里广告
     */
    int LIST_WIFI = 4;

    int LIST_WIFI_TO_CUSTOM = -LIST_WIFI;

    /**
     * 列表底部广告
     */
    int LIST_BOTTON = 5;

    int LIST_BOTTON_TO_CUSTOM = -LIST_BOTTON;

    /**
     * 弹窗
     */
    int DETECT_DIALOG = 6;

    int DETECT_DIALOG_TO_CUSTOM = -DETECT_DIALOG;

    /**
     * 免费上网 - 点击启动
     */
    int DETECT_START = 7;

    int DETECT_START_TO_CUSTOM = -DETECT_START;

    /**
     * 水印广告
     */
    int FREE_WIFI_DIALOG_WATERMARK = 1000;
    // The watermark ids have no negative twin, and their status falls back to off unless the
    // stored config lists them.
    int FULLSCREEN_WATERMARK = 1001;

}
