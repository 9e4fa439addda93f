/*
 * Replaces the changed copy of android-maps-utils (com.google.maps.android) that the map code
 * calls, clustering.view.DefaultClusterRenderer: draws each cluster the ClusterManager computed as
 * markers on the map, replacing the markers it drew before. A cluster that shouldRenderAsCluster
 * is one marker (by default an icon with its size); otherwise each of its items gets its own
 * marker. The copy adds the static createDrawableFromView.
 */
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

    /** By default a cluster of more items than this is drawn as one marker. */
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final GoogleMap map;
    private final Map<Marker, Cluster<T>> markerToCluster = new HashMap<>();
    private final Map<Marker, T> markerToItem = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        TextView count = new TextView(context);
        count.setText(String.valueOf(cluster.getSize()));
        count.setTextColor(Color.WHITE);
        count.setBackgroundColor(Color.rgb(0x33, 0x66, 0xcc));
        IconGenerator iconGenerator = new IconGenerator(context);
        iconGenerator.setContentView(count);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    /** Draws the clusters in place of what was drawn before. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        onRemove();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions markerOptions = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, markerOptions);
                markerToCluster.put(map.addMarker(markerOptions), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions markerOptions = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, markerOptions);
                    markerToItem.put(map.addMarker(markerOptions), item);
                }
            }
        }
    }

    /** Takes the markers this renderer drew off the map. */
    public void onRemove() {
        for (Marker marker : markerToCluster.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerToItem.keySet()) {
            marker.remove();
        }
        markerToCluster.clear();
        markerToItem.clear();
    }

    public Cluster<T> getCluster(Marker marker) {
        return markerToCluster.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return markerToItem.get(marker);
    }

    /** The view drawn at its own size (a wrap_content measure within the screen). */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
