package www.yiba.com.wifimap.stats;

import android.content.Context;

import com.braterix.analysis.YibaAnalysis;

/**
 * The app's statistics events, sent through the app's analytics.
 */
public class EventStats {

    public static void onEvent(Context context, String event) {
        YibaAnalysis.getInstance().event(context, event);
    }
}
