package com.braterix.speedtest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import www.yiba.com.analytics.http.HttpClient;
import www.yiba.com.analytics.http.HttpResult;
import www.yiba.com.analytics.http.ResponseType;
import www.yiba.com.analytics.http.ServerBase;

/**
 * Loads the speed-test server list and the client's location from the speed-test host service:
 * {"client": {"lat": .., "lon": ..}, "servers": [{"url", "lat", "lon", "name", "country",
 * "sponsor", "host"}, ..]}. Servers are numbered from 0; each one's values are lat, lon, name,
 * country, sponsor and host (index 5, the key of the blacklist). A failed load never finishes, so
 * the caller gives up and starts a new handler next time.
 */
public class GetSpeedTestHostsHandler extends Thread {
    static final String HOSTS_URL = "https://api.example/speedtest/hosts";

    private final HashMap<Integer, String> mapKey = new HashMap<>();
    private final HashMap<Integer, List<String>> mapValue = new HashMap<>();
    private double selfLat = 0.0;
    private double selfLon = 0.0;
    private volatile boolean finished = false;

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        HttpResult result = HttpClient.doGet(ServerBase.url(HOSTS_URL), null, false);
        if (result.getResponseType() != ResponseType.OK) {
            return;
        }
        try {
            JSONObject hosts = new JSONObject(result.getBody());
            JSONObject client = hosts.getJSONObject("client");
            selfLat = client.getDouble("lat");
            selfLon = client.getDouble("lon");
            JSONArray servers = hosts.getJSONArray("servers");
            int count = 0;
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                String lat = server.optString("lat");
                String lon = server.optString("lon");
                try {
                    Double.parseDouble(lat);
                    Double.parseDouble(lon);
                } catch (NumberFormatException e) {
                    continue;
                }
                mapKey.put(count, server.getString("url"));
                mapValue.put(count, Arrays.asList(lat, lon, server.optString("name"), server.optString("country"),
                        server.optString("sponsor"), server.optString("host")));
                count++;
            }
            finished = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
