/*
 * Finds devices on the local /24 network in the background and reports them through a
 * ProcessListener. scanNetwork first splits hosts 1 to 255 across eight HostPingTask workers, each
 * trying a short TCP connect. It then reads the kernel ARP table and resolves a host name for each
 * live entry on a second pool. Each device found goes to the listener at once. The collected list,
 * sorted by its second line, is returned from doInBackground and handed to the listener again in
 * onPostExecute.
 */
package com.braterix.conncountlib.scan;

import android.os.AsyncTask;

import com.braterix.conncountlib.utils.WIFIConnectCountUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ArpScanTask extends AsyncTask<String, Integer, CopyOnWriteArrayList<ConcurrentMap<String, String>>> {

    /**
     * Receives per-host progress, each DeviceInfo and the final list; only deliverResult checks it
     * for null.
     */
    private ProcessListener listener;

    public ArpScanTask(ProcessListener listener) {
        this.listener = listener;
    }

    protected CopyOnWriteArrayList<ConcurrentMap<String, String>> scanNetwork(String... params) {

        String ipBase = params[0];
        String[] ipParts = ipBase.split("\\.");

        ExecutorService executor = Executors.newFixedThreadPool(8); // 设置最大线程数为8

        int startHost = 1;
        int endHost = 255;
        // 255 hosts over 8 workers gives ceil(31.875) = 32 per chunk: 1-32, 33-64, ... 193-224,
        // and the last chunk, 225-256, is clamped to 255.
        int chunkSize = (int) Math.ceil((double) (endHost - startHost + 1) / 8);

        int currentHost = startHost;
        for (int i = 0; i < 8; i++) {
            int chunkStart = currentHost;
            int chunkEnd = currentHost + chunkSize - 1;
            if (chunkEnd >= endHost) {
                chunkEnd = endHost;
            }
            executor.execute(new HostPingTask(ipParts, chunkStart, chunkEnd, listener));
            currentHost = chunkEnd + 1;
        }
        // Waits at most 10 seconds for the workers; any still running keep going while the ARP
        // table is read.
        executor.shutdown();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        CopyOnWriteArrayList<ConcurrentMap<String, String>> deviceList = new CopyOnWriteArrayList<ConcurrentMap<String, String>>();
        try {
            ExecutorService executorService = Executors.newCachedThreadPool();

            BufferedReader matchBufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            // The first line of /proc/net/arp is a column header and is discarded.
            String matchArpLine = matchBufferedReader.readLine();
            while ((matchArpLine = matchBufferedReader.readLine()) != null) {
                // Columns are IP address, hardware type, flags and MAC; entries with flags 0x0 or
                // a zeroed MAC are skipped.
                String[] arpSplit = matchArpLine.split("\\s+");
                String ipa = arpSplit[0];
                String flags = arpSplit[2];
                String macst = arpSplit[3];
                if (flags.equals("0x0") || macst.equals("00:00:00:00:00:00")) {
                    continue;
                }
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception here, such as a failed lookup, drops only this entry; the
                        // listener is called from this pool thread before the entry is added.
                        try {
                            // 请求主机名
                            String hostname = InetAddress.getByName(ipa).getCanonicalHostName();
                            // 构建设备信息对象
                            WIFIConnectCountUtil.DeviceInfo deviceInfo = new WIFIConnectCountUtil.DeviceInfo(ipa, hostname, macst);
                            listener.processFinish(deviceInfo);
                            ConcurrentMap<String, String> map = new ConcurrentHashMap<>();
                            map.put("First Line", hostname == null ? "UNKNOWN" : hostname);
                            String line = ipa + " [" + macst + "\"" + deviceInfo.vendor + "]";
                            map.put("Second Line", line);
                            deviceList.add(map);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            matchBufferedReader.close();
            executorService.shutdown();
            // Waits up to 10 seconds for the name lookups; ones not finished by then are not in
            // the list when it is sorted.
            executorService.awaitTermination(10, TimeUnit.SECONDS);
            // Sorting applies only when more than one device was found.
            if (deviceList.size() > 1) {
                List<Object> objects = Arrays.asList(deviceList.toArray());
                Collections.sort(objects, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareBySecondLine((ConcurrentMap<String, String>) o1, (ConcurrentMap<String, String>) o2);
                    }

                    // 根据Map中"Second Line"的值进行比较的方法
                    public int compareBySecondLine(ConcurrentMap<String, String> map1, ConcurrentMap<String, String> map2) {
                        // A map without a second line compares as equal to anything.
                        if (map1 == null || map1.isEmpty() || map1.get("Second Line") == null || map2 == null || map2.isEmpty() || map2.get("Second Line") == null) {
                            return 0;
                        }
                        String firstLine1 = map1.get("Second Line");
                        String firstLine2 = map2.get("Second Line");
                        return firstLine1.compareTo(firstLine2);
                    }
                });
                deviceList.clear();
                deviceList.addAll((Collection) objects);
            }
        } catch (Exception e) {
        }
        // On an exception, the entries collected so far are returned, possibly unsorted.
        return deviceList;
    }

    @Override
    protected CopyOnWriteArrayList<ConcurrentMap<String, String>> doInBackground(String... params) {
        return scanNetwork(params);
    }

    @Override
    protected void onPostExecute(CopyOnWriteArrayList<ConcurrentMap<String, String>> list) {
        // AsyncTask runs this on the main thread, so the final list reaches the listener there,
        // while the other callbacks come from pool threads.
        deliverResult(list);
    }


    protected void deliverResult(CopyOnWriteArrayList<ConcurrentMap<String, String>> deviceList) {
        if (listener != null) {
            listener.processFinish(deviceList);
        }
    }

}
