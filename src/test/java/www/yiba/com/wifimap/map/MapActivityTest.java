/*
 * Drives the WiFi map from its list entry (MapIconView) into MapActivity against a local server
 * that serves hotspots and places from a temporary JSON file, and checks markers, clustering, the
 * camera, the info window, refresh, locate, the half-hourly nearby refresh and the database
 * queries. setUp resets the static presenter, task and window state, empties the database and
 * writes a saved position and a fresh nearby-refresh time to Prefs, so every test starts alike.
 * Asynchronous work is awaited by polling: waitFor idles the main looper until a condition holds,
 * settle idles it repeatedly so late answers land, and waitForRead waits for the camera change
 * that opening causes. Marker sets are compared as sorted toString lists, so their order never
 * matters.
 */
package www.yiba.com.wifimap.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braterix.sharewe.lite.activity.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.activity.MapActivity;
import www.yiba.com.wifimap.map.interactors.manager.DatabaseManager;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.map.interactors.task.RequestMapDataTask;
import www.yiba.com.wifimap.map.presenter.WifiMapPresenterImpl;
import www.yiba.com.wifimap.map.ui.view.infowindow.WifiInfoWindowAdapter;
import www.yiba.com.wifimap.map.utils.MathUtils;
import www.yiba.com.wifimap.util.Prefs;
import www.yiba.com.wifimap.view.MapIconView;

/**
 * The free-WiFi map from its screen (MapActivity) and its entry (MapIconView), on the stand-in
 * map, with a saved location and the local server. The user is in Lisbon: outside China, where no
 * coordinate shift applies, so positions compare as given.
 */
@RunWith(RobolectricTestRunner.class)
// The device has Google Play services: the entry opens the map only where they are. The location
// still comes through LocationManager.
@Config(shadows = HostDevice.PlayServices.class)
public class MapActivityTest {

    /**
     * The saved user position. Every hotspot in these tests sits a small offset in degrees from
     * it, and the user's own marker sits on it.
     */
    static final double LAT = 38.7;
    static final double LNG = -9.14;

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<MapActivity> controller;
    /**
     * Wall-clock time taken just before the entry is tapped. waitForRead treats a camera-change
     * stamp at or after it as the read caused by this opening.
     */
    private long openedAt;

    @Before
    public void setUp() {
        // The map's process-wide state, as at a fresh start.
        RequestMapDataTask.lastZoom = 18;
        // These statics outlive a test, so a previous test's stamp would satisfy the waits on
        // lastCameraChangeTime > 0 at once. Zero makes those waits depend on a new camera change.
        WifiMapPresenterImpl.lastCameraChangeTime = 0;
        WifiInfoWindowAdapter.isShowing = false;
        // Starts from no stored rows, so counts such as queryWifiAll().size() == 15 reflect only
        // this test.
        DatabaseManager.getInstance().deleteAll(Wifi.ListBean.class);
        // Saved as strings, the same form LocationTrackerTest finds the tracker storing. Opening
        // the map centres the camera here.
        Prefs.put(app, "sp_lat", LAT + "");
        Prefs.put(app, "sp_lng", LNG + "");
        // the nearby cache was just refreshed
        Prefs.put(app, "sp_update_near_map", System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // controller and server stay null in the tests that never open the map or start the
        // server, such as the database and distance checks.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty(ServerBase.PROPERTY);
    }

    @Test
    public void openShowsSavedPositionUserAndStoredWifi() throws Exception {
        // Empty hotspot and place lists, so only the rows saved locally can become markers.
        startServer(new JsonArray(), new JsonArray());
        // Three rows within about 60 m of the user, each on its own spot, so at the opening zoom
        // all three show separately beside the user's marker.
        save(bean("Home", "b1", LAT + 0.0004, LNG + 0.0003), bean("Shop", "b2", LAT - 0.0003, LNG + 0.0005),
                bean("Park", "b3", LAT + 0.0001, LNG - 0.0005));
        GoogleMap map = openMap();
        waitForRead();

        // The camera opens on the position saved in setUp, at zoom 18.
        assertEquals(new LatLng(LAT, LNG), map.getCameraPosition().target);
        assertEquals(18f, map.getCameraPosition().zoom, 0);
        // The user's marker at (LAT, LNG) is part of the expected set, so four positions in all.
        List<String> expected = positions(new LatLng(LAT, LNG), new LatLng(LAT + 0.0004, LNG + 0.0003),
                new LatLng(LAT - 0.0003, LNG + 0.0005), new LatLng(LAT + 0.0001, LNG - 0.0005));
        assertEquals(expected, positions(map));

        // back on the screen, a camera move reads the same items again, once
        controller.pause().resume();
        // Zeroed after the resume, so the wait below can only pass on the camera move that
        // follows.
        WifiMapPresenterImpl.lastCameraChangeTime = 0;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 17));
        waitFor(() -> WifiMapPresenterImpl.lastCameraChangeTime > 0);
        // settle gives a second read of the same rows time to land. Duplicate markers from such a
        // read would break the equality.
        settle();
        assertEquals(expected, positions(map));
    }

    @Test
    public void cameraChangeLoadsEveryTypeAndPageOnceAndMaskShowsFartherOut() throws Exception {
        JsonArray hotspots = new JsonArray();
        List<LatLng> expected = new ArrayList<>();
        expected.add(new LatLng(LAT, LNG));
        // Hotspot i sits 0.0002·(i+1)° north and 0.00031·(i+1)° west of the user, so the last one
        // (i = 14) is 0.003° north and 0.00465° west, well inside the ±0.01° box queried below.
        for (int i = 0; i < 15; i++) {
            // types 1 and 3 (one each, a page of one) and thirteen of type 2 (two pages)
            int type = i == 0 ? 1 : i == 1 ? 3 : 2;
            double lat = LAT + 0.0002 * (i + 1);
            double lng = LNG - 0.00031 * (i + 1);
            hotspots.add(hotspot("Net" + i, "bssid" + i, lat, lng, type));
            expected.add(new LatLng(lat, lng));
        }
        // About 0.05° (some 5.5 km) north of the user, so it is left out of the expected markers.
        hotspots.add(hotspot("Far", "far", LAT + 0.05, LNG, 1));
        startServer(hotspots, new JsonArray());
        final GoogleMap map = openMap();

        // Opening fetches the nearby hotspots from the server, and the wait ends once fifteen rows
        // are stored.
        waitFor(() -> DatabaseManager.getInstance().queryWifiAll().size() == 15);
        // Thirteen type-2 rows in the box means the page after the first was fetched and stored
        // too.
        assertEquals(13, DatabaseManager.getInstance().queryWifi(LAT - 0.01, LNG - 0.01, LAT + 0.01, LNG + 0.01, 2).size());
        // At zoom 21 every hotspot gets its own marker: 15 plus the user makes the 16 waited for.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 21));
        waitFor(() -> map.getMarkers().size() >= 16);
        settle();
        assertEquals(positions(expected.toArray(new LatLng[0])), positions(map));

        // Zooming out to 15 should bring up the grey mask and set the tip to the enlarge prompt.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 15));
        final View mask = controller.get().findViewById(R.id.grey_mask);
        waitFor(() -> mask.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.tip_map_enlarge),
                ((TextView) controller.get().findViewById(R.id.tip_map)).getText().toString());
    }

    @Test
    public void refreshReadsServerAndLocateFollowsTheUser() throws Exception {
        JsonArray hotspots = new JsonArray();
        // s1 is both stored and served, while n1 is only served, so n1 can appear only after a
        // server read.
        hotspots.add(hotspot("Stored", "s1", LAT + 0.0002, LNG + 0.0002, 1));
        hotspots.add(hotspot("New", "n1", LAT - 0.0004, LNG - 0.0001, 1));
        startServer(hotspots, new JsonArray());
        save(bean("Stored", "s1", LAT + 0.0002, LNG + 0.0002));
        final GoogleMap map = openMap();
        waitForRead();
        // Because setUp marked the nearby cache fresh, the opening read comes from the database
        // and n1 is absent.
        assertFalse(positions(map).contains(new LatLng(LAT - 0.0004, LNG - 0.0001).toString()));

        // The refresh shows its toast at once, then fetches from the server, after which n1's
        // marker appears.
        controller.get().findViewById(R.id.iv_refresh).performClick();
        assertEquals("Map refreshed", ShadowToast.getTextOfLatestToast());
        waitFor(() -> positions(map).contains(new LatLng(LAT - 0.0004, LNG - 0.0001).toString()));

        // The permissions plus an enabled location service and network provider let the locate
        // button request a fix from LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Moves 0.01° north first, so the next assertion shows that locate brought the camera
        // back.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 0.01, LNG), 17));
        clickLocate();
        // With no new fix yet, locate returns to the saved position at zoom 18.
        assertCamera(map, new LatLng(LAT, LNG), 18);

        // the locate button started a new fix: it reaches the map
        for (String provider : locationManager.getAllProviders()) {
            // Every provider gets the same fix, so it arrives whichever provider the request
            // listens on. Time, elapsed-realtime time and accuracy are all filled in.
            Location fix = new Location(provider);
            fix.setLatitude(LAT + 0.002);
            fix.setLongitude(LNG + 0.002);
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
        }
        // Runs the location callbacks queued on the main looper before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        clickLocate();
        // The second locate follows the new fix, 0.002° north and east of the saved point.
        assertCamera(map, new LatLng(LAT + 0.002, LNG + 0.002), 18);
    }

    @Test
    public void aViewAcrossTheDateLineShowsTheWifiOfEachSideOnce() throws Exception {
        // East and west are each 0.0004° of longitude from the ±180° line, on opposite sides, so
        // one view centred on longitude 180 holds both.
        LatLng east = new LatLng(LAT + 0.0002, 179.9996);
        LatLng west = new LatLng(LAT - 0.0002, -179.9996);
        JsonArray hotspots = new JsonArray();
        hotspots.add(hotspot("East", "e1", east.latitude, east.longitude, 1));
        hotspots.add(hotspot("West", "w1", west.latitude, west.longitude, 1));
        startServer(hotspots, new JsonArray());
        save(bean("East", "e1", east.latitude, east.longitude), bean("West", "w1", west.latitude, west.longitude));
        final GoogleMap map = openMap();
        waitForRead();
        List<String> expected = positions(new LatLng(LAT, LNG), east, west);

        WifiMapPresenterImpl.lastCameraChangeTime = 0;
        // Centring on longitude 180 gives a view whose west edge has a larger raw longitude than
        // its east edge.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, 180), 18));
        waitFor(() -> WifiMapPresenterImpl.lastCameraChangeTime > 0);
        settle();
        // Three markers, the user's and one per side, so neither WiFi was added twice.
        assertEquals(expected, positions(map));
        // a single WiFi, not a cluster of two copies: its tap shows its window
        Marker eastMarker = markerAt(map, east);
        // Tapping a single WiFi marker opens its info window, whereas tapping a cluster zooms in
        // (see clusterTapZoomsInAndWifiTapShowsItsWindow).
        map.clickMarker(eastMarker);
        assertTrue(eastMarker.isInfoWindowShown());

        // a refresh there asks the server once for the whole view
        controller.get().findViewById(R.id.iv_refresh).performClick();
        // The refresh rebuilds the markers, and getting back exactly these three positions shows
        // that the server's answer duplicated neither side.
        waitFor(() -> positions(map).equals(expected));
        settle();
        Marker westMarker = markerAt(map, west);
        map.clickMarker(westMarker);
        assertTrue(westMarker.isInfoWindowShown());
    }

    @Test
    public void clusterTapZoomsInAndWifiTapShowsItsWindow() throws Exception {
        JsonArray places = new JsonArray();
        // One place at Solo's spot, whose address Solo's info window is expected to show.
        JsonObject place = new JsonObject();
        place.add("position", position(LAT - 0.0005, LNG));
        place.addProperty("address", "Rua Augusta, Lisboa, Portugal");
        places.add(place);
        startServer(new JsonArray(), places);
        // PairA and PairB are about 3 m apart (0.00003° north, 0.00001° east), so they cluster at
        // the opening zoom. Solo is 0.0005° (about 56 m) south of the user.
        save(bean("PairA", "p1", LAT + 0.0004, LNG + 0.0005), bean("PairB", "p2", LAT + 0.00043, LNG + 0.00051),
                bean("Solo", "s1", LAT - 0.0005, LNG));
        final GoogleMap map = openMap();
        waitForRead();
        // Three markers: the user's, Solo's and the pair's cluster.
        assertEquals(3, map.getMarkers().size());

        // The cluster is the one marker at neither the user's nor Solo's position.
        Marker cluster = markerAway(map, new LatLng(LAT, LNG), new LatLng(LAT - 0.0005, LNG));
        map.clickMarker(cluster);
        // Tapping the cluster zooms to 21 on it, where the pair splits into two, making four
        // markers.
        waitFor(() -> map.getMarkers().size() == 4);
        assertCamera(map, cluster.getPosition(), 21);

        Marker solo = markerAt(map, new LatLng(LAT - 0.0005, LNG));
        map.clickMarker(solo);
        assertTrue(solo.isInfoWindowShown());
        final View window = map.getInfoWindowView();
        assertEquals("Solo", text(window, R.id.tv_info_window_ssid));
        // 0.0005° of latitude is about 55.6 m, shown rounded to whole metres.
        assertEquals("56m", text(window, R.id.tv_info_window_distance));
        // The address fills in after the window is shown, hence the wait.
        waitFor(() -> text(window, R.id.tv_info_window_location).equals("Rua Augusta, Lisboa, Portugal"));
    }

    @Test
    public void mapEntryRefreshesNearbyWifiAtMostEveryHalfHour() throws Exception {
        JsonArray hotspots = new JsonArray();
        hotspots.add(hotspot("One", "o1", LAT + 0.001, LNG + 0.001, 1));
        hotspots.add(hotspot("Two", "o2", LAT - 0.002, LNG + 0.0015, 2));
        startServer(hotspots, new JsonArray());
        // A zero refresh time makes the nearby data stale, so showing the entry fetches it.
        Prefs.put(app, "sp_update_near_map", 0L);
        // The activity hosting the entry. The entry's row is kept so it can be set as content
        // again later.
        Activity list = (Activity) showEntry().getContext();
        View row = ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> DatabaseManager.getInstance().queryWifiAll().size() == 2);

        // Adds the third hotspot under the server object's monitor, since the server answers
        // requests on its own threads.
        synchronized (server) {
            server.collection("hotspots").add(hotspot("Three", "o3", LAT + 0.003, LNG - 0.0025, 3));
        }
        // Swapping the content out and back detaches and re-attaches the entry, which makes it
        // check the refresh time again.
        list.setContentView(new View(list));
        list.setContentView(row);
        settle();
        // Within half an hour of the last refresh nothing is fetched, so the count stays at 2 even
        // though the server now has three.
        assertEquals(2, DatabaseManager.getInstance().queryWifiAll().size());

        // 31 minutes ago is past the 30-minute limit, so the next attach fetches again and stores
        // Three.
        Prefs.put(app, "sp_update_near_map", System.currentTimeMillis() - 31 * 60 * 1000L);
        list.setContentView(new View(list));
        list.setContentView(row);
        waitFor(() -> DatabaseManager.getInstance().queryWifiAll().size() == 3);
    }

    @Test
    public void mapEntryStoresEveryPageOfEachType() throws Exception {
        JsonArray hotspots = new JsonArray();
        // Spaced 0.0002° apart northward, all within the nearby area around the user.
        for (int i = 0; i < 11; i++) {
            // eleven of type 1: two pages
            hotspots.add(hotspot("Net" + i, "bssid" + i, LAT + 0.0002 * (i + 1), LNG, 1));
        }
        startServer(hotspots, new JsonArray());
        Prefs.put(app, "sp_update_near_map", 0L);
        showEntry();
        // All eleven stored means the entry also asked for the page after the first.
        waitFor(() -> DatabaseManager.getInstance().queryWifiAll().size() == 11);
    }

    @Test
    public void wifiWithoutNameOnAnotherSpotIsMovedAside() {
        // Two rows on the same point, the second without an ssid.
        List<Wifi.ListBean> list = www.yiba.com.wifimap.util.JsonUtil.fromJson("{list:[{ssid:'Home',bssid:'h1',lat:" + LAT
                + ",lng:" + LNG + "},{bssid:'h2',lat:" + LAT + ",lng:" + LNG + "}]}", Wifi.class).getList();
        new www.yiba.com.wifimap.map.interactors.impl.MapDataInteractorImpl().rePositionWifi(list);
        // Checks only that the nameless row left the shared point, not where it went.
        assertFalse(list.get(1).getLat() == LAT && list.get(1).getLng() == LNG);
    }

    @Test
    public void clustersFollowTheZoom() throws Exception {
        startServer(new JsonArray(), new JsonArray());
        // P and Q 20 m apart, R on P's spot
        save(bean("P", "c1", LAT + 0.0003, LNG + 0.0002), bean("Q", "c2", LAT + 0.00048, LNG + 0.0002),
                bean("R", "c3", LAT + 0.0003, LNG + 0.0002));
        final GoogleMap map = openMap();
        waitForRead();

        // At zoom 16 P, Q and R merge into one cluster: two markers with the user's.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 16));
        waitFor(() -> map.getMarkers().size() == 2);
        settle();
        assertEquals(2, map.getMarkers().size());

        // At 19 P and Q, about 20 m apart, split, while R stays with P: three markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 19));
        waitFor(() -> map.getMarkers().size() == 3);
        // At 21 even R, on P's very spot, gets its own marker: the user plus three.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 21));
        waitFor(() -> map.getMarkers().size() == 4);
    }

    @Test
    public void distanceIsInMetresBelowAKilometre() {
        MathUtils mathUtils = new MathUtils();
        // 0.021° of latitude is about 2,335 m, which is over a kilometre, so it is shown in km
        // with one decimal: 2.3km.
        assertEquals("56m", mathUtils.computeDistance(new LatLng(LAT, LNG), new LatLng(LAT - 0.0005, LNG)));
        assertEquals("2.3km", mathUtils.computeDistance(new LatLng(LAT, LNG), new LatLng(LAT + 0.021, LNG)));
    }

    @Test
    public void databaseQueriesByBoxAndType() {
        Wifi.ListBean open = bean("Open", "d2", LAT + 0.001, LNG + 0.001);
        open.setWifiType(2);
        // Outside lies 0.02° north, beyond the ±0.01° box queried below.
        save(bean("Free", "d1", LAT, LNG), open, bean("Outside", "d3", LAT + 0.02, LNG));
        // d1 saved a second time, and the total of 3 below shows it added no row.
        save(bean("Free", "d1", LAT, LNG));
        DatabaseManager db = DatabaseManager.getInstance();

        assertEquals(3, db.queryWifiAll().size());
        // queryWifi filters by box and type, and queryWifiAllType by box alone, so Outside never
        // appears and Free and Open split by type.
        assertEquals(Arrays.asList("Free"), ssids(db.queryWifi(LAT - 0.01, LNG - 0.01, LAT + 0.01, LNG + 0.01, 1)));
        assertEquals(Arrays.asList("Open"), ssids(db.queryWifi(LAT - 0.01, LNG - 0.01, LAT + 0.01, LNG + 0.01, 2)));
        assertEquals(Arrays.asList("Free", "Open"), ssids(db.queryWifiAllType(LAT - 0.01, LNG - 0.01, LAT + 0.01, LNG + 0.01)));
    }

    // ---- helpers ----

    private static List<String> ssids(List<Wifi.ListBean> beans) {
        List<String> ssids = new ArrayList<>();
        for (Wifi.ListBean bean : beans) {
            ssids.add(bean.getSsid());
        }
        // A null comparator means natural String order, so results compare whatever order a query
        // returned them in.
        ssids.sort(null);
        return ssids;
    }

    /**
     * Writes both lists as one JSON object to a temporary file for the server to serve, then
     * points the app at the server through the system property.
     */
    private void startServer(JsonArray hotspots, JsonArray places) throws IOException {
        JsonObject data = new JsonObject();
        data.add("hotspots", hotspots);
        data.add("places", places);
        File file = File.createTempFile("map-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new LocalServer(0, file).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
    }

    /**
     * A hotspot in the server's JSON form: position as a nested object and an empty password.
     */
    static JsonObject hotspot(String ssid, String bssid, double lat, double lng, int type) {
        JsonObject hotspot = new JsonObject();
        hotspot.addProperty("ssid", ssid);
        hotspot.addProperty("bssid", bssid);
        hotspot.add("position", position(lat, lng));
        hotspot.addProperty("type", type);
        hotspot.addProperty("password", "");
        return hotspot;
    }

    private static JsonObject position(double lat, double lng) {
        JsonObject position = new JsonObject();
        position.addProperty("lat", lat);
        position.addProperty("lng", lng);
        return position;
    }

    /** A hotspot as the map server sends it (type 1). */
    static Wifi.ListBean bean(String ssid, String bssid, double lat, double lng) {
        // Parses through the app's own JsonUtil with unquoted keys, and the ssid and bssid are
        // spliced inside single quotes, so neither may contain one.
        Wifi.ListBean bean = www.yiba.com.wifimap.util.JsonUtil.fromJson("{list:[{ssid:'" + ssid + "',bssid:'" + bssid
                + "',lat:" + lat + ",lng:" + lng + "}]}", Wifi.class).getList().get(0);
        // The JSON here carries no type, so type 1 is set on the parsed bean.
        bean.setWifiType(1);
        return bean;
    }

    private static void save(Wifi.ListBean... beans) {
        List<Wifi.ListBean> list = new ArrayList<>();
        for (Wifi.ListBean bean : beans) {
            list.add(bean);
        }
        DatabaseManager.getInstance().saveWifi(list);
    }

    /** The WiFi list's map row (yiba_header_item) on a screen; its map entry. */
    private MapIconView showEntry() {
        // A plain Activity hosts the row, and setup takes it through create, start and resume so
        // the row is attached.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        list.setContentView(R.layout.yiba_header_item);
        // The entry is the parent of the row's back image.
        return (MapIconView) list.findViewById(R.id.yiba_wifi_fragment_back_image).getParent();
    }

    /** Taps the list's map entry and opens the screen it starts. */
    private GoogleMap openMap() {
        // Taken before the tap, so any camera change caused by this opening has a stamp at or
        // after it.
        openedAt = System.currentTimeMillis();
        showEntry().performClick();
        // The tap only records the start intent, and the map screen is then built from that intent
        // here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        // The map fragment is a child of the fragment placed in the content view.
        SupportMapFragment mapFragment = (SupportMapFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        // The callback is posted to the main looper, so it is waitFor's idling that delivers it.
        // The one-element array lets the lambda hand the map out.
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Waits until the camera change of opening has read the map's data. */
    private void waitForRead() {
        // The presenter stamps lastCameraChangeTime when it handles a camera change, so a stamp no
        // earlier than openedAt belongs to this opening.
        waitFor(() -> WifiMapPresenterImpl.lastCameraChangeTime >= openedAt);
        settle();
    }

    private void clickLocate() {
        controller.get().findViewById(R.id.iv_locate_my_position).performClick();
        // Runs the click's queued main-thread work so that the camera has moved before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCamera(GoogleMap map, LatLng target, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        // Coordinates must match within 1e-6° and the zoom exactly.
        assertEquals(target.latitude, camera.target.latitude, 1e-6);
        assertEquals(target.longitude, camera.target.longitude, 1e-6);
        assertEquals(zoom, camera.zoom, 0);
    }

    private static List<String> positions(LatLng... latLngs) {
        List<String> list = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            // Sorting the toString forms makes equal lists mean equal positions counted with
            // repeats, whatever the marker order.
            list.add(latLng.toString());
        }
        list.sort(null);
        return list;
    }

    private static List<String> positions(GoogleMap map) {
        List<LatLng> latLngs = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            latLngs.add(marker.getPosition());
        }
        return positions(latLngs.toArray(new LatLng[0]));
    }

    private static Marker markerAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            // Exact LatLng equality, so the marker must sit on the given coordinates with no shift
            // or rounding.
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + position);
    }

    private static Marker markerAway(GoogleMap map, LatLng... others) {
        for (Marker marker : map.getMarkers()) {
            // Returns the first marker whose position matches none of the given ones.
            if (!positions(others).contains(marker.getPosition().toString())) {
                return marker;
            }
        }
        throw new AssertionError("no other marker");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main thread's work until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) {
        // Idles the main looper before every check so the condition sees the latest posted work,
        // and sleeps 20 ms between checks so background threads such as server answers can
        // progress. fail throws, which ends the loop after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(20);
        }
    }

    /** Lets work in flight (server answers, main-thread messages) finish. */
    static void settle() {
        // Fifteen rounds of idling with a 20 ms sleep each, about 300 ms in all.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
