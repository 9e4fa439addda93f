/*
 * Mutable record for one scanned network, with public fields read and written directly.
 */
package com.braterix.wifi.sdk.lib.model;

import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;

import com.braterix.wifi.sdk.lib.impl.WiFiHeaderType;
import com.braterix.wifi.sdk.lib.impl.WiFiType;

public class WifiInfo implements Cloneable{

    public int type;
    public int signal;
    public String bssid;
    public String ssid;
    public SupplicantState connectionType;
    public int encrypt;
    public ScanResult scanResult;
    public ListItem listItem;
    public WiFiType wiFiType = WiFiType.OTHER;
    public WiFiHeaderType wiFiHeaderType = WiFiHeaderType.TYPE2;
    public String password;
    public int listItemPosition;

    /**
     * Shallow copy: the clone shares scanResult, listItem and the other object fields with the
     * original. The null return cannot happen because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        WifiInfo stu = null;
        try{
            stu = (WifiInfo)super.clone();   //浅复制
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }
}
