/*
 * Adds MapView to the lifecycle contract: the callbacks a presenter uses to hand its view the
 * ready cluster manager, tips chosen by a string key, and snapshot results.
 */
package www.yiba.com.wifimap.map.presenter;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public interface MapPresenter extends BaseMapPresenter{

    public interface MapView {
        void onMapReady(ClusterManager mClusterManager);

        void onClaimed(ClusterItem clusterItem);

        void snapshotSuccess(String path);

        void showTips(String key);

        void snapshotCompleted();

        void snapshotError();
    }

}
