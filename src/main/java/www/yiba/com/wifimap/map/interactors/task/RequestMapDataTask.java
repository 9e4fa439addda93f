/*
 * A timer task that, when it fires, switches to the activity's UI thread and asks the map data
 * interactor to read wifi items around the camera target, unless the camera zoomed in, or zoomed
 * out by less than half a level, since the previous run. It shares static state with the
 * presenter. After each run it writes lastZoom here and WifiMapPresenterImpl.lastCameraChangeTime,
 * which doRequest uses to throttle later requests.
 */
package www.yiba.com.wifimap.map.interactors.task;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.TimerTask;

import www.yiba.com.wifimap.map.interactors.Interactor;
import www.yiba.com.wifimap.map.interactors.impl.MapDataInteractorImpl;
import www.yiba.com.wifimap.map.presenter.WifiMapPresenterImpl;
import www.yiba.com.wifimap.map.ui.fragment.MapFragment;

public class RequestMapDataTask extends TimerTask {

    private Activity mContext;
    private Interactor.MapDataCallback mapDataCallback;
    private GoogleMap mMap;
    MapFragment mFragment = null;
    private CameraPosition cameraPosition;
    /**
     * Static, so every task instance compares against the zoom left by the last task that ran. It
     * starts at 18, the zoom showWifis moves the camera to.
     */
    public static float lastZoom = 18;

    private boolean isNeedFromServer = false;

    public RequestMapDataTask(Activity mContext, GoogleMap mMap, CameraPosition cameraPosition, MapFragment fragment, boolean isNeedFromServer) {
        super();
        this.mContext = mContext;
        this.mMap = mMap;
        this.cameraPosition = cameraPosition;
        mFragment = fragment;
        this.mapDataCallback = new MapDataInteractorImpl();
        this.isNeedFromServer = isNeedFromServer;
    }

    @Override
    public void run() {
        // TimerTask.run executes on the Timer's background thread, but map calls must run on the
        // UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    requestData();
                WifiMapPresenterImpl.lastCameraChangeTime = System.currentTimeMillis();
                // Set after requestData, so getDataFromServer always compares against the zoom stored
                // by the previous run, and this is updated even when the read was skipped.
                lastZoom = cameraPosition.zoom;
            }
        });
    }

    private void requestData() {
        getDataFromServer();
    }

    private void getDataFromServer() {
        if (mMap == null) {
            return;
        }
        // no reload when zooming in or zooming out by less than half a level
        if (cameraPosition.zoom - lastZoom > 0) {
            return;
        } else {
            // Example with lastZoom 18: zoom 17.7 gives 0.3 and returns. Zoom 17.5 gives 0.5 and
            // reloads. Zoom 18 gives 0, passes both checks and reloads, so a pan at the same level
            // still loads.
            if (lastZoom - cameraPosition.zoom < 0.5) {
                if (lastZoom - cameraPosition.zoom > 0) {
                    return;
                }
            }
        }
        // The flag from the constructor is passed through: false from doRequest and true from
        // doRequestFromServer.
        mapDataCallback.readItems(mMap, cameraPosition.target.latitude, cameraPosition.target.longitude, isNeedFromServer);
    }
}
