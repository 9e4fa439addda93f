package www.yiba.com.wifimap.common;

/**
 * The tag bus under the name the location code uses: the same bus as
 * {@link www.yiba.com.wifimap.stats.EventBus}, and so as the SDK's RxBus.
 */
public class EventBus extends www.yiba.com.wifimap.stats.EventBus {
}
