/*
 * Main WiFi screen of the SDK. It hosts the WiFi fragment, starts CommonService, records device
 * and event statistics through ObjectUtils and listens for local broadcasts. Those broadcasts use
 * the four actions registered in onCreate to open the share manager, settings or web portal
 * screens, run a free-login WiFi check, or close this activity. The receiver is registered in
 * onCreate and unregistered in onDestroy. onNewIntent starts the service again and logs a click
 * event taken from the intent's extras.
 */
package www.yiba.com.wifisdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.WindowManager;

import www.yiba.com.wifisdk.R;
import www.yiba.com.wifisdk.manager.WiFiSDKManager;
import www.yiba.com.wifisdk.service.CommonService;
import www.yiba.com.wifisdk.utils.ConnectionUtils;
import www.yiba.com.wifisdk.utils.ObjectUtils;
import www.yiba.com.wifisdk.utils.Permission;

public class YIbaWifiActivity extends Activity {
    private LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver myBroadcastReceiver;
    private Context context;
    /**
     * -24 is the fallback, used both here and when the launching intent lacks the yiba_back_img
     * extra.
     */
    private int yibaBackImg = -24;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.yiba_activity_main);

        // Only the call itself matters here; the returned instance is not kept.
        WiFiSDKManager.getInstance();
        Permission.verifyStoragePermissions(this);
        /**
         * 启动fragment
         */
        fragmentManager = getFragmentManager();
        // Skipped when savedInstanceState is present, so only a fresh launch adds the fragment.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.yiba_wifi_fragment, (Fragment) ObjectUtils.getWifiFragment(YIbaWifiActivity.this));
            fragmentTransaction.commit();
        }
        startService(new Intent(this, CommonService.class));

        /**
         * 统计所需，设备信息和事件
         */
        context = getApplicationContext();
        ObjectUtils.device(context);
        // The event code is passed as a string.
        ObjectUtils.event(context,"5");
        ObjectUtils.loginWifi(YIbaWifiActivity.this,false);
        /**
         * 当前Activity所需要广播监听
         */
        localBroadcastManager = LocalBroadcastManager.getInstance(YIbaWifiActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("wifi_fragment");
        filter.addAction("yiba_load_login_page");
        filter.addAction("yiba_load_login_page_click");
        filter.addAction("YIbaWifiActivity_finish");
        myBroadcastReceiver = new MyBroadcastReceiver();
        // Registered after context is set, so any broadcast that reaches startWebActivity finds
        // context non-null. It stays registered until onDestroy.
        localBroadcastManager.registerReceiver(myBroadcastReceiver, filter);

        if(getIntent()!=null){
            yibaBackImg = getIntent().getIntExtra("yiba_back_img",-24);
        }

    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // data is read for every action, but only wifi_fragment looks at it: 1 opens the share
            // manager and 2 the settings screen, while any other value or null does nothing.
            String data = intent.getStringExtra("data");
            if ("wifi_fragment".equals(action)) {
                if ("1".equals(data)) {//分享管理页
                    startActivity(new Intent(YIbaWifiActivity.this, ShareManagerActivity.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                } else if ("2".equals(data)) {//设置页
                    startActivity(new Intent(YIbaWifiActivity.this, SettingActivity.class));
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            } else if ("yiba_load_login_page".equals(action)) {//侦测Wi-Fi是否为可免密码接入
                ConnectionUtils.checkIsFreeLoginWifi(YIbaWifiActivity.this);
            }  else if ("yiba_load_login_page_click".equals(action)) {//跳转认证页
                startWebActivity();
            } else if ("YIbaWifiActivity_finish".equals(action)) {//销毁
                finish();
            }
        }
    }

    private void startWebActivity() {
        // The intent is built from the application context, but startActivity is called on this
        // activity, so no new-task flag is needed.
        Intent intent = new Intent(context, WebActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against an onDestroy that follows an onCreate which never got the manager.
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(myBroadcastReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is deliberately not saved
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs on every new intent, just as in onCreate.
        startService(new Intent(this, CommonService.class));
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only a wifi_click extra set to true logs an event. A wifitype of free records
                // event 4, open records event 3, and any other type records nothing. wifitype must
                // be present whenever wifi_click is true, because equals is called on it directly.
                if (extras.containsKey("wifi_click")) {
                    if (intent.getExtras().getBoolean("wifi_click", false)) {
                        if (intent.getStringExtra("wifitype").equals("free")) {
                            ObjectUtils.event(this, "4");
                        } else if (intent.getStringExtra("wifitype").equals("open")) {
                            ObjectUtils.event(this, "3");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
