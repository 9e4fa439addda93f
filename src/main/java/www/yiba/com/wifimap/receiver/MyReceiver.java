/*
 * Broadcast receiver whose onReceive ignores every broadcast it gets and does nothing with the
 * context or intent.
 */
package www.yiba.com.wifimap.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
