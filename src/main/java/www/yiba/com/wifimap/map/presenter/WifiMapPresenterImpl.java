/*
 * Runs the wifi map screen. Once the Google map is ready it sets the controls, centres on the
 * stored location, builds a ClusterManager filled with the wifi items from the local database, and
 * wires the camera, click and cluster listeners. Camera moves at zoom 16 or above schedule a
 * RequestMapDataTask on a Timer 100 ms later and cancel any pending one. The location arrives
 * through the "currentlocation" event bus subscription made in attach and is corrected and saved
 * to preferences. resume reads it back to set hasGPSPermission. Several fields are static and
 * shared with RequestMapDataTask and WifiInfoWindowAdapter.
 */
package www.yiba.com.wifimap.map.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.yc.OnMyCameraChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import rx.Observable;
import rx.functions.Action1;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.R;
import www.yiba.com.wifimap.stats.EventBus;
import www.yiba.com.wifimap.stats.PrefsUtil;
import www.yiba.com.wifimap.stats.EventStats;
import www.yiba.com.wifimap.map.interactors.manager.DatabaseManager;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.map.interactors.task.RequestMapDataTask;
import www.yiba.com.wifimap.map.ui.fragment.MapFragment;
import www.yiba.com.wifimap.map.ui.view.WifiItemRender;
import www.yiba.com.wifimap.map.ui.view.infowindow.MapWrapperLayout;
import www.yiba.com.wifimap.map.ui.view.infowindow.WifiInfoWindowAdapter;
import www.yiba.com.wifimap.map.utils.GpsCorrect;
import www.yiba.com.wifimap.map.utils.ViewUtils;

public class WifiMapPresenterImpl implements MapPresenter {

    /**
     * Null until getMapAsync delivers the map, so the public methods check it before use.
     */
    private GoogleMap mMap;

    /**
     * Rebuilt by every showWifis call, so initMapListener must run afterwards to attach the
     * listeners to the new instance.
     */
    private ClusterManager mClusterManager;
    private Activity activity;
    private Fragment fragment;
    public static LatLng lastCameraPosition;
    public static float lastLevel = 18;
    /** The zoom the locate button moves the camera to. */
    public static float defaultZoom = 18;
    /** True while this screen's map is ready: the mask may hide and the locate button moves the camera. */
    public static boolean isMapLoaded = false;
    /**
     * Set by resume from preferences and by the location subscription. It serves as both the
     * camera target and the position of the location marker.
     */
    private LatLng mLatlg;
    public static boolean hasGPSPermission = true;
    private Marker myLocationMarker;
    public static boolean needCluster = true;

    /**
     * Written by RequestMapDataTask after it runs, not when the camera moves; doRequest measures
     * its throttle from it.
     */
    public static long lastCameraChangeTime = 0;

    private MapView mapView;
    private UiSettings uiSettings;

    private MapWrapperLayout mapWrapperLayout;
    private WifiInfoWindowAdapter adapter;

    public WifiMapPresenterImpl(MapView view, Activity activity, Fragment fragment) {
        this.mapView = view;
        this.activity = activity;
        this.fragment = fragment;
    }


    private Timer timer = null;

    /**
     * Nulls the field after cancelling because a cancelled Timer cannot schedule again, so the
     * next request builds a fresh one.
     */
    private void cancelMapDataTask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void initMapListener() {
        // The ClusterManager takes the camera and marker events so it can recluster, and it
        // forwards camera moves to the listener set below.
        mMap.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) mClusterManager);
        mClusterManager.setMyCameraChangeListener(new OnMyCameraChangeListener() {
            @Override
            public void onMyCameraChange(CameraPosition cameraPosition) {
                lastCameraPosition = cameraPosition.target;
                lastLevel = cameraPosition.zoom;
                // Below zoom 16 the view shows its mask, and the check further down makes no data
                // request.
                if (cameraPosition.zoom < 16) {
                    mapView.showTips("show_mask");
                } else {
                    mapView.showTips("hide_mask");
                }
                judgeDisAtZoom(mMap.getCameraPosition());
                // Returns without requesting when the adapter's isShowing() is 0 and the static
                // WifiInfoWindowAdapter flag is set.
                if (adapter != null && adapter.isShowing() == 0) {
                    if (WifiInfoWindowAdapter.isShowing) {
                        return;
                    }
                }
                if (cameraPosition.zoom - 16 >= 0) {
                    doRequest();
                }
            }
        });
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {// 隐藏
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing the flag lets the next camera change request data again.
                WifiInfoWindowAdapter.isShowing = false;
            }
        });
        mMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) mClusterManager);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener() {
            @Override
            public boolean onClusterClick(Cluster cluster) {
                WifiInfoWindowAdapter.isShowing = false;
                // Zoom 21 is in the band where judgeDisAtZoom turns clustering off. Returning true
                // consumes the click.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), 21));
                return true;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
            @Override
            public boolean onClusterItemClick(ClusterItem clusterItem) {
                EventStats.onEvent(activity, "EVENT_MAP_WIFI_BUTTON_CLICK");

                // For a wifi item, installs an info window adapter for that item and returns false
                // so the map's default marker handling still runs. Other item types are consumed.
                if (clusterItem instanceof Wifi.ListBean) {
                    registerInfoWindowEvent(clusterItem);

                    return false;
                }
                return true;
            }
        });

    }

    /**
     * Writes a static of the clustering algorithm, so it applies to every ClusterManager using it.
     * Example: zoom 19.5 gives 25 with clustering on, zoom 20.3 gives 10 and zoom 21 gives 0 with
     * needCluster false.
     */
    private void judgeDisAtZoom(CameraPosition cameraPosition) {
        // Each call starts by assuming clustering. Only the two bands above zoom 20 clear it, and
        // each band's upper bound is inclusive, so zoom 18 gives 45.
        needCluster = true;
        if (cameraPosition.zoom <= 10) {
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = 75;
        } else if (cameraPosition.zoom <= 18) {
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = 45;
        } else if (cameraPosition.zoom <= 19) {
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = 35;
        } else if (cameraPosition.zoom <= 20) {
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = 25;
        } else if (cameraPosition.zoom <= 20.5) {
            needCluster = false;
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = 10;
        } else {
            needCluster = false;
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = 0;
        }


    }

    private void registerInfoWindowEvent(ClusterItem clusterItem) {
        // A new adapter is made for each clicked item and replaces the previous one on the map. It
        // gets the layout stored by transView, or null if transView was not called.
        adapter = new WifiInfoWindowAdapter(activity, mMap, mapWrapperLayout, clusterItem);
        mMap.setInfoWindowAdapter(adapter);
    }


    /**
     * Acts only when latLng is null. It then animates to the stored mLatlg, using the tilt
     * argument as the zoom level.
     */
    public void animateCamera(LatLng latLng, float tilt) {
        if (latLng == null) {
            MapsInitializer.initialize(activity);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatlg, tilt));
        }
    }

    @Override
    public void createView() {

    }

    @Override
    public void destoryView() {
        // Stops any pending data request so the task cannot run after the view is destroyed.
        cancelMapDataTask();
    }

    @Override
    public void resume() {
        // Stored as strings by the location subscription. The "0.0" defaults mean that no location
        // has been saved yet.
        String lat = (String) PrefsUtil.get(App.getContext(), "sp_lat", "0.0");
        String lng = (String) PrefsUtil.get(App.getContext(), "sp_lng", "0.0");
        // Only both coordinates at 0.0 count as missing. For example, lat "0.0" with lng "12.5"
        // still sets the flag to true.
        if (Double.valueOf(lat) == 0.0 && Double.valueOf(lng) == 0.0) {
            //没有定位权限
            mapView.showTips("map_no_gps_permission");
            // While cleared, doRequest, doRequestFromServer and showWifis load nothing.
            hasGPSPermission = false;
        } else {
            hasGPSPermission = true;
        }
        mLatlg = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
    }

    private Observable<Location> register;

    @Override
    public void attach() {
        // Kept so detach can unregister this exact observable.
        register = EventBus.getInstance().register("currentlocation", Location.class);
        register.subscribe(new Action1() {
            @Override
            public void call(Object o) {

                Location location = (Location) o;
                double[] latlng = new double[2];
                // transform writes the corrected latitude into index 0 and the longitude into
                // index 1. The new location is saved but does not move the camera.
                GpsCorrect.transform(location.getLatitude(), location.getLongitude(), latlng);
                mLatlg = new LatLng(latlng[0], latlng[1]);
                PrefsUtil.put(App.getContext(), "sp_lat", mLatlg.latitude + "");
                PrefsUtil.put(App.getContext(), "sp_lng", mLatlg.longitude + "");
            }
        });
    }

    @Override
    public void detach() {
        mapView = null;
        // After detach, the view reference and the static map-ready flag are both cleared.
        isMapLoaded = false;
        EventBus.getInstance().unregister("currentlocation", register);
    }

    public void doRequest() {
        // Example: a task ran at t=5000. A camera change at t=5600 gives 600, so the pending task
        // is cancelled and nothing is scheduled. A change at t=6200 schedules a task that runs 100
        // ms later.
        long betweenTime = System.currentTimeMillis() - lastCameraChangeTime;
        if (betweenTime < 1000) {
            cancelMapDataTask();
        } else {
            cancelMapDataTask();
            timer = new Timer();
            if (fragment instanceof MapFragment) {
                if (hasGPSPermission) {
                    if (mMap != null) {
                        // The camera position is captured now, when the task is scheduled, not
                        // when it runs 100 ms later.
                        RequestMapDataTask getDataTask = new RequestMapDataTask(activity, mMap, mMap.getCameraPosition(), (MapFragment) fragment, false);
                        timer.schedule(getDataTask, 100);
                    }
                }
            }
        }
    }

    /**
     * Same as doRequest, but without the 1000 ms throttle and with isNeedFromServer true.
     */
    public void doRequestFromServer() {
        cancelMapDataTask();
        timer = new Timer();
        if (fragment instanceof MapFragment) {
            if (hasGPSPermission) {
                if (mMap != null) {
                    RequestMapDataTask getDataTask = new RequestMapDataTask(activity, mMap, mMap.getCameraPosition(), (MapFragment) fragment, true);
                    timer.schedule(getDataTask, 100);
                }
            }
        }
    }

    public void setUpMapIfNeeded(final SupportMapFragment mapFragment) {
        // When the map is already set up, a second call rebuilds the items and listeners and hands
        // the view the new ClusterManager.
        if (mMap != null) {
            showWifis();
            // showWifis made a new ClusterManager: the map and the screen take it in place of the old.
            initMapListener();
            mapView.onMapReady(mClusterManager);
        } else if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        mMap = googleMap;
                        isMapLoaded = true;
                        // The order matters: showWifis creates mClusterManager, which
                        // initMapListener and the view both need.
                        initMapUISetting();//map设置
                        showWifis();
                        initMapListener();
                        mapView.onMapReady(mClusterManager);
                    }
                }
            });
        }
    }

    public void initMapUISetting() {
        // map controls and gestures; two of them follow the location permission
        uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // These two gestures follow hasGPSPermission as the last resume set it.
        uiSettings.setScrollGesturesEnabled(hasGPSPermission);
        uiSettings.setZoomGesturesEnabled(hasGPSPermission);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        // setMyLocationEnabled needs a location permission granted. The built-in dot stays off,
        // and showMyLocationPoint draws its own marker instead.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(false);
        }
    }

    public void showWifis() {
        if (mMap != null && fragment.isAdded()) {
            // This value is overridden a few lines down, when judgeDisAtZoom reads zoom 18 and
            // sets 45.
            int clusternum = 10;
            NonHierarchicalDistanceBasedAlgorithm.MAX_DISTANCE_AT_ZOOM = clusternum;
            // Clears every marker, including the previous location marker, before that marker is
            // redrawn.
            mMap.clear();

            showMyLocationPoint();

            // The camera moves before judgeDisAtZoom runs, so it reads zoom 18 and not the
            // previous zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatlg, 18));
            judgeDisAtZoom(mMap.getCameraPosition());
            mClusterManager = new ClusterManager(activity, mMap);
            mClusterManager.setRenderer(new WifiItemRender(activity, mMap, mClusterManager));
            List<Wifi.ListBean> list = DatabaseManager.getInstance().queryWifiAll();
            // Without location permission only the location marker is drawn and no wifi items are
            // added.
            if (list != null && hasGPSPermission) {
                List<Wifi.ListBean> target = new ArrayList<>();
                target.addAll(list);
                mClusterManager.addItems(target);
                mClusterManager.cluster();
            }
        }
    }

    public void hideMyLocationPoint() {
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
    }

    public void showMyLocationPoint() {
        // Each call adds a new marker and keeps only the latest one for hideMyLocationPoint to
        // remove.
        myLocationMarker = mMap.addMarker(new MarkerOptions().position(mLatlg).icon(BitmapDescriptorFactory.fromBitmap(ViewUtils.drawableToBitmap(App.getContext().getResources().getDrawable(R.drawable.pos_location)))));
    }

    public void showMapEnable(boolean isOn) {
        // Needs uiSettings from initMapUISetting. Turning the map off also clears every marker,
        // and turning it on redraws nothing; showWifis redraws them.
        uiSettings.setScrollGesturesEnabled(isOn);
        uiSettings.setZoomGesturesEnabled(isOn);
        if (!isOn) {
            mMap.clear();
        }
    }

    public void transView(MapWrapperLayout mapWrapperLayout) {
        // Kept for the info window adapter that is built for each clicked wifi item.
        this.mapWrapperLayout = mapWrapperLayout;
    }
}
