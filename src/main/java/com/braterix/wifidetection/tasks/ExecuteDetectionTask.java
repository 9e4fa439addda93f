package com.braterix.wifidetection.tasks;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * The Wi-Fi safety check: three checks in turn, each reported once through onStatusChanged, SSL
 * always last.
 * 1 ARP: the gateway's MAC address is answered for by no other address of the ARP table (else a
 * host on the network poses as the gateway).
 * 2 DNS: the probe name the check server gives resolves to the addresses the server knows for it.
 * 3 SSL: an HTTPS request to the check server passes certificate and host name verification.
 * A check that cannot run (no gateway, server out of reach) finds nothing wrong and reports safe.
 */
public abstract class ExecuteDetectionTask extends AsyncTask<Context, Void, Void> {
    public static final int CHECK_ALL = -1;
    public static final int CHECK_ARP = 1;
    public static final int CHECK_DNS = 2;
    public static final int CHECK_SSL = 3;

    static final String ARP_TABLE = "/proc/net/arp";
    static final String DNS_CHECK_URL = "https://api.example/detect/dns";
    static final String SSL_CHECK_URL = "https://api.example/detect/ssl";
    private static final int TIMEOUT = 3 * 1000;

    private final Set<Integer> cancelledChecks = new HashSet<>();

    /**
     * @param type   1 ARP, 2 DNS, 3 SSL
     * @param isSafe whether the check found nothing wrong
     */
    public abstract void onStatusChanged(int type, boolean isSafe);

    /**
     * A cancelled check is neither run nor reported; -1 cancels all three.
     */
    public void cancelCheck(int type) {
        synchronized (cancelledChecks) {
            if (type == CHECK_ALL) {
                cancelledChecks.add(CHECK_ARP);
                cancelledChecks.add(CHECK_DNS);
                cancelledChecks.add(CHECK_SSL);
            } else {
                cancelledChecks.add(type);
            }
        }
    }

    private boolean shouldRun(int type) {
        synchronized (cancelledChecks) {
            return !isCancelled() && !cancelledChecks.contains(type);
        }
    }

    @Override
    protected Void doInBackground(Context... params) {
        Context context = params[0].getApplicationContext();
        if (shouldRun(CHECK_ARP)) {
            report(CHECK_ARP, checkArp(context));
        }
        if (shouldRun(CHECK_DNS)) {
            report(CHECK_DNS, checkDns());
        }
        if (shouldRun(CHECK_SSL)) {
            report(CHECK_SSL, checkSsl());
        }
        return null;
    }

    private void report(int type, boolean isSafe) {
        if (shouldRun(type)) {
            onStatusChanged(type, isSafe);
        }
    }

    private boolean checkArp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null || dhcpInfo.gateway == 0) {
            return true;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ARP_TABLE));
            return isArpSafe(readArpTable(reader), intToIp(dhcpInfo.gateway));
        } catch (IOException e) {
            return true;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The resolved entries of an ARP table in /proc/net/arp's form (a header line, then IP, HW
     * type, flags, HW address, ...), IP to upper-case MAC. Incomplete entries (flags 0x0) and
     * all-zero addresses are left out.
     */
    static Map<String, String> readArpTable(BufferedReader reader) throws IOException {
        Map<String, String> table = new LinkedHashMap<>();
        String line = reader.readLine();
        while ((line = reader.readLine()) != null) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 4 || "0x0".equals(fields[2]) || "00:00:00:00:00:00".equals(fields[3])) {
                continue;
            }
            table.put(fields[0], fields[3].toUpperCase());
        }
        return table;
    }

    /**
     * Unsafe when another address shares the gateway's MAC; safe when the gateway is not in the
     * table.
     */
    static boolean isArpSafe(Map<String, String> table, String gatewayIp) {
        String gatewayMac = table.get(gatewayIp);
        if (gatewayMac == null) {
            return true;
        }
        for (Map.Entry<String, String> entry : table.entrySet()) {
            if (!entry.getKey().equals(gatewayIp) && entry.getValue().equals(gatewayMac)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The server answers {"host": name, "addresses": [ip, ...]}; unsafe when the name resolves to
     * an address not among them.
     */
    private boolean checkDns() {
        HttpResult result = HttpClient.doGet(ServerBase.url(DNS_CHECK_URL), null, false);
        if (result.getResponseType() != ResponseType.OK) {
            return true;
        }
        try {
            JSONObject probe = new JSONObject(result.getBody());
            JSONArray addresses = probe.getJSONArray("addresses");
            Set<InetAddress> expected = new HashSet<>();
            for (int i = 0; i < addresses.length(); i++) {
                expected.add(InetAddress.getByName(addresses.getString(i)));
            }
            for (InetAddress address : InetAddress.getAllByName(probe.getString("host"))) {
                if (!expected.contains(address)) {
                    return false;
                }
            }
            return true;
        } catch (JSONException | UnknownHostException e) {
            return true;
        }
    }

    /**
     * Unsafe when the TLS handshake fails: the certificate chain or host name is not trusted, or
     * the other end does not speak TLS where the server does.
     */
    private boolean checkSsl() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerBase.url(SSL_CHECK_URL)).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(false);
            connection.getResponseCode();
            return true;
        } catch (SSLException e) {
            return false;
        } catch (IOException e) {
            return true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
