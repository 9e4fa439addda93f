/*
 * Posts the app's token, package name, SDK version, country and language to a status endpoint, and
 * stores the returned "data" array Base64-encoded under SP_AD_CONFIG_KEY. BaseLoadTask drives the
 * flow. processResult reduces the body to the array text or the string "null", and end stores only
 * a non-empty value other than "null".
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import sdk.internal.common.util.locale.LocaleUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.yiba.com.wifisdk.utils.Base64;

public class AdConfigLoadTask extends BaseLoadTask {

    public static final String SP_AD_CONFIG_KEY = "SP_AD_CONFIG_KEY";
    /**
     * Success value of the "status" field in the JSON body, not an HTTP status code.
     */
    private static final int NET_STATUS_OK = 1200;


    AdConfigLoadTask(Context context, int flagTask) {
        super(context, flagTask);
    }

    @Override
    protected boolean checkRunStatus() {
        return super.checkRunStatus();
    }

    @Override
    String getURL() {
        return "https://api.wifisdk.example/sdk/token/sdkStatus";
    }

    @Override
    String processResult(String result) {

        JSONObject json;
        try {
            json = new JSONObject(result);
            int status = json.getInt("status");

            if (status == NET_STATUS_OK) {
                JSONArray jsonArray = json.getJSONArray("data");
                return jsonArray != null ? jsonArray.toString() : null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "null";
    }

    @Override
    int getHttpType() {
        return HTTP_DO_POST;
    }

    @Override
    protected String getPostString() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", WiFiSDKManager.getInstance().getToken(context));
        jsonObject.put("packageName", context.getPackageName());
        jsonObject.put("version", "2.3.1");
        jsonObject.put("country", LocaleUtil.getCountry(context.getApplicationContext()));
        jsonObject.put("language", LocaleUtil.getLanguage(context.getApplicationContext()));
        return jsonObject.toString();
    }

    @Override
    void end(String result) {

        LogUtil.e("alex  AdConfigLoadTask --> end-->广告开关配置结果： result: " + result);
        // BaseLoadTask calls end only after an HTTP-level success, so "null" here means the body
        // itself was rejected.
        if (!TextUtils.isEmpty(result) && !result.equals("null")) {
            try {
                // Whoever reads this key must Base64-decode it to get the UTF-8 JSON array text.
                result = Base64.encode(result.getBytes("utf-8"));
                SPUtils.put(context, SP_AD_CONFIG_KEY, result);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    void error(String error) {
    }


}
