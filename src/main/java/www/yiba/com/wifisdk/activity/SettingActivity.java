/*
 * Hosts the WiFi settings fragment from ObjectUtils in a window with translucent status and
 * navigation bars. The back key leads to YIbaWifiActivity rather than to whatever screen came
 * before.
 */
package www.yiba.com.wifisdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import www.yiba.com.wifisdk.R;
import www.yiba.com.wifisdk.utils.ObjectUtils;

public class SettingActivity extends Activity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.yiba_activity_setting);

        fragmentManager = getFragmentManager();
        // The fragment is added only on a fresh start, because after recreation the
        // FragmentManager restores the one it already holds; adding it again would stack a second
        // copy.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.yiba_activity_setting, (Fragment) ObjectUtils.getWifiSettingFragment(this));
            fragmentTransaction.commit();
        }

    }

    /**
     * <p/>
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean control=false;
        // Back opens YIbaWifiActivity, finishes this screen and returns false. Every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(SettingActivity.this,YIbaWifiActivity.class));
            SettingActivity.this.finish();
            control=false;
        }else{
            control=super.onKeyDown(keyCode, event);
        }
        return control;
    }
}
