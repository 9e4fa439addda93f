/*
 * Wires a two-tab header in the host activity to a pager callback, labels the tabs, sizes and
 * slides an indicator bar under them, and colours the selected tab title. The constructor finds
 * all views and installs the click listeners at once, so the activity's layout must already be
 * inflated. Tab clicks only report index 0 or 1 through ViewPagerTabInterface; the caller then
 * drives viewPagerIndicatorAnimation and changeTab. The static WiFiSDKManager.s_withDetect flag
 * picks between an inset layout and an equal-split layout, and both layout methods must agree on
 * it.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.util.DensityUtils;

import java.util.List;

public class ViewPagerTab_Presenter {
    private Context context;
    private Activity activity;
    private List<String> titleList;

    private ViewPagerTabInterface mInterface;
    private TextView yiba_viewpager_tab1_tv;
    private TextView yiba_viewpager_tab2_tv;
    private RelativeLayout yiba_viewpager_tab1_rel;
    private RelativeLayout yiba_viewpager_tab2_rel;
    private View yiba_viewpager_indicator;
    /**
     * Measured once in intView and reused by every later animation step.
     */
    private int screenWith = 0;


    public ViewPagerTab_Presenter(Context context, ViewPagerTabInterface mInterface, List<String> titleList) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        this.mInterface = mInterface;
        this.titleList = titleList;
        intView();
    }

    void intView() {
        screenWith = getScreenWidth(context);
        yiba_viewpager_tab1_tv = activity.findViewById(R.id.yiba_viewpager_tab1_tv);
        yiba_viewpager_tab2_tv = activity.findViewById(R.id.yiba_viewpager_tab2_tv);
        // Fewer than two titles leaves both tab texts as the layout set them.
        if (titleList != null && titleList.size() >= 2) {
            yiba_viewpager_tab1_tv.setText(titleList.get(0));
            yiba_viewpager_tab2_tv.setText(titleList.get(1));
        }

        yiba_viewpager_tab1_rel = activity.findViewById(R.id.yiba_viewpager_tab1_rel);
        yiba_viewpager_tab2_rel = activity.findViewById(R.id.yiba_viewpager_tab2_rel);
        yiba_viewpager_tab1_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface!=null) {
                    mInterface.viewPagerIndicator(0);
                }
            }
        });

        yiba_viewpager_tab2_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInterface!=null) {
                    mInterface.viewPagerIndicator(1);
                }
            }
        });
        yiba_viewpager_indicator = activity.findViewById(R.id.yiba_viewpager_indicator);
        // Without a title list the indicator keeps its layout width.
        if(titleList!=null) {
            ViewGroup.LayoutParams layoutParams = yiba_viewpager_indicator.getLayoutParams();
            if(WiFiSDKManager.s_withDetect) {
                // Each tab owns half the screen and the bar is 64dp narrower than that half, so
                // the 32dp start margin used by viewPagerIndicatorAnimation centres it; on a
                // 1080px screen the bar is 540px minus 64dp.
                layoutParams.width = (screenWith/2) - DensityUtils.dp2px(context, 64);
            }else{
                // The bar spans one tab, for example 1080 / 2 = 540px with two titles.
                layoutParams.width = getScreenWidth(activity)/titleList.size();
            }
            yiba_viewpager_indicator.setLayoutParams(layoutParams);
        }
    }

    /**
     * Turns a page index and scroll fraction into the bar's start margin; on a 1080px screen in
     * inset mode, index 0 at pro 0.5 gives 540 * 0.5 = 270px plus 32dp, and index 1 stays at 540px
     * plus 32dp whatever pro is.
     */
    public void viewPagerIndicatorAnimation(int index,float pro) {
        // The indicator's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) yiba_viewpager_indicator.getLayoutParams();
        // Any index other than 0 or 1 leaves the margin at 0, which moves the bar back to the
        // first tab.
        int margin = 0;
        if(WiFiSDKManager.s_withDetect){
            if(index == 0){
                margin = (int) ((screenWith/2) * pro);
                margin = margin + DensityUtils.dp2px(context,32);
            }else if(index == 1){
                margin = (int) (screenWith/2) + DensityUtils.dp2px(context,32);
            }
        }else {
            if(index == 0){
                margin = (int) ((screenWith/2) * pro);
            }else if(index == 1){
                margin = (int) (screenWith/2);
            }
        }
        // API 17 and later set the start margin so the bar follows right-to-left layouts; older
        // versions only know leftMargin.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(margin);
        } else {
            layoutParams.leftMargin = margin;
        }
        yiba_viewpager_indicator.setLayoutParams(layoutParams);
    }

    /**
     * Both titles are reset before one is highlighted, so any index other than 0 selects the
     * second tab.
     */
    public void changeTab(int index) {
        yiba_viewpager_tab1_tv.setTextColor(context.getResources().getColor(R.color
                .yiba_viewpager_tip_unselected));
        yiba_viewpager_tab2_tv.setTextColor(context.getResources().getColor(R.color
                .yiba_viewpager_tip_unselected));
        if (index == 0) {
            yiba_viewpager_tab1_tv.setTextColor(context.getResources().getColor(R.color
                    .yiba_viewpager_tip_selected));
        } else {
            yiba_viewpager_tab2_tv.setTextColor(context.getResources().getColor(R.color
                    .yiba_viewpager_tip_selected));
        }
    }

    /**
     * Returns the default display's full width in pixels.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Call this last, because changeTab and the inset branch of viewPagerIndicatorAnimation read
     * the context that it clears.
     */
    public void destory() {
        if (activity != null) {
            activity = null;
        }
        if (context != null) {
            context = null;
        }
    }
}
