/*
 * Supplies the custom info window view for a tapped wifi marker. The constructor inflates the
 * window, fills it from the item, sets the wrapper layout's offset, and puts a touch listener on
 * the claim button. That listener forwards confirmed clicks to the listener registered through
 * setOnTagTouchListener. getInfoWindow records the marker, so the asynchronous address lookup can
 * call showInfoWindow again once it returns. The map draws info windows as a static image, so
 * later text changes are not shown otherwise.
 */
package www.yiba.com.wifimap.map.ui.view.infowindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.braterix.sharewe.lite.activity.R;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.util.Prefs;
import www.yiba.com.wifimap.map.googlelocation.GoogleLocationUtils;
import www.yiba.com.wifimap.map.googlelocation.model.GoogleLocation;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.map.utils.DisplayUtil;
import www.yiba.com.wifimap.map.utils.MathUtils;

public class WifiInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final View mWindow;
    private Button infoWindowClaim;
    private TextView infoWindowSsid;
    private TextView infoWindowDistance;
    private TextView infoWindowLocation;
    private Activity mContext;
    GoogleMap mMap;
    private LatLng centerPoint;
    private MathUtils mathUtils;
    private int markerDefaultHeight;
    private Marker tMarker;
    private MapWrapperLayout mapWrapperLayout;
    public static boolean isShowing;
    private OnItemTouchListener onItemTouchListener;
    private OnInfoWindowElemTouchListener listener;

    public WifiInfoWindowAdapter(final Activity context, GoogleMap map, MapWrapperLayout mapWrapperLayout, ClusterItem item) {
        this.mContext = context;
        this.mapWrapperLayout = mapWrapperLayout;
        // The static flag is set on every construction and is not cleared anywhere in this class.
        isShowing = true;
        mathUtils = new MathUtils();
        centerPoint = map.getCameraPosition().target;
        mMap = map;

        mWindow = LayoutInflater.from(App.getAppContext()).inflate(R.layout.wifi_info_window, null);
        initViews(mWindow);
        loadDatas(item);

        markerDefaultHeight = (int) App.getAppContext().getResources().getDimension(R.dimen.custom_profile_image);
        // The offset is the profile image dimension in pixels, plus 4, plus the window height
        // passed through dp2px.
        mapWrapperLayout.init(map, markerDefaultHeight + 4 + DisplayUtil.dp2px(mWindow.getHeight(), App.getAppContext()));

        // The listener needs the marker, which getInfoWindow hands to it before any touch can
        // reach the window.
        listener = new OnInfoWindowElemTouchListener(infoWindowClaim, android.R.color.white, R.color.grey) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                // Here we can perform some action triggered after clicking the button
                onItemTouchListener.onTouch(v, marker);

            }
        };

        infoWindowClaim.setOnTouchListener(listener);

    }

    private void initViews(View v) {
        infoWindowSsid = v.findViewById(R.id.tv_info_window_ssid);
        infoWindowDistance = v.findViewById(R.id.tv_info_window_distance);
        infoWindowLocation = v.findViewById(R.id.tv_info_window_location);

        infoWindowClaim = v.findViewById(R.id.btn_info_window_claim);

    }

    private void loadDatas(final ClusterItem item) {

        if (item instanceof Wifi.ListBean) {
            // The claim button is hidden for wifi items; other item types leave every view in its
            // layout default.
            infoWindowClaim.setVisibility(View.GONE);

            final Wifi.ListBean listBean = (Wifi.ListBean) item;
            this.infoWindowSsid.setText(listBean.getSsid());
            // Saved coordinates default to "0.0". For example, sp_lat "31.2" and sp_lng "121.5"
            // give LatLng(31.2, 121.5), which goes to computeDistance together with the item's
            // position.
            String lat = (String) Prefs.get(App.getAppContext(), "sp_lat", "0.0");
            String lng = (String) Prefs.get(App.getAppContext(), "sp_lng", "0.0");
            LatLng mPoint = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
            String distanceStr = mathUtils.computeDistance(mPoint, new LatLng(listBean.getLat(), listBean.getLng()));
            infoWindowDistance.setText(distanceStr);
            // A loading placeholder shows until the geocode callback replaces it.
            infoWindowLocation.setText(App.getAppContext().getString(com.braterix.ad.R.string.yiba_loading));

            GoogleLocationUtils geocodeClient = new GoogleLocationUtils();
            geocodeClient.getGoogleLocation(listBean.getLat(), listBean.getLng(), new GoogleLocationUtils.GoogleCallBack() {
                @Override
                public void googleCallBack(int status, String err, final GoogleLocation location) {
                    // The callback is posted to the UI thread before the views are changed.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            infoWindowLocation.setText("" + location.address);
                            // If getInfoWindow has not run yet, tMarker is null, so only the text
                            // changes and the window is not redrawn.
                            if (tMarker != null) tMarker.showInfoWindow();
                        }
                    });
                }
            });

        }

        this.mWindow.requestLayout();
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // Stored so that the geocode callback can redraw this marker's window.
        tMarker = marker;
        listener.setMarker(marker);
        mapWrapperLayout.setMarkerWithInfoWindow(marker, mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Because getInfoWindow never returns null, the map uses that full window and never calls
        // on this for contents.
        return null;
    }

    /**
     * Returns a View visibility constant rather than a boolean: GONE when there is no window,
     * otherwise the window's own visibility.
     */
    public int isShowing() {
        if (mWindow == null) {
            return View.GONE;
        } else {
            return mWindow.getVisibility();
        }
    }

    public interface OnItemTouchListener {
        void onTouch(View view, Marker marker);
    }

    public void setOnTagTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

}
