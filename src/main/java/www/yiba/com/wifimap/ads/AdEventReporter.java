package www.yiba.com.wifimap.ads;

import android.content.Context;

import com.braterix.adlibrary.AdEventFactory;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.task.AdEventTask;

/**
 * Reports the clicks and impressions of the ad networks' ads to the ad-event server, the way the
 * app's own ads report theirs: an AdEvent naming the network (ad center), the ad type, the ad
 * position (1 connect success, 2 gift box, 4 WiFi list, 6 detect dialog) and the event
 * ("outer_click", "outer_impression"), uploaded by AdEventTask.
 */
public class AdEventReporter {

    private AdEventReporter() {
    }

    public static void reportFacebookBanner(Context context, int position, String event) {
        report(context, "facebook", "banner", position, event);
    }

    public static void reportFacebookNative(Context context, int position, String event) {
        report(context, "facebook", "native", position, event);
    }

    public static void reportGoogleBanner(Context context, int position, String event) {
        report(context, "google", "banner", position, event);
    }

    private static void report(Context context, String adCenter, String adType, int position, String event) {
        // The networks' ads come with no source id and no fake package of the ad center's.
        AdEvent adEvent = AdEventFactory.createAdEvent(context, "", adCenter, adType, 0, position, event, 0, 0);
        AdEventTask.getInstance(context).uploadYibaEvent(adEvent);
    }
}
