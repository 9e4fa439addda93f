/*
 * Runs PeriodicWorker every two minutes through a Handler bound to the looper of the thread that
 * first calls start or startDelayed. Each Ticker run first posts itself again 120000 ms later and
 * then calls execute, so the schedule continues until stop. stop halts the worker and removes
 * every pending post. getInstance stores the application context in a static field on every call,
 * and the public running flag records whether the last call was a start or a stop.
 */
package www.yiba.com.wifimap.timer;

import android.content.Context;
import android.os.Handler;

import www.yiba.com.wifimap.task.worker.PeriodicWorker;

public class PeriodicRunner {

    private Handler handler;
    private static Context context;

    private Ticker ticker;
    public static boolean running;

    private PeriodicRunner() {
    }

    private static class Holder {
        private static final PeriodicRunner INSTANCE = new PeriodicRunner();
    }

    /**
     * The Handler is created lazily, on the first start call, so it binds to that thread's looper
     * rather than to the thread that loaded Holder.
     */
    private void ensureInitialized() {
        if (handler == null) {
            handler = new Handler();
        }
        if (ticker == null) {
            ticker = new Ticker();
        }
    }

    public static PeriodicRunner getInstance(Context context) {
        PeriodicRunner.context = context.getApplicationContext();
        return Holder.INSTANCE;
    }

    public void startDelayed(int delayMs) {
        ensureInitialized();
        handler.postDelayed(ticker, delayMs);
        PeriodicRunner.running = true;
    }

    public void start() {
        ensureInitialized();
        handler.post(ticker);
        PeriodicRunner.running = true;
    }

    public void stop() {
        PeriodicWorker.getInstance(context).stop();
        PeriodicRunner.running = false;
        if (handler != null) {
            // A null token removes every callback and message on this handler, including the
            // Ticker's next scheduled run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private class Ticker implements Runnable {

        @Override
        public void run() {
            handler.postDelayed(ticker, 120000);
            PeriodicWorker.getInstance(context).execute();
        }
    }
}
