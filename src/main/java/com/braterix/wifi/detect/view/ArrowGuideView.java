/*
 * Lays out two stacked arrow images, each turned 90 degrees, and animates them by cycling their
 * alpha values. guide starts a background thread that, every 300 ms, posts one of four alpha pairs
 * to the UI thread through the hosting Activity. guide is called from init, setVisibility and
 * onAttachedToWindow, and each call interrupts the previous thread before starting a new one.
 * onDetachedFromWindow interrupts the current thread.
 */
package com.braterix.wifi.detect.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.utils.DensityUtils;

public class ArrowGuideView extends LinearLayout {

    private ImageView downArrow1, downArrow2;
    private LinearLayout.LayoutParams lp1, lp2;
    private Context context;
    private Thread guideThread;

    public ArrowGuideView(Context context) {
        super(context);
        init(context);
    }

    public ArrowGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArrowGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void guide() {

        // Interrupting first ends the earlier loop, so repeated calls from init, attach and
        // visibility changes replace the loop instead of adding another.
        if (guideThread != null) guideThread.interrupt();
        if (getVisibility() != VISIBLE) return;
        // A one-element array lets the anonymous runnables change the step counter, because
        // captured locals must be effectively final.
        final int[] count = {0};
        guideThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop stops once the view is not visible or the thread is interrupted. An
                // interrupt that arrives during sleep clears the flag, so the catch below returns
                // in that case instead.
                while (getVisibility() == VISIBLE && !Thread.currentThread().isInterrupted()) {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each cycle has four steps, shown as (first, second) alpha: 0 →
                                // (255,255), 1 → (207,255), 2 → (207,207), 3 → (255,207). The
                                // dimming sweeps from the first arrow to the second and then
                                // clears.
                                if (count[0] == 0) {
                                    downArrow1.setAlpha(255);
                                    downArrow2.setAlpha(255);
                                } else if (count[0] == 1) {
                                    downArrow1.setAlpha(207);
                                    downArrow2.setAlpha(255);
                                } else if (count[0] == 2) {
                                    downArrow1.setAlpha(207);
                                    downArrow2.setAlpha(207);
                                } else if (count[0] == 3) {
                                    downArrow1.setAlpha(255);
                                    downArrow2.setAlpha(207);
                                }
                            }
                        });
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The counter wraps after 3, so the pattern repeats every 4 × 300 ms = 1.2
                        // s.
                        count[0]++;
                        if (count[0] == 4)
                            count[0] = 0;
                    }
                }
            }
        });
        guideThread.start();
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        downArrow1 = new ImageView(getContext());
        downArrow2 = new ImageView(getContext());
        // Both arrows are 19 dp wide, and the first sits 60 dp below the top of the layout.
        lp1 = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 19), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2 = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 19), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.topMargin = DensityUtils.dp2px(context, 60);
        downArrow1.setImageResource(R.drawable.yiba_down_arrow);
        downArrow1.setRotation(90);
        downArrow1.setLayoutParams(lp1);
        lp2.topMargin = DensityUtils.dp2px(context, downArrow1.getHeight() - 12);
        downArrow2.setImageResource(R.drawable.yiba_down_arrow);
        downArrow2.setRotation(90);
        downArrow2.setLayoutParams(lp2);
        addView(downArrow1);
        addView(downArrow2);
        // The loop starts here, before the view is attached, and onAttachedToWindow later replaces
        // it with a fresh thread.
        guide();
    }

    @Override
    public void setVisibility(int visibility) {
        // Every call that leaves the view visible restarts the loop thread.
        super.setVisibility(visibility);
        guide();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        guide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupting here lets the loop exit on detach even while the view is still VISIBLE.
        if (guideThread != null) guideThread.interrupt();
    }
}
