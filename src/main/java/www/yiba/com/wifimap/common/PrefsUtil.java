package www.yiba.com.wifimap.common;

import www.yiba.com.wifimap.util.Prefs;

/**
 * The app's preferences under the name the location code uses: the same file as {@link Prefs}.
 */
public class PrefsUtil extends Prefs {
}
