/*
 * Declares the callback that asks for map items around a point, flagging reads started by a click.
 */
package www.yiba.com.wifimap.map.interactors;

import com.google.android.gms.maps.GoogleMap;

//the use cases interactors
public interface Interactor {
    interface MapDataCallback {
        void readItems(GoogleMap googleMap, double lat, double lng, boolean isClick);
    }
}
