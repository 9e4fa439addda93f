/*
 * Serializable record of a native ad supplied by the host, flattened by toString into a JSON
 * string that is stored in preferences.
 */
package www.yiba.com.wifisdk.ad.model;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主需要传递的实体类
 */

public class NativeAdConfig implements Serializable{
    public File icon;//广告图标
    public String adTitle;//广告标题
    public float adRating;//广告评分 例如：4.5
    public String adDown;//广告下载量
    public String actionUrl;//广告跳转的链接
    public String impressionUrl;//曝光上报接口
    public String desc;//简介 可填

    /**
     * Null fields are left out of the JSON, and a rating of 4.5f is stored as the number 4.5; a
     * NaN or infinite adRating makes put throw, so the exception is logged and an empty string
     * comes back.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        String str = "";
        try {
            json.put("icon", icon);
            json.put("adTitle", adTitle);
            json.put("adRating", adRating);
            json.put("adDown", adDown);
            json.put("actionUrl", actionUrl);
            json.put("impressionUrl", impressionUrl);
            json.put("desc", desc);
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
}
