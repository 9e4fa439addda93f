/*
 * Scans the local network for devices and reports them to registered listeners, keeping the last
 * result per SSID in SharedPreferences. startScanDeviceList first hands every listener the cached
 * list for that SSID. Unless a scan is already running, it then starts an ArpScanTask from this
 * device's Wi-Fi IP. Each found device is appended to the static deviceList and sent to the first
 * listener; on completion the list is saved and sent to all listeners. The hasRunning flag blocks
 * a second scan until completion or cancel clears it.
 */
package com.braterix.conncountlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.braterix.conncountlib.scan.ArpScanTask;
import com.braterix.conncountlib.scan.ProcessListener;
import com.braterix.conncountlib.scan.VendorLookup;

import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class WIFIConnectCountUtil {
    private ArpScanTask scanHostsAsyncTask;
    private static WIFIConnectCountUtil wifiConnectCountUtil;

    public static String getIPAddress(Context aContext) {
        WifiManager wifiManager= (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
        int ipAddress= wifiManager.getConnectionInfo().getIpAddress();
        return String.format("%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }

    private CopyOnWriteArrayList<IWifiConnectCountListener> listenerList =new CopyOnWriteArrayList<>();
    private static CopyOnWriteArrayList<DeviceInfo> deviceList=new CopyOnWriteArrayList<>();
    private static CopyOnWriteArrayList<DeviceInfo> cacheList=new CopyOnWriteArrayList<>();

    public static final String SSID_COUNT = "SSID_COUNT";


    /**
     * Static and shared by all callers; set when a scan starts and cleared by the completion
     * callback or by cancelStcanDeviceList.
     */
    private static boolean hasRunning=false;
    public static WIFIConnectCountUtil getInstance(){
        if(wifiConnectCountUtil==null){
            synchronized (WIFIConnectCountUtil.class){
                if(wifiConnectCountUtil==null){
                    wifiConnectCountUtil=new WIFIConnectCountUtil();
                }
            }
        }
        return wifiConnectCountUtil;
    }

    private WIFIConnectCountUtil(){

    }

    /**
     * Duplicates are ignored. At six entries the one at index 4 is dropped before appending, so
     * the list never holds more than six.
     */
    public void addListener(IWifiConnectCountListener aIWifiConnectCountListener){
        if(listenerList.contains(aIWifiConnectCountListener)){
            return;
        }
        if(listenerList.size()>5){
            listenerList.remove(4);
        }
        listenerList.add(aIWifiConnectCountListener);
    }

    public void removeListener(IWifiConnectCountListener aIWifiConnectCountListener){
        if(listenerList.contains(aIWifiConnectCountListener)){
            listenerList.remove(aIWifiConnectCountListener);
        }
    }


    public void cancelStcanDeviceList(){
        if (scanHostsAsyncTask!=null) {
            scanHostsAsyncTask.cancel(true);
        }
        hasRunning=false;
    }

    /**
     * checkFileExist may only start an asynchronous download, so the lookup is initialised here
     * with whatever file exists now and again by the download callback.
     */
    public void init(Context aContext){
        VendorFileManger.getInstance().checkFileExist(aContext);
        VendorLookup.getInstance().init(aContext);
    }

    public void startScanDeviceList(final Context aContext, final String aSSID){
        //加载缓存
        SharedPreferences preferences = aContext.getSharedPreferences(SSID_COUNT, Context.MODE_PRIVATE);
        // An entry that fails to parse is logged and leaves the cache list empty.
        String cacheJson = preferences.getString(aSSID, "");
        cacheList.clear();
        if(!TextUtils.isEmpty(cacheJson)){
            //已有缓存 load cache
            JSONArray json= null;
            try {
                json = new JSONArray(cacheJson);
                List<DeviceInfo> list=DeviceInfo.array2DeviceInfoList(json);
                cacheList.addAll(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //先加载缓存
        for (IWifiConnectCountListener listener:
                listenerList) {
            // Listeners get the cached list even when a scan is already running and this call
            // returns right after.
            listener.onLoadWifiConnectCountStart(aSSID,cacheList);
        }

        if(hasRunning){
            return;
        }
        cancelStcanDeviceList();
        hasRunning=true;
        deviceList.clear();
        scanHostsAsyncTask=new ArpScanTask(new ProcessListener() {
            public void processFinish(String output) {

            }

            @Override
            public void processFinish(int resultCode) {

            }

            @Override
            public void processFinish(CopyOnWriteArrayList<ConcurrentMap<String, String>> output) {
                try{
                    //存储到sp里
                    SharedPreferences preferences = aContext.getSharedPreferences(SSID_COUNT, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The task's own output is ignored. CopyOnWriteArrayList.toString joins the
                    // elements with commas inside brackets, and each DeviceInfo prints as a JSON
                    // string array, so the stored text is a JSON array of arrays that
                    // array2DeviceInfoList reads back.
                    editor.putString(aSSID, deviceList.toString());
                    editor.commit();
                    for (IWifiConnectCountListener listener:
                            listenerList) {
                        listener.onLoadWifiConnectCountCompleted(aSSID,deviceList);
                    }

                }catch (Exception e) {

                }
                // Outside the try, so a failed save or listener error still frees the flag for the
                // next scan.
                hasRunning=false;
            }
            @Override
            public void processFinish(DeviceInfo output) {
                try{
                    deviceList.add(output);
                    if(listenerList==null||listenerList.size()<=0||listenerList.get(0)==null){
                        return;
                    }
                    // Only the first listener receives per-device updates; its exceptions are
                    // swallowed so later devices still arrive.
                    listenerList.get(0).onLoadWifiConnectCountItem(aSSID,output,deviceList);
                }catch (Exception e) {

                }
            }
        });
        // On API 11 and later, execute queues AsyncTasks on one serial executor, so the thread
        // pool is used to avoid waiting behind other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            scanHostsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIPAddress(aContext));
        } else {
            scanHostsAsyncTask.execute( getIPAddress(aContext));
        }

    }

    public static class DeviceInfo {
        public String ipAddress;
        public String hostName;
        public String macAddress;
        public String vendor;
        public DeviceInfo(String ipAddress, String hostName, String macAddress) {
            this.ipAddress = ipAddress;
            this.hostName = hostName;
            this.macAddress = macAddress;
            // Without a MAC a placeholder is stored and vendor stays null. Otherwise vendor is
            // looked up from the MAC, so cached entries get it recomputed rather than read from
            // their fourth field.
            if(TextUtils.isEmpty(macAddress)){
                this.macAddress="00-****-00";
            }else{
                vendor= VendorLookup.getInstance().getVendor(this.macAddress);
            }
        }
        @Override
        public String toString() {
            return "[\"" +
                    ipAddress + "\",\"" +
                    hostName + "\",\"" +
                    macAddress + "\",\"" +
                    vendor + "\"]";
        }

        /**
         * Reads the first three strings of each inner array. Null or empty input gives an empty
         * list, and a malformed item stops parsing and returns the devices read before it.
         */
        public static CopyOnWriteArrayList<DeviceInfo> array2DeviceInfoList(JSONArray json){
            CopyOnWriteArrayList<DeviceInfo> list = new CopyOnWriteArrayList<>();
            if(json!=null&&json.length()>0){
                try {
                    for(int i=0;i<json.length();i++){
                        JSONArray item=json.getJSONArray(i);
                        DeviceInfo info=new DeviceInfo(item.getString(0),item.getString(1),item.getString(2));
                        list.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return list;
        }
    }


    public interface IWifiConnectCountListener{
        void onLoadWifiConnectCountStart(String aSSID,CopyOnWriteArrayList<DeviceInfo> aDeviceList);
        void onLoadWifiConnectCountItem(String aSSID, DeviceInfo aDeviceInfo, CopyOnWriteArrayList<DeviceInfo> aDeviceList);
        void onLoadWifiConnectCountCompleted(String aSSID,CopyOnWriteArrayList<DeviceInfo> aDeviceList);
    }
}
