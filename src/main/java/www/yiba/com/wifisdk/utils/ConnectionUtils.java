/*
 * Detects a wifi network that needs a login page by probing a fixed URL and treating any answer
 * other than HTTP 204 as a portal. If so, it opens WebActivity from the calling Activity.
 * checkIsFreeLoginWifi runs the probe off the main thread after a one-second delay.
 * isWifiSetPortal records the outcome in the shared static location, which the launch condition
 * then reads.
 */
package www.yiba.com.wifisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import com.braterix.wifi.sdk.lib.util.LoginUtils;

import www.yiba.com.analytics.http.ServerBase;

import www.yiba.com.wifisdk.R;
import www.yiba.com.wifisdk.activity.WebActivity;

public class ConnectionUtils {
    public static String location = "";
    /**
     * Set in onPreExecute and cleared in onPostExecute, so calls made while a probe is pending
     * return at once.
     */
    private static boolean isCheck = false;

    public static void checkIsFreeLoginWifi(final Context context) {
        if (isCheck) {
            return;
        }
        if (context == null) return;
        // The context must be an Activity, or this cast throws ClassCastException before any task
        // starts.
        final Activity activity = (Activity) context;
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The pause runs on the background thread, so it delays the probe without
                    // blocking the UI, and an interrupt only cuts it short.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return isWifiSetPortal(context);
            }

            protected void onPostExecute(final Boolean success) {
                // A null or empty location suppresses the launch even after a successful probe;
                // success is never null because doInBackground always returns a boolean.
                if (success && context != null && !TextUtils.isEmpty(location)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
                isCheck = false;
            }

            protected void onPreExecute() {
                isCheck = true;
            }
        };
        task.execute();

    }


    private static boolean isWifiSetPortal(Context context) {
        boolean isNeedSetLocationPortal;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerBase.url(LoginUtils.PROBE_URL)).openConnection();
            // Redirects are not followed, so a portal's 302 is seen as is: 302 is below 400, its
            // stream is opened, and 302 != 204 makes the result true. A 204 gives false and clears
            // location.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            if (code < 400) {
                connection.getInputStream();
            }
            isNeedSetLocationPortal = (code != 204);
            if (isNeedSetLocationPortal) {
                location = LoginUtils.PROBE_URL;
                ObjectUtils.loginWifi(context, true);
            } else {
                location = null;
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return isNeedSetLocationPortal;
    }
}
