/*
 * Reads the locale from the resources' configuration and falls back to the JVM default when it is
 * null. It then returns that locale's country or language code.
 */
package sdk.internal.common.util.locale;

import android.content.Context;

import java.util.Locale;

/**
 * The country and language of the locale the app's resources use.
 */
public class LocaleUtil {

    private static Locale getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }

    public static String getLanguage(Context context) {
        return getLocale(context).getLanguage();
    }
}
