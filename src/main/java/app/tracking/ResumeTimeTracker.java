/*
 * Times how long each activity stays in front. onResume stores an elapsed-realtime stamp under the
 * activity's class name, and onPause removes that stamp and logs the difference. Both methods lock
 * the one shared instance, so the map is never changed from two threads at once.
 */
package app.tracking;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long each screen stays in front: the time from onResume to onPause, logged per
 * screen.
 */
public class ResumeTimeTracker {

    private static final String TAG = "ResumeTimeTracker";

    private static final ResumeTimeTracker INSTANCE = new ResumeTimeTracker();

    private final Map<String, Long> resumeTimes = new HashMap<>();

    private ResumeTimeTracker() {
    }

    public static ResumeTimeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void onResume(Activity activity) {
        resumeTimes.put(activity.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public synchronized void onPause(Activity activity) {
        String screen = activity.getClass().getName();
        // Removing the stamp means a pause with no earlier resume logs nothing. A second resume of
        // the same class before its pause replaces the first stamp.
        Long resumeTime = resumeTimes.remove(screen);
        if (resumeTime != null) {
            Log.d(TAG, screen + " shown " + (SystemClock.elapsedRealtime() - resumeTime) + " ms");
        }
    }
}
