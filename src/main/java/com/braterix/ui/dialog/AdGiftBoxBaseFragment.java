/*
 * Ad dialog content that switches among three exclusive states: loading with a moving image,
 * failed with close and reload buttons, and loaded with one ad child in R.id.yiba_ad_fragment.
 * Each resume and each reload tap starts a new AdManager load through an anonymous listener, whose
 * results are moved to the main thread. A loaded ad puts either a web view child, sized by the
 * height and screen_width arguments, or a YiBaAdFragment child into the container. A null or empty
 * result shows the failed state, and both close buttons dismiss the parent dialog.
 */
package com.braterix.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.adlibrary.AdListener;
import com.braterix.adlibrary.AdManager;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.ui.R;

public class AdGiftBoxBaseFragment extends DialogFragment implements View.OnClickListener {
    public static final String AD_SOURCE = "source";
    public static final String AD_POSITION = "position";
    public static final String HEIGHT = "height";
    public static final String SCREEN_WIDTH = "screen_width";
    private int source;
    private int position;
    private AdInfo adInfo;
    private FrameLayout frameLayout;
    private FrameLayout loadingView;
    private ImageView loadingImgView;
    private ImageView loadingCloseView;
    private RelativeLayout loadingFailedView;
    private ImageView loadingFailedCloseView;
    private TextView loadingFailedReloadView;
    /**
     * Kept whole because selectFragment reads the height and screen_width keys after the ad loads.
     */
    private Bundle bundle;
    private AdManager manager;
    /**
     * The looping animation started by loadingAnim(), or null when none is running.
     */
    private AnimatorSet loadingAnimSet;

    public static AdGiftBoxBaseFragment newInstance(Bundle bundle) {
        AdGiftBoxBaseFragment fragment = new AdGiftBoxBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(AD_POSITION);
            source = bundle.getInt(AD_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yiba_ad_base_giftbox, container, false);
        frameLayout = view.findViewById(R.id.yiba_ad_fragment);
        loadingView = view.findViewById(R.id.yiba_ad_loading);
        loadingCloseView = view.findViewById(R.id.yiba_ad_loading_close);
        loadingImgView = view.findViewById(R.id.yiba_ad_loading_img);
        loadingFailedView = view.findViewById(R.id.yiba_ad_loading_failed);
        loadingFailedCloseView = view.findViewById(R.id.yiba_ad_loading_failed_close);
        loadingFailedReloadView = view.findViewById(R.id.yiba_ad_loading_failed_reload);
        // The view starts in the loading state; the request itself begins in onResume.
        loadingState();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the buttons found there exist when the listeners are
        // attached.
        initListener();
    }

    private void initData() {
        // The field keeps only the latest manager, so the previous one is destroyed first.
        if (manager != null) {
            manager.destroy();
        }
        manager = new AdManager(getActivity().getApplicationContext());
        manager.setListener(new AdListener() {
            @Override
            public void onAdLoaded(AdInfo info) {
                // A null ad counts as a failure, the same as adEmpty().
                if (info != null) {
                    adInfo = info;
                    updateUI();
                } else {
                    adFailedState();
                }
            }

            @Override
            public void adEmpty() {
                adFailedState();
            }
        });
        manager.loadAd(source, position);
    }

    private void selectFragment() {
        // Also needs the arguments for the web view size; when not resumed, the container is left
        // visible but gets no child.
        if (adInfo != null && bundle != null && isResumed()) {
            Fragment fragment;
            // TextUtils.equals tolerates a null ad type, which then takes the YiBaAdFragment
            // branch.
            if (TextUtils.equals(adInfo.getAdType(), "webview")) {
                // Missing keys give a height of 0 and false for screen_width.
                int height = bundle.getInt(HEIGHT);
                boolean screenWidth = bundle.getBoolean(SCREEN_WIDTH);
                fragment = WebViewAdFragment.newInstance(adInfo, source, position, height, screenWidth);
            } else {
                fragment = YiBaAdFragment.newInstance(adInfo, source, position);
            }
            if (fragment != null) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.yiba_ad_fragment, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    private void adFailedState() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadFailedState();
        } else {
            // Without an attached activity the result is dropped and the current state stays on
            // screen.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFailedState();
                }
            });
        }
    }

    private void updateUI() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadedState();
        } else {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadedState();
                }
            });
        }
    }

    private void loadedState() {
        frameLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadingFailedView.setVisibility(View.GONE);
        // The loop is stopped before the child is placed, since its end listener would otherwise
        // keep restarting it.
        clearLoadingAnim();
        selectFragment();
    }

    private void loadFailedState() {
        loadingFailedView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        clearLoadingAnim();
    }

    private void loadingState() {
        loadingView.setVisibility(View.VISIBLE);
        loadingFailedView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.GONE);
        // Clearing first keeps a reload tap from leaving an earlier set running next to the new
        // one.
        clearLoadingAnim();
        loadingAnim();
    }

    private void clearLoadingAnim() {
        // The pre-API-11 view animation is cleared, and the AnimatorSet started in
        // loadingAnim() is cancelled.
        if (Build.VERSION.SDK_INT < 11) {
            loadingImgView.clearAnimation();
        } else if (loadingAnimSet != null) {
            loadingAnimSet.cancel();
            loadingAnimSet = null;
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void loadingAnim() {
        if (Build.VERSION.SDK_INT >= 11) {
            // Example: the image starts 120 px below its place, rises to it in 1000 ms, then falls
            // back 120 px in 500 ms; the accelerate interpolator is set on the whole set.
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(loadingImgView, "translationY", new float[]{120.0F, 0.0F});
            animator1.setDuration(1000L);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(loadingImgView, "translationY", new float[]{0.0F, 120.0F});
            animator2.setDuration(500L);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(animator1, animator2);
            set.setInterpolator(new AccelerateInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                // Each set gets its own listener and flag, so cancelling one set does not affect a
                // later one.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // cancel() reports onAnimationCancel before onAnimationEnd, so the flag stops
                    // the restart that otherwise repeats the loop forever.
                    if (!cancelled) {
                        animation.start();
                    }
                }
            });
            loadingAnimSet = set;
            set.start();
        } else {
            // Older devices get a simpler loop instead: the image slides 100 px down over 1000 ms
            // and jumps back, without end until clearAnimation().
            TranslateAnimation tAnimation = new TranslateAnimation(0, 0, 0, 100);
            tAnimation.setDuration(1000L);
            tAnimation.setRepeatCount(Animation.INFINITE);
            tAnimation.setRepeatMode(Animation.RESTART);
            loadingImgView.startAnimation(tAnimation);
        }
    }

    private void initListener() {
        loadingCloseView.setOnClickListener(this);
        loadingFailedCloseView.setOnClickListener(this);
        loadingFailedReloadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.yiba_ad_loading_close || id == R.id.yiba_ad_loading_failed_close) {
            dismissParentDialog();
        } else if (id == R.id.yiba_ad_loading_failed_reload) {
            // The loading state is shown again before the new request, so the animation runs while
            // it waits.
            loadingState();
            initData();
        }
    }

    private void dismissParentDialog() {
        Fragment parentFragment = getParentFragment();
        // A missing parent, or one that is not a DialogFragment, leaves the dialog open.
        if (parentFragment instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) parentFragment;
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the loop here keeps its end listener from restarting it after the fragment is
        // gone.
        clearLoadingAnim();
        if(manager != null){
            manager.destroy();
        }
    }
}
