/*
 * Hosts the SDK's main screen: a ViewPager of tab fragments, a gift-box button, a more-options
 * popup and a set of start-up tasks. initData builds two lists paired by index, fragments and tab
 * titles, with an optional speed-test tab from the IWiFiEventCallback first and the Wi-Fi list tab
 * last. A ViewPagerTab_Presenter keeps its tab indicator and the pager in step in both directions.
 * onCreate runs view, data and ad setup in a fixed order, then starts tracking, event-bus
 * registration, a background service, permission checks and a delayed report upload; onDestroy
 * releases the presenter, ad views and the bus registration.
 */
package com.braterix.wifi.sdk.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;
import com.braterix.wifi.sdk.lib.ad.GiftBoxClickListener;
import com.braterix.wifi.sdk.lib.ad.dialog.GiftBoxAdFragment;
import com.braterix.wifi.sdk.lib.adapter.MyFragmentPagerAdapter;
import com.braterix.wifi.sdk.lib.dialog.PopupWindowUtil;
import com.braterix.wifi.sdk.lib.fragment.WifiFragment;
import com.braterix.wifi.sdk.lib.manager.IDetectCallback;
import com.braterix.wifi.sdk.lib.manager.IWiFiEventCallback;
import com.braterix.wifi.sdk.lib.manager.OnTabChangedListener;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.presenter.ViewPagerTabInterface;
import com.braterix.wifi.sdk.lib.presenter.ViewPagerTab_Presenter;
import com.braterix.wifi.sdk.lib.service.CommonService;
import com.braterix.wifi.sdk.lib.service.YiBaExceptionHandle;
import com.braterix.wifi.sdk.lib.util.DateUtil;
import com.braterix.wifi.sdk.lib.util.DensityUtils;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.PermissionUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifitrack.Track;

import app.tracking.UploadManager;
import app.wifi.report.DelayReporter;

import java.util.ArrayList;
import java.util.List;

import www.yiba.com.wifisdk.utils.WifiBus;
import www.yiba.com.wifisdk.utils.WifiUtils;
import www.yiba.com.wifisdk.utils.YibaDelayStatistics;

public class YiBaActivity extends BaseActivity implements ViewPagerTabInterface {
    private ViewPager viewPager;
    /**
     * Paired by index with titleList; the adapter reads both lists, so each fragment must have its
     * title at the same position.
     */
    protected List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private ViewPagerTab_Presenter viewPagerTab_presenter;
    private MyFragmentPagerAdapter pagerAdapter;
    private IWiFiEventCallback miWiFiEventCallback;
    protected ImageView yiba_adGiftbox;
    private ImageView yiba_right_more_image;
    private RelativeLayout yiba_viewpager_tips_layout;
    private GiftBoxClickListener giftBoxClickListener;
    public OnTabChangedListener onTabChangedListener;
    private LinearLayout rootLayout;  //布局的根view
    private LinearLayout bgLayout;    //wifi根背景view

    void initView() {
        viewPager = findViewById(R.id.viewpager);
        yiba_right_more_image = findViewById(R.id.yiba_right_more_image);
        yiba_adGiftbox = findViewById(R.id.yiba_adGiftbox);
        yiba_viewpager_tips_layout = findViewById(R.id.yiba_viewpager_tips_layout);
        yiba_adGiftbox.setVisibility(View.GONE);
        bgLayout = findViewById(R.id.bg_layout);
        rootLayout = findViewById(R.id.root_layout);
        yiba_adGiftbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external listener hears every click, but the dialog and the subclass hook
                // run only while mState is true, between onResume and onPause, so the dialog
                // fragment is never shown from a paused screen.
                if (giftBoxClickListener != null) {
                    giftBoxClickListener.click();
                }
                if (mState) {
                    GiftBoxAdFragment.showAdDialog(getSupportFragmentManager());
                    onGiftBoxClickEvent();
                }
            }
        });
    }

    /**
     * Empty hook for subclasses, called right after the gift-box dialog is shown.
     */
    protected void onGiftBoxClickEvent() {

    }

    void initData() {
        // The speed-test tab exists only if a callback was set before onCreate reached initData
        // and that callback returns a fragment; the tab name goes through string concatenation, so
        // a null name shows as "null".
        if (miWiFiEventCallback != null) {
            Fragment fragment = miWiFiEventCallback.createSpeedTestFragment();
            if (null != fragment) {
                fragmentList.add(fragment);
                String tabName = "" + miWiFiEventCallback.getSpeedFragmentTabName();
                titleList.add(tabName);
            }
        }
        // This order fixes the tab positions. With a speed-test fragment, the pager holds speed
        // test then Wi-Fi and the titles line up; without one, the single Wi-Fi fragment sits at
        // index 0 with the Wi-Fi title.
        addFragment();
        titleList.add(getString(R.string.yiba_wifi_tab_name));
        WiFiSDKManager.getInstance().setToken(getApplicationContext(), getString(R.string.yiba_wifi_token));
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        // With only the Wi-Fi tab (size 1) the tab strip is hidden; two or more tabs show it.
        if (fragmentList.size() == 1) {
            yiba_viewpager_tips_layout.setVisibility(View.GONE);
        } else {
            yiba_viewpager_tips_layout.setVisibility(View.VISIBLE);
        }
        // This activity is passed in as the ViewPagerTabInterface, whose viewPagerIndicator moves
        // the pager to a chosen tab.
        viewPagerTab_presenter = new ViewPagerTab_Presenter(this, this, titleList);
        viewPager.setAdapter(pagerAdapter);
        yiba_right_more_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowUtil.showWifiMangerPopupWindow(v, getApplication());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //当滑动时调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The presenter gets the page index and the 0-to-1 fraction toward the next page;
                // for example, 0 and 0.5 mean halfway between the first two tabs.
                viewPagerTab_presenter.viewPagerIndicatorAnimation(position, positionOffset);
            }

            //当页面选择时调用
            @Override
            public void onPageSelected(int position) {
                if (null != onTabChangedListener) {
                    onTabChangedListener.onTabChanged(position);
                }
                // Only the first two positions update the indicator; any higher page index is
                // ignored here, though the listener above has already been told.
                if (position == 0) {
                    viewPagerTab_presenter.changeTab(0);
                } else if (position == 1) {
                    viewPagerTab_presenter.changeTab(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void initAd() {

    }

    @Override
    public void viewPagerIndicator(int postion) {
        if (viewPager != null) {
            viewPager.setCurrentItem(postion);
        }
    }

    /**
     * The default adds only the Wi-Fi fragment. An override that adds more fragments shifts the
     * index the Wi-Fi title lands on, because that title is appended after this call.
     */
    protected void addFragment() {
        WifiFragment fragment = WifiFragment.newInstance();
        fragmentList.add(fragment);
    }

    /**
     * Takes a 1-based tab number: 1 selects page 0, 2 selects page 1, and any other value does
     * nothing.
     */
    public void changeTab(int count) {
        switch (count) {
            case 1: {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }

            break;
            case 2: {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            }

            break;
            default:
                break;

        }
    }

    public IDetectCallback iDetectCallback;

    public void setDetectListener(IDetectCallback callback) {
        iDetectCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarColor = getResources().getColor(R.color.yiba_status_bar_color);
        if (statusBarColor != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Status bar color priority: s_bgColor unless it is null, then a fixed color when
                // s_bgColorXml is set, then the resource color.
                if (WiFiSDKManager.s_bgColor != null) {
                    window.setStatusBarColor(WiFiSDKManager.s_bgColor);
                } else if (WiFiSDKManager.s_bgColorXml != null) {
                    window.setStatusBarColor(Color.parseColor("#01579B"));
                } else {
                    window.setStatusBarColor(statusBarColor);
                }
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        WifiUtils.s_SDK_VERSION = "2.3.1";
        setContentView(R.layout.yiba_activity_wifi);
        // initView must come first, because initData sets visibility and listeners on the views it
        // finds.
        initView();
        customBgColor();
        initData();
        initAd();
        Track.init(getApplicationContext());
        Track.track("进入 sdk 页面");
        // Registered under the "wifiList" key here and removed under the same key in onDestroy.
        WifiBus.getInstance().register("wifiList", WifiFragment.wifiEvent);
        WifiUtils.getInstance().init(this);
        startService(new Intent(getApplicationContext(), CommonService.class));
        YiBaExceptionHandle.getInstance().join(getApplicationContext());
        //6.0及以上申请地理位置权限
        requestPermission(this);
        checkHasPermission();
        // When a stored preference flag is true, LogUtil logging is switched on; a false or
        // missing flag leaves LogUtil.OPEN_LOG unchanged.
        boolean firstshow = (Boolean) SPUtils.get(this, "yiba_wifi_sdk_rz", false);
        if (firstshow) {
            LogUtil.OPEN_LOG = true;
        }
        DelayReporter reporter = new DelayReporter();
        // Sends the delay statistics saved on file. Success deletes them so they are not sent
        // twice, while failure only logs and leaves them for the next time this screen is created.
        reporter.reportDelay(this, YibaDelayStatistics.getInstance().readFromFile(this), new DelayReporter.DelayCallback() {
            @Override
            public void success() {
                YibaDelayStatistics.getInstance().remove(YiBaActivity.this);
                LogUtil.e("dev wifi_delay: 回调成功 success:");
            }

            @Override
            public void fail() {
                LogUtil.e("dev wifi_delay: 回调失败 fail:");
            }
        });
    }

    private void customBgColor() {

    }

    /**
     * Records the location-permission state at most once per value of DateUtil.getCurrentDate. The
     * stored value is compared with the current one and equal values return early; otherwise one
     * of two events is cached and the current value is saved.
     */
    private void checkHasPermission() {
        String lastcheck = (String) SPUtils.get(this.getApplicationContext(), "check_same_day", "");
        String currentDate = DateUtil.getCurrentDate();
        if (TextUtils.equals(lastcheck, currentDate)) return;
        if (PermissionUtil.hasLocationPermission(this)) {
            UploadManager.getInstance().cacheEvent(getApplicationContext(), "有地理位置权限的用户");
        } else {
            UploadManager.getInstance().cacheEvent(getApplicationContext(), "没有地理位置权限的用户");
        }
        SPUtils.put(getApplicationContext(), "check_same_day", currentDate);
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs before super.onDestroy; the presenter is nulled so a repeated call skips
        // destory.
        if (null != viewPagerTab_presenter) {
            viewPagerTab_presenter.destory();
            viewPagerTab_presenter = null;
        }
        AdViewHelp.releaseViews();
        YiBaExceptionHandle.getInstance().reset();
        AdViewFactory.releaseView();
        WifiBus.getInstance().unRegister("wifiList");
        super.onDestroy();
    }

    /**
     * True only between onResume and onPause; read by the gift-box click handler.
     */
    private boolean mState;

    @Override
    protected void onResume() {
        super.onResume();
        mState = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mState = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // For request code 2, only the first entry of grantResults decides which event is
                // cached; a null or empty permissions array falls back to the default handling.
                if (null != permissions && permissions.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        UploadManager.getInstance().cacheEvent(getApplicationContext(), "列表页同意地理位置权限");
                    } else {
                        UploadManager.getInstance().cacheEvent(getApplicationContext(), "列表页拒绝地理位置权限");
                    }
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 申请地理位置权限
     */
    void requestPermission(Context context) {
        // The request is made only when both the value from DensityUtils.targetVersion and the
        // device API level are at least Marshmallow, the level where runtime permissions begin.
        int version = DensityUtils.targetVersion(context);
        if (version >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.verifyLocationPermission(context);
        }
    }

    /**
     * Must be set before onCreate runs initData to add the speed-test tab; setting it later does
     * not change tabs already built.
     */
    public void setWiFiEventCallback(IWiFiEventCallback callback) {
        miWiFiEventCallback = callback;
    }

    /**
     * Called on every gift-box click, whether or not the screen is resumed.
     */
    public void setGiftBoxClickListener(GiftBoxClickListener giftBoxClickListener) {
        this.giftBoxClickListener = giftBoxClickListener;
    }

    /**
     * Told the new page index on every page selection, before the indicator is updated.
     */
    public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
        this.onTabChangedListener = onTabChangedListener;
    }

}
