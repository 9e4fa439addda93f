/*
 * Shows one Facebook native ad as a gift box panel hosted by a parent DialogFragment. Three
 * separate layouts (loading, failure and content) are used, and only one is visible at a time.
 * onCreate reads the ad id and starts the load, and onViewCreated binds the views, wires the close
 * and reload listeners and shows the loading layout. The SDK listener then shows either the
 * content layout filled with the ad text or the failure layout; both scale in, and the failure
 * layout's reload text starts a new load. Any close control or an ad click dismisses the parent
 * dialog, and onDestroy releases the ad and the looping animation.
 */
package www.yiba.com.wifimap.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.braterix.analysis.YibaAnalysis;
import com.braterix.sharewe.lite.activity.R;

import java.util.ArrayList;
import java.util.List;

import www.yiba.com.wifimap.App;

/**
 * Facebook广告礼盒
 */
public class GiftboxNativeAdFragment extends DialogFragment {
    /**
     * The current ad; destroyed and replaced on each load, and set to null in onDestroy.
     */
    private NativeAd nativeAd;
    private String adId;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private TextView downButton;
    private ImageView adImage;
    private ImageView logoImage;
    private TextView titleText;
    private TextView descText;

    private FrameLayout loadingLayout;
    private RelativeLayout loadingFailedLayout;
    private ImageView loadingCloseButton;
    private ImageView loadingImage;
    private ImageView loadingFailedCloseButton;
    private TextView loadingFailedReloadText;
    /**
     * The current loading loop, or null when no loop is running; stopLoadingAnimation keeps that
     * rule.
     */
    private AnimatorSet loadingAnimation;

    /**
     * Closes the parent dialog rather than this fragment; does nothing when the parent is absent
     * or is not a DialogFragment.
     */
    private void dismissParentDialog(){
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }

    /**
     * Each of the three layouts has its own close control, and all of them lead to the same parent
     * dismissal.
     */
    private void initListener() {
        loadingCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        });
        loadingFailedCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        });
        //重新加载广告
        loadingFailedReloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new load is requested before the layouts switch back to loading, the same
                // order the full-screen fragment uses.
                loadAd();
                showLoading();
            }
        });
    }

    /**
     * The failure layout replaces both the loading and content layouts and then scales in; the
     * loop is stopped first so it does not keep running out of sight.
     */
    private void showLoadFailed() {
        stopLoadingAnimation();
        loadingFailedLayout.setVisibility(View.VISIBLE);
        // clearAnimation drops any view Animation still attached, so only the scale-in below acts
        // on this layout.
        loadingFailedLayout.clearAnimation();

        loadingLayout.setVisibility(View.GONE);

        rootLayout.setVisibility(View.GONE);

        animateScaleIn(loadingFailedLayout);
    }

    /**
     * Content layout: stops the loop, hides the other two layouts, scales the panel in and sizes
     * the ad image once the panel has been laid out.
     */
    private void showAdContent() {
        stopLoadingAnimation();
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.clearAnimation();

        loadingLayout.setVisibility(View.GONE);

        loadingFailedLayout.setVisibility(View.GONE);

        animateScaleIn(rootLayout);
        //计算广告图的宽高
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int rootWidth = rootLayout.getWidth();
                    // The image's own params are cast to RelativeLayout.LayoutParams, so adImage
                    // has to sit directly in a RelativeLayout.
                    RelativeLayout.LayoutParams imageParentParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
                    int imgWidth = rootWidth - imageParentParams.leftMargin
                            - imageParentParams.rightMargin;
                    // Height is half the width: a 900 px root with 24 px margins gives 852 by 426.
                    int imgHeight = imgWidth / 2;
                    imageParentParams.width = imgWidth;
                    imageParentParams.height = imgHeight;
                    adImage.setLayoutParams(imageParentParams);
                }
            }
        });
    }

    /**
     * Stops any earlier loop, then runs the move-in (1000 ms) and move-out (500 ms) once each. The
     * whole set restarts when it ends, giving an endless 1.5 s cycle.
     */
    private void startLoadingAnimation() {
        stopLoadingAnimation();
        ObjectAnimator moveInObjectAnimator = ObjectAnimator.ofFloat(loadingImage, "translationY", 120.0f, 0.0f);
        moveInObjectAnimator.setDuration(1000);
        moveInObjectAnimator.setRepeatCount(0);

        ObjectAnimator moveOutObjectAnimator = ObjectAnimator.ofFloat(loadingImage, "translationY", 0.0f, 120.0f);
        moveOutObjectAnimator.setDuration(500);
        moveOutObjectAnimator.setRepeatCount(0);

        loadingAnimation = new AnimatorSet();
        loadingAnimation.playSequentially(moveInObjectAnimator, moveOutObjectAnimator);
        loadingAnimation.setInterpolator(new AccelerateInterpolator());
        loadingAnimation.addListener(new AnimatorListenerAdapter() {
            // Held per listener instance, so a cancelled set never restarts, while each newly
            // built set starts with the flag false.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            // cancel() also ends the set; the flag makes that end stop the loop instead of
            // restarting it.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animation.start();
                }
            }
        });
        loadingAnimation.start();
    }

    /**
     * Clearing the field after cancelling makes a second call a no-op and marks that no loop is
     * running.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
    }

    /**
     * Grows the view from 60% to full size on both axes together over 800 ms; the view stays at
     * full size afterwards.
     */
    private void animateScaleIn(View child) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(child, "scaleX", 0.6f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(child, "scaleY", 0.6f, 1.0f);
        AnimatorSet scaleAnimator = new AnimatorSet();
        scaleAnimator.setDuration(800);
        scaleAnimator.playTogether(scaleXAnimator, scaleYAnimator);
        scaleAnimator.start();
    }

    /**
     * Shows the loading layout only; the loop restarts on every call, and the stop inside
     * startLoadingAnimation makes that safe to repeat.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.clearAnimation();

        loadingFailedLayout.setVisibility(View.GONE);

        rootLayout.setVisibility(View.GONE);

        startLoadingAnimation();
    }

    /**
     * Same load flow as the full-screen fragment: skipped when detached, the old ad destroyed, and
     * a new request made whose listener drives the layouts.
     */
    private void loadAd() {
        if(getActivity() == null){
            return;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(getActivity().getApplicationContext(), adId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                //加载监听
                .withAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                showLoadFailed();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad == null) {
                    return;
                }
                //渲染布局
                showAdContent();

                //渲染数据
                NativeAd adInfo = (NativeAd) ad;
                // Clears any earlier registration before the ad is bound to rootLayout.
                adInfo.unregisterView();
                adInfo.isAdLoaded();

                //标题
                titleText.setText(adInfo.getAdHeadline());
                //描述
                descText.setText(adInfo.getAdBodyText());
                //下载
                downButton.setText(adInfo.getAdCallToAction());
                //注册点击事件
                List<View> clickViews = new ArrayList<>();
                // Only these five views are passed as clickable, so closeButton is left out of the
                // ad's click area.
                clickViews.add(downButton);
                clickViews.add(adImage);
                clickViews.add(logoImage);
                clickViews.add(titleText);
                clickViews.add(descText);
                adInfo.registerViewForInteraction(rootLayout, null, clickViews);

                // Logs a successful load with the suffix that separates it from the full-screen
                // fragment's event.
                YibaAnalysis.getInstance().event(App.getAppContext(), "facebook广告加载成功2");
            }

            @Override
            public void onAdClicked(Ad ad) {
                //关闭对话框
                dismissParentDialog();
                // Reported with placement value 2, where the full-screen fragment uses 1; skipped
                // once the fragment is detached.
                if(getActivity() != null) {
                    AdEventReporter.reportFacebookNative(getActivity().getApplicationContext(), 2, "outer_click");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if(getActivity() != null) {
                    // Impressions are reported when the SDK calls back, not when the panel becomes
                    // visible.
                    AdEventReporter.reportFacebookNative(getActivity().getApplicationContext(), 2, "outer_impression");
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
    }

    /**
     * The "facebookAdId" key must match the one onCreate reads.
     */
    public static Fragment newInstance(String adId) {
        Fragment fragment = new GiftboxNativeAdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("facebookAdId", adId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            adId = bundle.getString("facebookAdId");
        }
        // Loading starts before the view exists, so the request can run while the layout inflates.
        loadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_giftbox_nativead, container, false);
    }

    @Override
    public void onDestroy() {
        // Stopping the loop first keeps its end listener from restarting it after destruction;
        // setting the ad to null lets a later check skip it.
        stopLoadingAnimation();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(R.id.yiba_ad_root);
        closeButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_close);
        downButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_down);
        adImage = view.findViewById(R.id.yiba_ad_img);
        logoImage = view.findViewById(com.braterix.ad.R.id.yiba_ad_logo);
        titleText = view.findViewById(com.braterix.ad.R.id.yiba_ad_title);
        descText = view.findViewById(com.braterix.ad.R.id.yiba_ad_desc);

        loadingLayout = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading);
        loadingCloseButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_close);
        loadingImage = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_img);

        loadingFailedLayout = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed);
        loadingFailedCloseButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed_close);
        loadingFailedReloadText = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed_reload);

        // Listeners are attached only after every view field is bound; the loading layout then
        // shows until the SDK answers.
        initListener();

        showLoading();
    }
}
