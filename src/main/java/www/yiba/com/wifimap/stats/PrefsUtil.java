package www.yiba.com.wifimap.stats;

import www.yiba.com.wifimap.util.Prefs;

/**
 * The app's preferences under the name the map code uses: the same file as {@link Prefs}, so
 * sp_lat, sp_lng and KEY_GPS_TIMESTAMP are shared with the location code.
 */
public class PrefsUtil extends Prefs {
}
