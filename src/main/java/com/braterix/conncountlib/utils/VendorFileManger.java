/*
 * Decides whether the vendor CSV must be fetched. A stored preference flag plus a file actually on
 * disk means the lookup is initialised from that file; otherwise a download starts. The target
 * path is resolved into VendorLookup.filePath, preferring the external cache over the internal
 * one. The download callback sets the flag, initialises the lookup and clears isDownloading.
 */
package com.braterix.conncountlib.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;

import com.braterix.conncountlib.scan.VendorLookup;

import java.io.File;

/**
 * Keeps the vendor list file in the cache directory and downloads it once, and again if the file
 * is gone; the SharedPreferences flag records a completed download.
 */
public class VendorFileManger {
    private static final String ONLINE_DEIVICE_DIR="onlinedeivice";
    private static final String ONLINE_DEVICE_FILE="mac_all.csv";
    private static final String ONLINE_DEVICE_URL="https://downloads.example/res/onlinedevice/mac_all.csv";

    /**
     * Set before a download starts and cleared in both callbacks; while it is true, checkFileExist
     * returns at once instead of starting another download.
     */
    public static volatile boolean isDownloading=false;

    /**
     * Holder idiom: the JVM builds the instance when getInstance first touches this class.
     */
    static class SingleHolder{
        private static VendorFileManger instance=new VendorFileManger();
    }
    private VendorFileManger(){}


    public static VendorFileManger getInstance(){
       return SingleHolder.instance;
    }

    public void checkFileExist(Context aContext){
        if(isDownloading){
            return;
        }
        //wifi 不可用 不再尝试检测文件是否存在
        if(!isWifiEnable(aContext)){
            return;
        }
        // The flag alone is not relied on: the path is resolved and the file checked, since the
        // cache directory may have been emptied since the download.
        Boolean isExist=(Boolean) SPUtil.get(aContext.getApplicationContext(),"onlineDeviceFileExist",false);
        if(isExist){
            getCacheFile(aContext);
            isExist=!TextUtils.isEmpty(VendorLookup.filePath) && new File(VendorLookup.filePath).exists();
        }
        if(isExist){
            VendorLookup.getInstance().init(aContext);
        }else{
            downloadFile(aContext);
        }

    }

    /**
     * Returns dir/mac_all.csv when the directory exists or mkdirs succeeds; if it cannot be
     * created, the passed-in path is returned unchanged.
     */
    private static synchronized  String getCacheDir(String cacheDir, File file) {
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                cacheDir=file.getAbsolutePath() + File.separator + ONLINE_DEVICE_FILE;
            }
        } else {
            cacheDir=file.getAbsolutePath() + File.separator + ONLINE_DEVICE_FILE;
        }
        return cacheDir;
    }


    private void getCacheFile(Context aContext){
        // getExternalCacheDir can still return null here, which leaves the path empty for the
        // internal fallback below.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File cacheFile = aContext.getApplicationContext().getExternalCacheDir();
            if (null != cacheFile) {
                File currentFile = new File(cacheFile.getPath() + File.separator + ONLINE_DEIVICE_DIR);
                VendorLookup.filePath=getCacheDir(VendorLookup.filePath,currentFile);
            }

        }
        // Runs only while no path is set, so a path kept from an earlier call is reused as is.
        if(TextUtils.isEmpty(VendorLookup.filePath)){
            File currentFile = new File(aContext.getApplicationContext().getCacheDir().getPath() + File.separator + ONLINE_DEIVICE_DIR);
            VendorLookup.filePath=getCacheDir(VendorLookup.filePath,currentFile);
        }
    }


    public void downloadFile(final Context aContext){
        isDownloading=true;
        getCacheFile(aContext);
        HttpUtils.downloadFile(ONLINE_DEVICE_URL, VendorLookup.filePath, new HttpUtils.Callback() {
            @Override
            public void ok(String response) {
                SPUtil.put(aContext.getApplicationContext(),"onlineDeviceFileExist",true);
                VendorLookup.getInstance().init(aContext);
                isDownloading=false;
            }

            @Override
            public void fail() {
                isDownloading=false;
            }
        });
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether a network is connected.
     */
    public boolean isWifiEnable(Context context) {
        WifiManager manager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }
}
