/*
 * Keeps a process-wide registry of DialogAdListener providers keyed by signed slot id, and hands
 * out the ad Fragment for a slot according to its current status. setDialogAdListener stores a
 * listener only when the id's sign matches the status: negative for AD_STATUS_ON, positive for
 * AD_STATUS_OUR. getAdFragment then reads the key whose sign matches the status at call time.
 * Registering for the gift box slot also shows or hides the gift box through the shared
 * GiftBoxAdListener. releaseView empties the registry.
 */
package com.braterix.wifi.sdk.lib.ad;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告工具类
 */
public final class AdViewFactory {

    /**
     * Keys are signed slot ids; entries stay until releaseView or until the same key is registered
     * again.
     */
    private static Map<Integer, DialogAdListener> dialogAdListenerMap = new HashMap<>();

    private AdViewFactory() {
    }

    /**
     * The key is chosen from the current status; for example, slot 2 with status AD_STATUS_ON
     * reads key -2, and AD_STATUS_OFF always gives null.
     */
    public static Fragment getAdFragment(Context context, @AdPosition int adPosition) {
        int status = AdConfigUtils.getAdPositionStatus(context, adPosition);
        if (status == AdConfigUtils.AD_STATUS_OUR) {
            adPosition = Math.abs(adPosition);
            if (dialogAdListenerMap.containsKey(adPosition)) {
                DialogAdListener dialogAdListener = dialogAdListenerMap.get(adPosition);
                // A key registered with a null listener gives null, the same as an absent key.
                return dialogAdListener == null ? null : dialogAdListener.getAdView();
            }
        } else if (status == AdConfigUtils.AD_STATUS_ON) {
            adPosition = -Math.abs(adPosition);
            if (dialogAdListenerMap.containsKey(adPosition)) {
                DialogAdListener dialogAdListener = dialogAdListenerMap.get(adPosition);
                return dialogAdListener == null ? null : dialogAdListener.getAdView();
            }
        }
        return null;
    }

    /**
     * 释放全部广告
     */
    public static void releaseView() {
        dialogAdListenerMap.clear();
    }

    /**
     * A mismatch is dropped silently, for example -3 while the status is AD_STATUS_OUR, and id 0
     * is ignored.
     */
    public static void setDialogAdListener(Context context, @AdPosition int adPosition, DialogAdListener listener) {
        if (adPosition < 0) {
            if (AdConfigUtils.AD_STATUS_ON == AdConfigUtils.getAdPositionStatus(context, adPosition)) {
                dialogAdListenerMap.put(adPosition, listener);
                // The gift box's visibility follows whether this listener yields a view at
                // registration time.
                setGiftBoxShowListener(adPosition, listener);
            }
            return;
        }
        if (adPosition > 0) {
            if (AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, adPosition)) {
                dialogAdListenerMap.put(adPosition, listener);
                setGiftBoxShowListener(adPosition, listener);
            }
            return;
        }
    }

    /**
     * 用于控制设备列表界面隐藏、关闭礼物盒广告时,礼物盒状态切换
     */
    private static void setGiftBoxShowListener(@AdPosition int adPosition, DialogAdListener listener) {
        // Either sign of the id refers to the gift box slot.
        adPosition = Math.abs(adPosition);
        if (adPosition == AdPosition.GIFT_BOX) {
            if (listener != null && listener.getAdView() != null) {
                GiftBoxAdListener giftBoxAdListener = GiftBoxAdListenerManager.getInstance().getGiftBoxAdListener();
                if (giftBoxAdListener != null) {
                    giftBoxAdListener.showGiftBox();
                }
            } else {
                // A null listener, or one whose getAdView returns null, hides the gift box.
                GiftBoxAdListener giftBoxAdListener = GiftBoxAdListenerManager.getInstance().getGiftBoxAdListener();
                if (giftBoxAdListener != null) {
                    giftBoxAdListener.hiddenGiftBox();
                }
            }
        }
    }
}
