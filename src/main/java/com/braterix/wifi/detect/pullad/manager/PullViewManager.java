/*
 * Drives a pull-down ad panel: the user drags a gift image downward, and the ad container taken
 * from PullViewPerformer's config follows it. On release, both either animate to a shown position
 * or slide back above the screen. There are two paths. start, setupListener and end use a floating
 * GiftView attached to the window. start(View), setupListener2 and end(View) use a GiftTagView
 * that already sits in a layout. One static instance keeps the first Context, the running flag and
 * the static isShowingAd flag. transView stores the ad dialog and detect fragment, and registers a
 * runnable that calls resetView.
 */
package com.braterix.wifi.detect.pullad.manager;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.braterix.ad.manager.AdBusiness;
import com.braterix.analysis.YibaAnalysis;
import com.braterix.ui.dialog.WebViewAdFragment;
import com.braterix.ui.dialog.YiBaDetectAdFragment;
import com.braterix.wifi.detect.fragment.WifiDetectFragment;
import com.braterix.wifi.detect.pullad.utils.ViewUtil;
import com.braterix.wifi.detect.pullad.view.GiftTagView;
import com.braterix.wifi.detect.pullad.view.GiftView;
import com.braterix.wifi.detect.utils.DensityUtils;
import com.braterix.wifi.detect.utils.SPUtils;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PullViewManager {
    private WindowManager windowManager;
    private View outerView;
    /**
     * Set true when the container is animated to its shown position, and set false by the collapse
     * branches, by both end methods when a container exists, and by resetView.
     */
    public static boolean isShowingAd;
    private DialogFragment df;
    /**
     * Passed to the ad dialog in transView; running it snaps the panel back through resetView.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            resetView();
        }
    };
    WifiDetectFragment wdf;
    GiftTagView giftTagView;
    FrameLayout adContainer;

    private PullViewManager() {
    }

    private Context context;

    private static PullViewManager sInstance;

    /**
     * Only the first caller's context is stored; later contexts are ignored because the instance
     * already exists.
     */
    public static PullViewManager getInstance(Context context) {
        if (sInstance == null)
            synchronized (PullViewManager.class) {
                if (sInstance == null)
                    sInstance = new PullViewManager(context);
            }
        return sInstance;
    }

    private PullViewManager(Context context) {
        this.context = context;
        // 40dp offset subtracted from the shown-position targets in both listeners.
        pageTopDistance = DensityUtils.dp2px(context, 40);
    }

    private boolean mIsRunning = false;

    /**
     * 判断是否正在显示页面
     */
    public boolean isRunning() {
        return mIsRunning;
    }

    public void pauseVideo() {
        if (df == null)
            return;
        if (df instanceof YiBaDetectAdFragment)
            ((YiBaDetectAdFragment) df).videoPause();
    }


    /**
     * 启动引流页面
     */
    public void start() {
        // Collapses the container and releases any earlier floating gift first, so a repeated
        // start never leaves two gift windows attached.
        end(false);
        // 创建礼物
        giftView = new GiftView(context);
        // Resting y of the floating gift: status bar height plus 70dp. GiftView keeps it as its
        // top drag limit and as the backToTop target.
        oriY = ViewUtil.getStatusBarHeight(context) + DensityUtils.dp2px(context, 70);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Used as lp.x with left gravity, so the gift's left edge sits three quarters of the way
        // across.
        int width = display.getWidth() * 3 / 4; // 屏幕宽度的四分之三
        giftView.attachToWindow(width, oriY);
        setupListener();
        mIsRunning = true;
        giftView.swingAnim();
    }

    private int pageTopDistance;

    private int oriY;

    private GiftView giftView;

    /**
     * 设置礼物监听器
     */
    private void setupListener() {
        // The container and its height are captured once, when the listener is set; a later resize
        // of the container is not reflected in the offsets below.
        final FrameLayout adContainer = (FrameLayout) PullViewPerformer.getInstance().getConfig().getAdContainer();
        final int containerH = adContainer.getHeight();
        final int screenHeight = DensityUtils.getScreenHeight(context);
        giftView.setOnGiftListener(new GiftView.OnGiftListener() {
            @Override
            public void onGiftMoved(int x, int y) {
                // Moves that would put the gift within its own height plus 48dp of the screen
                // bottom leave the container where it was.
                if (y > screenHeight - giftView.getContentHeight() - DensityUtils.dp2px(context, 48)) // 超出了底部
                    return;
                if (adContainer != null) {
                    // Keeps the container just above the gift. Example: y 800, container 600, gift
                    // 100, density 2 (pageTopDistance 80, 14dp = 28) gives 800-600-100-80+28 = 48.
                    adContainer.setY(y - containerH - giftView.getContentHeight() - pageTopDistance + DensityUtils.dp2px(context, 14));
                }

            }

            @Override
            public void onGiftUp(boolean show, int x, int y) {
                if (show) { // 松手后已呼出页面
                    if (giftView != null && adContainer != null) {
                        // Gift target just under the centred container. With screen 2000,
                        // container 600 and pageTopDistance 80, this is 800+300-80 = 1020;
                        // GiftView then adds its bitmap height.
                        giftView.goCenterBelow(screenHeight / 5f * 2 + containerH / 2f - pageTopDistance);
                    }

                    if (adContainer != null) {
                        // Container top target: two fifths of the screen, minus half its height,
                        // pageTopDistance and 26dp. With the numbers above at density 2, that is
                        // 800-300-80-52 = 368.
                        adContainerAnim(adContainer, screenHeight / 5f * 2 - containerH / 2f - pageTopDistance - DensityUtils.dp2px(context, 26), false);
                        isShowingAd = true;
                    }
                } else { // 恢复原位
                    if (giftView != null) {
                        giftView.backToTop();
                    }
                    if (adContainer != null) {
                        // A target of minus the container height parks it exactly above the top
                        // edge; because the target is negative, adContainerAnim also pauses the
                        // video.
                        adContainerAnim(adContainer, -containerH, false);
                    }
                    isShowingAd = false;
                }
            }
        });
    }

    /**
     * dy is an absolute Y target, not a delta, reached over 500 ms. Any negative target counts as
     * collapsing and pauses the video unless pause is true.
     */
    public void adContainerAnim(View adContainer, float dy, boolean pause) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(adContainer, "Y", dy);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        if (dy < 0 && !pause) { // 收起广告
            pauseVideo();
        }
    }

    /**
     * Every step is null-checked, so this also runs before any start. giftView is nulled so the
     * next start builds a new window.
     */
    public void end(boolean pause) {
        FrameLayout adContainer = (FrameLayout) PullViewPerformer.getInstance().getConfig().getAdContainer();
        if (adContainer != null) {
            adContainerAnim(adContainer, -adContainer.getHeight(), pause);
            isShowingAd = false;
        }
        if (giftView != null) {
            giftView.release();
            giftView = null;
        }
        mIsRunning = false;
    }

    /**
     * 启动引流页面
     */
    public void start(View view) {
        // The view must be a GiftTagView, or the cast below throws ClassCastException.
        view.setVisibility(View.VISIBLE);

        giftTagView = (GiftTagView) view;
        int[] location = new int[2];
        // The tag's window y becomes both its upper drag limit and the base of its release
        // threshold.
        view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标，
        giftTagView.oriY = location[1];
        setupListener2(giftTagView);
        giftTagView.swingAnim();
        mIsRunning = true;
    }


    /**
     * 设置礼物监听器
     */
    private void setupListener2(final GiftTagView view) {
        // Unlike setupListener, the container goes into a field so resetView can move it later.
        adContainer = (FrameLayout) PullViewPerformer.getInstance().getConfig().getAdContainer();
        // Read once at setup, as in setupListener.
        int containerH = adContainer.getHeight();
        final int screenHeight = DensityUtils.getScreenHeight(context);
        view.setOnGiftListener(new GiftTagView.OnGiftListener() {
            @Override
            public void onGiftMoved(int x, int y, int rawY) {
                if (y < view.oriY)//没有拖动之前
                    return;
                if (y > screenHeight - view.getHeight() - DensityUtils.dp2px(context, 48)) //超出底部
                    return;
                if (adContainer != null) {
                    // The container's bottom follows the tag. Example: y 500, container 600, tag
                    // 100, status bar 50 gives 500-600-100-50 = -250.
                    adContainer.setY(y - containerH - view.getHeight() - ViewUtil.getStatusBarHeight(context));
                }

            }

            @Override
            public void onGiftUp(boolean show, int x, int y) {
                if (show) { // 松手后已呼出页面
                    // Tag target is the container's top target plus its height minus 2dp, so the
                    // tag rests just over the container's bottom edge: 800-300-80+600-4 = 1016 for
                    // screen 2000, container 600, density 2.
                    view.goCenterBelow((screenHeight / 5f * 2) - (containerH / 2f) - pageTopDistance + containerH - DensityUtils.dp2px(context, 2));
                    if (adContainer != null) {
                        // Shown before animating, in case the container was hidden.
                        adContainer.setVisibility(View.VISIBLE);
                        adContainerAnim(adContainer, screenHeight / 5f * 2 - containerH / 2f - pageTopDistance, false);
                        isShowingAd = true;
                    }
                    // After a successful pull the sensitivity becomes 30, which multiplies
                    // GiftTagView's release threshold, so later pulls must travel much further. A
                    // failed pull and resetView put it back to 2.
                    PullViewPerformer.getInstance().getConfig().setPullSensitivity(30);
                    // Stores under the key pull_ad that the pulled ad has been shown.
                    SPUtils.put(context, "pull_ad", true);
                    if (outerView != null)
                        outerView.setVisibility(View.GONE);
                    // Logs an impression event whose name AdBusiness builds from "impression" and
                    // 7.
                    YibaAnalysis.getInstance().event(context, AdBusiness.getEventName("impression", 7));
                } else { // 恢复原位
                    view.backToTop();
                    if (adContainer != null) {
                        adContainerAnim(adContainer, -containerH, false);
                    }
                    isShowingAd = false;
                    PullViewPerformer.getInstance().getConfig().setPullSensitivity(2);
                }
            }
        });
    }

    /**
     * 结束礼物页面
     *
     * @param view
     */
    public void end(View view) {
        // Passes false, so the video is paused when the container height is nonzero. Unlike
        // end(boolean), the tag is only hidden, not released.
        FrameLayout adContainer = (FrameLayout) PullViewPerformer.getInstance().getConfig().getAdContainer();
        if (adContainer != null) {
            adContainerAnim(adContainer, -adContainer.getHeight(), false);
            isShowingAd = false;
        }
        view.setVisibility(View.GONE);
        mIsRunning = false;
    }

    /**
     * 设置view
     */
    public void transView(View outerView, DialogFragment df, Fragment fragment) {
        // Replaces any earlier outer view, dialog and fragment. A non-null fragment must be a
        // WifiDetectFragment, or the cast throws.
        this.outerView = outerView;
        this.df = df;
        wdf = (WifiDetectFragment) fragment;
        // Dialogs of other types get no runnable, so they never trigger resetView through this
        // path.
        if (df instanceof YiBaDetectAdFragment) {
            ((YiBaDetectAdFragment) df).register(runnable);
        } else if (df instanceof WebViewAdFragment)
            ((WebViewAdFragment) df).register(runnable);
    }

    /**
     * Snaps the tag and container to their hidden positions without animation and restores
     * sensitivity 2. After 200 ms it asks AdViewFactory for a new ad fragment and shows it through
     * the detect fragment if one is returned. adContainer is set only by setupListener2, so
     * without it only the tag is moved.
     */
    public void resetView() {
        if (giftTagView != null) {
            giftTagView.setY(-DensityUtils.dp2px(context, 2));
        }
        if (adContainer != null) {
            adContainer.setY(-adContainer.getHeight());
            isShowingAd = false;
            PullViewPerformer.getInstance().getConfig().setPullSensitivity(2);
            adContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(wdf!=null){
                        wdf.adFragment = (DialogFragment) AdViewFactory.getAdFragment(context.getApplicationContext(), 7);
                        if (wdf.adFragment != null)
                            wdf.showAd();
                    }
                }
            }, 200);
        }
    }

    /**
     * Sets the flag without starting or ending anything; PullViewPerformer.show reads it to decide
     * whether start runs.
     */
    public void setIsRunning(boolean isRunning) {
        this.mIsRunning = isRunning;
    }
}
