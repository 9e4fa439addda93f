/*
 * Shared string constants giving the file names used for stored wifi data and the online cache.
 */
package www.yiba.com.wifisdk.offline.utils;

public class Constant {

    /**
     * 存放wifi数据
     */
    public static final String DB_1 = "test.zh_cn";

    /**
     * 存放在线wifi 缓存数据
     */
    public static final String DB_ONLINE = "online_cache.db";
}
