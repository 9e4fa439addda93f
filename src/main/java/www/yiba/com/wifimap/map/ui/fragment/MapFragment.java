/*
 * Hosts the wifi map screen. The presenter is created in onAttach, so every later callback depends
 * on attach having run first. onCreateView inflates the layout, hands the map wrapper to the
 * presenter, wires the locate and refresh buttons, and subscribes to three RxBus channels.
 * onResume and the camera channel both rebind the child map fragment through resume(). onMapReady
 * supplies the cluster manager that the bus handlers feed, and showTips drives the grey mask from
 * message keys. Teardown runs in reverse: onDestroyView releases the presenter's view state and
 * unregisters the processors, and onDetach detaches the presenter.
 */
package www.yiba.com.wifimap.map.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.braterix.sharewe.lite.activity.R;
import com.braterix.wifi.sdk.lib.util.RxBus;

import io.reactivex.functions.Consumer;

import java.util.List;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.map.presenter.MapPresenter.MapView;
import www.yiba.com.wifimap.map.presenter.WifiMapPresenterImpl;
import www.yiba.com.wifimap.util.LocationPermissions;
import www.yiba.com.wifimap.util.LocationTracker;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.map.ui.view.infowindow.MapWrapperLayout;

public class MapFragment extends Fragment implements MapView {

    /**
     * Created in onAttach; the listeners and lifecycle methods below dereference it without a null
     * check.
     */
    private WifiMapPresenterImpl wifiMapPresenterImpl;
    public static List<Wifi.ListBean> wifiInList;
    private ImageView ivLocateMyPosition;
    private ImageView ivRefresh;
    private LinearLayout llMask;
    private TextView tvTips;
    /**
     * Null until onMapReady runs; the bus handlers check it and drop events that arrive before
     * then.
     */
    private ClusterManager mClusterManager;
    MapWrapperLayout mapWrapperLayout;
    /**
     * The registered processors are kept so onDestroyView can unregister the same instances.
     */
    private io.reactivex.processors.FlowableProcessor updateCluster;
    private io.reactivex.processors.FlowableProcessor clearCluster;
    private io.reactivex.processors.FlowableProcessor updateCamera;

    private void initClickListener() {
        ivLocateMyPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without location permission a click does nothing at all.
                if (LocationPermissions.getInstance().hasLocationPermission(getActivity())) {
                    // The camera moves only once the map is loaded, but the location tracker is
                    // started regardless whenever an activity is present.
                    if (WifiMapPresenterImpl.isMapLoaded) {
                        com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
                        wifiMapPresenterImpl.animateCamera(null, WifiMapPresenterImpl.defaultZoom);
                    }
                    if (getActivity() != null) {
                        LocationTracker.getInstance().start(getActivity());
                    }
                }
            }
        });

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears immediately after the request is issued, without waiting for
                // its result.
                wifiMapPresenterImpl.doRequestFromServer();
                Toast.makeText(App.getAppContext(), R.string.yiba_map_refreshed_status, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initMapListener() {
        // Channel names must match the posting side character for character, spelling included.
        updateCluster = RxBus.get().register("update_cluser", List.class);
        updateCluster.onBackpressureBuffer()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<List<ClusterItem>>() {
                    @Override
                    public void accept(List<ClusterItem> o) {
                        if (mClusterManager != null) {
                            // Items that arrive while the fragment is not added are dropped, not
                            // queued for later.
                            if (isAdded()) {
                                try {
                                    mClusterManager.addItems(o);
                                    mClusterManager.cluster();
                                } catch (Exception e) {
                                    // If adding or reclustering throws, the whole item set is
                                    // cleared rather than left partly updated.
                                    mClusterManager.clearItems();
                                }
                            }
                        }
                    }
                });

        clearCluster = RxBus.get().register("clear_cluser", List.class);
        // The payload is ignored; any event on this channel empties the cluster manager.
        clearCluster.onBackpressureBuffer()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        if (mClusterManager != null) {
                            mClusterManager.clearItems();
                        }
                    }
                });

        updateCamera = RxBus.get().register("update_camera_wifi", String.class);
        updateCamera.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // The presenter's last camera-change timestamp is zeroed before the map is
                        // rebound.
                        WifiMapPresenterImpl.lastCameraChangeTime = 0L;
                        resume();
                    }
                });
    }

    private void initViews(View v) {
        ivLocateMyPosition = v.findViewById(R.id.iv_locate_my_position);
        ivRefresh = v.findViewById(R.id.iv_refresh);
        llMask = v.findViewById(R.id.grey_mask);
        tvTips = v.findViewById(R.id.tip_map);
        mapWrapperLayout = v.findViewById(R.id.mapWrapperLayout);
    }

    /**
     * The presenter is reset before the child map fragment is bound, so setUpMapIfNeeded always
     * starts from reset state.
     */
    private void resume() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        wifiMapPresenterImpl.resume();
        wifiMapPresenterImpl.setUpMapIfNeeded(mapFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment is passed both as itself and as the MapView callback, along with its
        // activity.
        wifiMapPresenterImpl = new WifiMapPresenterImpl(this, this.getActivity(), this);
        wifiMapPresenterImpl.attach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        initViews(view);
        // The wrapper must be handed over before the bus subscriptions start delivering cluster
        // updates.
        wifiMapPresenterImpl.transView(mapWrapperLayout);
        initClickListener();
        initMapListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        wifiMapPresenterImpl.destoryView();
        super.onDestroyView();
        // Unregistering stops bus callbacks from touching views that have just been destroyed.
        RxBus.get().unregister("update_cluser", updateCluster);
        RxBus.get().unregister("clear_cluser", clearCluster);
        RxBus.get().unregister("update_camera_wifi", updateCamera);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        wifiMapPresenterImpl.detach();
    }

    @Override
    public void onMapReady(ClusterManager clusterManager) {
        // Kept for the bus handlers, which add, cluster and clear items through it.
        mClusterManager = clusterManager;
    }

    public void snapshotCompleted() {

    }

    public void snapshotSuccess(String name) {

    }

    public void snapshotError() {

    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    @Override
    public void showTips(String tipsMsg) {

        // Recognised keys are show_mask, hide_mask, map_no_gps_permission and locate_failed; any
        // other key is ignored.
        if (TextUtils.equals(tipsMsg, "show_mask")) {
            if (llMask.getVisibility() == View.GONE) {
                llMask.setVisibility(View.VISIBLE);
            }
        } else if (TextUtils.equals(tipsMsg, "hide_mask") && WifiMapPresenterImpl.isMapLoaded) {
            if (llMask.getVisibility() == View.VISIBLE) {
                llMask.setVisibility(View.GONE);
            }
        } else if (TextUtils.equals(tipsMsg, "map_no_gps_permission")) {
            // The permission text is set only when the mask was hidden; if it was already visible,
            // the current text stays.
            if (llMask.getVisibility() == View.GONE) {
                llMask.setVisibility(View.VISIBLE);
                tvTips.setText(App.getAppContext().getString(R.string.yiba_map_no_gps_permission));
            }
        } else if (TextUtils.equals(tipsMsg, "locate_failed")) {
            llMask.setVisibility(View.VISIBLE);
            tvTips.setText(App.getAppContext().getString(R.string.yiba_locate_failed));
            // After 1000 ms the mask is hidden unconditionally, even if another key showed it in
            // the meantime.
            llMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    llMask.setVisibility(View.GONE);
                }
            }, 1000L);
        }

    }

    public void onClaimed(ClusterItem item) {
    }
}
