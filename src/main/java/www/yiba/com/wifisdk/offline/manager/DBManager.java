/*
 * Serves Wi-Fi checksum lookups from two LiteOrm databases through one shared DatabaseManager
 * handle: an offline package file and online_cache.db. loadDB copies a bundled asset into the
 * app's databases directory when the package file is missing, then opens it. Online methods save
 * dbInstance and rcdPath, switch to the cache file, do their work, then reopen the saved package
 * path. Every public instance method is synchronized on the single instance, so these switches do
 * not interleave between calls on this object.
 */
package www.yiba.com.wifisdk.offline.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import www.yiba.com.wifisdk.offline.bean.WifiData;
import www.yiba.com.wifisdk.offline.utils.MacAddrUtil;

/**
 * 数据库的操作统一封装
 */
public class DBManager {

    /**
     * Holds the loaded offline package. The online methods open online_cache.db for their own
     * call and then open the package again, so later offline queries still read it.
     */
    DatabaseManager dbInstance;
    /**
     * Last path for which getDB forced a new handle; a matching path reuses the current one. It
     * starts empty, so the first getDB with a real path always forces one.
     */
    private static String rcdPath = "";

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily.
     */
    static class SingleHolder {
        private static DBManager dbManager = new DBManager();
    }

    public static DBManager getInstance() {
        return SingleHolder.dbManager;
    }

    private DBManager() {
        dbInstance = null;
    }

    /**
     * 把db文件拷贝到 Android 默认目录/data/data/包名/databases 下;
     * @param context
     */
    private void write2File(Context context, String dbName) {
        InputStream open = null;
        FileOutputStream fos = null;
        try {
            // The source is always the asset test.zh_cn whatever dbName is, so any missing package
            // path receives that same content.
            open = context.getAssets().open("test.zh_cn");
            fos = new FileOutputStream(context.getDatabasePath(dbName));
            byte[] b = new byte[10240];
            int len = 0;
            while ((len = open.read(b)) > 0) {
                fos.write(b, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial file makes loadDB's following exists() check fail, so nothing
            // is opened.
            context.getDatabasePath(dbName).delete();
        } finally {
            try {
                if(open != null){
                    open.close();
                }
                if(fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 装载数据库
     */
    public synchronized void loadDB(Context context){
        loadDB(context, "");
    }

    /**
     * 加载用户某地的密码包
     */
    public synchronized void loadDB(Context context, String dbPath){
        // Null or empty falls back to test.zh_cn, which is what loadDB(context) relies on.
        if(TextUtils.isEmpty(dbPath)){
            dbPath = "test.zh_cn";
        }

        Log.e("yc_", "db path:" + context.getDatabasePath(dbPath).getAbsolutePath());
        File databasePath = context.getDatabasePath(dbPath);
        // There are three outcomes. If the file exists, it is opened. If it is missing, its
        // directory is created when needed, the asset is copied and then opened. If the copy
        // fails, nothing is opened and dbInstance keeps its previous value.
        if(databasePath.exists()) {
            Log.e("yc_", "db文件存在");
            dbInstance = getDB(context, dbPath);
        }else{
            File rootFile = context.getDatabasePath(dbPath).getParentFile();
            if(!rootFile.exists()){
                Log.e("yc_", "db文件上级目录 不存在");

                // mkdir creates only this last directory, not missing ancestors.
                rootFile.mkdir();
            }else{
                Log.e("yc_", "db文件上级目录 存在");
            }
            write2File(context, dbPath);

            if(databasePath.exists()) {
                dbInstance = getDB(context, dbPath);

                Log.e("yc_", "db已装载好");
            }
        }
    }

    public synchronized DatabaseManager getDB(Context context, String dbPath){
        // Example: after loading test.zh_cn, getDB with online_cache.db takes the else branch,
        // records the new path and gets a new instance that closes and reopens the shared handle;
        // a second call with online_cache.db takes the first branch and forces no reopen.
        if(TextUtils.equals(rcdPath, dbPath)){
            dbInstance = DatabaseManager.getInstance(context, false, dbPath);
        }else {
            rcdPath = dbPath;
            dbInstance = DatabaseManager.getInstance(context, true, dbPath);
        }
        return dbInstance;
    }

    public synchronized boolean deleteDB(String dbPath) {
        if (dbInstance != null) {
            return dbInstance.deleteDB(dbPath);
        }
        return false;
    }

    public synchronized boolean deleteDB() {
        if (dbInstance != null) {
            return dbInstance.deleteDB();
        }
        return false;
    }

    /**
     * 在线查询数据库中所有wifi的密码
     */
    public synchronized String accessPwdOnline(Context context, String bssidStr){
        long bssid = MacAddrUtil.macAddrToLong(bssidStr);
        // Saved because getDB below overwrites both dbInstance and rcdPath.
        DatabaseManager offline = dbInstance;
        String offlinePath = rcdPath;
        WifiData wifiData = getDB(context, "online_cache.db").queryWifi(bssid);
        // Reopening the saved path lets offline queries read the package again; if none was
        // loaded, dbInstance goes back to null and rcdPath stays online_cache.db.
        dbInstance = offline == null ? null : getDB(context, offlinePath);
        if(wifiData != null){
            return wifiData.getChecksum();
        }else {
            return null;
        }
    }

    /**
     * 缓存在线查询的密码包到本地
     */
    public synchronized void cacheOnlineData(Context context, Map wifiPwds){
        if(wifiPwds == null)  return;
        List<WifiData> datas = new ArrayList<>();
        WifiData data;
        // The raw Map's keys and values are cast to String, so a non-String entry throws
        // ClassCastException; lat and lng are left at 0.
        for(Object o : wifiPwds.entrySet()){
            data = new WifiData();
            Map.Entry e = (Map.Entry) o;
            String bssid = (String)e.getKey();
            String pwd = (String)e.getValue();

            long longBssid = MacAddrUtil.macAddrToLong(bssid);
            data.setBssid(longBssid);
            data.setChecksum(pwd);

            datas.add(data);
        }

        DatabaseManager offline = dbInstance;
        String offlinePath = rcdPath;
        getDB(context, "online_cache.db").saveWifi(datas);
        dbInstance = offline == null ? null : getDB(context, offlinePath);
    }

    /**
     * 查询本地密码表总数量
     */
    public synchronized int getCurOfflineTotal(){
        // Returns -1 when no package is loaded, so callers can tell that apart from an empty
        // package; the count loads every row into memory.
        if(dbInstance == null)  return -1;
        List<WifiData> list = dbInstance.queryAll();
        Log.e("yc_", "offline package contains wifi总个数：" + list.size());
        return list.size();
    }

    /**
     * 删除online查询到的数据
     */
    public synchronized void deleteWifiOnline(Context context, String bssidStr){
        long bssid = MacAddrUtil.macAddrToLong(bssidStr);
        DatabaseManager offline = dbInstance;
        String offlinePath = rcdPath;
        getDB(context, "online_cache.db").deleteWifi(bssid);
        dbInstance = offline == null ? null : getDB(context, offlinePath);
    }

    /**
     * 离线查询密码
     */
    public synchronized String accessPwdOffline(String bssidStr){
        // An empty string means no package is loaded, while null means the package lacks this
        // BSSID.
        if(dbInstance == null)  return "";

        long bssidLong = MacAddrUtil.macAddrToLong(bssidStr);
        WifiData wifiData = dbInstance.queryWifi(bssidLong);
        if(wifiData != null){
            return wifiData.getChecksum();
        }else {
            return null;
        }
    }

    /**
     * 离线批量查询密码
     */
    public synchronized List<String> getFreeBssidsOffline(List<ScanResult> list){
        // Null when no package is loaded; otherwise the scanned BSSIDs found in the package, as
        // MAC strings rebuilt from the stored keys.
        if(dbInstance == null)  return null;
        return dbInstance.queryBatch(list);
    }


}
