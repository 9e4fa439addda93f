/*
 * Looks up the address of a coordinate by building a geocode request URL and fetching it with
 * HttpUtils on a new background thread. The result goes to a GoogleCallBack on that worker thread.
 * It always carries the coordinates that were asked for: on status 200 it is the parsed response,
 * otherwise an empty GoogleLocation with just those coordinates.
 */
package www.yiba.com.wifimap.map.googlelocation;

import java.util.ArrayList;

import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.map.googlelocation.model.GoogleLocation;

public class GoogleLocationUtils {
    /**
     * The request URL is built as START + latitude + MEDIA + longitude + END and then passed
     * through ServerBase.url.
     */
    public final static String GOOGLEMAPSTART = "http://maps.google.com/maps/api/geocode/json?latlng=";
    public final static String GOOGLEMAPMEDIA = ",";
    public final static String GOOGLEMAPEND = "&language=zh-CN&sensor=false";


    private ArrayList<GoogleLocation> okGoogleLocations;
    private int currentOk = 0;
    private HttpUtils httpUtils;

    public GoogleLocationUtils() {
        okGoogleLocations = new ArrayList<GoogleLocation>();
        httpUtils = new HttpUtils();
    }

    /**
     * A latitude or longitude of exactly zero counts as missing. For example, (0, 103.8) is
     * dropped with no callback, and so is any call with a null callback.
     */
    public void getGoogleLocation(final double latitude,final double longitude, final GoogleCallBack callBack) {
        if (latitude != 0 && longitude != 0) {
            if(callBack!=null){
                getGoogleLocation(new GoogleLocation(latitude,longitude),callBack);
            }
        }
    }
    /**
     * Each call starts its own thread, and the callback runs there, not on the UI thread.
     */
    public void getGoogleLocation(final GoogleLocation googleLocation, final GoogleCallBack callBack) {
        if (googleLocation != null && callBack != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String url = ServerBase.url(GOOGLEMAPSTART + googleLocation.latitude + GOOGLEMAPMEDIA + googleLocation.longitude + GOOGLEMAPEND);
                    httpUtils.getURLResponse(url, null, new HttpUtils.IWebCallback() {
                        @Override
                        public void onCallback(int statusCode, String reasonPhrase, String info) {
                            // The request coordinates overwrite whatever the parser set, so
                            // callers can match a result to its request. Transport failures arrive
                            // from HttpUtils as 404 and take the else branch.
                            GoogleLocation gl = new GoogleLocation();
                            if (statusCode == 200) {
                                GoogleLocation newgl = gl.googleBackToGoogleLocation(info);
                                newgl.latitude = googleLocation.latitude;
                                newgl.longitude = googleLocation.longitude;
                                callBack.googleCallBack(statusCode, reasonPhrase, newgl);
                            } else {
                                gl.latitude = googleLocation.latitude;
                                gl.longitude = googleLocation.longitude;
                                callBack.googleCallBack(statusCode, reasonPhrase, gl);
                            }

                        }
                    });
                }
            }).start();
        }
    }


    public interface GoogleCallBack {
        public void googleCallBack(int statusCode, String reasonPhrase, GoogleLocation gl);
    }

}
