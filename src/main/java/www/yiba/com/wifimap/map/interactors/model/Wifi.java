package www.yiba.com.wifimap.map.interactors.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.List;

/**
 * One page of the map server's answer to a WiFi query (WepApis.queryWifi): the hotspots of the
 * page, the page's number and how many pages there are.
 */
public class Wifi {

    private int pageNum;
    private int pages;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPages() {
        return pages;
    }

    /**
     * One hotspot on the map. Stored in the map's database (one row per BSSID) with the type it
     * was asked for: 1, 2 or 3.
     */
    @Table("map_wifi")
    public static class ListBean implements ClusterItem {

        @PrimaryKey(AssignType.BY_MYSELF)
        private String bssid;
        private String ssid;
        private double lat;
        private double lng;
        private int wifiType;

        @Override
        public LatLng getPosition() {
            return new LatLng(lat, lng);
        }

        public String getSsid() {
            return ssid;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public void setWifiType(int wifiType) {
            this.wifiType = wifiType;
        }
    }
}
