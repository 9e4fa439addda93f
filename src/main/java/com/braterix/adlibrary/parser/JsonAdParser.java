/*
 * Turns one JSON ad reply into an AdInfo. It reads each field with an opt getter, so an absent key
 * leaves that field unset instead of failing. The centre name, the package taken from the request
 * URL template and the level come from the AdConfig, not from the reply.
 */
package com.braterix.adlibrary.parser;

import com.braterix.adlibrary.model.AdConfig;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.util.AdLog;
import com.braterix.adlibrary.util.DeviceParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a native ad from its JSON reply: {"title", "desc", "btnText", "rating", "icon", "image",
 * "video", "action", "impression", "complete"}; missing keys stay null.
 */
public class JsonAdParser {

    /**
     * Returns null for text that is not a JSON object.
     */
    public static AdInfo parseAdInfo(String json, AdConfig adConfig) {
        try {
            JSONObject object = new JSONObject(json);
            AdInfo adInfo = new AdInfo();
            adInfo.setAdTitle(object.optString("title", null));
            adInfo.setAdDesc(object.optString("desc", null));
            adInfo.setAdBtnText(object.optString("btnText", null));
            // A missing or non-numeric rating gives 0. The double is narrowed to float.
            adInfo.setAdRating((float) object.optDouble("rating", 0));
            adInfo.setAdIconImage(object.optString("icon", null));
            adInfo.setAdImage(object.optString("image", null));
            adInfo.setAdVideo(object.optString("video", null));
            adInfo.setAdAction(object.optString("action", null));
            adInfo.setAdTrackerImpression(object.optString("impression", null));
            adInfo.setAdTrackerComplete(object.optString("complete", null));
            adInfo.setCenterName(adConfig.getAdResource());
            // The package is read from the config's request URL template, so it is the same for
            // every ad of this source.
            adInfo.setFakePackage(DeviceParams.resolveParametersPackage(adConfig.getRequestUrl()));
            adInfo.setLevel(adConfig.getLevel());
            return adInfo;
        } catch (JSONException e) {
            AdLog.log("JsonAdParser", e.toString());
            return null;
        }
    }
}
