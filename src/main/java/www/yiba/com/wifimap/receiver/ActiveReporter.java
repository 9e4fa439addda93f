package www.yiba.com.wifimap.receiver;

import org.json.JSONException;

import app.tracking.UploadManager;
import www.yiba.com.wifimap.App;

/**
 * Reports that the app is in use: one statistics event named by the tag, cached and uploaded to
 * the statistics server with the app's other events.
 */
public class ActiveReporter {

    public static void report(String tag) throws JSONException {
        UploadManager.getInstance().cacheEvent(App.getAppContext(), tag);
    }
}
