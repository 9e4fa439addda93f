/*
 * Builds and drives property animations for a detection screen: the safety, speed and
 * online-device icons each grow 2.8 times while sliding from their own point to a shared target
 * point, and later slide back. The forward sets contain the previous step's return set, so
 * starting speed sends the safety icon home, starting online-device sends the speed icon home, and
 * the finish fade sends the online-device icon home. Points must be set before the init methods
 * run, because each animator copies the coordinates when it is built. Each return set must be
 * initialized before the forward set that contains it. End callbacks on the forward sets and the
 * finish set report that step's ANIM_WHICH_IS_ constant to the fragment through
 * OnAnimChangedListener.
 */
package com.braterix.wifi.detect.business;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.Fragment;

import com.braterix.wifi.detect.fragment.WifiDetectFragment;

/**
 * 动画业务类。
 */
@TargetApi(11)
public class AnimBiz {
    /**
     * Rate keys accepted only by setTestAnimRate; any other value leaves the spin duration
     * unchanged.
     */
    public static final int ANIM_RATE_GENERAL = 18;
    public static final int ANIM_RATE_QUICK = 17;

    /**
     * Keys that select a set in startAinm, stopAnim and reverseAnim and that are passed back
     * through animEnd; reverseAnim handles only the safe, speed and online-device keys, while the
     * finish and test keys work only in startAinm and stopAnim.
     */
    public static final int ANIM_WHICH_IS_FINISH = 4;
    public static final int ANIM_WHICH_IS_ONLINE_DEVICE = 3;
    public static final int ANIM_WHICH_IS_SAFE = 1;
    public static final int ANIM_WHICH_IS_SPEED = 2;
    public static final int ANIM_WHICH_IS_TEST = 5;
    /**
     * 上网设备动作
     */
    AnimatorSet animOnlineDevice;
    /**
     * 上网设备返回动作
     */
    AnimatorSet animOnlineDeviceReturn;

    /**
     * 完成动作
     */
    AnimatorSet animFinish;
    /**
     * 安全动作
     */
    AnimatorSet animSafe;
    /**
     * 安全返回动作
     */
    AnimatorSet animSafeReturn;
    /**
     * 测速动作
     */
    AnimatorSet animSpeed;
    /**
     * 测速返回动作
     */
    AnimatorSet animSpeedReturn;
    /**
     * 测试之时使用的动画，一直转动。
     */
    AnimatorSet animTestSet;
    /**
     * 在线设备图标的位置。
     */
    private int onlineDeviceX;
    private int onlineDeviceY;

    private WifiDetectFragment fragment;
    /**
     * The same object as fragment, cast to the listener interface; it receives every end
     * notification.
     */
    private OnAnimChangedListener listener;
    /**
     * 当前安全图标的位置。	
     */
    private int safeX;
    private int safeY;
    /**
     * 当前速度图标的位置。	
     */
    private int speedX;
    private int speedY;
    /**
     * 动画的目标位置。	
     */
    private int targetX;
    private int targetY;

    /**
     * Throws ClassCastException unless the given fragment is a WifiDetectFragment that also
     * implements OnAnimChangedListener.
     */
    public AnimBiz(Fragment wifiDetectFrag) {
        this.fragment = (WifiDetectFragment) wifiDetectFrag;
        this.listener = (OnAnimChangedListener) wifiDetectFrag;
    }

    /**
     * 初始化在线设备圆圈的动画
     *
     * @param countView
     */
    public void initConnCountAnim(View countView) {
        // X and Y are the view's position within its parent (left plus translation), so the view
        // moves to the target no matter where its layout puts it; the int fields are copied now,
        // so later setter calls do not change this set.
        ObjectAnimator connCountMoveX = ObjectAnimator.ofFloat(countView, "X",
                onlineDeviceX, targetX);
        ObjectAnimator connCountMoveY = ObjectAnimator.ofFloat(countView, "Y",
                onlineDeviceY, targetY);
        ObjectAnimator connCountScaleX = ObjectAnimator.ofFloat(countView,
                "scaleX", 1f, 2.8f);
        ObjectAnimator connCountScaleY = ObjectAnimator.ofFloat(countView,
                "scaleY", 1f, 2.8f);
        animOnlineDevice = new AnimatorSet();
        animOnlineDevice.setInterpolator(new AccelerateDecelerateInterpolator());
        // A duration set on the AnimatorSet overrides every child's duration, including the
        // embedded return set, so all parts run together for 300 ms.
        animOnlineDevice.setDuration(300);
        animOnlineDevice.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also fires when stopAnim or reverseAnim calls end() on this set.
                listener.animEnd(ANIM_WHICH_IS_ONLINE_DEVICE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // animSpeedReturn is taken here as it stands, so initSpeedReturnAnim must already have
        // run; the speed icon slides home while the count view moves in.
        animOnlineDevice.playTogether(connCountMoveX,
                connCountMoveY, animSpeedReturn, connCountScaleX,
                connCountScaleY);
    }

    /**
     * 初始化在线设备上面的圆圈，返回原位置的动画效果。
     *
     * @param countView
     */
    public void initConnCountReturnAnim(View countView) {
        // Mirror of initConnCountAnim, from the target back to the device point and from 2.8 back
        // to 1; it has no listener, so its completion is not reported.
        ObjectAnimator connCountMoveX = ObjectAnimator.ofFloat(countView, "X",
                targetX, onlineDeviceX);
        ObjectAnimator connCountMoveY = ObjectAnimator.ofFloat(countView, "Y",
                targetY, onlineDeviceY);
        ObjectAnimator connCountScaleX = ObjectAnimator.ofFloat(countView,
                "scaleX", 2.8f, 1f);
        ObjectAnimator connCountScaleY = ObjectAnimator.ofFloat(countView,
                "scaleY", 2.8f, 1f);
        animOnlineDeviceReturn = new AnimatorSet();
        animOnlineDeviceReturn.setInterpolator(new AccelerateDecelerateInterpolator());
        animOnlineDeviceReturn.setDuration(300);
        animOnlineDeviceReturn.playTogether(connCountMoveX, connCountMoveY,
                connCountScaleX, connCountScaleY);
    }

    /**
     * 初始化完成动画，将检测出的结果整体切入。
     *
     * @param finishView
     */
    public void initFinishAnim(View finishView) {
        // Fades the result view from fully transparent to opaque.
        ObjectAnimator finishAlpha = ObjectAnimator.ofFloat(finishView,
                "alpha", 0, 1);
        animFinish = new AnimatorSet();
        animFinish.setInterpolator(new AccelerateDecelerateInterpolator());
        animFinish.setDuration(300);
        animFinish.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.animEnd(ANIM_WHICH_IS_FINISH);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        // Contains animOnlineDeviceReturn, which initConnCountReturnAnim must create first, so the
        // count circle shrinks back while the results fade in.
        animFinish.playTogether(finishAlpha, animOnlineDeviceReturn);
    }

    /**
     * 初始化安全图标的动画
     *
     * @param safeView
     */
    public void initSafeAnim(View safeView) {
        // Same slide-and-grow pattern as the count view, from the safety point to the target; this
        // first step contains no return set.
        ObjectAnimator safeMoveX = ObjectAnimator.ofFloat(safeView, "X", safeX,
                targetX);
        ObjectAnimator safeMoveY = ObjectAnimator.ofFloat(safeView, "Y", safeY,
                targetY);
        ObjectAnimator safeScaleX = ObjectAnimator.ofFloat(safeView, "scaleX",
                1f, 2.8f);
        ObjectAnimator safeScaleY = ObjectAnimator.ofFloat(safeView, "scaleY",
                1f, 2.8f);

        animSafe = new AnimatorSet();
        animSafe.setInterpolator(new AccelerateDecelerateInterpolator());
        animSafe.setDuration(300);
        animSafe.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports ANIM_WHICH_IS_SAFE once the safety icon reaches the target or end()
                // forces it there.
                listener.animEnd(ANIM_WHICH_IS_SAFE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        animSafe.playTogether(safeMoveX, safeMoveY, safeScaleX, safeScaleY);
    }

    /**
     * 初始化安全图标返回原位置的动画
     *
     * @param safeView
     */
    public void initSafeReturnAnim(View safeView) {
        // Reverse of initSafeAnim; it is contained in animSpeed and is also started alone by
        // reverseAnim, so it must exist before initSpeedAnim runs.
        ObjectAnimator safeMoveX = ObjectAnimator.ofFloat(safeView, "X",
                targetX, safeX);
        ObjectAnimator safeMoveY = ObjectAnimator.ofFloat(safeView, "Y",
                targetY, safeY);
        ObjectAnimator safeScaleX = ObjectAnimator.ofFloat(safeView, "scaleX",
                2.8f, 1f);
        ObjectAnimator safeScaleY = ObjectAnimator.ofFloat(safeView, "scaleY",
                2.8f, 1f);
        animSafeReturn = new AnimatorSet();
        animSafeReturn.setInterpolator(new AccelerateDecelerateInterpolator());
        animSafeReturn.setDuration(300);
        animSafeReturn.playTogether(safeMoveX, safeMoveY, safeScaleX,
                safeScaleY);
    }

    /**
     * 初始化速度图标切入的动画
     *
     * @param speedView
     */
    public void initSpeedAnim(View speedView) {
        // Moves the speed icon from its own point (speedX, speedY) to the shared target, scaling
        // it up like the other icons.
        ObjectAnimator speedMoveX = ObjectAnimator.ofFloat(speedView, "X",
                speedX, targetX);
        ObjectAnimator speedMoveY = ObjectAnimator.ofFloat(speedView, "Y",
                speedY, targetY);
        ObjectAnimator speedScaleX = ObjectAnimator.ofFloat(speedView, "scaleX",
                1f, 2.8f);
        ObjectAnimator speedScaleY = ObjectAnimator.ofFloat(speedView, "scaleY",
                1f, 2.8f);

        animSpeed = new AnimatorSet();
        animSpeed.setInterpolator(new AccelerateDecelerateInterpolator());
        animSpeed.setDuration(300);
        animSpeed.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.animEnd(ANIM_WHICH_IS_SPEED);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        // Contains animSafeReturn, so the safety icon returns while the speed icon moves in;
        // initSafeReturnAnim has to run first.
        animSpeed.playTogether(speedMoveX, speedMoveY, animSafeReturn,
                speedScaleX, speedScaleY);
    }

    /**
     * 初始化速度图标返回原位置的动画
     *
     * @param speedView
     */
    public void initSpeedReturnAnim(View speedView) {
        // Reverse of initSpeedAnim; it is contained in animOnlineDevice and also started alone by
        // reverseAnim.
        ObjectAnimator speedMoveX = ObjectAnimator.ofFloat(speedView, "X",
                targetX, speedX);
        ObjectAnimator speedMoveY = ObjectAnimator.ofFloat(speedView, "Y",
                targetY, speedY);
        ObjectAnimator speedScaleX = ObjectAnimator.ofFloat(speedView, "scaleX",
                2.8f, 1f);
        ObjectAnimator speedScaleY = ObjectAnimator.ofFloat(speedView, "scaleY",
                2.8f, 1f);
        animSpeedReturn = new AnimatorSet();
        animSpeedReturn.setInterpolator(new AccelerateDecelerateInterpolator());
        animSpeedReturn.setDuration(300);
        animSpeedReturn.playTogether(speedMoveX, speedMoveY, speedScaleX,
                speedScaleY);
    }

    /**
     * 初始化测试时使用的旋转动画
     */
    public void initTestAnim(View testView) {
        // The negative end angle turns the view counter-clockwise, one full turn per cycle.
        ObjectAnimator testRotate = ObjectAnimator.ofFloat(testView, "rotation",
                0f, -360f);
        // With INFINITE repeat this set never ends on its own; only stopAnim with
        // ANIM_WHICH_IS_TEST stops it, and no listener is attached.
        testRotate.setRepeatCount(ValueAnimator.INFINITE);
        animTestSet = new AnimatorSet();
        animTestSet.setInterpolator(new LinearInterpolator());
        // 3600 ms per turn at the general rate; setTestAnimRate can shorten it to 1200 ms.
        animTestSet.setDuration(3600);
        animTestSet.playTogether(testRotate);
    }

    /**
     * 立即地反转动画效果。
     *
     * @param animFlag
     */
    public void reverseAnim(int animFlag) {
        // For each key the forward set is ended first, so its views jump to the target values and
        // its end callback fires. Any running return is then cancelled and restarted, so the
        // return always plays from the full target state. Nothing happens if the return set was
        // never initialized, or if the key is finish, test or unknown.
        if (animFlag == ANIM_WHICH_IS_SAFE) {
            if (animSafeReturn != null) {
                if (animSafe.isRunning()) {
                    // 结束已经执行的动画效果。
                    animSafe.end();
                }
                // cancel() stops a return already in progress before start() replays it from its
                // first value.
                if (animSafeReturn.isRunning()) {
                    animSafeReturn.cancel();
                }
                animSafeReturn.start();
            }
        } else if (animFlag == ANIM_WHICH_IS_SPEED) {
            if (animSpeedReturn != null) {
                if (animSpeed.isRunning()) {
                    animSpeed.end();
                }
                if (animSpeedReturn.isRunning()) {
                    animSpeedReturn.cancel();
                }
                animSpeedReturn.start();
            }
        } else if (animFlag == ANIM_WHICH_IS_ONLINE_DEVICE) {
            if (animOnlineDeviceReturn != null) {
                if (animOnlineDevice.isRunning()) {
                    animOnlineDevice.end();
                }
                if (animOnlineDeviceReturn.isRunning()) {
                    animOnlineDeviceReturn.cancel();
                }
                animOnlineDeviceReturn.start();
            }
        }
    }

    /**
     * 设置在线设备图标的定点
     *
     * @param x
     * @param y
     */
    public void setConnCountPoint(int x, int y) {
        // Stored values are read only by the init methods, so call this before initConnCountAnim
        // and initConnCountReturnAnim.
        this.onlineDeviceX = x;
        this.onlineDeviceY = y;
    }

    /**
     * 设置安全图标的动点
     *
     * @param x
     * @param y
     */
    public void setSafePoint(int x, int y) {
        this.safeX = x;
        this.safeY = y;
    }

    /**
     * 设置速度图标的动点
     *
     * @param x
     * @param y
     */
    public void setSpeedPoint(int x, int y) {
        this.speedX = x;
        this.speedY = y;
    }

    /**
     * 设置动画目标的定点
     *
     * @param x
     * @param y
     */
    public void setTargetPoint(int x, int y) {
        // The target is shared by every forward and return animation, so set it before any init
        // method.
        this.targetX = x;
        this.targetY = y;
    }

    /**
     * Does nothing until initTestAnim has created the set.
     */
    public void setTestAnimRate(int rateType) {
        if (animTestSet == null) {
            return;
        }
        if (rateType == ANIM_RATE_GENERAL) {
            animTestSet.setDuration(3600);
        } else if (rateType == ANIM_RATE_QUICK) {
            // 3600 / 3 = 1200 ms per turn, three times faster than the general rate.
            animTestSet.setDuration(3600 / 3);
        }
    }

    /**
     * 开始播放动画
     *
     * @param animFlag
     */
    public void startAinm(int animFlag) {
        // Each branch checks for null, so starting a key whose init method has not run does
        // nothing; unknown keys are ignored.
        if (animFlag == ANIM_WHICH_IS_SAFE) {
            if (animSafe != null) {
                animSafe.start();
            }
        } else if (animFlag == ANIM_WHICH_IS_SPEED) {
            if (animSpeed != null) {
                animSpeed.start();
            }
        } else if (animFlag == ANIM_WHICH_IS_ONLINE_DEVICE) {
            if (animOnlineDevice != null) {
                animOnlineDevice.start();
            }
        } else if (animFlag == ANIM_WHICH_IS_FINISH) {
            if (animFinish != null) {
                animFinish.start();
            }
        } else if (animFlag == ANIM_WHICH_IS_TEST) {
            if (animTestSet != null) {
                animTestSet.start();
            }
        }
    }

    /**
     * 立即停止动画
     *
     * @param animFlag
     */
    public void stopAnim(int animFlag) {
        // end() rather than cancel(): the set jumps to its final values, so a stopped forward step
        // leaves its icon enlarged at the target, and its end callback still runs.
        if (animFlag == ANIM_WHICH_IS_SAFE) {
            if (animSafe != null) {
                animSafe.end();
            }
        } else if (animFlag == ANIM_WHICH_IS_SPEED) {
            if (animSpeed != null) {
                animSpeed.end();
            }
        } else if (animFlag == ANIM_WHICH_IS_ONLINE_DEVICE) {
            if (animOnlineDevice != null) {
                animOnlineDevice.end();
            }
        } else if (animFlag == ANIM_WHICH_IS_FINISH) {
            if (animFinish != null) {
                animFinish.end();
            }
        } else if (animFlag == ANIM_WHICH_IS_TEST) {
            if (animTestSet != null) {
                animTestSet.end();
            }
        }
    }

    /**
     * Implemented by the fragment passed to the constructor; animtype is one of the safe, speed,
     * online-device or finish keys, since only those sets have end listeners.
     */
    public interface OnAnimChangedListener {
        public void animEnd(int animtype);
    }
}
