package com.braterix.wifi.sdk.lib.util;

import android.content.Context;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import www.yiba.com.analytics.http.ServerBase;

/**
 * Captive-portal check for a freshly connected open network: the probe answers 204 No Content on
 * an open internet; any other answer (a portal's redirect or page) means a login is needed.
 */
public class LoginUtils {

    /**
     * The probe, also used by the older SDK's ConnectionUtils. Requests go through
     * ServerBase.url, so the server-base setting can move it.
     */
    public static final String PROBE_URL = "http://captive.v2ex.co/generate_204";

    private static final LoginUtils INSTANCE = new LoginUtils();

    private LoginUtils() {
    }

    public static LoginUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Probes on a worker thread and always answers there; an I/O failure counts as no login.
     */
    public void needLogin(final Context context, final WifiInfo wifiInfo, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needLogin = isPortal();
                LogUtil.e("LoginUtils needLogin: " + needLogin + "  ssid: " + (wifiInfo == null ? null : wifiInfo.ssid));
                if (callBack != null) {
                    callBack.result(needLogin);
                }
            }
        }, "LoginUtils").start();
    }

    private boolean isPortal() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerBase.url(PROBE_URL)).openConnection();
            // Redirects are not followed, so a portal's 3xx reply shows up as a non-204 code.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            return connection.getResponseCode() != 204;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface CallBack {
        void result(boolean needLogin);
    }
}
