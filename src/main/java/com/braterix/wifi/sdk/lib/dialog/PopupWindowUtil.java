/*
 * Builds and places the small popup windows of the Wi-Fi list: an action menu for the current
 * network, one-off and repeated hint bubbles, and a management menu. Every popup comes from
 * createPopupWindow(), which makes it focusable and lets an outside touch dismiss it. Most are
 * anchored with calculatePopWindowPos() under TOP|RIGHT gravity, so their x offset is measured
 * from the right edge of the screen. On dismissal each popup sets the anchor view's tag to true.
 * Menu choices go back to the caller through the Callback interface or start an activity directly.
 */
package com.braterix.wifi.sdk.lib.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.SettingActivity;
import com.braterix.wifi.sdk.lib.activity.ShareManagerActivity;
import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.DensityUtils;
import com.braterix.wifi.sdk.lib.util.SPUtils;

public class PopupWindowUtil {


    /**
     * Holds only the most recent free-Wi-Fi tip; a new call replaces the reference without
     * dismissing the earlier popup.
     */
    static PopupWindow freePopupWindow;

    /**
     * Returns {gap from the anchor's right edge to the screen's right edge, anchor bottom minus 10
     * px}. For example, on a 1080 px screen with an anchor at x=900, width 120, y=200, height 100,
     * the result is {60, 290}. Used with RIGHT gravity, 60 lines the popup's right edge up with
     * the anchor's right edge.
     */
    private static int[] calculatePopWindowPos(final View anchorView, final Context context) {
        final int pos[] = new int[2];
        final int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);

        final int anchorHeight = anchorView.getHeight();
        final int anchorWidth = anchorView.getWidth();
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        pos[0] = screenWidth - anchorLoc[0] - anchorWidth;
        pos[1] = anchorLoc[1] + anchorHeight - 10;
        return pos;
    }

    private static PopupWindow createPopupWindow(final Context context, final View anchor, final View contentView) {
        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty but non-null background; PopupWindow relies on having a background to handle
        // outside touches and the back key, which dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every popup built here marks its anchor with tag true when it goes away.
                anchor.setTag(true);
            }
        });
        return popupWindow;
    }

    /**
     * Returns the shown popup so the caller can dismiss it. The callback receives "share" for the
     * share item and null for forget.
     */
    public static PopupWindow showCurrentWifiOperate(final View anchor, final Context context, WifiInfo info, final Callback callback) {
        View popPassView = LayoutInflater.from(context).inflate(R.layout.yiba_forget_pass_popwindow, null);
        final PopupWindow popupWindow = createPopupWindow(context, anchor, popPassView);

        // The online-device and share items appear only when network info is given and detection
        // is on; for an open network only online-device is shown.
        if (null != info && WiFiSDKManager.s_withDetect) {
            TextView tv_online_device = popPassView.findViewById(R.id.yiba_online_device);
            TextView tv_share_wifi = popPassView.findViewById(R.id.yiba_share_wifi);
            tv_online_device.setVisibility(View.VISIBLE);
            if (info.wiFiType == WiFiType.OPEN) {
                tv_share_wifi.setVisibility(View.GONE);
            } else {
                tv_share_wifi.setVisibility(View.VISIBLE);
            }
            tv_online_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Started by class name inside this app's package, so that activity must be
                    // registered in the host app's manifest or startActivity throws.
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.braterix.conncountlib.activity.OnlineDeviceActivity"));
                    context.startActivity(intent);
                    popupWindow.dismiss();
                    YibaAnalysis.getInstance().event(context, "已连WiFi点击列表页在线设备");
                }
            });
            tv_share_wifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.callback("share");
                    }
                    popupWindow.dismiss();
                }
            });
        }
        popPassView.findViewById(R.id.yiba_wifi_manager_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.callback(null);
                }
                popupWindow.dismiss();
            }
        });
        final int positions[] = calculatePopWindowPos(anchor, context);
        // Shifts the popup 12 dp further left and 8 dp higher than the computed anchor position.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, positions[0] + DensityUtils.dp2px(context, 12),
                positions[1] - DensityUtils.dp2px(context, 8));
        return popupWindow;
    }

    public static void showFreeWifiTips(Context context, View anchorView) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.yiba_dialog_free_wifi_tips, null);
        TextView tv_tips = rootView.findViewById(R.id.yiba_free_tips);
        tv_tips.setText(context.getString(R.string.yiba_wifi_free_wifi_tips) + " ");
        freePopupWindow = createPopupWindow(context, anchorView, rootView);
        final int positions[] = calculatePopWindowPos(anchorView, context);
        freePopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, positions[0] + DensityUtils.dp2px(context, 12),
                positions[1]);
    }

    /**
     * 免费wifi下拉刷新提示，有限提示一次.
     */
    public static void showRequestFreeWifiTip(Context context, View anchor) {
        // Shows the tip at most once: the stored flag defaults to false and is set to true only
        // after the popup is actually shown.
        Boolean tipShown = (Boolean) SPUtils.get(context, "request_free_wifi_tip", false);
        if (null != tipShown && !tipShown) {
            View popPassView = LayoutInflater.from(context).inflate(R.layout.yiba_pull_refresh_tip, null);
            final ImageView close = popPassView.findViewById(R.id.yiba_request_free_wifi_cancel);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // If either screen coordinate of the anchor is 0, nothing is shown and the flag stays
            // unset, so a later call tries again.
            if (0 != location[0] && 0 != location[1]) {
                final PopupWindow popupWindow = createPopupWindow(context, anchor, popPassView);
                final int positions[] = calculatePopWindowPos(anchor, context);
                // Uses LEFT gravity, so x is the anchor's own left edge plus 8 dp rather than a
                // gap from the right edge; y sits 20 dp below the usual position.
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] + DensityUtils.dp2px(context, 8),
                        positions[1] + DensityUtils.dp2px(context, 20));
                SPUtils.put(context, "request_free_wifi_tip", true);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        }
    }


    public static void showShareTips(Context context, View anchor) {
        View wifiTip = LayoutInflater.from(context).inflate(R.layout.yiba_wifi_share_tip, null);
        final PopupWindow popupWindow = createPopupWindow(context, anchor, wifiTip);
        final int positions[] = calculatePopWindowPos(anchor, context);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, positions[0] + DensityUtils.dp2px(context, 12),
                positions[1]);
    }

    /**
     * 显示WIFI管理更多功能的弹框
     */

    public static void showWifiMangerPopupWindow(View anchor, final Context context) {

        final View popPassView = LayoutInflater.from(context).inflate(R.layout.yiba_wifimanager_popwindow, null);
        final PopupWindow popupWindow = createPopupWindow(context, anchor, popPassView);

        TextView tv_wifi_manager_setting = popPassView.findViewById(R.id.yiba_wifi_manager_setting);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0及以上隐藏设置页面入口
            tv_wifi_manager_setting.setVisibility(View.GONE);
        }

        popPassView.findViewById(R.id.yiba_wifi_manager_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareManagerActivity.class);
                // The new-task flag allows these starts when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                popupWindow.dismiss();

            }
        });
        tv_wifi_manager_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // Stores the popup on its own content view, so code holding that view can reach the
        // window.
        popPassView.setTag(popupWindow);
        final int positions[] = calculatePopWindowPos(anchor, context);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, positions[0] + DensityUtils.dp2px(context, 8),
                positions[1]);
    }

    /**
     * Used raw in showCurrentWifiOperate, where the value passed is "share" or null.
     */
    public interface Callback<T> {
        void callback(T t);
    }
}
