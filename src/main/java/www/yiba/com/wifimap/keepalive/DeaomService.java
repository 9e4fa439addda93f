/*
 * Reports a keep-alive analytics event at most once a day. Each start command reports at once and
 * then sets up a daily repeat. On API 21 and above that is a periodic JobScheduler job handled by
 * DeaomJobService; below it, a repeating wakeup alarm restarts this service. Both paths share the
 * last-report time kept in Prefs, so extra starts within a day send nothing.
 */
package www.yiba.com.wifimap.keepalive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.braterix.analysis.YibaAnalysis;

import www.yiba.com.wifimap.util.Prefs;

/**
 * 保活服务，每天上报一次保活事件
 */

public class DeaomService extends Service {



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * The fixed action and target give the same PendingIntent on every call, so cancel and
     * FLAG_UPDATE_CURRENT act on the one alarm already set.
     */
    private Intent getAlarmIntent(Context context){
        Intent intent = new Intent(context,DeaomService.class);
        intent.setAction("com.braterix.alarm_Action");
        return intent;
    }
    /**
     * 上报保活事件，并安排每天一次的定时任务：
     * Android L 及以上使用 JobScheduler，以下使用 AlarmManager。
     */
    private void scheduleKeepAlive(){
        reportKeepAliveEvent(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
            // Job id 1 is fixed, so scheduling it again replaces the earlier job rather than
            // adding one. The period is one day.
            JobInfo info = new JobInfo.Builder(1, new ComponentName(getPackageName(), DeaomJobService.class.getName()))
                    .setPeriodic(AlarmManager.INTERVAL_DAY)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
            scheduler.schedule(info);
        } else {
            Intent alarmIntent=getAlarmIntent(getApplicationContext());
            PendingIntent alarmPendingIntent=PendingIntent.getService(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
            alarmManager.cancel(alarmPendingIntent);
            // The first firing comes one day from now, then it repeats daily, and each firing runs
            // onStartCommand again.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmPendingIntent);
        }

    }

    public static  void reportKeepAliveEvent(Context context){//上报保活事件
        if(context==null){
            return;
        }
        // Epoch milliseconds of the last report, where 0 means none yet. Example: a last report at
        // 1,000 and now 86,400,999 gives a gap of 86,399,999, one short of INTERVAL_DAY
        // (86,400,000), so nothing is sent.
        long lastUpdate=(Long)Prefs.get(context,"event_last_update_time",(long)0);
        long currentTime = System.currentTimeMillis();
        if(lastUpdate==0||currentTime-lastUpdate>=AlarmManager.INTERVAL_DAY) {//没上报过或者距上次上报超过一天
            Prefs.put(context,"event_last_update_time",currentTime);
            YibaAnalysis.getInstance().eventFirebase(context,"保活");
            YibaAnalysis.getInstance().event(context,"EVENT_KEEP_ALIVE");
        }


    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleKeepAlive();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
