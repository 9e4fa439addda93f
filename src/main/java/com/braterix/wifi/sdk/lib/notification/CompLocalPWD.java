package com.braterix.wifi.sdk.lib.notification;

/**
 * One of the strongest networks of a scan, as NotificationUtil keeps them under
 * "notification_comp" ({"id","bssid","ssid"}) to tell whether the networks in range changed.
 */
public class CompLocalPWD {

    private int id;
    private String bssid;
    private String ssid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
