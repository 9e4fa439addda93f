/*
 * Tries a TCP connection to port 7 on each host of an inclusive range in the given network, with a
 * 100 ms timeout per host, and reports one progress step per host.
 */
package com.braterix.conncountlib.scan;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class HostPingTask implements Runnable {

    private String[] ipPrefix;
    private int startHost;
    private int endHost;
    private ProcessListener listener;

    public HostPingTask(String[] ipPrefix, int startHost, int endHost, ProcessListener listener) {
        this.ipPrefix = ipPrefix;
        this.startHost = startHost;
        this.endHost = endHost;
        this.listener = listener;
    }

    @Override
    public void run() {
        for (int i = startHost; i <= endHost; i++) {
            // ipPrefix needs at least three parts; any fourth part is ignored.
            String ipAddress = ipPrefix[0] + "." + ipPrefix[1] + "." + ipPrefix[2] + "." + i;
            try {
                Socket socket = new Socket();
                socket.setReuseAddress(true);

                socket.setPerformancePreferences(1, 0, 0);
                socket.setTcpNoDelay(true);
                socket.connect(new InetSocketAddress(ipAddress, 7), 100);
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (IOException e) {
            } finally {
                // Runs whether the connect succeeded or failed, so the listener gets one call per
                // address.
                listener.processFinish(1);
            }
        }
    }
}
