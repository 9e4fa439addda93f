/*
 * Waits about 15 seconds for a password fetch, checking a flag once a second on a java.util.Timer.
 * accessPwdTimer cancels any earlier timer, clears both flags and schedules a fresh task, and
 * setting s_isPwdPulled ends the wait. On timeout the task sets s_isTimeOut and ends the
 * statistics timing. Unless the recorded cwp code rules it out, it then sends the two
 * notifications in doNotify.
 */
package www.yiba.com.wifisdk.utils;

import android.net.wifi.ScanResult;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager
{
    /**
     * 15次1秒超时
     */
    private static final int TIME_OUT = 15;//时间
    /**
     * 密码拉取标志
     */
    volatile protected static boolean s_isPwdPulled = false;//密码是否已经拉取
    volatile protected static boolean s_isTimeOut = false;//当前拉取计时是否已经超时
    protected static Timer timer;
    protected static PullPwdTimerTask timerTask;


    /**
     * 获取密码计时器，每秒检查一次密码标志，若一定时间内密码没有设置，处理超时。
     */
    protected static void accessPwdTimer()
    {
        Log.e("yc_", "accessPwdTimer invoked");
        reset();

        timerTask = new PullPwdTimerTask();
        timer = new Timer();
        // The first run is immediate, then one every 1000 ms.
        timer.schedule(timerTask, 0, 1000);//1s执行一次

    }

    /**
     * 超时通知当前连接的热点
     */
    public static void  doNotify()
    {
        ScanResult sr = WifiUtils.s_connectingSR;
        // With no connecting scan result the BSSID is empty; both notifications are sent, in this
        // order.
        String bssid = (sr == null) ? "" : sr.BSSID;
        WifiBus.getInstance().notifyChange(-11, bssid);
        WifiBus.getInstance().notifyChange(4, bssid);
    }

    /**
     * 初始化状态
     */
    protected static void reset()
    {
        s_isPwdPulled = false;
        s_isTimeOut = false;
        resetTimerTask();
        resetTimer();
    }
    /**
     * 重置timerTask
     */
    private static void resetTimerTask()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
    }
    /**
     * 重置timer
     */
    private static void resetTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 拉取密码定时器
     */
    static class PullPwdTimerTask extends TimerTask
    {
        /**
         * 15次1秒超时
         */
        private int count = 0;//次数
        @Override
        public void run()
        {
            // Cancelling from inside the task stops later runs, but this run still goes on to the
            // timeout check and the count.
            if (s_isPwdPulled)
            {
                resetTimer();
            }

            // 超时
            if (count >= TIME_OUT)
            {
                s_isTimeOut = true;
                YibaStatistics.endGetPwd();

                boolean doShowNone = false;
                WifiRd.WclBean infoget = YibaStatistics.getStsObject();
                if(infoget != null)
                {
                    String cwp = infoget.getCwp();
                    // No notification when cwp is "01" or contains 4 or 5; for example, "23"
                    // notifies and "45" does not. A missing record or a null cwp notifies.
                    doShowNone = (cwp == null) || (!cwp.equals("01") && !cwp.contains("4") && !cwp.contains("5"));
                }
                else
                {
                    doShowNone = true;
                }

                if(doShowNone)
                {
                    doNotify();
                }
                resetTimer();
            }
            count++;
        }
    }

}
