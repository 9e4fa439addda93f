/*
 * Replaces the changed copy of android-maps-utils (com.google.maps.android) that the map code
 * calls, clustering.algo.NonHierarchicalDistanceBasedAlgorithm: clusters items by distance at the
 * camera's zoom. In the copy, MAX_DISTANCE_AT_ZOOM is writable and shared by every instance.
 *
 * On the Web Mercator world (width 1), an item not yet taken starts a cluster at its position and
 * takes every item within MAX_DISTANCE_AT_ZOOM dp of it at the zoom (a square of that side); an
 * item already taken moves over when it is closer to the new cluster's centre. Alone, an item is
 * a cluster of one.
 */
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {

    /** The clustering distance in dp at any zoom. */
    public static int MAX_DISTANCE_AT_ZOOM = 100;

    private final List<T> items = new ArrayList<>();

    public void addItems(Collection<T> newItems) {
        synchronized (items) {
            items.addAll(newItems);
        }
    }

    public void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    public Set<? extends Cluster<T>> getClusters(double zoom) {
        int discreteZoom = (int) zoom;
        double span = MAX_DISTANCE_AT_ZOOM / Math.pow(2, discreteZoom) / 256;
        List<T> all;
        synchronized (items) {
            all = new ArrayList<>(items);
        }
        int n = all.size();
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = all.get(i).getPosition().longitude / 360 + 0.5;
            double sin = Math.sin(Math.toRadians(all.get(i).getPosition().latitude));
            y[i] = 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5;
        }
        Set<Cluster<T>> results = new LinkedHashSet<>();
        boolean[] visited = new boolean[n];
        Map<Integer, Double> distanceToCluster = new HashMap<>();
        Map<Integer, StaticCluster<T>> itemToCluster = new HashMap<>();
        for (int c = 0; c < n; c++) {
            if (visited[c]) {
                continue;
            }
            List<Integer> near = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (Math.abs(x[i] - x[c]) <= span / 2 && Math.abs(y[i] - y[c]) <= span / 2) {
                    near.add(i);
                }
            }
            StaticCluster<T> cluster = new StaticCluster<>(all.get(c).getPosition());
            results.add(cluster);
            for (int i : near) {
                double distance = (x[i] - x[c]) * (x[i] - x[c]) + (y[i] - y[c]) * (y[i] - y[c]);
                Double existing = distanceToCluster.get(i);
                if (existing != null) {
                    if (existing < distance) {
                        continue;
                    }
                    itemToCluster.get(i).remove(all.get(i));
                }
                distanceToCluster.put(i, distance);
                cluster.add(all.get(i));
                itemToCluster.put(i, cluster);
                visited[i] = true;
            }
        }
        return results;
    }
}
