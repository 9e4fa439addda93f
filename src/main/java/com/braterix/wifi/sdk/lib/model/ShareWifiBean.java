package com.braterix.wifi.sdk.lib.model;

/**
 * A network the user shared, kept as JSON (JsonTool, keys = field names) under
 * SaveSharedWifiTask.SHARE_WIFI_SP_NAME. share is false once the share was cancelled; date is
 * DateUtil's day text.
 */
public class ShareWifiBean {
    public String ssid;
    public String bssid;
    public String password;
    public String capabilities;
    public int signal;
    public String date;
    public boolean share;
    /**
     * True while an unshare request for this entry is running (the row shows a spinner).
     */
    public boolean isCancleShareIng;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setCancleShareIng(boolean cancleShareIng) {
        this.isCancleShareIng = cancleShareIng;
    }
}
