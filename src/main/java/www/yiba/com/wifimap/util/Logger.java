/*
 * Writes log lines under one fixed tag, each prefixed with the caller's thread, file, line and
 * method. error passes the message to log at ERROR level. log returns at once when enabled is
 * false. Otherwise it creates the shared instance with the @tool@ prefix on first use and picks
 * the android.util.Log method that matches the level.
 */
package www.yiba.com.wifimap.util;

import android.util.Log;

public class Logger {
    public static boolean enabled = true;

    private String prefix;

    private static String TAG = "acme_wifi_baidu";
    private static Logger instance;

    private Logger(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @param message 要打印错误的信息
     */
    public static void error(Object message) {
        log(Log.ERROR, message);
    }

    private String buildCallerInfo() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack == null) {
            return null;
        }
        for (StackTraceElement element : stack) {
            if (element.isNativeMethod()) {
                continue;
            }
            if (element.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (element.getClassName().equals(Logger.class.getName())) {
                continue;
            }
            return prefix + "[ " + Thread.currentThread().getName() + ": "
                    + element.getFileName() + ":" + element.getLineNumber() + " " + element.getMethodName() + " ]";
        }
        return null;
    }

    private static void log(int level, Object message) {
        if (!enabled) {
            return;
        }
        if (instance == null) {
            instance = new Logger("@tool@");
        }
        String callerInfo = instance.buildCallerInfo();
        if (callerInfo != null) {
            // String concatenation turns a null message into the text "null" here.
            message = callerInfo + " - " + message;
        }
        switch (level) {
            case Log.VERBOSE:
                android.util.Log.v(TAG, message.toString());
                break;
            case Log.DEBUG:
                android.util.Log.d(TAG, message.toString());
                break;
            case Log.INFO:
                android.util.Log.i(TAG, message.toString());
                break;
            case Log.WARN:
                android.util.Log.w(TAG, message.toString());
                break;
            // ERROR runs into the empty default case, and any unlisted level logs nothing.
            case Log.ERROR:
                android.util.Log.e(TAG, message.toString());
            default:
        }
    }
}
