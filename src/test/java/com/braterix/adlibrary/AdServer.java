package com.braterix.adlibrary;

import android.widget.TextView;
import android.view.View;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifisdk.utils.Base64;

/**
 * The local server as the app's ad center in a test: started on a free port with the ad positions
 * switched to the app's own ads, the ad library's singleton cleared of earlier tests' app.
 */
public final class AdServer {

    public final LocalServer server;

    private AdServer(LocalServer server) {
        this.server = server;
    }

    /**
     * Starts the server; each position named (or 1 to 7 and the watermark 1001) gets status 2,
     * the app's own ads, the other positions 1 to 7 are off. The device's network is WiFi.
     */
    public static AdServer start(Context context, int... ownPositions) throws Exception {
        network(context, ConnectivityManager.TYPE_WIFI, "WIFI");
        LocalServer server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
        List<Integer> own = new ArrayList<>();
        for (int position : ownPositions.length > 0 ? ownPositions : new int[]{1, 2, 3, 4, 5, 6, 7, 1001}) {
            own.add(position);
        }
        JsonArray statuses = new JsonArray();
        for (int position : new int[]{1, 2, 3, 4, 5, 6, 7, 1001}) {
            JsonObject status = new JsonObject();
            status.addProperty("adplaceid", position);
            status.addProperty("status", own.contains(position) ? 2 : 0);
            statuses.add(status);
        }
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("SP_AD_CONFIG_KEY", Base64.encode(statuses.toString().getBytes("UTF-8"))).commit();
        // The SDK's config task, when it runs, stores the switches the server gives: the same.
        synchronized (server) {
            JsonArray places = server.collection("sdk_ad_places");
            while (places.size() > 0) {
                places.remove(0);
            }
            places.addAll(statuses);
        }
        AdAssetsManager manager = AdAssetsManager.getInstance();
        set(manager, "adContext", null);
        set(manager, "feedAdConfig", null);
        ((Map<?, ?>) get(manager, "adConfigMap")).clear();
        return new AdServer(server);
    }

    /** The device's active network: its type (ConnectivityManager.TYPE_...) and, as Android names it, its type name. */
    public static void network(Context context, int type, String typeName) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", typeName);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    public void stop() {
        server.stop();
        System.clearProperty(ServerBase.PROPERTY);
    }

    /** The ad events received, as "event@position", in the order they came. */
    public List<String> events() {
        List<String> names = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("adEvents")) {
                names.add(e.getAsJsonObject().get("event").getAsString() + "@" + e.getAsJsonObject().get("adpositionid").getAsInt());
            }
        }
        return names;
    }

    /** The tracker hits received, as "kind?query". */
    public List<String> tracks() {
        List<String> hits = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.collection("adTracks")) {
                hits.add(e.getAsJsonObject().get("kind").getAsString() + "?" + e.getAsJsonObject().get("query").getAsString());
            }
        }
        return hits;
    }

    /** The ad of that source in the server's data, to change for one test. */
    public JsonObject ad(int source) {
        synchronized (server) {
            for (JsonElement e : server.collection("ads")) {
                if (e.getAsJsonObject().get("source").getAsInt() == source) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (10 s at most); answers whether it held. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The first fragment of that class in the manager or its children's managers. */
    public static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.getHost() == null ? null : find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
