/*
 * Shows a single ad inside a parent dialog and reports what the user does with it. The ad can be
 * loading, loaded or failed, and each state is shown by toggling the same views. onCreate reads
 * the arguments, and onCreateView binds the views, shows the loading state and runs initView;
 * initView fills in the ad and switches to the loaded state whenever an ad is present. Asset paths
 * are either local files or URLs; a URL is resolved through the AdAssetsManager cache, or later
 * through an AdBus callback that posts to refreshUiHandler. Impression, click, complete and
 * view-time events go to AdEventTask and AdTrace, keyed by source and adPosition.
 */
package com.braterix.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.braterix.adlibrary.AdAssetsManager;
import com.braterix.adlibrary.AdEventFactory;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.model.AdLocalTrace;
import com.braterix.adlibrary.task.AdEventTask;
import com.braterix.adlibrary.util.AdBus;
import com.braterix.adlibrary.util.AdLog;
import com.braterix.adlibrary.util.AdTrace;
import com.braterix.adlibrary.util.NetWorkUtils;
import com.braterix.ui.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Must be built through newInstance, because onCreate reads all of its state from the arguments
 * bundle and dereferences getArguments() without a null check.
 */
public class AdFullScreenChildFragment extends DialogFragment {
    /**
     * Playback states held in mPlayStauts; only COMPLETE changes behaviour, making the control tap
     * call resume() instead of start().
     */
    private final int PLAY = 0;
    private final int PAUSE = 1;
    private final int COMPLETE = 2;
    private AdInfo mInfo;
    private ImageView mImagePlay;
    private ImageView mBigIcon;
    private ProgressBar mAdProgress;
    /**
     * Starts at 0, which equals PLAY, until a prepare, pause or completion callback sets it.
     */
    private int mPlayStauts;
    private ImageView mBigImageTip;
    private FrameLayout mVideoControl;
    private ImageView logoIv;
    private TextView adTitle;
    private TextView adDesc;
    private TextView downView;
    private VideoView videoView;
    /**
     * Key for AdTrace records, AdEvent uploads and AdAssetsManager.deleteAdInf; it is -1 when the
     * argument is missing.
     */
    private int adPosition;
    private static final int UPDATE_IMAGE = 0;
    private static final int UPDATE_VIDEO = 1;
    private static final int UPDATE_LOGO = 2;
    /**
     * Each instance has its own handler: onCreateView points it at this fragment, and
     * onDestroyView clears it and drops queued messages. Every message carries a local asset path
     * in obj, and what selects which view is updated.
     */
    private RefreshHandler refreshUiHandler = new RefreshHandler();
    /**
     * Set in onStart and read in onStop to measure how long the ad was visible.
     */
    private long startTime;
    private int source;
    /**
     * When set before onCreateView, it replaces the built-in click handling of the bottom button
     * entirely, so no click event, trace or dismiss happens here.
     */
    private View.OnClickListener adClickListener;
    private FrameLayout loadingAdParent;
    private ImageView loadingImgView;
    private ImageView loadingFailedImgView;
    private ProgressBar progressBar;
    /**
     * Selects the loading look: a fullscreen ad shows the animated image or the failed image,
     * while a non-fullscreen ad shows a progress bar or an empty overlay.
     */
    private boolean fullscreen;
    private ReloadAdListener listener;
    /**
     * The running loading animator set, kept so clearLoadingAnim can cancel it; null when nothing
     * is running.
     */
    private AnimatorSet loadingAnimSet;

    /**
     * Every URL registered with AdBus while this view exists, so onDestroyView can unregister all
     * of them, including ones whose asset never arrived.
     */
    private Set<String> adBusTags = new HashSet<>();

    /**
     * Static so it holds no implicit outer reference; the fragment is reached only through the
     * field set by setYiBaAdFragment.
     */
    private static class RefreshHandler extends Handler {
        private AdFullScreenChildFragment yiBaAdFragment;

        @Override
        public void handleMessage(Message msg) {
            // Once onDestroyView has cleared the fragment, any message still delivered is dropped,
            // so no view of a destroyed layout is touched.
            if (yiBaAdFragment == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_IMAGE:
                    // A video that is already showing takes precedence, so a late image download
                    // does not hide it.
                    if (yiBaAdFragment.videoView.getVisibility() != View.VISIBLE) {
                        yiBaAdFragment.updateImageView(msg.obj.toString());
                    }
                    break;
                case UPDATE_VIDEO:
                    yiBaAdFragment.updateVideoView(msg.obj.toString());
                    break;
                case UPDATE_LOGO:
                    yiBaAdFragment.updateLogo(msg.obj.toString());
                    break;
            }
        }

        public void setYiBaAdFragment(AdFullScreenChildFragment yiBaAdFragment) {
            this.yiBaAdFragment = yiBaAdFragment;
        }
    }


    /**
     * Packs all inputs into the arguments bundle so the fragment can be recreated by the framework
     * with the same ad.
     */
    public static AdFullScreenChildFragment newInstance(AdInfo info, int source, int position, boolean fullscreen) {
        AdFullScreenChildFragment fragment = new AdFullScreenChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("source", source);
        bundle.putInt("adPosition", position);
        bundle.putParcelable("adInfo", info);
        bundle.putBoolean("fullscreen", fullscreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = getArguments().getParcelable("adInfo");
        // Missing position or source fall back to -1; a missing fullscreen flag falls back to
        // false.
        adPosition = getArguments().getInt("adPosition", -1);
        source = getArguments().getInt("source", -1);
        fullscreen = getArguments().getBoolean("fullscreen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is ignored and the layout is inflated without a parent.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_ad_child_fullscreen, null);
        mBigIcon = view.findViewById(R.id.yiba_ad_fullscreen_big_icon);
        logoIv = view.findViewById(R.id.yiba_ad_fullscreen_small_icon);
        adTitle = view.findViewById(R.id.yiba_ad_fullscreen_tv_title);
        adDesc = view.findViewById(R.id.yiba_ad_fullscreen_tv_desc);
        downView = view.findViewById(R.id.yiba_ad_fullscreen_bottom_btn);
        videoView = view.findViewById(R.id.yiba_ad_fullscreen_video);
        mVideoControl = view.findViewById(R.id.yiba_ad_fullscreen_control);
        mImagePlay = view.findViewById(R.id.yiba_ad_fullscreen_play);
        mAdProgress = view.findViewById(R.id.yiba_ad_fullscreen_progress);
        mAdProgress.setVisibility(View.GONE);
        TextView flagView = view.findViewById(R.id.yiba_ad_flag);
        mBigImageTip = view.findViewById(R.id.yiba_ad_fullscreen_big_icon_tip);
        loadingAdParent = view.findViewById(R.id.yiba_ad_loading_parent);
        loadingImgView = view.findViewById(R.id.yiba_ad_loading_img);
        loadingFailedImgView = view.findViewById(R.id.yiba_ad_loading_failed_img);
        progressBar = view.findViewById(R.id.yiba_ad_progress);

        // Below API 11 the ad flag label gets its look in code, with padding converted from dp; at
        // density 2.0 that is 8 px horizontally and 4 px vertically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            float scale = getResources().getDisplayMetrics().density;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flagView.setLayoutParams(params);
            int paddingHor = (int) (4 * scale);
            int paddingVer = (int) (2 * scale);
            flagView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
            flagView.setText(getString(R.string.yiba_ad));
            flagView.setTextSize(12);
            flagView.setTextColor(Color.parseColor("#ffffff"));
            flagView.setBackgroundColor(Color.parseColor("#4c000000"));
        }

        if (getActivity() != null) {
            // At 1080 px screen width, for example, the big image is capped at 540 px high, and
            // adjustViewBounds keeps its aspect ratio within that cap.
            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            //最大显示高度为屏幕的一半，保证至少一半的广告位
            mBigIcon.setMaxHeight(screenWidth / 2);
            mBigIcon.setAdjustViewBounds(true);
        }
        // The loading look is applied first; initView immediately replaces it with the loaded
        // state when mInfo is present, so loading stays visible only when there is no ad.
        setLoadingState();
        initView();
        // Attached after initView; messages posted during initView wait in the queue and reach
        // this fragment afterwards.
        refreshUiHandler.setYiBaAdFragment(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Records the close time and writes the collected traces for this position before the
        // views go away.
        AdTrace.setWindowCloseTime(adPosition);
        if (getActivity() != null) {
            AdTrace.flushTrace(getActivity().getApplicationContext(), adPosition, AdTrace.traces);
        }
        // Unregisters every AdBus key this view registered; callbacks that already fired have
        // unregistered themselves too.
        for (String key : adBusTags) {
            AdBus.getInstance().unRegister(key);
        }
        // Detaching before clearing the queue means a message that is mid-delivery sees a null
        // fragment and is ignored.
        refreshUiHandler.setYiBaAdFragment(null);
        refreshUiHandler.removeCallbacksAndMessages(null);
        clearLoadingAnim();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null && mInfo != null) {
            // The duration is cast to int milliseconds; onStart at 1000 and onStop at 4500 give
            // 3500 ms. AdTrace gets the same span as a long.
            AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), mInfo.getFakePackage(), mInfo.getCenterName(), mInfo.getAdType(), source, adPosition, "view_time", 0, (int) (System.currentTimeMillis() - startTime));
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
            AdTrace.setShowFragmentTime(adPosition, System.currentTimeMillis() - startTime);
        }
    }


    public View.OnClickListener getAdClickListener() {
        return adClickListener;
    }

    public void setAdClickListener(View.OnClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setListener(ReloadAdListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the retry callback and switches to the failed look in one call.
     */
    public void loadingFailed(ReloadAdListener listener) {
        this.listener = listener;
        setLoadFailedState();
    }

    /**
     * Does nothing once the fragment is detached. Placeholder colours replace the texts, and the
     * bottom button becomes a retry button that replaces any earlier click listener.
     */
    public void setLoadFailedState() {
        if (!isAdded()) {
            return;
        }
        if (fullscreen) {
            loadingAdParent.setVisibility(View.VISIBLE);
            loadingImgView.setVisibility(View.GONE);
            loadingFailedImgView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            loadingAdParent.setVisibility(View.VISIBLE);
            loadingImgView.setVisibility(View.GONE);
            loadingFailedImgView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        logoIv.setImageResource(R.color.yiba_banner_icon_bg);
        adTitle.setText("");
        adTitle.setBackgroundResource(R.color.yiba_banner_icon_bg);
        adDesc.setText("");
        adDesc.setBackgroundResource(R.color.yiba_banner_icon_bg);
        downView.setBackgroundResource(R.drawable.yiba_ad_loading_btn_bg);
        downView.setText(getString(R.string.yiba_web_page_retry));
        downView.setTextColor(getResources().getColor(R.color.yiba_ad_bg_line_color));
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the retry tap does nothing and the failed state stays; with
                // one, the reload request comes first, then the loading look.
                if (listener != null) {
                    listener.onReload();
                    setLoadingState();
                }
            }
        });
        clearLoadingAnim();
    }

    /**
     * Restores the white text backgrounds and hides the whole loading overlay; the texts
     * themselves are filled in afterwards by initView.
     */
    private void setLoadedState() {
        if (!isAdded()) {
            return;
        }
        adTitle.setBackgroundColor(Color.WHITE);
        adDesc.setBackgroundColor(Color.WHITE);
        downView.setTextColor(Color.WHITE);
        downView.setBackgroundResource(R.drawable.yiba_native_btn_style_selector);
        loadingAdParent.setVisibility(View.GONE);
        loadingImgView.setVisibility(View.GONE);
        loadingFailedImgView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        clearLoadingAnim();
    }

    /**
     * Clears the texts and shows the loading overlay; only the fullscreen variant starts the
     * moving image animation.
     */
    private void setLoadingState() {
        if (!isAdded()) {
            return;
        }
        adTitle.setText("");
        adTitle.setBackgroundResource(R.color.yiba_banner_icon_bg);
        adDesc.setText("");
        adDesc.setBackgroundResource(R.color.yiba_banner_icon_bg);
        downView.setBackgroundResource(R.drawable.yiba_native_btn_style_defualt);
        downView.setText("");
        if (fullscreen) {
            loadingAdParent.setVisibility(View.VISIBLE);
            loadingImgView.setVisibility(View.VISIBLE);
            loadingFailedImgView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadingAnim();
        } else {
            loadingAdParent.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingImgView.setVisibility(View.GONE);
            loadingFailedImgView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early without an ad or an activity, which leaves the loading look in place.
     */
    private void initView() {
        if (mInfo == null || getActivity() == null) {
            return;
        }
        setLoadedState();
        final String bigImagePath = mInfo.getAdImage();
        final String iconImagePath = mInfo.getAdIconImage();
        final String videoPath = mInfo.getAdVideo();
        adTitle.setText(mInfo.getAdTitle());
        adDesc.setText(mInfo.getAdDesc());
        String buttonText = mInfo.getAdBtnText();
        if (!TextUtils.isEmpty(buttonText)) {
            downView.setText(buttonText);
        } else {
            downView.setText(R.string.yiba_ad_download);
        }

        // Built-in click handling, used only when no adClickListener was supplied. An empty action
        // makes a tap do nothing.
        downView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String action = mInfo.getAdAction();
                if (!TextUtils.isEmpty(action)) {
                    String targetUrl = action;
                    // success starts true when parsing leaves the action unchanged; it stays false
                    // only when a different target was derived.
                    action = AdClickToApplovinTask.parsePackageName(action);
                    boolean success = TextUtils.equals(targetUrl, action);
                    try {
                        try {
                            // First tries the parsed target. Any failure other than
                            // ActivityNotFoundException still runs both finally blocks and then
                            // propagates.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Fall back to the original action once; no tracker upload after the fallback
                            if (!success) {
                                success = true;
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ignored) {
                                }
                            }
                        } finally {
                            // The click event and AdTrace time are recorded whether or not any
                            // activity started. The tracker upload happens only when a derived
                            // target differed from the action and launched without the fallback.
                            if (getActivity() != null && mInfo != null) {
                                AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), mInfo.getFakePackage(), mInfo.getCenterName(), mInfo.getAdType(), source, adPosition, "click", 0, 0);
                                AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
                                if (!success) {
                                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(mInfo.getAdAction());
                                }
                                AdTrace.setClickTime(adPosition);
                            }
                            // Closes the parent dialog that hosts this fragment, if there is one.
                            DialogFragment dialogFragment = (DialogFragment) getParentFragment();
                            if (dialogFragment != null) {
                                dialogFragment.dismiss();
                            }
                        }
                    } finally {
                        // The stored ad info for this source and position is deleted on every path
                        // out of the click, even when an exception propagates.
                        AdAssetsManager.getInstance().deleteAdInf(source, adPosition);
                    }
                }
            }
        });
        if (adClickListener != null) {
            downView.setOnClickListener(adClickListener);
        }

        if (!TextUtils.isEmpty(iconImagePath)) {
            // A value containing "http" is treated as a URL: the cached file is used if present,
            // otherwise the logo is filled in when AdBus reports the download.
            if (iconImagePath.contains("http")) {
                String logoFile = AdAssetsManager.getInstance().checkAdAssertFile(iconImagePath);
                if (TextUtils.isEmpty(logoFile)) {
                    AdBus.getInstance().register(iconImagePath, new AdBus.AdBusEvent() {
                        @Override
                        public void adAssertReady(String onlineAssertPath, String localAssertPath) {
                            // The callback may arrive off the main thread, so the view update goes
                            // through the handler instead of touching views here.
                            Message msg = Message.obtain();
                            msg.what = UPDATE_LOGO;
                            msg.obj = localAssertPath;
                            refreshUiHandler.sendMessage(msg);
                            AdBus.getInstance().unRegister(onlineAssertPath);
                        }
                    });
                    adBusTags.add(iconImagePath);
                } else {
                    updateLogo(logoFile);
                }
            } else {
                // Anything without "http" is taken as a local file path.
                updateLogo(iconImagePath);
            }
        }

        // The image is loaded before the video so that a video, once shown, hides it.
        initImageAd(bigImagePath);

        if (mInfo.getAdType().equals("video")) {
            // A remote video is fetched only when getAPNType returns 1; otherwise only a local
            // video path is played, and a remote one leaves the image in place.
            if (NetWorkUtils.getAPNType(getActivity()) == 1) {
                initVideoAd(videoPath);
            } else {
                if (!videoPath.contains("http")) {
                    updateVideoView(videoPath);
                }
            }
        }

        if (getActivity() != null && mInfo != null) {
            AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), mInfo.getFakePackage(), mInfo.getCenterName(), mInfo.getAdType(), source, adPosition, "impression", 0, 0);
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(mInfo.getAdTrackerImpression());
            // A stored trace for this position takes the impression time and moves into the
            // in-memory AdTrace.traces, and its stored copy is deleted; without one a fresh
            // impression time is recorded.
            AdLocalTrace trace = AdTrace.readTrace(getActivity().getApplicationContext(), adPosition);
            if (trace != null) {
                trace.impressionTime = System.currentTimeMillis();
                AdTrace.traces.put(adPosition, trace);
                AdTrace.deleteTempTrace(getActivity().getApplicationContext(), adPosition);
            } else {
                AdTrace.setImpressionTime(adPosition);
            }
        }
    }

    /**
     * Same resolution as the logo: an empty path is ignored, a URL uses the cache or waits for
     * AdBus, and a local path plays at once.
     */
    private void initVideoAd(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        if (videoPath.contains("http")) {
            String bigImageFile = AdAssetsManager.getInstance().checkAdAssertFile(videoPath);
            if (TextUtils.isEmpty(bigImageFile)) {
                AdBus.getInstance().register(videoPath, new AdBus.AdBusEvent() {
                    @Override
                    public void adAssertReady(String onlineAssertPath, String localAssertPath) {
                        Message msg = Message.obtain();
                        msg.what = UPDATE_VIDEO;
                        msg.obj = localAssertPath;
                        refreshUiHandler.sendMessage(msg);
                        AdBus.getInstance().unRegister(onlineAssertPath);
                    }
                });
                adBusTags.add(videoPath);
            } else {
                updateVideoView(bigImageFile);
            }
        } else {
            updateVideoView(videoPath);
        }
    }

    /**
     * Same resolution for the big image, except that every direct update is skipped while the
     * video view is visible.
     */
    private void initImageAd(String bigImagePath) {
        if (TextUtils.isEmpty(bigImagePath)) {
            return;
        }
        if (bigImagePath.contains("http")) {
            String bigImageFile = AdAssetsManager.getInstance().checkAdAssertFile(bigImagePath);
            if (TextUtils.isEmpty(bigImageFile)) {
                AdBus.getInstance().register(bigImagePath, new AdBus.AdBusEvent() {
                    @Override
                    public void adAssertReady(String onlineAssertPath, String localAssertPath) {
                        Message msg = Message.obtain();
                        msg.what = UPDATE_IMAGE;
                        msg.obj = localAssertPath;
                        refreshUiHandler.sendMessage(msg);
                        AdBus.getInstance().unRegister(onlineAssertPath);
                    }
                });
                adBusTags.add(bigImagePath);
            } else {
                if (videoView.getVisibility() != View.VISIBLE) {
                    updateImageView(bigImageFile);
                }
            }
        } else {
            if (videoView.getVisibility() != View.VISIBLE) {
                updateImageView(bigImagePath);
            }
        }
    }

    /**
     * Shows the image and hides the video and progress views. A decode failure, including an
     * out-of-memory error, is swallowed and leaves the previous image; a missing file shows the
     * placeholder drawable.
     */
    private void updateImageView(String filePath) {
        mBigIcon.setVisibility(View.VISIBLE);
        mBigImageTip.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        mAdProgress.setVisibility(View.GONE);
        File file = new File(filePath);
        if (file.exists()) {
            //显示本地已经存在的广告图片
            AdLog.log("AdFragment", "AdFullScreenFragment big image file is exists true");
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                mBigIcon.setImageBitmap(bitmap);
            } catch (Throwable ignored) {

            }
        } else {
            //不显示广告图片
            AdLog.log("AdFragment", "AdFullScreenFragment big image file is not exists false");
            mBigIcon.setImageResource(R.drawable.yiba_ad_bigicon_bg);
        }
    }

    /**
     * An empty path is ignored. A decoded logo gets a transparent background, while a missing file
     * leaves only the placeholder colour.
     */
    private void updateLogo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            //显示本地已经存在的广告图片
            AdLog.log("AdFragment", "AdFullScreenFragment icon file is exists true");
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                logoIv.setBackgroundColor(0x00FFFFFF);
                logoIv.setImageBitmap(bitmap);
            } catch (Throwable ignored) {

            }
        } else {
            //不显示广告图片
            AdLog.log("AdFragment", "AdFullScreenFragment icon file is not exists false");
            logoIv.setBackgroundColor(getResources().getColor(R.color.yiba_banner_icon_bg));
        }
    }

    private void updateVideoView(String videoPath) {
        mAdProgress.setVisibility(View.GONE);
        mBigIcon.setVisibility(View.GONE);
        mBigImageTip.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Alpha 76 of 255, about 30 percent, darkens the video area until the first frame renders.
        videoView.setBackgroundColor(Color.argb(76, 0, 0, 0));
        videoView.setVideoPath(videoPath);
        // Playback starts automatically as soon as the player is prepared.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mVideoControl.setBackgroundColor(Color.TRANSPARENT);
                mImagePlay.setVisibility(View.GONE);
                videoView.start();
                mPlayStauts = PLAY;
            }
        });
        // The end of playback shows the play button and marks COMPLETE, then reports a complete
        // event and the completion tracker URL.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mVideoControl.setBackgroundColor(Color.argb(76, 0, 0, 0));
                mImagePlay.setVisibility(View.VISIBLE);
                mPlayStauts = COMPLETE;
                if (getActivity() != null && mInfo != null) {
                    AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), mInfo.getFakePackage(), mInfo.getCenterName(), mInfo.getAdType(), source, adPosition, "complete", 0, 0);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(mInfo.getAdTrackerComplete());
                }
            }
        });
        // On a playback error the video is hidden and the image shown again; returning true marks
        // the error as handled, so the completion listener is not called.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                mBigIcon.setVisibility(View.VISIBLE);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the dark background is removed when the first video frame renders; on
            // older versions it stays.
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    boolean result = false;
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            result = true;
                            break;
                    }
                    return result;
                }
            });
        }

        // Tapping the control toggles between pause and play. After completion, resume() is used
        // instead of start().
        mVideoControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    mVideoControl.setBackgroundColor(Color.argb(76, 0, 0, 0));
                    mImagePlay.setVisibility(View.VISIBLE);
                    mPlayStauts = PAUSE;
                } else {
                    if (mPlayStauts != COMPLETE) {
                        videoView.start();
                        mVideoControl.setBackgroundColor(Color.TRANSPARENT);
                        mImagePlay.setVisibility(View.GONE);
                        mPlayStauts = PLAY;
                    } else {
                        videoView.resume();
                        mVideoControl.setBackgroundColor(Color.TRANSPARENT);
                        mImagePlay.setVisibility(View.GONE);
                        mPlayStauts = PLAY;
                    }
                }
            }
        });
    }

    /**
     * On API 11 and later the image first rises from 120 px below to its place over 1000 ms, then
     * slides down 120 px repeatedly every 500 ms, accelerating. Any earlier set is cancelled
     * before the new one starts, so only one runs.
     */
    private void loadingAnim() {
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator outAnimator = ObjectAnimator.ofFloat(loadingImgView, "translationY", 120f, 0f);
            outAnimator.setDuration(1000);
            ObjectAnimator animator = ObjectAnimator.ofFloat(loadingImgView, "translationY", 0f, 120f);
            animator.setDuration(500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(outAnimator, animator);
            set.setInterpolator(new AccelerateInterpolator());
            clearLoadingAnim();
            set.start();
            loadingAnimSet = set;
        } else {
            // On older versions a view animation moves the image 100 px down and restarts every
            // 1000 ms without end.
            TranslateAnimation return1 = new TranslateAnimation(0, 0, 0, 100);
            return1.setDuration(1000);
            return1.setRepeatCount(Animation.INFINITE);
            return1.setRepeatMode(Animation.RESTART);
            loadingImgView.startAnimation(return1);
        }
    }

    private void clearLoadingAnim() {
        // The view animation started on API levels below 11 and any running animator set are cleared here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            loadingImgView.clearAnimation();
        }
        if (loadingAnimSet != null) {
            loadingAnimSet.cancel();
            loadingAnimSet = null;
        }
    }

    /**
     * Called by the retry button on the failed state, just before the fragment returns to its
     * loading look.
     */
    public interface ReloadAdListener {
        void onReload();
    }
}
