/*
 * Draws wifi markers for the map clustering library. Single items get a free-wifi icon rendered
 * from one inflated view that is reused for every item. Groups get a newly inflated count badge.
 * shouldRenderAsCluster lets groups of more than one render as clusters only when the presenter's
 * static needCluster flag is set, and the base renderer calls the onBefore hooks before each
 * marker is added.
 */
package www.yiba.com.wifimap.map.ui.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.braterix.sharewe.lite.activity.R;

import java.util.List;

import www.yiba.com.wifimap.map.presenter.WifiMapPresenterImpl;
import www.yiba.com.wifimap.map.view.CircleImageView;

public class WifiItemRender extends DefaultClusterRenderer<ClusterItem> {

    Activity mActivity;
    private final IconGenerator mClusterIconGenerator;
    private final IconGenerator mIconGenerator;
    private final TextView mTextView;
    private final CircleImageView mImageView;
    private final LinearLayout layoutBgItem;

    public WifiItemRender(final Activity context, GoogleMap map, ClusterManager<ClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.mActivity = context;
        mClusterIconGenerator = new IconGenerator(context);
        mIconGenerator = new IconGenerator(mActivity);
        mClusterIconGenerator.setContentView(mActivity.getLayoutInflater().inflate(R.layout.amu_info_count, null));

        // This single view is reused for every item, so its background and image are reset before
        // each draw.
        View mView = mActivity.getLayoutInflater().inflate(R.layout.amu_info_count, null);
        mTextView = mView.findViewById(R.id.tv_count);
        mImageView = mView.findViewById(R.id.civ_icon);
        layoutBgItem = mView.findViewById(R.id.ll_bg_item);
        mIconGenerator.setContentView(mView);
    }

    private void doRender(MarkerOptions marker) {
        // Clearing the background keeps IconGenerator's default bubble out of the bitmap, leaving
        // only the inflated layout.
        mIconGenerator.setBackground(null);
        Bitmap icon = mIconGenerator.makeIcon();
        marker.icon(BitmapDescriptorFactory.fromBitmap(icon));
        recycleBitmap(icon);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions marker) {
        layoutBgItem.setBackgroundResource(R.mipmap.bg_map_cluster_item);

        mImageView.setImageResource(R.mipmap.ic_free_wifi);

        doRender(marker);
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ClusterItem> cluster, MarkerOptions marker) {
        // A group of 7 items gets the badge text "7"; a size of 1 or an empty item list falls back
        // to the base renderer's icon.
        if (cluster.getSize() > 1) {
            List<ClusterItem> lstClusterWifi = (List<ClusterItem>) cluster.getItems();
            if (lstClusterWifi != null && lstClusterWifi.size() > 0) {
                // Unlike the shared item view, a fresh badge view is inflated for each cluster.
                View countView = mActivity.getLayoutInflater().inflate(R.layout.amu_info_countc, null);
                TextView countTv = countView.findViewById(R.id.tv_count);
                CircleImageView imageView = countView.findViewById(R.id.civ_claim_header);
                countTv.setText(String.valueOf(cluster.getSize()));

                imageView.setImageResource(R.mipmap.ic_free_wifi);
                // With no activity, the marker options keep whatever icon they already had.
                if (mActivity != null) {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(DefaultClusterRenderer.createDrawableFromView(mActivity, countView)));
                }
            } else {
                super.onBeforeClusterRendered(cluster, marker);
            }
        } else {
            super.onBeforeClusterRendered(cluster, marker);
        }
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ClusterItem> cluster) {
        // When needCluster is off, every item is drawn individually, however many share a spot.
        return WifiMapPresenterImpl.needCluster && cluster.getSize() > 1;
    }

}
