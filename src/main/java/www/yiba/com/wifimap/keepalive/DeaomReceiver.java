/*
 * Broadcast receiver whose onReceive does no work for any broadcast it gets.
 */
package www.yiba.com.wifimap.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeaomReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
