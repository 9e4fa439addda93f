/*
 * Maps one row of the WIFI_DATA table through LiteOrm annotations: a network keyed by its BSSID
 * packed into a long, with a stored checksum string and a latitude/longitude pair.
 */
package www.yiba.com.wifisdk.offline.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("WIFI_DATA")
public class WifiData implements Serializable {

    /**
     * The key is set by the caller rather than generated, so callers must store the long form of
     * the MAC before saving; lookups match it with "bssid == ?".
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Unique
    private long bssid;

    /**
     * wifi密码的校验码
     */
    private  String checksum;

    private double lat;

    private double lng;

    public long getBssid() {
        return bssid;
    }

    public String getChecksum() {
        return checksum;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setBssid(long bssid) {
        this.bssid = bssid;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "WifiData{" +
                "bssid=" + bssid +
                ", checksum='" + checksum + '\'' +
                ", lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
