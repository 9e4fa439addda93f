/*
 * Supplies device identifiers plus locale and screen details. Each getter gated on
 * READ_PHONE_STATE falls back to getUuid when that permission is missing. getUuid returns a random
 * UUID that is persisted under deviceUUID in Prefs and cached in the static uuid field. When the
 * permission is granted, the getters read ANDROID_ID or telephony identifiers instead. The
 * advertising ID is passed through LocationPermissions to reflection, and the attribution ID is
 * read from a content provider, with failures turning into null.
 */
package www.yiba.com.wifimap.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.UUID;

import www.yiba.com.wifimap.App;

public class DeviceInfo {

    /**
     * Cache for getUuid, shared by all callers; it stays null until the first getUuid call.
     */
    public static String uuid;

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        //检查电话状态权限
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return getUuid();
        }
        // Concatenating with a string turns a null ANDROID_ID into the text "null" rather than
        // returning null.
        return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId2(Context context) {
        //检查电话状态权限
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return getUuid();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getUuid() {
        if (TextUtils.isEmpty(uuid)) {
            // The random UUID is only a default: an already stored deviceUUID wins, and writing it
            // back keeps the first generated value across launches.
            uuid = (String) Prefs.get(App.getAppContext(), "deviceUUID", UUID.randomUUID().toString());
            Prefs.put(App.getAppContext(), "deviceUUID", uuid);
        }
        return uuid;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceUuid(Context context) {
        //检查电话状态权限
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return getUuid();
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        // The concatenation turns null telephony values into "null", so the hashCode calls below
        // never see null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Packs three hash codes into 128 bits. The ANDROID_ID hash fills the high 64 bits,
        // sign-extended from int. The device ID hash fills the upper half of the low 64 bits, and
        // the serial hash is ORed in. Because that last int is sign-extended, a negative serial
        // hash sets all upper 32 bits of the low word.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    /**
     * Reads the single aid column from a fixed content URI. A null cursor, a result with no rows
     * or any exception yields null. The cursor is closed after the read or when it has no rows.
     */
    public static String getAttributionId(Context contentResolver) {
        try {
            String[] columns = {"aid"};
            Cursor service = contentResolver.getContentResolver().query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), columns,
                    null, null, null);
            if (service == null) {
                return null;
            }
            if (!service.moveToFirst()) {
                service.close();
                return null;
            }
            String attributionId;
            try {
                attributionId = service.getString(service.getColumnIndex("aid"));
            } finally {
                service.close();
            }
            return attributionId;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAdvertisingId(Context context) {
        return LocationPermissions.getAdvertisingId(context);
    }

    public static String getCountryCode(Context context) {
        // This is the country of the configuration locale, such as "US", and it can be empty when
        // the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(final Context context) {
        // Returns the default display's width in pixels, as reported by the deprecated
        // Display.getWidth.
        return ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }
}
