/*
 * Shows the detailed result of a check: safety level with its color, speed as a four-step node bar
 * or a zero-speed tip, device count and a device list, all read from static fields of DetectBiz.
 * onCreate binds the views, applies the configured background, fills the data and then wires the
 * close and verify buttons. The verify button opens WebActivity with a title and a fixed address.
 */
package com.braterix.wifi.detect.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.conncountlib.adapter.DeviceAdapter;
import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.business.DetectBiz;
import com.braterix.wifi.detect.view.MyRecycleView;
import com.braterix.wifi.detect.view.MyScrollView;
import com.braterix.wifi.detect.view.NodeProgressBar;
import com.braterix.wifi.sdk.lib.activity.WebActivity;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;

public class ResultDetailActivity extends BaseActivity {

    private RelativeLayout safeOpenLL;//安全条目
    private ImageView closeIV;
    private TextView safeLevelTV;//安全等级
    private ImageView statusArpIV;//arp go图标
    private TextView speedValueTV;
    private TextView deviceNumberTV;
    private MyRecycleView deviceListV;
    private NodeProgressBar nodePb;
    private DeviceAdapter adapter;
    private MyScrollView scrollView;
    private TextView zeroSpeedTip1TV;//零网速条目1；
    private LinearLayout rootLayout;
    private LinearLayout zeroSeepTip2LL;//零网速条目2；
    private TextView verifyTV;//认证wifi

    /**
     * Selectors for showView, each naming the single panel it leaves visible.
     */
    private static final int SHOW_ZERO_SPEED_TIP1 = 1;
    private static final int SHOW_ZERO_SPEED_TIP2 = 2;
    private static final int SHOW_WITH_SPEED_CONTENT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_detail);

        initView();
        customBgColor();
        initData();
        initEvent();

        YibaAnalysis.getInstance().event(this, "event_detect_result_detail_page_show");
    }

    private void customBgColor() {
        // A plain color beats the XML drawable, and with neither set the layout's own background
        // stays.
        if (WiFiSDKManager.s_bgColor != null) {
            rootLayout.setBackgroundColor(WiFiSDKManager.s_bgColor);
        } else if (WiFiSDKManager.s_bgColorXml != null) {
            rootLayout.setBackgroundDrawable(WiFiSDKManager.s_bgColorXml);
        }
    }

    private void initEvent() {
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        verifyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResultDetailActivity.this, WebActivity.class);
                intent.putExtra("TITLE_TAG", getString(R.string.yiba_web_Authentication));
                intent.putExtra("URL_TAG", "http://www.baidu.com/");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Defaults to the safe text in green. An ARP failure switches to red unsafe text and the
        // fail icon, and an ARP-safe open network to yellow risk text with the open-network row
        // shown. On an ARP failure the row keeps the visibility the layout gave it.
        String safeLevelText = getString(R.string.yiba_safe_level_safe);
        safeLevelTV.setTextColor(Color.parseColor("#44BB22"));
        if (!DetectBiz.isArpSafe) {
            safeLevelText = getString(R.string.yiba_safe_level_unsafe);
            statusArpIV.setImageResource(R.drawable.yiba_connect_fail);
            safeLevelTV.setTextColor(Color.parseColor("#FF4229"));
        } else {
            statusArpIV.setImageResource(R.drawable.yiba_safe_icon);
            if (DetectBiz.isOpenWifi) {
                safeLevelText = getString(R.string.yiba_safe_level_risk);
                safeLevelTV.setTextColor(Color.parseColor("#FFC729"));
                safeOpenLL.setVisibility(View.VISIBLE);
            } else {
                safeOpenLL.setVisibility(View.GONE);
            }
        }
        safeLevelTV.setText(safeLevelText);

        speedValueTV.setText(DetectBiz.s_speedFormat);
        deviceNumberTV.setText(DetectBiz.s_deviceCount + "");

        final int finalSpeedLevel;
        // Zero speed shows the first tip whatever the network type, and the level stays 1 for the
        // hidden bar.
        if(DetectBiz.s_speed==0){
            finalSpeedLevel = SHOW_ZERO_SPEED_TIP1;
            if (DetectBiz.isOpenWifi) {//开放WIFI
                showView(SHOW_ZERO_SPEED_TIP1);
            } else {
                showView(SHOW_ZERO_SPEED_TIP1);
            }
        }else{
            showView(SHOW_WITH_SPEED_CONTENT);
            // s_speed is divided by 8192: below 10 gives level 1, below 100 gives 2, below 300
            // gives 3, otherwise 4. For example, 409600 / 8192 = 50 gives level 2.
            if(DetectBiz.s_speed/8192<10){
                finalSpeedLevel = 1;
            }else if(DetectBiz.s_speed/8192<100){
                finalSpeedLevel = 2;
            }else if(DetectBiz.s_speed/8192<300){
                finalSpeedLevel = 3;
            }else{
               finalSpeedLevel = 4;
            }
        }

        // Posted so the bar is set on a later main-thread turn instead of inside onCreate;
        // finalSpeedLevel is final so the runnable can capture it.
        nodePb.post(new Runnable() {
            @Override
            public void run() {
                nodePb.setProgressByNode(finalSpeedLevel);
            }
        });
    }

    private void initView() {
        safeLevelTV = findViewById(R.id.safe_level);
        speedValueTV = findViewById(R.id.speed_value);
        deviceNumberTV = findViewById(R.id.online_device_number);
        deviceListV = findViewById(R.id.online_device_list);
        closeIV = findViewById(R.id.yiba_close);
        nodePb = findViewById(R.id.node_pb);
        scrollView = findViewById(R.id.scrollView);
        statusArpIV = findViewById(R.id.status_arp);
        zeroSpeedTip1TV = findViewById(R.id.zero_speed_tip1);
        verifyTV = findViewById(R.id.verify_wifi);
        zeroSeepTip2LL = findViewById(R.id.ll_tip2);
        safeOpenLL = findViewById(R.id.ll_safe_open);
        rootLayout = findViewById(R.id.root_layout);


        // The adapter gets the DetectBiz device list before the vertical layout manager is
        // attached.
        adapter = new DeviceAdapter(this);
        deviceListV.setAdapter(adapter);
        deviceListV.setHasFixedSize(true);
        adapter.setData(DetectBiz.s_deviceInfos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceListV.setItemAnimator(new DefaultItemAnimator());
        deviceListV.setLayoutManager(linearLayoutManager);

        // Runs on the main thread after the list has been filled, returning the scroll view to its
        // top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    private void showView(int position) {
        // All three panels are hidden first so at most one ends up visible; a value that matches
        // no case leaves all of them hidden.
        zeroSeepTip2LL.setVisibility(View.GONE);
        zeroSpeedTip1TV.setVisibility(View.GONE);
        nodePb.setVisibility(View.GONE);
        switch (position) {
            case SHOW_ZERO_SPEED_TIP1://tip1
                zeroSpeedTip1TV.setVisibility(View.VISIBLE);
                break;
            case SHOW_ZERO_SPEED_TIP2://tip2
                zeroSeepTip2LL.setVisibility(View.VISIBLE);
                break;
            case SHOW_WITH_SPEED_CONTENT://带有网速的内容
                nodePb.setVisibility(View.VISIBLE);
                break;
        }
    }
}
