/*
 * Callbacks for a scan: a progress count, each device as it is found, and the final sorted list of
 * device maps.
 */
package com.braterix.conncountlib.scan;

import com.braterix.conncountlib.utils.WIFIConnectCountUtil;

import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进度监听
 */

public interface ProcessListener {

    /**
     * 进度监听
     */
    void processFinish(int num);

    void processFinish(WIFIConnectCountUtil.DeviceInfo deviceInfo);

    void processFinish(CopyOnWriteArrayList<ConcurrentMap<String, String>> mapList);
}
