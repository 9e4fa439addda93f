/*
 * Wraps LiteOrm access to one SQLite file named by the static DB_PATH, offering generic insert,
 * query, update and delete helpers plus WifiData lookups keyed by the long BSSID. The LiteOrm
 * handle, context and path are static, so every object works on whichever database the latest
 * constructor opened. getInstance with isCreateNew records the new path, closes the current handle
 * and builds a fresh object; otherwise it returns the cached instance, creating it on first use.
 * DBManager picks between these two modes to switch files.
 */
package www.yiba.com.wifisdk.offline.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import www.yiba.com.wifisdk.offline.bean.WifiData;
import www.yiba.com.wifisdk.offline.utils.MacAddrUtil;

public class DatabaseManager {

    /**
     * Read by the constructor through getDbPath; changing it affects only objects built
     * afterwards.
     */
    public static String DB_PATH = "test.zh_cn";

    private static Context mContext;
    private static LiteOrm liteOrm;
    private static DatabaseManager ourInstance;

    protected DatabaseManager() {
        // Relies on mContext already being set, which getInstance does before constructing;
        // version 1 with no update listener gives no migration hook.
        DataBaseConfig dataBaseConfig = new DataBaseConfig(mContext, getDbPath());
        dataBaseConfig.dbVersion = 1;
        dataBaseConfig.onUpdateListener = null;
        // Replaces the static liteOrm, so every existing DatabaseManager object now uses this new
        // handle too.
        liteOrm = LiteOrm.newCascadeInstance(dataBaseConfig);
        Log.e("yc_", "getDbPath:" + getDbPath());
    }

    public static void close() {
        if (liteOrm != null) {
            liteOrm.close();
        }
    }

    public static DatabaseManager getInstance(Context context, boolean isCreateNew, String dbPath) {
        mContext = context;
        if(isCreateNew){
            DB_PATH = dbPath;
            // The current handle is closed before the constructor overwrites liteOrm, so it is not
            // left open without a reference.
            close();
            return new DatabaseManager();
        }else if (ourInstance == null) {
            // ourInstance is set only here; objects from the isCreateNew branch are not cached.
            ourInstance = new DatabaseManager();
        }
        return ourInstance;
    }

    protected String getDbPath() {
        return DB_PATH;
    }

    public <T> void insertAll(List<T> testDatas) {
        liteOrm.save(testDatas);
    }

    public <T> long insert(T testData) {
        return liteOrm.save(testData);
    }

    /**
     * @param cla         User.class
     * @param whereKey    id / name/password
     * @param whereEquals String[]
     */
    public <T> List<T> getQueryByWhere(Class<T> cla, String whereKey, String[] whereEquals) {
        // whereEquals supplies the values bound to the single ? placeholder.
        return liteOrm.query(new QueryBuilder<T>(cla)
                .where(whereKey + "=?", whereEquals));
    }

    public <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.query(cla);
    }

    /**
     * @param cla         User.class
     * @param whereKey    id / name/password
     * @param whereEquals String[]
     * @param start       0
     * @param length      10
     */
    public <T> List<T> getQueryByWhereLength(Class<T> cla, String whereKey, String[] whereEquals, int start, int length) {
        // limit(start, length) pages the matches; for example start 20 and length 10 returns the
        // 21st to 30th matching rows.
        return liteOrm.query(new QueryBuilder<T>(cla)
                .where(whereKey + "=?", whereEquals)
                .limit(start, length));
    }

    public <T> void deleteAll(Class<T> cla) {
        liteOrm.deleteAll(cla);
    }

    public <T> void deleteWhere(Class<T> cla, String where, String[] whereEquals) {
        liteOrm.delete(cla, WhereBuilder.create(cla)
                .where(where + "=?", whereEquals));
    }

    public <T> void update(T t) {
        // Replace resolves a key conflict by overwriting the existing row.
        liteOrm.update(t, ConflictAlgorithm.Replace);
    }

    public <T> void updateALL(List<T> testDatas) {
        liteOrm.update(testDatas);
    }

    /**
     * @param whereKey    id
     * @param whereEquals 1
     * @param upKey       icon/
     * @param upValue     改变什么
     */
    public <T> void updateByWhere(Class<T> cla, String whereKey, String whereEquals, String upKey, Object upValue) {
        // Sets the one column upKey to upValue on rows whose whereKey equals whereEquals, with
        // Replace resolving conflicts.
        liteOrm.update(WhereBuilder.create(cla)
                .where(whereKey + "=?", new String[]{whereEquals}), new ColumnsValue(new String[]{upKey}, new Object[]{upValue}), ConflictAlgorithm.Replace);
    }

    /**
     * 若有主键冲突，则替换原有数据，没有冲突，就插入数据。
     *
     * @param t       数据bean
     * @param <T>     sub
     * @return 序号  result==-1时为没有成功
     */
    public <T> long insertOrReplace(T t) {
        return liteOrm.insert(t, ConflictAlgorithm.Replace);
    }

    public <T> void insertOrReplaceAll(List<T> testDatas) {
        // Uses Replace, so rows whose key already exists are overwritten by the new ones.
        liteOrm.insert(testDatas, ConflictAlgorithm.Replace);
    }

    public List<WifiData> queryAll(){
        return liteOrm.query(new QueryBuilder<>(WifiData.class));
    }

    /**
     * 根据扫描结果批量查询库中存在的wifi MAC
     * @param results 扫描结果
     */
    public List<String> queryBatch(List<ScanResult> results){
        // Collects MAC strings of matching rows, not passwords.
        List<String> pwds = null;

        List<Long> bssids = new ArrayList<>();
        for (ScanResult result : results) {
            // Each scan BSSID is converted to the same long form the table uses as its key.
            long longBssid = MacAddrUtil.macAddrToLong(result.BSSID);
            bssids.add(longBssid);
        }

        List<WifiData> wifiDatas = queryBatch(bssids, 0);
        if(wifiDatas != null){
            pwds = new ArrayList<>();
            for (WifiData wifiData : wifiDatas) {
                // Results are rebuilt from the stored long, so their text follows longToMacAddr
                // rather than the scan result's own spelling.
                pwds.add(MacAddrUtil.longToMacAddr(wifiData.getBssid()));
            }
        }

        return pwds;
    }

    /**
     * 根据wifi的MAC批量查密码
     */
    public List<WifiData> queryBatch(List<Long> bssids, int type){
        // Each id adds an OR'd "bssid == ?" clause. An empty list matches nothing, so an empty
        // list is returned.
        if (bssids.isEmpty()) {
            return new ArrayList<>();
        }
        QueryBuilder<WifiData> queryBuilder = new QueryBuilder<>(WifiData.class);
        for (Long addr : bssids) {
            // Example: ids 5 and 9 produce bssid == 5 OR bssid == 9, one bound value per clause.
            queryBuilder.whereOr("bssid == ?", new Long[]{addr});
        }

        ArrayList<WifiData> query = liteOrm.query(queryBuilder);
        Log.e("yc_", "query wifi data:"+query.toString());
        return query;
    }

    /**
     * 根据wifi的MAC查密码
     */
    public WifiData queryWifi(long bssid){
        // Because bssid is the primary key at most one row matches; none gives null.
        QueryBuilder<WifiData> queryBuilder = new QueryBuilder<>(WifiData.class).where("bssid == ?", new Long[]{bssid});
        List<WifiData> list = liteOrm.query(queryBuilder);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }else {
            return null;
        }
    }

    public void saveWifi(WifiData wifiData){
        insert(wifiData);
    }

    public void deleteWifi(long bssid){
        // Removes the row with this key; a key with no row deletes nothing.
        liteOrm.delete(new WhereBuilder(WifiData.class).where("bssid == ?", new Long[]{bssid}));
    }

    public void saveWifi(List<WifiData> wifiDatas){
        insertAll(wifiDatas);
    }

    /**
     * 删除db
     */
    public boolean deleteDB() {
        // Deletes the file behind the current static handle; false if no handle was ever opened.
        if(liteOrm != null) {
            return liteOrm.deleteDatabase();
        }
        return false;
    }

    public boolean deleteDB(String path) {
        if(liteOrm != null) {
            // path is used as a file path as given, not resolved under the databases directory.
            File dbFile = new File(path);
            return liteOrm.deleteDatabase(dbFile);
        }
        return false;
    }
}
