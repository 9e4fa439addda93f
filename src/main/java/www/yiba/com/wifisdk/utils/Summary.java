/*
 * Turns a Wi-Fi connection state into display text by the enum's ordinal, with one special token
 * for a WPS connection that has no SSID.
 */
package www.yiba.com.wifisdk.utils;

import android.content.Context;
import android.net.NetworkInfo;

class Summary
{
    static String get(Context context, String ssid, NetworkInfo.DetailedState state, boolean wps)
    {



        if (state == NetworkInfo.DetailedState.CONNECTED && wps && ssid == null)
        {
            return "connected_via_wfa";
        }

        // Indexed by DetailedState ordinal, so an empty entry or an ordinal past the last gives
        // null. No entry holds a format specifier, so ssid never changes the text.
        String[] formats = {"", "Scanning…", "Connecting…", "Authenticating…", "Obtaining IP address…", "Connected", "Suspended", "Disconnecting…", "Disconnected", "Unsuccessful", "Blocked","Temporarily avoiding poor connection"   };

        int index = state.ordinal();
        if (index >= formats.length || formats[index].length() == 0)
        {
            return null;
        }
        String status = String.format(formats[index], ssid);
        return index == 5?"Connected":status;
    }

    static String get(Context context, NetworkInfo.DetailedState state, boolean wps)
    {
        // Passes a null ssid, so a CONNECTED state with wps true gives the special token.
        return get(context, null, state, wps);
    }
}
