/*
 * Shifts a latitude/longitude pair by an offset computed from polynomial and sine terms, but only
 * for points inside a fixed latitude/longitude box; points outside are copied through unchanged.
 * transform writes its result into the caller's two-element array, with latitude at index 0 and
 * longitude at index 1. transformLat and transformLon compute raw offsets from the point's
 * distance to longitude 105 and latitude 35, and transform scales them into degrees using the
 * three shared constants.
 */
package www.yiba.com.wifimap.map.utils;

public class GpsCorrect {
    // Offsets coordinates inside China; coordinates outside are copied unchanged
    public static void transform(double lat, double lng, double[] xy) {
        // The caller must pass an array of length at least 2; for a point outside the box the
        // input is returned as-is.
        if (outOfChina(lat, lng)) {
            xy[0] = lat;
            xy[1] = lng;
            return;
        }
        // Both helpers take the longitude offset first and the latitude offset second, measured
        // from longitude 105 and latitude 35.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLon(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        // magic is 1 minus ECCENTRICITY_SQUARED times sin squared of the latitude, so it shrinks
        // slightly as the latitude moves away from the equator.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides the raw offset by a latitude-dependent radius times pi/180, turning it into a
        // shift in degrees of latitude.
        dLat = (dLat * 180.0)
                / ((EARTH_RADIUS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * pi);
        // The longitude shift also divides by cos(latitude), so the same raw offset gives a larger
        // shift in degrees farther from the equator.
        dLng = (dLng * 180.0) / (EARTH_RADIUS / sqrtMagic * Math.cos(radLat) * pi);

        xy[0] = lat + dLat;
        xy[1] = lng + dLng;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y
                + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0
                * pi)) * 2.0 / 3.0;
        return ret;
    }

    static final double pi = 3.1415926535897932384626;
    static final double EARTH_RADIUS = 6378245.0;
    static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;

    /**
     * Example: latitude 40, longitude 116 passes both tests and is shifted, while longitude 139 is
     * above 137.8347 and is returned unchanged.
     */
    private static boolean outOfChina(double lat, double lon) {
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }
}
