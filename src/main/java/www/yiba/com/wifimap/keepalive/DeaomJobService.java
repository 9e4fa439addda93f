/*
 * Runs the daily keep-alive job: each start asks DeaomService to report the event, and its
 * once-a-day check decides whether anything is sent. The job is then marked finished.
 */
package www.yiba.com.wifimap.keepalive;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public class DeaomJobService extends JobService {



    @Override
    public boolean onStartJob(JobParameters params) {
        DeaomService.reportKeepAliveEvent(getApplicationContext());
        if(params != null) {
            //任务已完成，不需要重新调度
            jobFinished(params, false);
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The sticky return asks the system to recreate the service if it is killed.
        return JobService.START_STICKY;
    }



    @Override
    public boolean onStopJob(JobParameters params) {
        //任务被系统终止时不重新执行
        return false;
    }
}
