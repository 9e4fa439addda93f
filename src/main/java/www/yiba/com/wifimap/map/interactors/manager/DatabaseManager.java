package www.yiba.com.wifimap.map.interactors.manager;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.map.interactors.model.Wifi;

/**
 * Singleton over a cascade LiteOrm for the database file yibawifimap.db.
 */
public class DatabaseManager {

    /**
     * Must stay above ourInstance. Static fields initialize in textual order, and the constructor
     * reads mContext.
     */
    private static Context mContext = App.getContext();

    private static DatabaseManager ourInstance = new DatabaseManager();

    /**
     * Static and assigned by the single constructor call, so getLiteOrm returns the singleton's
     * instance.
     */
    private static LiteOrm liteOrm;

    private DatabaseManager() {
        liteOrm = LiteOrm.newCascadeInstance(mContext, "yibawifimap.db");
    }

    public static DatabaseManager getInstance() {
        return ourInstance;
    }

    public static LiteOrm getLiteOrm() {
        return liteOrm;
    }

    /**
     * 删除所有数据
     *
     * @param clz 类类型
     * @param <T> 任意类型
     */
    public <T> void deleteAll(Class<T> clz) {
        liteOrm.deleteAll(clz);
    }

    /**
     * 删除指定条件的数据
     *
     * @param clz        类类型
     * @param whereField 字段名称
     * @param whereValue 字段值
     * @param <T>        任意类型
     */
    public <T> void deleteWhere(Class<T> clz, String whereField, String[] whereValue) {
        // whereField is pasted into the SQL and must be a column name. Only the values are bound.
        liteOrm.delete(clz, WhereBuilder.create(clz).where(whereField + "=?", whereValue));
    }

    /**
     * 查询所有数据
     *
     * @param clz 类类型
     * @param <T> 任意类型
     * @return 数据
     */
    public <T> List<T> getQueryAll(Class<T> clz) {
        return liteOrm.query(clz);
    }

    /**
     * 查询指定条件的数据
     *
     * @param clz        类类型
     * @param whereField 字段名称
     * @param whereValue 字段值
     * @param <T>        任意类型
     * @return 数据
     */
    public <T> List<T> getQueryByWhere(Class<T> clz, String whereField, String[] whereValue) {
        return liteOrm.query(new QueryBuilder<T>(clz).where(whereField + "=?", whereValue));
    }

    /**
     * 查询指定条件并限制位置和数量的数据
     *
     * @param clz        类类型
     * @param whereField 字段名称
     * @param whereValue 字段值
     * @param start      起始位置
     * @param length     总数量
     * @param <T>        任意类型
     * @return 数据
     */
    public <T> List<T> getQueryByWhereLength(Class<T> clz, String whereField, String[] whereValue, int start, int length) {
        // Skips start rows and returns at most length of the rest.
        return liteOrm.query(new QueryBuilder<T>(clz).where(whereField + "=?", whereValue).limit(start, length));
    }

    /**
     * 插入一条数据
     *
     * @param t   泛型数据
     * @param <T> 任意类型
     */
    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * 插入所有数据
     *
     * @param list 数据集合
     * @param <T>  任意类型
     */
    public <T> void insertAll(List<T> list) {
        liteOrm.save(list);
    }

    /**
     * 插入或覆盖一条数据
     *
     * @param t   任意类型
     * @param <T> 任意类型
     */
    public <T> long insertOrReplace(T t) {
        return liteOrm.insert(t, ConflictAlgorithm.Replace);
    }

    /**
     * 插入所有数据，冲突时忽略
     *
     * @param list 数据集合
     * @param <T>  任意类型
     */
    public <T> void insertOrReplaceAll(List<T> list) {
        // On conflict the stored row is kept and the new one dropped.
        liteOrm.insert(list, ConflictAlgorithm.Ignore);
    }

    /**
     * Arguments are used as (min lat, min lng, max lat, max lng), whatever the names say. Bounds
     * are inclusive. If min lng exceeds max lng, as when the box crosses ±180°, nothing matches.
     */
    public List<Wifi.ListBean> queryWifi(double northeastlat,
                                         double southwestlng,
                                         double southwestlat,
                                         double northeastlng, int wifiType) {
        return liteOrm.query(new QueryBuilder<>(Wifi.ListBean.class)
                .where("lat <= ?", new Double[]{southwestlat})
                .whereAnd("lat >= ?", new Double[]{northeastlat})
                .whereAnd("lng <= ?", new Double[]{northeastlng})
                .whereAnd("lng >= ?", new Double[]{southwestlng})
                .whereAnd("wifiType == ?", new Integer[]{wifiType}));
    }

    public List<Wifi.ListBean> queryWifiAll() {
        return liteOrm.query(new QueryBuilder<>(Wifi.ListBean.class));
    }

    /**
     * Same box as queryWifi, without the type filter. loadDatas passes the southwest corner, then
     * the northeast corner.
     */
    public List<Wifi.ListBean> queryWifiAllType(double northeastlat,
                                                double southwestlng,
                                                double southwestlat,
                                                double northeastlng) {
        return liteOrm.query(new QueryBuilder<>(Wifi.ListBean.class)
                .where("lat <= ?", new Double[]{southwestlat})
                .whereAnd("lat >= ?", new Double[]{northeastlat})
                .whereAnd("lng <= ?", new Double[]{northeastlng})
                .whereAnd("lng >= ?", new Double[]{southwestlng}));
    }

    public void saveWifi(List<Wifi.ListBean> list) {
        insertAll(list);
    }

    /**
     * 更新一条数据
     *
     * @param t   泛型数据
     * @param <T> 任意类型
     */
    public <T> void update(T t) {
        // Overwrites on conflict.
        liteOrm.update(t, ConflictAlgorithm.Replace);
    }

    /**
     * 更新所有数据
     *
     * @param list 数据集合
     * @param <T>  任意类型
     */
    public <T> void updateALL(List<T> list) {
        liteOrm.update(list);
    }

    /**
     * 跟新一个字段
     *
     * @param clazz      目标类
     * @param whereField 条件字段
     * @param whereValue 条件字段的值
     * @param field      目标字段
     * @param value      目标字段的值
     * @param <T>        任意类型
     */
    public <T> void updateByWhere(Class<T> clazz, String whereField, String whereValue, String field, Object value) {
        // Sets one column on every row whose whereField equals whereValue, replacing on conflict.
        liteOrm.update(WhereBuilder.create(clazz).where(whereField + "=?", new String[]{whereValue}), new ColumnsValue(new String[]{field}, new Object[]{value}), ConflictAlgorithm.Replace);
    }
}
