/*
 * Resolves the display status of an ad slot: off, dynamic ad, or custom ad. It starts from a
 * built-in default, then looks for a Base64-encoded JSON array in shared preferences under
 * "SP_AD_CONFIG_KEY". It returns the "status" of the first entry whose "adplaceid" matches the
 * slot. The two boolean helpers run the same lookup with the application context. AdViewFactory
 * and AdViewHelp call it to decide which signed key an ad is stored under.
 */
package com.braterix.wifi.sdk.lib.ad;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.util.SPUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.yiba.com.wifisdk.utils.Base64;

/**
 * 广告入口
 * 直接入口，自定义入口
 */
public class AdConfigUtils {

    /**
     * 关闭
     */
    public static final int AD_STATUS_OFF = 0;
    /**
     * 动态广告入口
     */
    public static final int AD_STATUS_ON = 1;
    /**
     * 自定义广告入口
     */
    public static final int AD_STATUS_OUR = 2;


    /**
     * 根据广告位置ID 查询状态
     *
     * @param adPosition 1连接成功后广告
     *                   2礼物盒广告
     *                   3列表顶部广告
     *                   4列表里广告
     *                   5列表底部广告
     *                   6弹窗
     *                   7免费上网 - 点击启动
     */
    public static int getAdPositionStatus(Context context, int adPosition) {
        // A "to custom" id and its positive twin share one config entry, so -4 is looked up as 4.
        adPosition = Math.abs(adPosition);
        // The default is returned when the context is null, the config is absent, parsing fails or
        // no entry matches; only LIST_WIFI defaults to on.
        int status = getStatus(adPosition);
        if (context == null) {
            return status;
        }
        String adConfig = (String) SPUtils.get(context, "SP_AD_CONFIG_KEY", "");
        // The literal text "null" counts as no config.
        if (TextUtils.isEmpty(adConfig) || adConfig.equals("null")) {
            return status;
        }
        try {
            // 未经Base64编码的旧配置直接清除
            if (adConfig.contains("{") && adConfig.contains("}") || adConfig.contains("[") && adConfig.contains("]")) {
                SPUtils.remove(context, "SP_AD_CONFIG_KEY");
                return status;
            }
            // The decoded bytes must form a JSON array of objects, each with integer "adplaceid"
            // and "status" fields.
            String strByBASE64 = new String(Base64.decode(adConfig), "utf-8");
            JSONArray jsonArray = new JSONArray(strByBASE64);
            int length = jsonArray.length();
            // The first match wins, so a later duplicate id is ignored.
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.getInt("adplaceid");
                if (id == adPosition) {
                    return jsonObject.getInt("status");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached after any caught exception, including an entry missing a key, or when no entry
        // matches.
        return status;
    }

    /**
     * True for both AD_STATUS_ON and AD_STATUS_OUR; the context must be non-null here, since
     * getApplicationContext is called on it first.
     */
    public static boolean getSwitchStatus(Context context, int adPosition) {
        return getAdPositionStatus(context.getApplicationContext(), adPosition) != AD_STATUS_OFF;
    }

    /**
     * True for AD_STATUS_OFF as well as AD_STATUS_ON.
     */
    public static boolean isNotOurStatus(Context context, int adPosition) {
        return AD_STATUS_OUR != getAdPositionStatus(context.getApplicationContext(), adPosition);
    }

    /**
     * Built-in fallback that applies when the stored config says nothing about a slot.
     */
    private static int getStatus(@AdPosition int adPosition) {
        switch (adPosition) {
            case AdPosition.LIST_WIFI:
                return AD_STATUS_ON;
        }
        return AD_STATUS_OFF;
    }
}
