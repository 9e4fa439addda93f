/*
 * Groups helpers for map work: range tests, distance calculation and formatting, seeded random
 * numbers, and reading the visible bounds of a GoogleMap. The visible-region methods read the
 * projection's LatLngBounds each time and reduce it either to a width or height in degrees or to
 * four coordinate strings ordered south, west, north, east. Only the random methods use instance
 * state, the shared Random.
 */
package www.yiba.com.wifimap.map.utils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Class for Math Util.
 */
public class MathUtils {

    /**
     * Seeded with a fixed value, so every new MathUtils instance produces the same sequence of
     * random numbers.
     */
    private Random mRandom;

    public MathUtils() {
        mRandom = new Random(1984);
    }

    public <T extends Number> double getAbsValue(T addr1, T addr2) {
        return Math.abs(addr1.doubleValue() - addr2.doubleValue());
    }

    /**
     * Is number X between scope value which from A to B
     */
    public boolean isBetweenAB(double value, double from, double to) {
        // Excludes both ends: value 5 with range 5 to 10 is false here but true in
        // isBetweenABHasLeft.
        return ((value > from && value < to));
    }

    public boolean isBetweenABHasLeft(double value, double from, double to) {
        return ((value >= from && value < to));
    }

    public boolean isBetweenABHasRight(double value, double from, double to) {
        return ((value > from && value <= to));
    }

    public boolean isBetweenABHasBoth(double value, double from, double to) {
        return ((value >= from && value <= to));
    }

    /**
     * <p>
     * Compute distance between 2 points
     * </p>
     *
     * @param from point location
     * @param end point location
     * @return distance with suffix 'km','m'
     */
    public String computeDistance(LatLng from, LatLng end) {
        // Spherical law of cosines: the central angle between the points in radians, multiplied by
        // 6371 km below.
        double radLatitude1 = Math.PI / 180 * from.latitude;
        double radLatitude2 = Math.PI / 180 * end.latitude;
        double radLongitude1 = Math.PI / 180 * from.longitude;
        double radLongitude2 = Math.PI / 180 * end.longitude;
        double sinProduct = Math.sin(radLatitude1) * Math.sin(radLatitude2);
        // If rounding pushes the acos argument past 1, acos returns NaN. new BigDecimal(NaN) then
        // throws NumberFormatException, and the result stays "Unknow".
        double angle = Math.acos(Math.cos(radLatitude1) * Math.cos(radLatitude2)
                * Math.cos(radLongitude2 - radLongitude1) + sinProduct);
        String str = "Unknow";
        try {
            BigDecimal bd = new BigDecimal(angle * 6371.0);
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP. Distances under 1 km become whole
            // metres, truncated toward zero by the int cast. Longer ones are rounded to one
            // decimal, for example 12.345 km becomes "12.3km".
            double km = bd.setScale(3, 4).doubleValue();
            if (km < 1) {
                str = (int) (km * 1000) + "m";
            } else {
                str = bd.setScale(1, 4).doubleValue() + "km";
            }
        } catch (NumberFormatException e) {
            // a NaN distance keeps "Unknow"
        }
        return str;
    }

    public String formatDistance(long distance) {
        String strName;
        // Exactly 1000 still prints "1000m". Example: 2340 gives 2.34, times 10 is 23.4, which
        // rounds to 23, and dividing by 10 gives "2.3km".
        if (distance <= 1000) {
            strName = distance + "m";
        } else {
            float dis = distance / (float) 1000;
            double result;
            result = Math.round(dis * 10) / (double) 10;
            strName = result + "km";
        }
        return strName;
    }

    /**
     * nextDouble is in [0, 1), so for n greater than m the result falls in [m, n).
     */
    public double random(double m, double n) {
        return (m + (mRandom.nextDouble() * (n - m)));
    }

    /**
     * Same as random(m, n), then shifted by det.
     */
    public double random(double m, double n, double det) {
        return (m + (mRandom.nextDouble() * (n - m)) + det);
    }

    /**
     * Returns "swLat,swLng,neLat,neLng" only when the east edge's longitude is smaller than the
     * west edge's, as when sw is 170 and ne is -170 across the 180° meridian; otherwise "".
     */
    public String isAccrossLngLine(LatLngBounds bond) {
        LatLng northeast = bond.northeast;
        LatLng southwest = bond.southwest;
        String result = "";
        if (northeast.longitude < southwest.longitude) {
            result = southwest.latitude + "," + southwest.longitude + "," + northeast.latitude + "," + northeast.longitude;
        }
        return result;
    }

    public String isAccrossLngLine(GoogleMap mapView) {
        LatLngBounds bond = mapView.getProjection().getVisibleRegion().latLngBounds;
        return isAccrossLngLine(bond);
    }

    /**
     * Width in degrees of longitude, taken as the absolute difference between the two corners.
     */
    public double getVisibleRegionMapWidth(GoogleMap mapView) {
        LatLngBounds bond = mapView.getProjection().getVisibleRegion().latLngBounds;
        LatLng northeast = bond.northeast;
        LatLng southwest = bond.southwest;

        double width = getAbsValue(northeast.longitude, southwest.longitude);
        return width;
    }


    /**
     * Height in degrees of latitude, taken as the absolute difference between the two corners.
     */
    public double getVisibleRegionMapHeight(GoogleMap mapView) {
        LatLngBounds bond = mapView.getProjection().getVisibleRegion().latLngBounds;
        LatLng northeast = bond.northeast;
        LatLng southwest = bond.southwest;
        double height = getAbsValue(northeast.latitude, southwest.latitude);
        return height;
    }


    /**
     * @param mapView
     * @return String[latSouth,lngWestern,latNorth,lngEast]
     */
    public String[] getLimitValue(GoogleMap mapView) {
        LatLngBounds bond = mapView.getProjection().getVisibleRegion().latLngBounds;
        LatLng northeast = bond.northeast;
        LatLng southwest = bond.southwest;
        double latNorth;
        double lngEast;
        // 上北下南 左西右东
        double latSouth, lngWestern;
        // Puts the smaller latitude in latSouth whichever corner holds it.
        if (northeast.latitude < southwest.latitude) {
            latSouth = northeast.latitude;
            latNorth = southwest.latitude;
        } else {
            latSouth = southwest.latitude;
            latNorth = northeast.latitude;
        }
        // Example: sw longitude 170 and ne longitude -170 give lngWestern -170 and lngEast 170.
        if (northeast.longitude < southwest.longitude) { // cross-pacfic
            lngWestern = northeast.longitude;
            lngEast = southwest.longitude;
        } else { // general case
            lngWestern = southwest.longitude;
            lngEast = northeast.longitude;
        }
        // Double.toString never produces a comma, so the split always yields exactly four strings
        // in the order south, west, north, east.
        return (latSouth + "," + lngWestern + "," + latNorth + "," + lngEast).split(",");
    }

    public String[] getLimitValueDot8(GoogleMap mapView) {
        LatLngBounds bond = mapView.getProjection().getVisibleRegion().latLngBounds;
        return getLimitValueDot8(bond);
    }

    /**
     * Computes the same four strings as getLimitValue, but from bounds passed in directly, so it
     * can be used without a map.
     */
    public String[] getLimitValueDot8(LatLngBounds bond) {
        LatLng northeast = bond.northeast;
        LatLng southwest = bond.southwest;
        double latNorth;
        double lngEast;
        // 上北下南 左西右东
        double latSouth, lngWestern;
        if (northeast.latitude < southwest.latitude) {
            latSouth = northeast.latitude;
            latNorth = southwest.latitude;
        } else {
            latSouth = southwest.latitude;
            latNorth = northeast.latitude;
        }
        if (northeast.longitude < southwest.longitude) { // cross-pacfic
            lngWestern = northeast.longitude;
            lngEast = southwest.longitude;
        } else { // general case
            lngWestern = southwest.longitude;
            lngEast = northeast.longitude;
        }
        return (latSouth + "," + lngWestern + "," + latNorth + "," + lngEast).split(",");
    }
}
