/*
 * Obtains a device location by combining last-known fixes, one shared listener for live updates,
 * and a cache of fixes in a private preferences file. getLocationWithGPS checks permission and
 * starts a 60-second timeout thread. It then registers the listener with every enabled provider
 * matching a low-power coarse criteria and stores the best recent last-known fix under the OTHER
 * key. Finally it answers from the cache through getBestLocationFromLocal. Live fixes arrive later
 * through the listener and update the GPS, NETWORK or TEMP entries, so a later call can return a
 * better result. Updates end through onStopLocation, which is called on the first accurate GPS
 * fix, on timeout, or directly; all state is static and shared by every caller.
 */
package www.yiba.com.wifisdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

public class LocationApi {
    /**
     * Fixes whose accuracy radius exceeds this many metres are kept only as TEMP by the listener
     * and are never chosen from last-known fixes.
     */
    private static final int LOCATION_MUST_ACCURACY            = 1000;//定位需要的最低精确值
    /**
     * One hour in milliseconds (3,600,000); older last-known fixes are ignored.
     */
    private static final long LOCATION_TIME_FREQUENCY          = 1000*60*60;//定位数据返回的最长时间
    /**
     * The timeout thread adds 1000 per second to TASK_EXECUTE_TIME and stops updates when the
     * count reaches this 60,000, so after about 60 ticks.
     */
    private static final int TASK_TIME_LINE                    = 60*1000;//定位尝试的最长时间
    /**
     * Fetched by getManager on its first call and reused afterwards, whatever context later calls
     * pass.
     */
    private static LocationManager locationManager;
    /**
     * One listener instance serves every provider, so a single removeUpdates on it ends updates
     * from all of them at once.
     */
    private static LocationListener locationListener;
    /**
     * Set on each getLocationWithGPS call that passes the permission check; the listener writes
     * the cache through it.
     */
    private static Context context;
    /**
     * 0 means no timeout task is counting. onStartLocationTask starts a new task while this is 0
     * or the current task is flagged to stop.
     */
    private static volatile long TASK_EXECUTE_TIME;//记录定位任务执行的时间
    /**
     * The only task whose ticks count; a replaced task sees it is no longer current and neither
     * advances the count nor stops location.
     */
    private static volatile LocationTask locationTask;
    /**
     * Returned as it is when permission is missing, and also used as scratch space for the chosen
     * last-known fix, so its coordinates change after a successful scan.
     */
    private static Location baseLocation = new Location(LocationManager.NETWORK_PROVIDER);
    static {
        baseLocation.setLongitude(0);
        baseLocation.setLatitude(0);
    }

    /**
     * 检测位置权限
     */
    public static boolean checkLocationPermissionWithWifiList(Context context) {
        // Uses the app's target SDK, not the device's; apps targeting below 23 get true without
        // any check.
        if (targetVersion(context) >= 23) {
            int permissionLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCoarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

            boolean permissionMissing = false;

            // On devices below M, permissionMissing stays false, so the result is true.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                // Both fine and coarse must be granted; either one missing gives false.
                permissionMissing = permissionLocation != PackageManager.PERMISSION_GRANTED
                        || permissionCoarseLocation != PackageManager.PERMISSION_GRANTED;
            }

            return !permissionMissing;
        }
        return true;
    }
    /**
     * 获取最佳的定位对象
     * @param context
     */
    public static Location getBestLocationFromLocal(Context context){
        // Reads the GPS, NETWORK and OTHER cache entries, each stored as
        // "time,accuracy,latitude,longitude" by locationToString, and fills a new Location from
        // one of them. A missing entry leaves its fields at zero, while an entry with fewer than
        // four parts or a non-numeric part makes the parse throw out of this method.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        String gpsCache = LocationStore.getLocation(context,TYPE.GPS+"");
        String networkCache = LocationStore.getLocation(context,TYPE.NETWORK+"");
        String otherCache = LocationStore.getLocation(context,TYPE.OTHER+"");
        long gpsTime=0L,networkTime=0L,otherTime=0L;
        float gpsAccuracy=0.0f,networkAccuracy=0.0f,otherAccuracy=0.0f;
        double gpsLatitude=0.0d,gpsLongitude=0.0d,networkLatitude=0.0d,networkLongitude=0.0d,otherLatitude=0.0d,otherLongitude=0.0d;
        if(!TextUtils.isEmpty(gpsCache)){
            String[] splity = gpsCache.split(",");
            gpsTime = Long.parseLong(splity[0]);
            gpsAccuracy = Float.parseFloat(splity[1]);
            gpsLatitude = Double.parseDouble(splity[2]);
            gpsLongitude = Double.parseDouble(splity[3]);
        }
        if(!TextUtils.isEmpty(networkCache)){
            String[] splity = networkCache.split(",");
            networkTime = Long.parseLong(splity[0]);
            networkAccuracy = Float.parseFloat(splity[1]);
            networkLatitude = Double.parseDouble(splity[2]);
            networkLongitude = Double.parseDouble(splity[3]);
        }
        if(!TextUtils.isEmpty(otherCache)){
            String[] splity = otherCache.split(",");
            otherTime = Long.parseLong(splity[0]);
            otherAccuracy = Float.parseFloat(splity[1]);
            otherLatitude = Double.parseDouble(splity[2]);
            otherLongitude = Double.parseDouble(splity[3]);
        }
        // GPS wins only when strictly newer than both others; for example, times gps 300, network
        // 200, other 100 give the GPS entry. Any tie for newest falls to the final branch and
        // returns the OTHER entry. So does an empty cache, where every time is 0, giving time 0 at
        // 0,0 with accuracy 0.
        if(gpsTime>networkTime && gpsTime>otherTime ){
            location.setTime(gpsTime);
            location.setAccuracy(gpsAccuracy);
            location.setLatitude(gpsLatitude);
            location.setLongitude(gpsLongitude);
            location.setProvider(LocationManager.GPS_PROVIDER);
        }else if(networkTime>otherTime && networkTime>gpsTime){
            // This branch picks the stored entry with the smallest accuracy radius. Equal values
            // fall to OTHER.
            if(gpsTime>0 && gpsAccuracy<networkAccuracy && (otherTime==0 || gpsAccuracy<otherAccuracy)){
                location.setTime(gpsTime);
                location.setAccuracy(gpsAccuracy);
                location.setLatitude(gpsLatitude);
                location.setLongitude(gpsLongitude);
                location.setProvider(LocationManager.GPS_PROVIDER);
            }else if(otherTime==0 || networkAccuracy<otherAccuracy){
                location.setTime(networkTime);
                location.setAccuracy(networkAccuracy);
                location.setLatitude(networkLatitude);
                location.setLongitude(networkLongitude);
                location.setProvider(LocationManager.NETWORK_PROVIDER);
            }else{
                location.setTime(otherTime);
                location.setAccuracy(otherAccuracy);
                location.setLatitude(otherLatitude);
                location.setLongitude(otherLongitude);
                // Fixes read from the OTHER key are labelled passive whichever provider produced
                // them, since the stored text carries no provider.
                location.setProvider(LocationManager.PASSIVE_PROVIDER);
            }
        }else{
            location.setTime(otherTime);
            location.setAccuracy(otherAccuracy);
            location.setLatitude(otherLatitude);
            location.setLongitude(otherLongitude);
            location.setProvider(LocationManager.PASSIVE_PROVIDER);
        }
        return location;
    }
    /**
     * 获取定位监听器
     */
    private static LocationListener getLocationListener(){
        // Created lazily on first use and then kept, so every later call returns the same
        // instance, which removeUpdates in onStopLocation relies on.
        if(locationListener==null){
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if(location!=null){
                        String provider = location.getProvider();
                        // Fixes within 1000 m are saved by provider. A GPS fix also ends all
                        // updates and the timeout task, a network fix keeps listening, and any
                        // other provider's fix is dropped. Coarser fixes from any provider only
                        // overwrite TEMP.
                        if(location.getAccuracy()<=LOCATION_MUST_ACCURACY){//如果精确值在需求范围内
                            if(provider.equals(LocationManager.GPS_PROVIDER)){//GPS
                                // Uses the static context set by getLocationWithGPS, which runs
                                // before the listener is registered.
                                LocationStore.saveLocation(context,TYPE.GPS+"",LocationStore.locationToString(location));
                                onStopLocation();
                            }else if(provider.equals(LocationManager.NETWORK_PROVIDER)){//NETWORK
                                LocationStore.saveLocation(context,TYPE.NETWORK+"",LocationStore.locationToString(location));
                            }
                        }else{
                            LocationStore.saveLocation(context,TYPE.TEMP+"",LocationStore.locationToString(location));
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };
        }
        return locationListener;
    }
    /**
     * 尝试获取GPS定位的方法
     */
    public static Location getLocationWithGPS(Context context){
        // 没有定位权限时直接返回默认位置
        if(  WifiUtils.isApiMore23(context) &&
                (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
           )
        {
            if(context instanceof  Activity )
            {
            }
            // Nothing is registered or started on this path, so no timeout task runs.
            return baseLocation;
        }
        // Saved for the listener, which has no context of its own.
        LocationApi.context = context;
        getManager(context);//获取管理器
        // Started before any registration so that every listener registered below is bounded by
        // the 60-second window.
        onStartLocationTask();//开启定位超时任务
        long currTime = System.currentTimeMillis();//当前时间
        long minTime = 0;//遍历最佳时间
        boolean setLoc = false;//是否更新到最佳
        // Starting at 1000 makes any last-known fix coarser than 1000 m ineligible.
        float minAccuracy = LOCATION_MUST_ACCURACY;//遍历
        Criteria criteria = new Criteria();//条件过滤器
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//设置精度
        criteria.setAltitudeRequired(false);//设置是否提供海拔信息
        criteria.setBearingRequired(false);//设置是否提供方向信息
        criteria.setCostAllowed(true);//设置是否拥有付费功能
        criteria.setPowerRequirement(Criteria.POWER_LOW);//设置电源需求消耗等级
        // Only enabled providers are returned, because the second argument is true; an empty list
        // means nothing is registered and setLoc stays false.
        List<String> providerList = locationManager.getProviders(criteria,true);
        for (String provide : providerList){
            // Requests updates at most every 1000 ms and 1000 m. With a null Looper, callbacks are
            // delivered on the calling thread's Looper, so the caller needs one.
            locationManager.requestLocationUpdates(provide,1000L,1000.0F,getLocationListener(),null);
            final Location locationCache = locationManager.getLastKnownLocation(provide);
            if(locationCache!=null && (currTime-locationCache.getTime())<LOCATION_TIME_FREQUENCY){//一小时内的数据
                // A fix replaces the current pick only if it is no older and no less accurate. For
                // example, provider A at time 100 with 50 m is picked; provider B at time 200 with
                // 80 m fails the accuracy test, so A stays. The result can therefore depend on
                // provider order.
                if(locationCache.getTime()>=minTime){
                    if(locationCache.getAccuracy()<=minAccuracy){
                        minTime = locationCache.getTime();
                        minAccuracy = locationCache.getAccuracy();
                        setLoc = true;
                        // Writes go into the shared baseLocation object rather than a new
                        // Location.
                        Location location = baseLocation;
                        location.setAccuracy(locationCache.getAccuracy());
                        location.setTime(locationCache.getTime());
                        location.setLatitude(locationCache.getLatitude());
                        location.setLongitude(locationCache.getLongitude());
                        location.setProvider(provide);
                    }
                }
            }
        }
        String gpsCache = LocationStore.getLocation(context,TYPE.GPS+"");
        if(setLoc){
            // The chosen last-known fix is cached under OTHER so getBestLocationFromLocal can
            // weigh it against stored GPS and network fixes.
            LocationStore.saveLocation(context,TYPE.OTHER+"",LocationStore.locationToString(baseLocation));
            // Updates stop here only when a fresh last-known fix was found and a GPS entry already
            // exists; otherwise listening continues until a GPS fix or the timeout.
            if(!TextUtils.isEmpty(gpsCache)){//有最近的缓存定位，并且 GPS 已有数据
                onStopLocation();
            }
        }
        // Answers from the cache, so fixes the listener delivers later show up only on a later
        // call.
        return getBestLocationFromLocal(context);
    }
    /**
     * 获取定位管理器
     * @param context
     */
    private static LocationManager getManager(Context context){
        if(locationManager==null) locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager;
    }
    /**
     * 关闭定位
     */
    public static void onStopLocation(){
        // Can be called before any request; with no manager or listener it only flags the timeout
        // task.
        if(locationManager!=null && locationListener!=null){
            locationManager.removeUpdates(locationListener);
        }
        onStopLocationTask();
    }
    /**
     * 开启定位超时任务
     */
    private static synchronized void onStartLocationTask(){
        // A running task is detected by a non-zero count on a task not flagged to stop. A call
        // made while one counts does not restart or extend the 60 s window.
        if(TASK_EXECUTE_TIME==0 || locationTask==null || locationTask.isStop()){
            // The old task is flagged so it leaves its loop; its onPostExecute then returns early
            // because it is no longer current.
            if(locationTask!=null) locationTask.setStop(true);
            locationTask = new LocationTask();
            locationTask.start();
        }
    }
    /**
     * 关闭定位超时任务
     */
    private static synchronized void onStopLocationTask(){
        // Only sets the flag; the task's loop sees it after its current one-second sleep and then
        // runs onPostExecute.
        if(locationTask!=null) locationTask.setStop(true);
    }
    private static class LocationTask extends Thread{
        /**
         * Volatile so a flag set from another thread is seen by the loop.
         */
        private volatile boolean isStop = false;

        public boolean isStop() {
            return isStop;
        }

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            onPreExecute();
            // Each pass adds 1000 and sleeps one second, so the count reaches 60,000 after about
            // 60 passes. An interrupt is only logged and the loop goes on.
            while (TASK_EXECUTE_TIME<TASK_TIME_LINE && !isStop()){
                synchronized (LocationApi.class){
                    // The lock and the currency check keep a replaced task from advancing the
                    // count the new task relies on.
                    if(locationTask==this && !isStop()) TASK_EXECUTE_TIME+=1000;
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // This runs both on timeout and on stop, and does nothing for a task already replaced.
            // Resetting the count to 0 lets the next request start a new task.
            onPostExecute();
        }
        protected void onPreExecute() {
            synchronized (LocationApi.class){
                // Clears any count left from an earlier task, but only while this task is still
                // current.
                if(locationTask==this) TASK_EXECUTE_TIME = 0;
            }
        }
        protected void onPostExecute() {
            synchronized (LocationApi.class){
                if(locationTask!=this) return;
                // Runs under the class lock. onStopLocation re-enters the same lock through
                // onStopLocationTask, which Java allows, and flags this task as stopped.
                onStopLocation();
                TASK_EXECUTE_TIME = 0;
            }
        }
    }
    /***
     * targetVersion
     * @param context
     */
    public static int  targetVersion(Context context)
    {
        // The target SDK the app declares, not the device's API level.
        return context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }

    private enum  TYPE{
        /**
         * Names serve as preference keys through expressions like TYPE.GPS+"", giving keys such as
         * "GPS".
         */
        GPS,NETWORK,OTHER,TEMP;
    }
    /**
     * location缓存
     */
    private static class LocationStore{
        /**
         * One buffer shared by every locationToString call; it is emptied at the start of each
         * call.
         */
        private static StringBuffer tempString = new StringBuffer(50);
        private static SharedPreferences sharedPreferences;
        /**
         * A single editor is created once and reused for every save.
         */
        private static SharedPreferences.Editor editor;
        private static final String STORE_FILE = "LOCATION_STORE";

        private static void initStore(Context context){
            if(sharedPreferences ==null) sharedPreferences = context.getSharedPreferences(STORE_FILE,Context.MODE_PRIVATE);
            if(editor==null) editor = sharedPreferences.edit();
        }
        public static void saveLocation(Context context,String type,String location){
            initStore(context);
            editor.putString(type,location);
            // commit writes synchronously, so the value is on disk before the method returns.
            editor.commit();
        }
        public static String getLocation(Context context,String type){
            initStore(context);
            // A missing key gives "", which getBestLocationFromLocal treats as no entry.
            String lastLocation = sharedPreferences.getString(type,"");
            return lastLocation;
        }
        public static String locationToString(Location location){
            // Example: time 5000, accuracy 12.5, latitude 1.5 and longitude 2.25 give
            // "5000,12.5,1.5,2.25". A null location gives "", which reads back as no entry.
            tempString.setLength(0);
            if(location!=null){
                tempString.append(location.getTime()).append(",");
                tempString.append(location.getAccuracy()).append(",");
                tempString.append(location.getLatitude()).append(",");
                tempString.append(location.getLongitude());
            }
            return tempString.toString();
        }
    }
}
