package www.yiba.com.wifimap.map.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.map.googlelocation.HttpUtils;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.util.JsonUtil;

/**
 * Client of the free-WiFi map server. queryWifi asks for one page of the hotspots of a type near a
 * position; the answer is a {@link Wifi} page. Requests run one after another on a background
 * thread, and the callback runs on that thread.
 */
public class WepApis {

    private static final String URL_QUERY_WIFI = "https://api.wifimap.example/map/wifi/query";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface BeanCallBack {
        void onFail(int status, String msg);

        void onSucess(Object object);
    }

    public static void queryWifi(double lat, double lng, int wifiType, int page, final BeanCallBack callBack) {
        final String url = ServerBase.url(URL_QUERY_WIFI) + "?lat=" + lat + "&lng=" + lng
                + "&wifiType=" + wifiType + "&page=" + page;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                new HttpUtils().getURLResponse(url, null, new HttpUtils.IWebCallback() {
                    @Override
                    public void onCallback(int statusCode, String reasonPhrase, String info) {
                        Wifi wifi = null;
                        if (statusCode == 200) {
                            try {
                                wifi = JsonUtil.fromJson(info, Wifi.class);
                            } catch (RuntimeException e) {
                                reasonPhrase = e.toString();
                            }
                        }
                        if (wifi == null) {
                            callBack.onFail(statusCode, reasonPhrase);
                        } else {
                            callBack.onSucess(wifi);
                        }
                    }
                });
            }
        });
    }
}
