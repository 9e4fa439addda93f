/*
 * Drives the header area that shows the current Wi-Fi network: either a row for the connected
 * network or a row with a "no network" message. Callers report connection events through the
 * public state methods; each one records a code in CURRENT_STATE, except two, and sets the text
 * and visibility of the status widgets. Most of these methods also store the network in
 * currentWifi, which the menu and share clicks then act on. When WiFiSDKManager.s_withDetect is
 * on, the share button becomes an entry to network detection, and showDetectIcon overrides the
 * earlier visibility choices for it. Forget, cancel, share results and the network count go back
 * to the caller through CurrentWiFiLayoutInterface.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.WebActivity;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.dialog.PopupWindowUtil;
import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.task.ShareWifiTask;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements ShareWifiDialogInterface so that the share dialog it creates sends the entered
 * password back through shareWifi.
 */
public class CurrentWiFiLayoutPresenter implements ShareWifiDialogInterface {

    /**
     * State codes written to CURRENT_STATE; connectOkOpenCheckVerifyRunning never writes one, and
     * connectOK writes CONNECTED only for a non-null, non-open network.
     */
    public static final int CURRENT_STATE_CONNECTING = 1; // 正在连接
    public static final int CURRENT_STATE_CONNECTED = 2;
    public static final int CURRENT_STATE_CONNECTE_FAIL = 3;
    public static final int CURRENT_STATE_NO_WIFI_CONNECTED = 4;
    public static final int CURRENT_STATE_TIMEOUT = 5;
    public static final int CURRENT_STATE_GETFREEPASSWORD = 6;
    public static final int CURRENT_STATE_GETFREEPASSWORD_FAIL = 7;

    /**
     * Stays 0 until the first state method that writes it runs; it is public and mutable, so
     * callers read it directly.
     */
    public int CURRENT_STATE = 0;

    /**
     * Created as the last step of the constructor and set to null by destory.
     */
    private ShareWifiDialogPresenter mshareWifiDialog_presenter;
    private TextView wifi_name_tv;
    private TextView wifi_state_tv;
    private ImageView connected_image;
    private ProgressBar yiba_current_progress;
    private RelativeLayout yiba_wifi_haswifi_rel;
    private RelativeLayout yiba_wifi_noanywifi_rel;
    private ImageView yiba_wifi_current_wifi_menu;
    private ImageView yiba_wifi_current_wifi_share;
    private ImageView yiba_wifi_current_wifi_verify;
    private TextView verifyTV;
    private View bottomLine;
    private ImageView yiba_connected_fail_image;
    private ImageView yiba_wifi_current_close_image;
    private TextView yiba_wifi_noanywifi_tv;

    private FragmentActivity activity;
    /**
     * Kept so hasNoWifiConnect can dismiss the menu when the network goes away.
     */
    public PopupWindow popupWindow_wifiMenu;
    /**
     * Network the row currently shows; most state methods replace it, and hasNoWifiConnect clears
     * it to null. Menu and share clicks read it when they fire.
     */
    private WifiInfo currentWifi;

    private CurrentWiFiLayoutInterface mcurrentLayoutLister;

    private Context context;
    /**
     * Static, so every instance and other classes see the same value; the share button sets it to
     * true before it switches to the detect tab.
     */
    public static boolean s_needToDetect = false;
    /**
     * getSafeLevel sets this to true when it finds a detection record for the network that is
     * younger than three days.
     */
    private boolean hasDetect = false;
    private TextView redPoint;


    /**
     * The view's context must be a FragmentActivity, or the cast throws ClassCastException. The
     * listeners can read mshareWifiDialog_presenter even though it is assigned last, because they
     * only run later, on a click.
     */
    public CurrentWiFiLayoutPresenter(View contentView,
                                      CurrentWiFiLayoutInterface currentLayoutInterface) {
        this.context = contentView.getContext();
        this.activity = (FragmentActivity) context;
        this.mcurrentLayoutLister = currentLayoutInterface;
        this.wifi_name_tv = contentView.findViewById(R.id.wifi_name_tv);
        this.wifi_state_tv = contentView.findViewById(R.id.wifi_state_tv);
        this.connected_image = contentView.findViewById(R.id.connected_image);
        this.yiba_current_progress = contentView.findViewById(R.id.yiba_current_progress);
        this.yiba_wifi_haswifi_rel = contentView.findViewById(R.id.yiba_wifi_haswifi_rel);
        this.yiba_wifi_noanywifi_rel = contentView.findViewById(R.id.yiba_wifi_noanywifi_rel);
        this.yiba_wifi_noanywifi_tv = contentView.findViewById(R.id.yiba_wifi_noanywifi_tv);
        this.yiba_wifi_current_wifi_menu = contentView.findViewById(R.id.yiba_wifi_current_wifi_menu);
        this.yiba_connected_fail_image = contentView.findViewById(R.id.yiba_connected_fail_image);
        this.yiba_wifi_current_close_image = contentView.findViewById(R.id.yiba_wifi_current_close_image);
        this.verifyTV = contentView.findViewById(R.id.yiba_verify_wifi);
        this.bottomLine = contentView.findViewById(R.id.yiba_line2);
        this.yiba_wifi_current_wifi_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YibaAnalysis.getInstance().event(context, "已连WiFi点击列表页更多按钮");
                // A String result of "share" opens the share dialog, and any other String does
                // nothing. A null or non-String result is treated as "forget this network".
                popupWindow_wifiMenu = PopupWindowUtil.showCurrentWifiOperate(v, context, currentWifi, new PopupWindowUtil.Callback() {
                    @Override
                    public void callback(Object resultObj) {
                        if (resultObj != null && resultObj instanceof String) {
                            if (TextUtils.equals("share", (String) resultObj)) {
                                mshareWifiDialog_presenter.show(currentWifi);
                            }
                        } else {
                            // The forget result goes to the listener, and in detect mode the
                            // verify area is hidden because the saved credentials are gone.
                            boolean forgetResult = WifiManagerUtil.forget(context, currentWifi);

                            if (mcurrentLayoutLister != null) {
                                mcurrentLayoutLister.forgetWifiPasswordResult(forgetResult);
                            }

                            if (WiFiSDKManager.s_withDetect) {
                                showVerifyArea(View.GONE);
                            }
                            YibaAnalysis.getInstance().event(context, "已连WiFi点击忘记密码按钮");
                            // 统计
                            if (currentWifi != null && currentWifi.wiFiType.equals(WiFiType.OPEN)) {
                                YibaAnalysis.getInstance().event(context, "openWiFi忘记密码");
                            }
                        }
                    }
                });
            }
        });

        redPoint = contentView.findViewById(R.id.yiba_3_red_point);

        this.yiba_wifi_current_wifi_share = contentView.findViewById(R.id.yiba_wifi_current_wifi_share);
        this.yiba_wifi_current_wifi_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In detect mode the button starts detection instead of sharing. It only acts
                // inside a YiBaActivity: it switches to tab 1, and it triggers the detect
                // callback, sets entrance tag 2 and logs events only when that callback is set.
                if (WiFiSDKManager.s_withDetect) {
                    if (activity instanceof YiBaActivity) {
                        s_needToDetect = true;
                        ((YiBaActivity) activity).changeTab(1);
                        if (((YiBaActivity) activity).iDetectCallback != null) {
                            ((YiBaActivity) activity).iDetectCallback.doDetect();
                            WiFiSDKManager.detectEntranceTag = 2;

                            YibaAnalysis.getInstance().event(context, "开始检测2");
                            YibaAnalysis.getInstance().event(context, "点击列表页检测");
                        }
                    }
                } else {
                    // When detect mode is off, the button opens the share dialog for the current
                    // network.
                    YibaAnalysis.getInstance().event(context, "已连WiFi点击分享按钮");
                    mshareWifiDialog_presenter.show(currentWifi);
                }
            }
        });

        this.yiba_wifi_current_wifi_verify = contentView.findViewById(R.id.yiba_wifi_current_wifi_verify);
        this.yiba_wifi_current_wifi_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebActivity and passes a page title and page address as the extras
                // TITLE_TAG and URL_TAG.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("TITLE_TAG",
                        context.getString(R.string.yiba_web_Authentication));
                intent.putExtra("URL_TAG", "http://www.baidu.com/");
                context.startActivity(intent);

                YibaAnalysis.getInstance().event(context, "openWiFi点击验证按钮");
            }
        });

        this.yiba_wifi_current_close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is left to the listener; this presenter changes no widgets itself,
                // and the caller is expected to report the new state.
                if (mcurrentLayoutLister != null) {
                    mcurrentLayoutLister.cancleConnectWifi();
                }
            }
        });

        mshareWifiDialog_presenter = new ShareWifiDialogPresenter(context, this);
    }

    /**
     * 连接成功 开放WIFI
     *
     * @param currentWifi
     */
    public void connectOkOpenNoVerify(WifiInfo currentWifi) {
        // Shows the connected row for an open network that needs no web verification: check mark
        // and menu visible, share, verify and close hidden. The free-Wi-Fi tip at the end can only
        // appear because the status text was just set to the connect_ok string.
        CURRENT_STATE = CURRENT_STATE_CONNECTED;
        // The rows are swapped only when the connected row is hidden, so repeated calls leave the
        // layout as it is.
        if (yiba_wifi_haswifi_rel.getVisibility() == View.GONE) {
            yiba_wifi_noanywifi_rel.setVisibility(View.GONE);
            yiba_wifi_haswifi_rel.setVisibility(View.VISIBLE);

        }

        this.currentWifi = currentWifi;

        wifi_name_tv.setText(currentWifi.ssid);
        wifi_state_tv.setText(getString(R.string.yiba_wifilist_connect_ok));
        connected_image.setVisibility(View.VISIBLE);
        yiba_current_progress.setVisibility(View.GONE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);
        yiba_wifi_current_wifi_verify.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.GONE);
        yiba_wifi_current_close_image.setVisibility(View.GONE);

        yiba_wifi_current_wifi_menu.setVisibility(View.VISIBLE);
        if (WiFiSDKManager.s_withDetect) {
            showVerifyArea(View.GONE);
        }

        // This must run after the share button was hidden: in detect mode it makes that button
        // visible again as the detect icon.
        showDetectIcon(currentWifi);
        showRequestFreeWifiTip();
    }

    /**
     * 连接成功 正在认证开放WIFI
     *
     * @param currentWifi
     */
    public void connectOkOpenCheckVerifyRunning(WifiInfo currentWifi) {
        // Sets no CURRENT_STATE, so the previous code stays while verification runs; the progress
        // spinner marks the wait.
        if (yiba_wifi_haswifi_rel.getVisibility() == View.GONE) {
            yiba_wifi_noanywifi_rel.setVisibility(View.GONE);
            yiba_wifi_haswifi_rel.setVisibility(View.VISIBLE);

        }
        this.currentWifi = currentWifi;

        wifi_name_tv.setText(currentWifi.ssid);
        wifi_state_tv.setText(getString(R.string.yiba_open_wifi_verify));
        yiba_current_progress.setVisibility(View.VISIBLE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);
        yiba_wifi_current_wifi_verify.setVisibility(View.GONE);
        connected_image.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.GONE);
        yiba_wifi_current_close_image.setVisibility(View.GONE);

        yiba_wifi_current_wifi_menu.setVisibility(View.VISIBLE);
        showDetectIcon(currentWifi);
    }

    /**
     * 开放WIFI 需要认证
     *
     * @param currentWifi
     */
    public void wifiShouldVerify(WifiInfo currentWifi) {
        // Records CONNECTED even though verification is still needed, and does not replace
        // currentWifi, so the menu and share clicks keep using the previously stored network.
        CURRENT_STATE = CURRENT_STATE_CONNECTED;
        if (yiba_wifi_haswifi_rel.getVisibility() == View.GONE) {
            yiba_wifi_noanywifi_rel.setVisibility(View.GONE);
            yiba_wifi_haswifi_rel.setVisibility(View.VISIBLE);

        }

        wifi_name_tv.setText(currentWifi.ssid);
        connected_image.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.VISIBLE);
        wifi_state_tv.setText(getString(R.string.yiba_wifilist_need_verify));
        yiba_wifi_current_wifi_menu.setVisibility(View.VISIBLE);
        yiba_current_progress.setVisibility(View.GONE);
        yiba_wifi_current_close_image.setVisibility(View.GONE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);

        // Runs before showVerifyArea(VISIBLE) because showDetectIcon hides the verify area; in the
        // reverse order the verify link would never appear.
        showDetectIcon(currentWifi);

        if (WiFiSDKManager.s_withDetect) {
            showVerifyArea(View.VISIBLE);
            // A new listener replaces the old one on each call; this one starts the page from the
            // activity field rather than from context.
            verifyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到WEB页面让用户验证
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("TITLE_TAG",
                            context.getString(R.string.yiba_web_Authentication));
                    intent.putExtra("URL_TAG", "http://www.baidu.com/");
                    activity.startActivity(intent);
                }
            });
        } else {
            // Without detect mode, the verify image button is used instead of the verify text
            // area.
            yiba_wifi_current_wifi_verify.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 连接成功
     *
     * @param currentWifi
     */
    public void connectOK(WifiInfo currentWifi) {
        // A null or open network skips the whole row update and CURRENT_STATE; only showDetectIcon
        // runs for it.
        if (currentWifi != null && currentWifi.wiFiType != WiFiType.OPEN) {

            CURRENT_STATE = CURRENT_STATE_CONNECTED;

            this.currentWifi = currentWifi;

            wifi_name_tv.setText(currentWifi.ssid);
            connected_image.setVisibility(View.VISIBLE);
            wifi_state_tv.setText(getString(R.string.yiba_wifilist_connect_ok));
            yiba_current_progress.setVisibility(View.GONE);
            yiba_connected_fail_image.setVisibility(View.GONE);

            yiba_wifi_current_wifi_menu.setVisibility(View.VISIBLE);
            yiba_wifi_current_close_image.setVisibility(View.GONE);
            yiba_wifi_current_wifi_verify.setVisibility(View.GONE);

            // The share button is hidden when encrypt is 3 and shown for any other value. In
            // detect mode, showDetectIcon then shows it in either case with the detect icon.
            if (currentWifi.encrypt == 3) {
                yiba_wifi_current_wifi_verify.setVisibility(View.GONE);
                yiba_wifi_current_wifi_share.setVisibility(View.GONE);
            } else {
                yiba_wifi_current_wifi_verify.setVisibility(View.GONE);
                yiba_wifi_current_wifi_share.setVisibility(View.VISIBLE);
            }

            // 判断是否要弹出强制免费成功的悬浮窗
            showRequestFreeWifiTip();
        }

        showDetectIcon(currentWifi);
    }

    /**
     * Resolves text through context, so it cannot be used after destory has set context to null.
     */
    private String getString(int resID) {
        return context.getResources().getString(resID);
    }

    /**
     * 连接失败
     *
     * @param currentWifi
     */
    public void connectFail(WifiInfo currentWifi) {
        // Only the status widgets change; the network name, the menu and the choice of row keep
        // their previous values.
        CURRENT_STATE = CURRENT_STATE_CONNECTE_FAIL;
        connected_image.setVisibility(View.GONE);
        yiba_current_progress.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.VISIBLE);
        wifi_state_tv.setText(getString(R.string.yiba_wifilist_connect_error));
        yiba_wifi_current_close_image.setVisibility(View.GONE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);
    }

    /**
     * 连接超时
     *
     * @param currentWifi
     */
    public void connectTimeout(WifiInfo currentWifi) {
        // Returns early on a null network and leaves every widget as it is. Unlike connectFail, it
        // does not hide the share button.
        if (currentWifi == null) return;
        CURRENT_STATE = CURRENT_STATE_TIMEOUT;
        connected_image.setVisibility(View.GONE);
        yiba_current_progress.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.VISIBLE);
        wifi_state_tv.setText(getString(R.string.yiba_wifi_unshare_timeout));
        yiba_wifi_current_close_image.setVisibility(View.GONE);
    }

    /**
     * 没有连接WiFi
     */
    public void hasNoWifiConnect() {
        // getAllWifiCount is called without the null check used for the other listener calls, so a
        // listener must be supplied before this runs.
        CURRENT_STATE = CURRENT_STATE_NO_WIFI_CONNECTED;
        if (yiba_wifi_noanywifi_rel.getVisibility() == View.GONE) {
            yiba_wifi_noanywifi_rel.setVisibility(View.VISIBLE);
            yiba_wifi_haswifi_rel.setVisibility(View.GONE);

        }
        String tmpStr = getString(R.string.yiba_wifi_item_noconnect_mes);
        // The count fills the placeholder in the resource string; for example, 5 scanned networks
        // put 5 into the message.
        yiba_wifi_noanywifi_tv.setText(String.format(tmpStr, mcurrentLayoutLister.getAllWifiCount()));
        // Closes an open menu so that it cannot forget or share the network that is being cleared
        // just below.
        if (popupWindow_wifiMenu != null) {
            popupWindow_wifiMenu.dismiss();
        }
        showVerifyArea(View.GONE);

        currentWifi = null;
    }

    /**
     * 连接到某个WiFi
     *
     * @param currentWifi
     */
    public void hasWifiConnect(WifiInfo currentWifi) {
        // The row swap happens here even for open networks, which connectOK then skips apart from
        // showDetectIcon.
        if (yiba_wifi_haswifi_rel.getVisibility() == View.GONE) {
            yiba_wifi_noanywifi_rel.setVisibility(View.GONE);
            yiba_wifi_haswifi_rel.setVisibility(View.VISIBLE);

        }
        connectOK(currentWifi);
    }

    private void showRequestFreeWifiTip() {
        // The tip is shown only when the connected row and the status text are both visible and
        // the text equals connect_ok. After connectFail, for example, the text is the error
        // string, so no tip appears.
        boolean isShowRequestFreeWifiTip = yiba_wifi_haswifi_rel.getVisibility() == View.VISIBLE &&
                wifi_state_tv.getVisibility() == View.VISIBLE &&
                TextUtils.equals(wifi_state_tv.getText(), getString(R.string.yiba_wifilist_connect_ok));

        if (isShowRequestFreeWifiTip) {
            PopupWindowUtil.showRequestFreeWifiTip(context, wifi_state_tv);
        }
    }

    /**
     * 连接WiFi，正在执行
     *
     * @param currentWifi
     */
    public void connectIsRunning(WifiInfo currentWifi) {
        // The rows are swapped without the visibility check the other methods use. The close
        // button is shown so the attempt can be cancelled, while the menu and the red point are
        // hidden.
        CURRENT_STATE = CURRENT_STATE_CONNECTING;
        yiba_wifi_noanywifi_rel.setVisibility(View.GONE);
        yiba_wifi_haswifi_rel.setVisibility(View.VISIBLE);

        this.currentWifi = currentWifi;

        wifi_name_tv.setText(currentWifi.ssid);
        wifi_state_tv.setText(getString(R.string.yiba_wifilist_connecting));
        yiba_current_progress.setVisibility(View.VISIBLE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);
        yiba_wifi_current_wifi_verify.setVisibility(View.GONE);
        connected_image.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.GONE);
        yiba_wifi_current_close_image.setVisibility(View.VISIBLE);

        yiba_wifi_current_wifi_menu.setVisibility(View.GONE);
        redPoint.setVisibility(View.GONE);
        if (WiFiSDKManager.s_withDetect) {
            showVerifyArea(View.GONE);
        }
    }

    /**
     * 连接WiFi,正在获取密码
     *
     * @param currentWifi
     */
    public void connectGetFreePassword(WifiInfo currentWifi) {
        // Same layout as connectIsRunning but with its own state code; unlike that method, it
        // leaves the red point and the verify area untouched.
        CURRENT_STATE = CURRENT_STATE_GETFREEPASSWORD;
        yiba_wifi_noanywifi_rel.setVisibility(View.GONE);
        yiba_wifi_haswifi_rel.setVisibility(View.VISIBLE);

        this.currentWifi = currentWifi;

        wifi_name_tv.setText(currentWifi.ssid);
        wifi_state_tv.setText(getString(R.string.yiba_wifilist_connecting));
        yiba_current_progress.setVisibility(View.VISIBLE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);
        yiba_wifi_current_wifi_verify.setVisibility(View.GONE);
        connected_image.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.GONE);
        yiba_wifi_current_close_image.setVisibility(View.VISIBLE);

        yiba_wifi_current_wifi_menu.setVisibility(View.GONE);
    }

    /**
     * 连接WiFi,获取密码失败
     *
     * @param currentWifi
     */
    public void connectGetFreePasswordFail(WifiInfo currentWifi) {
        // Same widget changes as connectFail; it differs only in the state code it records.
        CURRENT_STATE = CURRENT_STATE_GETFREEPASSWORD_FAIL;
        connected_image.setVisibility(View.GONE);
        yiba_current_progress.setVisibility(View.GONE);
        yiba_connected_fail_image.setVisibility(View.VISIBLE);
        wifi_state_tv.setText(getString(R.string.yiba_wifilist_connect_error));
        yiba_wifi_current_close_image.setVisibility(View.GONE);
        yiba_wifi_current_wifi_share.setVisibility(View.GONE);
    }

    /**
     * Returns null after hasNoWifiConnect and before the first network is stored.
     */
    public WifiInfo getCurrentWifi() {
        return currentWifi;
    }

    /**
     * 销毁时调用此方法
     */
    public void destory() {
        // Releases the share dialog and drops the context and activity references but keeps the
        // listener; after this, code paths that use context or activity can no longer run.
        if (mshareWifiDialog_presenter != null) {
            mshareWifiDialog_presenter.destory();
            mshareWifiDialog_presenter = null;
        }

        if (context != null) {
            context = null;
        }

        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void shareWifi(final WifiInfo wifi, final String password) {
        // For type 1 the phone disconnects and the listener performs the connect with the given
        // password. For any other type the network is uploaded as SHARE_WIFI_TYPE_UNSURENESS, and
        // the result comes back asynchronously to the listener.
        if (wifi.type == 1) {
            WifiManagerUtil.disconnectWifi(activity);
            if (mcurrentLayoutLister != null) {
                mcurrentLayoutLister.shareConnectWifi(wifi, password);
            }
        } else {
            // The BSSID is taken out of WifiUtil.sFreeList before the upload starts.
            WifiUtil.sFreeList.remove(wifi.bssid);

            ShareWifiTask.shareWifi(context, wifi, password, ShareWifiTask.SHARE_WIFI_TYPE_UNSURENESS, new ShareWifiTask.ShareCallBack() {
                @Override
                public void call(boolean success) {
                    if (mcurrentLayoutLister != null) {
                        mcurrentLayoutLister.shareButtonShareWifiResult(wifi, password, success);
                    }
                }
            });
        }
    }

    public void commitWifiInfoToServer(final WifiInfo wifi, final String password) {
        // Same upload and result path as shareWifi, but with SHARE_WIFI_TYPE_ENSURE and without a
        // disconnect or a change to the free list.
        ShareWifiTask.shareWifi(context, wifi, password, ShareWifiTask.SHARE_WIFI_TYPE_ENSURE, new ShareWifiTask.ShareCallBack() {
            @Override
            public void call(boolean success) {
                if (mcurrentLayoutLister != null) {
                    mcurrentLayoutLister.shareButtonShareWifiResult(wifi, password, success);
                }
            }
        });
    }

    // Each stored entry is [bssid, safe level, detect time]; a result stays valid for three days
    private String getSafeLevel(String bssid) {
        // A missing preference yields an empty string, so the method returns "" without parsing
        // anything.
        SharedPreferences spf = context.getSharedPreferences("detect_wifi_file", Context.MODE_PRIVATE);
        String detectStr = spf.getString("detect_wifi", "");

        if (!TextUtils.isEmpty(detectStr)) {
            try {
                JSONArray detectedWifiJa = new JSONArray(detectStr);
                for (int i = 0; i < detectedWifiJa.length(); i++) {
                    JSONArray wifiJa = detectedWifiJa.getJSONArray(i);
                    // The first entry with a matching BSSID decides the result, either its level
                    // or "", so later duplicates are never read.
                    if (TextUtils.equals(bssid, wifiJa.getString(0))) {
                        long detectTime = wifiJa.getLong(2);
                        long currentTime = System.currentTimeMillis();
                        // 24*60*60*1000*3 is 259,200,000 ms, which fits in an int. A record from
                        // 50 hours ago (180,000,000 ms) returns its level; one from 80 hours ago
                        // (288,000,000 ms) returns "".
                        if (currentTime - detectTime < 24 * 60 * 60 * 1000 * 3) {
                            hasDetect = true;
                            return wifiJa.getString(1);
                        } else {
                            return "";
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and the method falls through to return "".
                e.printStackTrace();
            }
        }
        return "";
    }

    private void showDetectIcon(WifiInfo currentWifi) {
        // In detect mode the share button shows the detect icon and the verify area is hidden. The
        // lookup runs only for its effect on hasDetect, and the red point ends up hidden in both
        // branches.
        if (WiFiSDKManager.s_withDetect) {
            yiba_wifi_current_wifi_share.setVisibility(View.VISIBLE);
            yiba_wifi_current_wifi_share.setImageResource(R.drawable.yiba_detect_icon);
            getSafeLevel(currentWifi.bssid);
            showVerifyArea(View.GONE);
            if (hasDetect) {
                redPoint.setVisibility(View.GONE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }
    }

    private void showVerifyArea(int state) {
        // The verify text and its divider line are always shown or hidden together.
        verifyTV.setVisibility(state);
        bottomLine.setVisibility(state);
    }

    public void update(WifiInfo currentwifi) {
        // Entry point for a plain refresh: null selects the "no network" row, and anything else
        // goes through hasWifiConnect and connectOK.
        if (currentwifi == null) {
            hasNoWifiConnect();
        } else {
            hasWifiConnect(currentwifi);
        }
    }
}
