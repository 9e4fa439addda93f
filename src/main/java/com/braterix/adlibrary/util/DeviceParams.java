/*
 * Collects device and network details into a shared static map, fills ${name} placeholders in
 * strings from that map, and pulls the package_name value out of a query string. initParams must
 * run before resolveTemplate for map lookups to hit; until then every placeholder falls through to
 * the advertising id or a random UUID. The other getters read identifiers, locale and two values
 * from the "app_config" preferences file without touching the map.
 */
package com.braterix.adlibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceParams {

    /**
     * Filled by initParams and read by resolveTemplate; the concurrent map lets templates be
     * resolved from any thread while the map is being filled.
     */
    public static final Map<String, String> params = new ConcurrentHashMap<>();

    public static synchronized void initParams(Context context) {
        // Fills the map only once: any later call returns as soon as the map holds an entry, and
        // synchronized keeps two first calls from filling it at the same time.
        if (!params.isEmpty()) {
            return;
        }
        params.clear();
        params.put("platform", "android");
        params.put("idfa", DeviceParams.getIdfa(context));
        // The model is URL-encoded here and resolveTemplate inserts it as is, so a model such as
        // "Pixel 7" appears as "Pixel+7".
        params.put("model", URLEncoder.encode(Build.MODEL));
        params.put("brand", Build.BRAND);
        params.put("os", Build.VERSION.RELEASE);
        params.put("locale", DeviceParams.getLanguage2());
        params.put("device_ip", "203.0.113.93");
        params.put("network", DeviceParams.getNetworkType(context));
    }

    public static String getIdfa(Context context) {
        return AdvertisingId2.getAdvertisingId(context);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Any failure, such as a SecurityException when the phone-state permission is missing, is
        // swallowed and yields "".
        try {
            TelephonyManager deviceIdManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (deviceIdManager != null) {
                return deviceIdManager.getDeviceId();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Gives the active network's type name, e.g. "WIFI" or "MOBILE", or "" when no network is
     * active.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getTypeName();
        }
        return "";
    }

    public static String getYibaToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return sp.getString("yiba_token", "");
    }

    public static String getSdkVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
        return sp.getString("yiba_sdk_version", "");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the telephony device id when the secure setting is null or empty, so the
        // result can still be "" when both are unavailable.
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceParams.getDeviceId(context);
        }
        return androidId;
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * @param content 治理的参数内容
     * @param context  context
     * @return 返回填充后的内容
     */
    public static String fillTemplate(String content, Context context) {
        // Delegates entirely to resolveTemplate; a null context makes unknown placeholders become
        // random UUIDs.
        content = resolveTemplate(content, context);
        return content;
    }

    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    public static String resolveTemplate(String content, Context context) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // Replace each ${name} with its known param, else the advertising id, else a random UUID
        Pattern pattern = Pattern.compile("\\$\\{\\w+\\}");
        // Only word characters may sit inside the braces, so "${net_type}" is replaced while
        // "${a-b}" is left untouched.
        Matcher matcher = pattern.matcher(content);
        List<String> variables = new ArrayList<String>();
        while (matcher.find()) {
            variables.add(matcher.group());
        }
        // String.replace swaps every occurrence, so a repeated placeholder is fully replaced on
        // its first pass and later duplicates in the list change nothing. Example: for
        // "a=${model}&b=${x}" after initParams, ${model} becomes the stored model, and ${x} is
        // absent, so with a context it becomes the advertising id.
        for (String str : variables) {
            if (str != null) {
                String value = str.substring(str.indexOf("{") + 1, str.indexOf("}")).trim();
                // A key whose stored value is empty is treated the same as a missing key.
                if(params.containsKey(value) && !TextUtils.isEmpty(params.get(value))) {
                    content = content.replace(str, params.get(value));
                } else if(context != null){
                    content = content.replace(str, DeviceParams.getIdfa(context));
                } else {
                    content = content.replace(str, randomUuid()+ "");
                }
            }
        }
        return content;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String resolveParametersPackage(String content) {
        // Extracts the value of the last package_name query parameter
        Pattern pattern = Pattern.compile("(&package_name=.*?&)|(&package_name=.*?$)");
        // Each match needs a leading "&", so a package_name that comes first after "?" is not
        // found; the lazy group stops at the next "&", or at the end of input in the second
        // branch.
        Matcher matcher = pattern.matcher(content);
        List<String> variables = new ArrayList<String>();
        while (matcher.find()) {
            variables.add(matcher.group());
        }
        String value = "";
        // Later matches overwrite earlier ones. Example: "x=1&package_name=com.app&y=2" matches
        // "&package_name=com.app&", splits into "&package_name" and "com.app&", and the trailing
        // "&" is cut to leave "com.app". A value containing "=" keeps only the part before its own
        // first "=".
        for (String str : variables) {

            String[] packages = str.split("=");
            if (packages.length >= 2) {
                value = packages[1];
                if (value.lastIndexOf('&') == value.length() - 1) {
                    value = value.substring(0, value.length() - 1);
                }
            }
        }
        if (!TextUtils.isEmpty(value)) {
            // Double quotes are stripped from the result; content must be non-null, since
            // Pattern.matcher throws on null input.
            value = value.replaceAll("\"", "");
            return value;
        } else {
            return "";
        }
    }

}
