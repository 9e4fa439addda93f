/*
 * Reads Wi-Fi points for the visible map from the local database, or from the server when nothing
 * is stored or the user clicked, and posts each batch on the event bus for clustering. readItems
 * clears the shared static buffers, splits a view that crosses the 180° meridian into two boxes
 * and calls loadDatas for each box; the requested flag limits the server requests to one set per
 * read. Server pages pass through requestWifi and showWhat, are cached via MapCacheManager, and
 * reach the handler as messages. rePositionWifi nudges points that share a position so their
 * markers separate, and the cache path also calls it through the static instance.
 */
package www.yiba.com.wifimap.map.interactors.impl;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.List;

import www.yiba.com.wifimap.stats.EventBus;
import www.yiba.com.wifimap.map.http.WepApis;
import www.yiba.com.wifimap.map.interactors.Interactor;
import www.yiba.com.wifimap.map.interactors.cache.MapCacheManager;
import www.yiba.com.wifimap.map.interactors.manager.DatabaseManager;
import www.yiba.com.wifimap.map.interactors.model.Wifi;
import www.yiba.com.wifimap.map.utils.MathUtils;

// The interactor loads the map data from the local database or, when needed, from the server
// and posts the result for clustering.
public class MapDataInteractorImpl implements Interactor.MapDataCallback {
    public static List<ClusterItem> tempList; // 缓存每次请求数据时的已请求数据集合
    public static List<String> tempLat; //缓存数据的lat坐标值
    public static List<String> tempLng;//缓存数据的lng坐标值
    public static Handler handler;//处理消息
    /**
     * Holds the first constructed instance, which getIntance returns; later constructions do not
     * replace it.
     */
    public static MapDataInteractorImpl mapDataInteractor;

    private boolean needFromServer = true;//是否需要通过网络请求数据
    private boolean requested; // the server was asked during this read: both halves of a view send the same requests
    private MathUtils mathUtils = new MathUtils();

    /**
     * The static lists are created only once and are shared by every instance, so all instances
     * fill and clear the same buffers.
     */
    public MapDataInteractorImpl() {
        if (mapDataInteractor == null) {
            mapDataInteractor = this;
        }
        if (tempLat == null) {
            tempLat = new ArrayList<>();
        }
        if (tempLng == null) {
            tempLng = new ArrayList<>();
        }
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
    }

    public static MapDataInteractorImpl getIntance() {
        return mapDataInteractor;
    }

    @Override
    public void readItems(GoogleMap googleMap, final double lat, final double lng, boolean isClick) {
        // Old clusters are dropped and the position buffers are reset, so rePositionWifi compares
        // points only within this read.
        EventBus.getInstance().post("clear_cluser","");
        tempLat.clear();
        tempLng.clear();
        tempList.clear();
        requested = false;
        // An empty result means the view lies in one longitude range; otherwise it is a
        // comma-separated list of the four bounds.
        String accrossLngLine = mathUtils.isAccrossLngLine(googleMap);
        if (TextUtils.isEmpty(accrossLngLine)) {
            loadDatas(lat, lng, mathUtils.getLimitValueDot8(googleMap), isClick);
        } else {
            // Example: bounds "10,170,20,-170" give right = 10,170,20,180 and left =
            // 10,-180,20,-170, so in each half west is below east.
            String[] accross = accrossLngLine.split(",");
            // Separate clones let each half change one bound without altering the other.
            String[] right = accross.clone();
            String[] left = accross.clone();

            //加载右半边的数据并显示
            right[3] = "180";
            loadDatas(lat, lng, right, isClick);
            //加载左半边的数据并显示
            left[1] = "-180";
            loadDatas(lat, lng, left, isClick);
        }
    }

    // 先从APP缓存中读取之前已经获取到的附件数据，如果 无数据 或者需要手动点击刷新数据 则从服务器获取数据
    private void loadDatas(final double lat, final double lng, String[] accrossLngLine, boolean isClick) {
        // latSouth, lngWestern, latNorth, lngEast: the whole view, or one half across the 180° line.
        List<Wifi.ListBean> listBeans = DatabaseManager.getInstance().queryWifiAllType(Double.parseDouble(accrossLngLine[0]),
                Double.parseDouble(accrossLngLine[1]), Double.parseDouble(accrossLngLine[2]), Double.parseDouble(accrossLngLine[3]));
        // needFromServer is set again on every call, so empty local data or a click reaches the
        // server, once per read.
        needFromServer = true;
        // A click forces a server read even when local points exist.
        if (listBeans != null && listBeans.size() > 0 && !isClick) {
            needFromServer = false;
            tempList.addAll(listBeans);
            EventBus.getInstance().post("update_cluser", listBeans);
        }
        if (needFromServer && !requested) {
            requested = true;
            // The handler is built once, on the first server read, and is tied to the Looper of
            // the thread that builds it; later reads reuse it.
            if (handler == null) {
                tempList.clear();
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A what of 1 comes from showErrorInfo; showWhat's messages keep the
                        // default what of 0 from Message.obtain.
                        if (msg.what == 1) {//请求出错
                            String info = (String) msg.obj;
                        } else {//请求成功
                            List<ClusterItem> list = (List<ClusterItem>) msg.obj;
                            if (list != null) {
                                tempList.addAll(list);
                            }
                            // Only the new page: the fragment adds what it gets to the clusters.
                            EventBus.getInstance().post("update_cluser", list);
                        }

                    }
                };
            }
            // Each type gets its first page; only type 2 goes on to request further pages.
            requestWifi(lat, lng, 1, 1);
            requestWifi(lat, lng, 2, 1);
            requestWifi(lat, lng, 3, 1);
        }
    }

    private void requestWifi(final double lat, final double lng, final int wifiType, int page) {
        WepApis.queryWifi(lat, lng, wifiType, page, new WepApis.BeanCallBack() {
            @Override
            public void onFail(int status, String msg) {
                showErrorInfo("status:" + status + "msg:" + msg);
            }

            @Override
            public void onSucess(Object object) {
                showWifiPage((Wifi) object);
            }

            public void showWifiPage(Wifi wifi) {
                showWhat(wifi, wifiType);
                if (wifiType == 2) {//类型2需要分页请求以获取所有数据
                    // Pages continue while pageNum < pages; for example, page 1 of 3 requests page
                    // 2, then page 3, then stops.
                    int pageNum = wifi.getPageNum();
                    if (pageNum < wifi.getPages()) {
                        requestWifi(lat, lng, wifiType, pageNum + 1);
                    }
                }
            }
        });
    }

    /**
     * Errors are dropped if no handler exists yet.
     */
    private void showErrorInfo(String info) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = info;
            handler.sendMessage(message);
        }
    }

    private void showWhat(Wifi wifi, int type) {
        List<Wifi.ListBean> listBeans = wifi.getList();
        // An empty page is neither cached nor shown.
        if (listBeans != null && listBeans.size() > 0) {
            // cacheNearMap transforms, tags, repositions and saves the very list objects sent
            // below, so the message carries the adjusted points.
            MapCacheManager.cacheNearMap(wifi, type);
            Message message = Message.obtain();
            message.obj = listBeans;
            // The handler was assigned in loadDatas before any request was sent.
            handler.sendMessage(message);
        }
    }

    //屏幕上同样位置附件需要重新分配
    public void rePositionWifi(List<Wifi.ListBean> lists) {
        // With fewer than two points, nothing is nudged and nothing is recorded in tempLat or
        // tempLng.
        if (lists == null || lists.size() < 2) {
            return;
        }
        double oldLat = 0.0;
        double oldLng = 0.0;
        // Each later point j lying within 0.000008 degrees of an earlier point i in both lat and
        // lng is moved; a point near several earlier ones is moved several times.
        for (int i = 0; i < lists.size() - 1; i++) {
            for (int j = i + 1; j < lists.size(); j++) {
                if (Math.abs(lists.get(j).getLat() - lists.get(i).getLat()) < 0.000008 && Math.abs(lists.get(j).getLng() - lists.get(i).getLng()) < 0.000008) {
                    // tem is the first SSID char mod 10 when its code is below 10, otherwise mod
                    // 100. For example, "Ab" gives 'A' = 65, so tem = 65, len = 2, and the offset
                    // is (2 + 65) * 0.000003 = 0.000201. With no SSID, the offset is 0.
                    int tem = 0;
                    int len = 0;
                    if (!TextUtils.isEmpty(lists.get(j).getSsid())) {
                        len = lists.get(j).getSsid().length();
                        char c = lists.get(j).getSsid().charAt(0);
                        tem = c / 10 < 1 ? c % 10 : c % 100;
                    }
                    // j % 4 picks the signs of the offset: 0 gives lat minus and lng plus, 1 gives
                    // both plus, 2 gives lat plus and lng minus, 3 gives both minus. In branches 1
                    // and 3, j is odd, so the third argument is the ±0.000015 value.
                    if (j % 4 == 0) {
                        oldLat = mathUtils.random(lists.get(j).getLat(), (lists.get(j).getLat() - (len + tem) * 0.000003), j % 2 == 0 ? -0.00002 : -0.000015);
                        oldLng = mathUtils.random(lists.get(j).getLng(), (lists.get(j).getLng() + (len + tem) * 0.000003), j % 2 == 0 ? 0.00002 : 0.000015);
                    } else if (j % 4 == 1) {
                        oldLat = mathUtils.random(lists.get(j).getLat(), (lists.get(j).getLat() + (len + tem) * 0.000003), j % 2 == 0 ? 0.00002 : 0.000015);
                        oldLng = mathUtils.random(lists.get(j).getLng(), (lists.get(j).getLng() + (len + tem) * 0.000003), j % 2 == 0 ? 0.00002 : 0.000015);
                    } else if (j % 4 == 2) {
                        oldLat = mathUtils.random(lists.get(j).getLat(), (lists.get(j).getLat() + (len + tem) * 0.000003), j % 2 == 0 ? 0.00002 : 0.000015);
                        oldLng = mathUtils.random(lists.get(j).getLng(), (lists.get(j).getLng() - (len + tem) * 0.000003), j % 2 == 0 ? -0.00002 : -0.000015);
                    } else {
                        oldLat = mathUtils.random(lists.get(j).getLat(), (lists.get(j).getLat() - (len + tem) * 0.000003), j % 2 == 0 ? -0.00002 : -0.000015);
                        oldLng = mathUtils.random(lists.get(j).getLng(), (lists.get(j).getLng() - (len + tem) * 0.000003), j % 2 == 0 ? -0.00002 : -0.000015);
                    }
                    lists.get(j).setLat(oldLat);
                    lists.get(j).setLng(oldLng);
                }
            }
        }
        // This second pass compares each point with positions recorded earlier in the same read,
        // including other pages and the other half of a split view.
        for (int i = 0; i < lists.size(); i++) {
            double lat = lists.get(i).getLat();
            double lng = lists.get(i).getLng();

            // Lat and lng are looked up separately, so a point moves when its lat matches any
            // recorded lat and its lng matches any recorded lng.
            if (tempLat.contains(lat + "") && tempLng.contains(lng + "")) {
                lists.get(i).setLat(lat + mathUtils.random(0.000015, 0.00003));
                lists.get(i).setLng(lng + mathUtils.random(0.000015, 0.00003));
            }
            // The value recorded is the position before this nudge, taken from lat and lng read
            // above.
            tempLat.add(lat + "");
            tempLng.add(lng + "");
        }
    }
}
