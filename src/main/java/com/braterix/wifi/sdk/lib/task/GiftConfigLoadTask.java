/*
 * GETs the gift location config. end stores the whole body under SP_GIFT_ICON_CONFIG and, when the
 * body is a non-empty JSON array, the first element's "url" under SP_GIFT_ICON_URL. processResult
 * returns null, so the body reaches end unchanged.
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftConfigLoadTask extends BaseLoadTask {

    public static final String SP_GIFT_ICON_URL = "SP_GIFT_ICON_URL";
    public static final String SP_GIFT_ICON_CONFIG = "SP_GIFT_ICON_CONFIG";

    GiftConfigLoadTask(Context context, int flagTask) {
        super(context, flagTask);
    }

    @Override
    protected boolean checkRunStatus() {
        return super.checkRunStatus();
    }

    @Override
    String getURL() {
        return "https://api.wifisdk.example/sdk/gift/getLocation";
    }

    @Override
    String processResult(String result) {
        return null;
    }

    @Override
    int getHttpType() {
        return HTTP_DO_GET;
    }

    @Override
    protected String getPostString() throws JSONException {
        return super.getPostString();
    }

    @Override
    void end(String result) {
        LogUtil.e("GiftBox-->" + result);

        if (!TextUtils.isEmpty(result)) {
            SPUtils.put(context, SP_GIFT_ICON_CONFIG, result);
            saveGiftIconUrl(result);
        }
    }

    @Override
    void error(String error) {
    }


    /**
     * For [{"url":"a"},{"url":"b"}], stores "a". A body that is not an array, or a first element
     * without "url", throws a JSONException that is printed. The full config is still saved and
     * the old URL is left as it was.
     */
    private void saveGiftIconUrl(String result) {

        try {
            JSONArray jsonArray = new JSONArray(result);

            if (jsonArray.length() > 0) {

                JSONObject giftIconObject = jsonArray.getJSONObject(0);
                SPUtils.put(context,SP_GIFT_ICON_URL, giftIconObject.getString("url"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
