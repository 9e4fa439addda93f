/*
 * Builds and controls one animation that slides a view up by a given height over 400 ms at
 * constant speed, and tells the hosting activity when it ends. The constructor casts the same
 * activity to DetectResultActivity and to OnAnimChangeListener, so the activity passed in must be
 * both, or a ClassCastException is thrown. initResultAreaAnim must be called before startAnim or
 * stopAnim.
 */
package com.braterix.wifi.detect.business;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.braterix.wifi.detect.activity.DetectResultActivity;

public class ResultAnimBiz {
    /**
     * 检测结果区域动画
     */
    public final static int ANIM_RESULT_AREA = 1;
    /**
     * 广告区域动画
     */
    public final static int ANIM_AD_AREA = 2;
    ObjectAnimator animResultArea;
    private DetectResultActivity activity;
    private OnAnimChangeListener listener;

    public ResultAnimBiz(Activity activity) {
        this.activity = (DetectResultActivity) activity;
        this.listener = (ResultAnimBiz.OnAnimChangeListener) activity;
    }

    /**
     * 初始化动画
     */
    public void initResultAreaAnim(View view, float height) {
        //结果区域动画
        animResultArea = ObjectAnimator.ofFloat(view, "translationY", 0, -height);
        animResultArea.setInterpolator(new LinearInterpolator());
        animResultArea.setDuration(400);
        animResultArea.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the end of the animation is reported, always with ANIM_RESULT_AREA.
                listener.animEnd(ANIM_RESULT_AREA);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 开启结果区域动画
     */
    public void startAnim(int type) {
        // The type argument is not read here; both start and stop act on the result-area animator.
        animResultArea.start();
    }

    /**
     * 停止结果区域动画
     */
    public void stopAnim(int type) {
        // Per ValueAnimator, end() moves the view to its final offset and still fires
        // onAnimationEnd, so animEnd is reported in that case too.
        animResultArea.end();
    }

    public interface OnAnimChangeListener {
        void animEnd(int type);
    }
}
