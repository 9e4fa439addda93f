/*
 * Shows one Facebook native ad in a full-screen layout hosted by a parent DialogFragment. The same
 * views switch between three states: loading, failed and content. onCreate reads the ad id from
 * the arguments and starts the load. onViewCreated binds the views, wires the listeners, shows the
 * loading state and fills the connect line from the parent's "ssid" argument. The SDK listener
 * then moves the views to the content or failed state, and in the failed state the call-to-action
 * button becomes a reload button; closing or clicking the ad dismisses the parent dialog, and
 * onDestroy releases the ad and the animation.
 */
package www.yiba.com.wifimap.ads;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import www.yiba.com.wifimap.App;

/**
 * Facebook广告全屏插页
 */

public class FullscreenNativeAdFragment extends DialogFragment {
    /**
     * The ad currently loading or shown; each new load destroys the previous one first, and
     * onDestroy destroys the last one.
     */
    private NativeAd nativeAd;
    /**
     * Placement id read from the "facebookAdId" argument set by newInstance; stays null when the
     * fragment has no arguments.
     */
    private String adId;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private TextView connectText;
    private RelativeLayout fullscreenRoot;
    private FrameLayout imageParent;
    private ImageView adImage;
    private ImageView iconImage;
    private TextView titleText;
    private TextView descText;
    private TextView downButton;

    private ImageView loadingImage;
    private ImageView loadingFailedImage;
    /**
     * The running loading set; its move-out step repeats without end, so it only stops through
     * cancelLoadingAnimation.
     */
    private AnimatorSet loadingAnimation;

    /**
     * Stops the loading motion so the loading image is no longer driven by an animator; does
     * nothing before the first set is built.
     */
    private void cancelLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
    }

    /**
     * The dialog that closes is the parent fragment, not this one; if the parent is absent or is
     * not a DialogFragment, nothing happens.
     */
    private void dismissParentDialog(){
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }

    /**
     * Starts a fresh asynchronous load whose result arrives through the listener below, which
     * drives the state switches. It is skipped when the fragment is detached, because the ad needs
     * the application context.
     */
    private void initData() {
        if(getActivity() == null){
            return;
        }
        // Destroying the old ad before replacing it means a reload does not leave the previous
        // request alive.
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
                // The callback can arrive after the fragment is detached; returning here leaves
                // the views untouched.
                if (ad == null || getActivity() == null) {
                    return;
                }
                NativeAd adInfo = (NativeAd) ad;
                // Clears any earlier view registration before this ad is bound to fullscreenRoot
                // further down.
                adInfo.unregisterView();
                //渲染加载成功布局
                showAdContent();

                //渲染数据
                adInfo.isAdLoaded();
                //标题
                titleText.setText(adInfo.getAdHeadline());
                //描述
                descText.setText(adInfo.getAdBodyText());
                //下载
                downButton.setText(adInfo.getAdCallToAction());

                //注册点击事件
                adInfo.registerViewForInteraction(fullscreenRoot, null);

                // Counts a successful load; the gift box fragment logs the same event with a
                // different suffix.
                YibaAnalysis.getInstance().event(App.getAppContext(), "facebook广告加载成功1");
            }

            @Override
            public void onAdClicked(Ad ad) {
                //关闭对话框
                dismissParentDialog();
                // The click first closes the dialog, then reports the click with placement value
                // 1, but only while an activity is still attached.
                if(getActivity() != null) {
                    AdEventReporter.reportFacebookNative(getActivity().getApplicationContext(), 1, "outer_click");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Impressions are reported when the SDK calls back, not when the view is shown;
                // the report is skipped once the fragment is detached.
                if(getActivity() != null) {
                    AdEventReporter.reportFacebookNative(getActivity().getApplicationContext(), 1, "outer_impression");
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
    }

    /**
     * Must run after the views are bound in onViewCreated, since every listener here reads those
     * fields.
     */
    private void initListener() {
        //计算广告图的宽高
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16, so on older versions the
                // listener stays registered and the image keeps its layout size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener first makes the sizing run only once, on the first
                    // layout pass.
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int rootWidth = rootLayout.getWidth();
                    RelativeLayout.LayoutParams imageParentParams = (RelativeLayout.LayoutParams) imageParent.getLayoutParams();
                    // Fits the image holder to the root width minus its own margins, at a 2:1
                    // ratio. For example, a 1080 px root with 30 px margins gives 1020 by 510, and
                    // an odd width such as 1021 rounds the height down to 510. The params are cast
                    // to RelativeLayout.LayoutParams, so imageParent has to sit directly in a
                    // RelativeLayout.
                    int imgWidth = rootWidth - imageParentParams.leftMargin
                            - imageParentParams.rightMargin;
                    int imgHeight = imgWidth / 2;
                    imageParentParams.width = imgWidth;
                    imageParentParams.height = imgHeight;
                    imageParent.setLayoutParams(imageParentParams);
                }
            }
        });

        //关闭按钮
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        });
        //重新加载广告
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text equals the reload string only after showLoadFailed sets it. In
                // the loading state it is empty and in the content state it holds the
                // call-to-action, so taps in those states do nothing here.
                if (TextUtils.equals(downButton.getText(), getString(R.string.yiba_ad_reload))) {
                    // The new load is requested before the views switch back to the loading state
                    // and restart the animation.
                    initData();
                    showLoading();
                }
            }
        });

    }

    /**
     * Content state: stops the loading animation, shows the ad image, gives the text views a white
     * background and gives the button its styled drawable.
     */
    private void showAdContent() {
        if (getActivity() == null) {
            return;
        }
        cancelLoadingAnimation();
        //图片显示
        adImage.setVisibility(View.VISIBLE);
        //加载中图片
        loadingImage.setVisibility(View.GONE);
        //加载失败图片
        loadingFailedImage.setVisibility(View.GONE);

        //标题背景
        titleText.setBackgroundColor(Color.WHITE);
        //描述背景
        descText.setBackgroundColor(Color.WHITE);
        //下载背景
        downButton.setBackgroundColor(Color.WHITE);
        // White text sits on the styled drawable set on the next line, which replaces the white
        // background set just above.
        downButton.setTextColor(Color.WHITE);
        downButton.setBackgroundDrawable(getResources().getDrawable(com.braterix.ad.R.drawable.yiba_native_btn_style));

    }

    /**
     * Builds a fresh set on each call: the loading image rises from 120 px below into place, then
     * falls back again and again.
     */
    private void startLoadingAnimation() {
        // translationY is in pixels: 120 to 0 over 1000 ms, run once. A repeat count of -1 is
        // ValueAnimator.INFINITE.
        ObjectAnimator moveInObjectAnimator = ObjectAnimator.ofFloat(loadingImage, "translationY", 120.0f, 0.0f);
        moveInObjectAnimator.setDuration(1000);
        moveInObjectAnimator.setRepeatCount(0);

        ObjectAnimator moveOutObjectAnimator = ObjectAnimator.ofFloat(loadingImage, "translationY", 0.0f, 120.0f);
        moveOutObjectAnimator.setDuration(500);
        moveOutObjectAnimator.setRepeatCount(-1);

        // The earlier set is cancelled before its reference is overwritten; otherwise it would
        // keep moving the same image alongside the new one.
        cancelLoadingAnimation();
        loadingAnimation = new AnimatorSet();
        loadingAnimation.playSequentially(moveInObjectAnimator, moveOutObjectAnimator);
        // The interpolator set on the AnimatorSet applies to both child animators.
        loadingAnimation.setInterpolator(new AccelerateInterpolator());
        loadingAnimation.start();
    }

    /**
     * Failed state: stops the animation, shows the failure image, greys the text backgrounds and
     * turns the button into the reload control.
     */
    private void showLoadFailed() {
        if (getActivity() == null) {
            return;
        }
        cancelLoadingAnimation();
        //加载失败图片
        loadingFailedImage.setVisibility(View.VISIBLE);
        //加载中图片
        loadingImage.setVisibility(View.GONE);
        //广告图片
        adImage.setVisibility(View.GONE);

        //标题背景
        titleText.setBackgroundColor(getResources().getColor(R.color.yiba_ad_bg_color_default));
        //描述背景
        descText.setBackgroundColor(getResources().getColor(R.color.yiba_ad_bg_color_default));
        //下载背景
        downButton.setBackgroundDrawable(getResources().getDrawable(com.braterix.ad.R.drawable.yiba_ad_loading_btn_bg));
        // This exact text is what the downButton click listener compares against before reloading.
        downButton.setText(getString(R.string.yiba_ad_reload));
        downButton.setTextColor(getResources().getColor(com.braterix.ad.R.color.yiba_ad_bg_line_color));
    }

    /**
     * Loading state: shows the loading image, hides the ad and failure images, and clears the
     * button text so a tap does not reload.
     */
    private void showLoading() {
        if (getActivity() == null) {
            return;
        }
        //加载中图片
        loadingImage.setVisibility(View.VISIBLE);
        //图片显示
        adImage.setVisibility(View.GONE);
        //加载失败图片
        loadingFailedImage.setVisibility(View.GONE);

        //标题背景
        titleText.setBackgroundColor(getResources().getColor(R.color.yiba_ad_bg_color_default));
        //描述背景
        descText.setBackgroundColor(getResources().getColor(R.color.yiba_ad_bg_color_default));
        //下载背景
        downButton.setBackgroundDrawable(getResources().getDrawable(com.braterix.ad.R.drawable.yiba_native_btn_style_defualt));
        // An empty label keeps the reload check in initListener from matching while a load is in
        // progress.
        downButton.setText("");

        startLoadingAnimation();
    }

    /**
     * Stores the id under "facebookAdId", the key onCreate reads back.
     */
    public static Fragment newInstance(String id) {
        Fragment instance = new FullscreenNativeAdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("facebookAdId", id);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * With no parent, no parent arguments, or a null or empty ssid, the layout's own connect text
     * stays unchanged.
     */
    private void showConnectInfo() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            return;
        }
        Bundle bundle = parentFragment.getArguments();
        if (bundle == null) {
            return;
        }
        String ssid = bundle.getString("ssid");
        if (!TextUtils.isEmpty(ssid)) {
            connectText.setText(getString(com.braterix.ad.R.string.yiba_ad_fullscreen_connect_info, ssid));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            adId = bundle.getString("facebookAdId");
        }

        // The load starts here, before any view exists, so it can run while the layout inflates.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fullscreen_nativead, container, false);
    }

    @Override
    public void onDestroy() {
        // The animation is cancelled and the ad destroyed before the fragment goes away, so
        // neither outlives it.
        cancelLoadingAnimation();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootLayout = view.findViewById(R.id.yiba_ad_root);
        closeButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_close);
        fullscreenRoot = view.findViewById(com.braterix.ad.R.id.yiba_ad_fullscreen_root);
        connectText = view.findViewById(R.id.yiba_ad_connect_text);
        imageParent = view.findViewById(R.id.yiba_ad_img_parent);
        adImage = view.findViewById(R.id.yiba_ad_img);
        iconImage = view.findViewById(com.braterix.ad.R.id.yiba_ad_icon);
        titleText = view.findViewById(com.braterix.ad.R.id.yiba_ad_title);
        descText = view.findViewById(com.braterix.ad.R.id.yiba_ad_desc);
        downButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_down);
        loadingImage = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_img);
        loadingFailedImage = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed_img);

        // Listeners are set only after all view fields are bound; the loading state then shows
        // until the SDK reports back.
        initListener();
        showLoading();
        showConnectInfo();

    }
}
