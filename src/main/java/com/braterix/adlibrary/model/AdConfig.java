package com.braterix.adlibrary.model;

/**
 * How to fetch the ad of one source, as the ad center sends it (the JSON text of
 * AdConfigResponse's managerURL). requestUrl and requestBody are templates with ${name} device
 * placeholders; responseType names the reply's form: "xml", "json" or "html".
 */
public class AdConfig {

    private String requestType;
    private String requestUrl;
    private String requestBody;
    private String contentType;
    private String responseType;
    private String adResource;
    private String adType;
    private int cpm;
    private int level;

    public String getRequestType() {
        return requestType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public String getContentType() {
        return contentType;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getAdResource() {
        return adResource;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getCpm() {
        return cpm;
    }

    public void setCpm(int cpm) {
        this.cpm = cpm;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
