/*
 * Keeps a local database copy of nearby Wi-Fi points and refreshes it from the server at most once
 * per thirty minutes. loadMapNearby checks a saved timestamp, clears the stored points and starts
 * first-page requests for types 1 to 3 around the last saved position. Each returned page has its
 * coordinates transformed, is tagged with its type, is spread apart by the live interactor and is
 * saved, and then the next page is requested. A failed request zeroes the timestamp, so the next
 * call refreshes again.
 */
package www.yiba.com.wifimap.map.interactors.cache;

import java.util.List;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.stats.PrefsUtil;
import www.yiba.com.wifimap.map.http.WepApis;
import www.yiba.com.wifimap.map.interactors.impl.MapDataInteractorImpl;
import www.yiba.com.wifimap.map.interactors.manager.DatabaseManager;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.map.utils.GpsCorrect;

public class MapCacheManager {

    /**
     * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
     */
    private static final int CACHE_TIME = 1000 * 60 * 30;

    public static void cacheNearMap(Wifi wifi, int type) {
        List<Wifi.ListBean> listBeanA = wifi.getList();
        for (Wifi.ListBean listBean : listBeanA) {
            double[] lonlat = new double[2];
            // lonlat[0] and lonlat[1] receive the corrected latitude and longitude, and these
            // overwrite the bean in place.
            GpsCorrect.transform(listBean.getLat(), listBean.getLng(), lonlat);
            listBean.setLat(lonlat[0]);
            listBean.setLng(lonlat[1]);
        }
        List<Wifi.ListBean> listBeanB = getListWithType(listBeanA, type);
        DatabaseManager.getInstance().saveWifi(listBeanB);
    }

    private static List<Wifi.ListBean> getListWithType(List<Wifi.ListBean> listBeans, int type) {
        for (Wifi.ListBean listBean : listBeans) {
            //标记wifi的类型
            listBean.setWifiType(type);
        }
        // Points are only spread apart once an interactor has been constructed; otherwise they are
        // saved at their transformed positions.
        MapDataInteractorImpl intance = MapDataInteractorImpl.getIntance();
        if (intance != null) {
            intance.rePositionWifi(listBeans);
        }
        return listBeans;
    }

    public static void loadMapNearby() {
        long lastSaveTime = (long) PrefsUtil.get(App.getContext(), "sp_update_near_map", 0L);
        long nowTime = System.currentTimeMillis();
        // With the stored default of 0 the difference is the whole clock value, so the first call,
        // or any call after reset, refreshes.
        if (nowTime - lastSaveTime > CACHE_TIME) {
            PrefsUtil.put(App.getContext(), "sp_update_near_map", nowTime);
            // The table is emptied before any request returns, so reads made in the meantime find
            // no points.
            DatabaseManager.getInstance().deleteAll(Wifi.ListBean.class);
            requestAndSave();
        }
    }

    private static void requestAndSave() {
        // Coordinates are stored as strings; "0.0" is used when none has been saved.
        String lat = (String) PrefsUtil.get(App.getContext(), "sp_lat", "0.0");
        String lng = (String) PrefsUtil.get(App.getContext(), "sp_lng", "0.0");
        requestAndSave(Double.valueOf(lat), Double.valueOf(lng), 1, 1);
        requestAndSave(Double.valueOf(lat), Double.valueOf(lng), 2, 1);
        requestAndSave(Double.valueOf(lat), Double.valueOf(lng), 3, 1);
    }

    private static void requestAndSave(final double lat, final double lng, final int wifiType, int page) {
        WepApis.queryWifi(lat, lng, wifiType, page, new WepApis.BeanCallBack() {
            @Override
            public void onFail(int status, String msg) {
                reset();
            }

            @Override
            public void onSucess(Object object) {
                cacheWifiPage((Wifi) object);
            }

            public void cacheWifiPage(Wifi wifi) {
                if (wifi == null) return;
                if (wifi.getList() == null || wifi.getList().size() == 0) return;
                cacheNearMap(wifi, wifiType);
                // further pages are requested with the same type
                int pageNum = wifi.getPageNum();
                // The chain stops once pageNum reaches pages; for example, page 1 of 3 leads to
                // page 2, then page 3, then nothing.
                if (pageNum < wifi.getPages()) {
                    requestAndSave(lat, lng, wifiType, pageNum + 1);
                }
            }
        });
    }

    private static void reset() {
        PrefsUtil.put(App.getContext(), "sp_update_near_map", 0L);
    }
}
