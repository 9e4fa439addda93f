/*
 * Shows one promotional ad as a dialog fragment: a title, a description, an icon, a 2:1 banner
 * image and, for ads not typed "image", a video that is paused and replayed by tapping it.
 * newInstance packs the ad and its placement into arguments, onCreate reads them back, and
 * onCreateView binds the views, fills them through initView and reports the impression. Assets
 * given as http URLs are looked up in the asset cache; when missing, the fragment listens on
 * AdBus, whose callbacks go through a static main-thread handler that updates whichever fragment
 * is attached to it. A tap on the download button opens the ad's action, reports a click and
 * dismisses the dialog, onStop reports the time on screen, and onDestroyView flushes traces and
 * drops listeners.
 */
package com.braterix.ui.dialog;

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
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 推广广告Dialog
 */
public class YiBaDetectAdFragment extends DialogFragment {

    private static final String TAG = "YiBaDetectAdFragment";

    /**
     * Argument keys used by newInstance to write the bundle and by onCreate to read it back.
     */
    private static final String AD_TAG = "adInfo";
    private static final String AD_SOURCE = "source";
    private static final String AD_POSITION = "adPosition";

    /**
     * Key of the close runnable in invokeMap; it is run both when the close button is tapped and
     * when the download button is tapped.
     */
    public static final String CLOSE_KEY = "adclose";

    /**
     * Key of the display-mode argument; the two public values below select the mode, and any other
     * value (including null) shows the close button but never starts the video when it is
     * prepared.
     */
    private static final String AD_FLAG = "adFlag";
    public static final String AD_FLAG_DETECT_RESELT = "DETECT_RESELT";
    public static final String AD_FLAG_DETECT_START = "DETECT_START";
    private String flag;
    private FrameLayout adRoot;
    private ImageView adImg;
    private ImageView adLogo;
    private TextView adTitle;
    private TextView adContent;
    private TextView adDown;
    private FrameLayout adControl;
    /**
     * Static, so a single map is shared by every instance of this fragment; register() replaces
     * the runnable stored under CLOSE_KEY.
     */
    public static Map<String, Runnable> invokeMap;
    private OnAdCloseClickListener adCloseClickLiistener;
    private OnDownloadClickListener downloadClickListener;
    //是否第一次打开
    private boolean firstOpen;
    //是否是在网络检测时播放到末尾
    private boolean isCompleteToDetectStart;
    private VideoView adVideo;
    private ImageView adPlay;
    private ProgressBar adProgress;
    private AdInfo adInfo;
    private int adPosition;
    private int source;
    private View.OnClickListener adClickListener;
    /**
     * Static and bound to the main looper, so AdBus callbacks arriving on any thread are turned
     * into view updates on the UI thread for the fragment currently attached to it.
     */
    private static RefreshHandler refreshUiHandler = new RefreshHandler(Looper.getMainLooper());
    /**
     * Values of Message.what understood by RefreshHandler; each message carries the ready file
     * path in Message.obj.
     */
    private static final int UPDATE_IMAGE = 0;
    private static final int UPDATE_VIDEO = 1;
    private static final int UPDATE_LOGO = 3;
    private long startTime;
    /**
     * Asset URLs this fragment registered on AdBus, unregistered in onDestroyView so no callback
     * outlives the view.
     */
    private Set<String> adBusTags = new HashSet<>();
    /**
     * Playback states kept in mPlayStatus; the control click uses COMPLETE to choose between
     * starting and resuming playback.
     */
    private final int PLAY = 0;
    private final int PAUSE = 1;
    private final int COMPLETE = 2;
    private int mPlayStatus;

    /**
     * Instances must be created here: onCreate reads everything from getArguments(), which is null
     * for a fragment built with the bare constructor.
     */
    public static YiBaDetectAdFragment newInstance(String flag, AdInfo adInfo, int source, int adPosition) {
        YiBaDetectAdFragment adFragment = new YiBaDetectAdFragment();

        Bundle arg = new Bundle();
        arg.putParcelable(AD_TAG, adInfo);
        arg.putInt(AD_SOURCE, source);
        arg.putInt(AD_POSITION, adPosition);
        arg.putString(AD_FLAG, flag);
        adFragment.setArguments(arg);

        return adFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = getArguments().getParcelable(AD_TAG);
        // Missing int arguments fall back to -1, and that value is then passed on as the placement
        // in every event and trace call.
        adPosition = getArguments().getInt(AD_POSITION, -1);
        source = getArguments().getInt(AD_SOURCE, -1);
        flag = getArguments().getString(AD_FLAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params come only from the dialog window
        // that hosts it.
        View detectAdView = LayoutInflater.from(getActivity()).inflate(
                R.layout.yiba_ad_detect_adview, null);
        adRoot = detectAdView.findViewById(R.id.yiba_adView1);
        adImg = detectAdView.findViewById(R.id.yiba_adView_img);
        adLogo = detectAdView.findViewById(R.id.yiba_ad_logo);
        adTitle = detectAdView.findViewById(R.id.yiba_ad_title);
        adContent = detectAdView.findViewById(R.id.yiba_ad_content);
        adDown = detectAdView.findViewById(R.id.yiba_ad_down);
        adVideo = detectAdView.findViewById(R.id.yiba_adView_vid);
        adControl = detectAdView.findViewById(R.id.yiba_adview_control);
        adPlay = detectAdView.findViewById(R.id.yiba_adview_play);
        adProgress = detectAdView.findViewById(R.id.yiba_adview_progress);
        adProgress.setVisibility(View.GONE);
        ImageView adClose = detectAdView.findViewById(R.id.yiba_sdk_ad_dialog_close);
        // In the detect-result mode the close button is hidden, so the user leaves that variant
        // through the download button or through the parent.
        if (AD_FLAG_DETECT_RESELT.equals(flag)) {
            adClose.setVisibility(View.GONE);
        } else {
            adClose.setVisibility(View.VISIBLE);
            adClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared close runnable is posted to the UI thread before dismissing; if
                    // none is registered or the fragment is detached, only the dismissal happens.
                    if (invokeMap != null && invokeMap.get(CLOSE_KEY) != null) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(invokeMap.get(CLOSE_KEY));
                        }
                    }
                    // When embedded in another DialogFragment the parent is dismissed, which
                    // removes this child as well; otherwise this fragment dismisses itself.
                    if (getParentFragment() instanceof DialogFragment) {
                        DialogFragment fragment = (DialogFragment) getParentFragment();
                        fragment.dismiss();
                    } else {
                        dismiss();
                    }
                }
            });
        }
        // Sizes the banner once the root has its real width; the listener removes itself on the
        // first pass, and below API 16 nothing is resized because removeOnGlobalLayoutListener
        // does not exist there.
        adRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    adRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int w = adRoot.getWidth();

                    // 大图按 2:1 的宽高比显示
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adImg.getLayoutParams();
                    // For example, a root 1080 px wide with margins of 20 and 20 gives a width of
                    // 1040 and a height of 520.
                    lp.width = w - lp.leftMargin - lp.rightMargin;
                    lp.height = lp.width / 2;

                    adImg.setLayoutParams(lp);
                }
            }
        });
        // Placeholder backgrounds are set first; initView switches to the normal white style only
        // when an ad is present, so an empty dialog keeps the grey placeholders.
        setDefaultStyle();
        initView();
        // Set after initView, so a listener supplied through setAdClickListener before the view is
        // created replaces the built-in click handling of the download button.
        if (adClickListener != null) {
            adDown.setOnClickListener(adClickListener);
        }
        // The handler keeps only one fragment, so the most recently created view receives all
        // later asset-ready messages.
        refreshUiHandler.setYiBaAdFragment(YiBaDetectAdFragment.this);
        return detectAdView;
    }

    public View.OnClickListener getAdClickListener() {
        return adClickListener;
    }

    @Override
    public void onDestroyView() {
        // Records the close time and writes the in-memory traces for this placement before the
        // view goes away.
        AdTrace.setWindowCloseTime(adPosition);
        if (getActivity() != null) {
            AdTrace.flushTrace(getActivity().getApplicationContext(), adPosition, AdTrace.traces);
        }
        for (String adUrl : adBusTags) {
            AdBus.getInstance().unRegister(adUrl);
        }
        // Detached only if the handler still points at this instance; a newer fragment that has
        // taken the handler keeps it, and only this instance's pending updates would be dropped by
        // clearing messages here.
        if (refreshUiHandler.yiBaAdFragment == YiBaDetectAdFragment.this) {
            refreshUiHandler.setYiBaAdFragment(null);
            refreshUiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Placeholder look used before ad data is applied.
     */
    private void setDefaultStyle() {
        adTitle.setBackgroundResource(R.color.yiba_banner_icon_bg);
        adContent.setBackgroundResource(R.color.yiba_banner_icon_bg);
        adDown.setBackgroundResource(R.drawable.yiba_native_btn_style_defualt);
    }

    /**
     * Look used once an ad is bound.
     */
    private void setNormalStyle() {
        adTitle.setBackgroundColor(Color.WHITE);
        adContent.setBackgroundColor(Color.WHITE);
        adDown.setBackgroundResource(R.drawable.yiba_native_btn_style_selector);
    }

    /**
     * Fills the views from adInfo, starts or defers loading of the logo, image and video, then
     * reports an impression; it runs on every onCreateView, so a recreated view reports a new
     * impression.
     */
    private void initView() {
        if (adInfo == null) {
            return;
        }
        setNormalStyle();
        String bigImage = adInfo.getAdImage();
        adInfo.getAdTrackerImpression();
        adInfo.getAdTrackerComplete();
        adInfo.getCenterName();
        String appName = adInfo.getAdTitle();
        adInfo.getFakePackage();
        adInfo.getLevel();
        String videoUrl = adInfo.getAdVideo();
        String btnText = adInfo.getAdBtnText();
        String logo = adInfo.getAdIconImage();
        String content = adInfo.getAdDesc();
        adTitle.setText(appName);
        adContent.setText(content);

        // Uses the ad's own button text when given, else the default download label.
        if (!TextUtils.isEmpty(btnText)) {
            adDown.setText(btnText);
        } else {
            adDown.setText(R.string.yiba_ad_download);
        }

        // The whole click is ignored when the ad has no action: no close runnable, no event, no
        // dismissal.
        adDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(adInfo.getAdAction())) {
                    return;
                }
                String action = adInfo.getAdAction();
                if (invokeMap != null && invokeMap.get(CLOSE_KEY) != null) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(invokeMap.get(CLOSE_KEY));
                    }
                }
                // If parsing returns the action unchanged, goToPlayError starts true, so no second
                // attempt is made and no tracker URL is uploaded.
                String marketUrl = AdClickToApplovinTask.parsePackageName(action);
                boolean goToPlayError = TextUtils.equals(action, marketUrl);
                try {
                    try {
                        // The parsed URL is tried first; NEW_TASK lets the view intent start
                        // outside the current task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Fallback to the raw action only when it differs from the parsed URL;
                        // goToPlayError is set before trying so the tracker upload below is
                        // skipped whether or not this second attempt works.
                        if (!goToPlayError) {
                            try {
                                goToPlayError = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e1) {
                            }
                        }
                    }
                } finally {
                    // The finally block reports the click, dismisses and deletes the ad even if
                    // starting an activity threw something other than ActivityNotFoundException.
                    if (getActivity() != null && adInfo != null) {
                        AdEvent imageEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "click", 0, 0);
                        AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(imageEvent);
                        // The action is uploaded as a tracker event only when the first intent
                        // started without error from a URL that differed from the action.
                        if (!goToPlayError) {
                            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(adInfo.getAdAction());
                        }
                        AdTrace.setClickTime(adPosition);
                    }
                    // Outside the detect-result mode this mirrors the close button; in that mode
                    // the parent is dismissed and this fragment is left to go with it.
                    if (!AD_FLAG_DETECT_RESELT.equals(flag)) {
                        if (getParentFragment() instanceof DialogFragment) {
                            DialogFragment fragment = (DialogFragment) getParentFragment();
                            fragment.dismiss();
                        } else {
                            dismiss();
                        }
                    } else {
                        DialogFragment dialogFragment = (DialogFragment) getParentFragment();
                        if (dialogFragment != null) {
                            dialogFragment.dismiss();
                        }
                    }
                    // Removes the stored ad for this source and placement, so the clicked ad is
                    // consumed and not shown again from the cache.
                    AdAssetsManager.getInstance().deleteAdInf(source, adPosition);
                }
            }
        });

        // An http logo is taken from the cache when already downloaded, otherwise loaded later
        // through AdBus; any other value is used directly as a local file path.
        if (!TextUtils.isEmpty(logo)) {
            if (logo.contains("http")) {
                String path = AdAssetsManager.getInstance().checkAdAssertFile(logo);
                if (TextUtils.isEmpty(path)) {
                    AdBus.getInstance().register(logo, new AdBus.AdBusEvent() {
                        @Override
                        public void adAssertReady(String url, String eventFilePath) {
                            Message message = new Message();
                            message.what = UPDATE_LOGO;
                            message.obj = eventFilePath;
                            refreshUiHandler.sendMessage(message);
                            AdBus.getInstance().unRegister(url);
                        }
                    });
                    adBusTags.add(logo);
                } else {
                    updateLogo(path);
                }
            } else {
                updateLogo(logo);
            }
        }
        // Video ads also load the banner image, so something can be shown before the video is
        // ready or after it fails.
        if (!adInfo.getAdType().equals("image")) {
            initImageAd(bigImage);
            // A remote video is fetched only when getAPNType returns 1; in any other case only a
            // video path without "http" is played, and a remote one is not loaded at all.
            if (NetWorkUtils.getAPNType(getActivity()) == 1) {
                initVideoAd(videoUrl);
            } else {
                if (!videoUrl.contains("http")) {
                    updateVideoView(videoUrl);
                }
            }
        } else {
            initImageAd(bigImage);
        }

        if (getActivity() != null && adInfo != null) {
            AdEvent imageEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "impression", 0, 0);
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(imageEvent);
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(adInfo.getAdTrackerImpression());
            // A trace saved earlier for this placement is moved into AdTrace.traces with the
            // impression time stamped and its temporary copy deleted; with no saved trace a fresh
            // impression time is recorded.
            AdLocalTrace processTemp = AdTrace.readTrace(getActivity().getApplicationContext(), adPosition);
            if (processTemp != null) {
                processTemp.impressionTime = System.currentTimeMillis();
                AdTrace.traces.put(adPosition, processTemp);
                AdTrace.deleteTempTrace(getActivity().getApplicationContext(), adPosition);
            } else {
                AdTrace.setImpressionTime(adPosition);
            }
        }
    }

    /**
     * Removes the dim overlay and play icon and starts playback; used for autoplay on prepare and
     * for the first tap on a paused video.
     */
    private void videoPlay() {
        adControl.setBackgroundColor(Color.TRANSPARENT);
        adPlay.setVisibility(View.GONE);
        adVideo.start();
        //记录用户点击时的播放状态
        mPlayStatus = PLAY;
    }

    /**
     * Starts loading the video: remote URLs are resolved through the asset cache or AdBus, local
     * paths are played at once.
     */
    private void initVideoAd(String video) {
        if (TextUtils.isEmpty(video)) {
            return;
        }
        if (video.contains("http")) {
            // The listener is registered before the cache lookup; when the lookup finds a file,
            // the listener is removed again and the file is played directly.
            AdBus.getInstance().register(video, new AdBus.AdBusEvent() {
                @Override
                public void adAssertReady(String url, String eventFilePath) {
                    Message message = new Message();
                    message.what = UPDATE_VIDEO;
                    message.obj = eventFilePath;
                    refreshUiHandler.sendMessage(message);
                    AdBus.getInstance().unRegister(url);
                }
            });
            adBusTags.add(video);
            // Gives the file when it was cached after the ad was read.
            String videoFile = AdAssetsManager.getInstance().checkAdAssertFile(video);
            if (!TextUtils.isEmpty(videoFile)) {
                AdBus.getInstance().unRegister(video);
                updateVideoView(videoFile);
            }
        } else {
            adProgress.setVisibility(View.GONE);
            updateVideoView(video);
        }
    }

    /**
     * Remote images come from the cache or wait for AdBus; in both cases the image is applied only
     * while the video view is not visible.
     */
    private void initImageAd(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        if (image.contains("http")) {
            String path = AdAssetsManager.getInstance().checkAdAssertFile(image);
            if (TextUtils.isEmpty(path)) {
                AdBus.getInstance().register(image, new AdBus.AdBusEvent() {
                    @Override
                    public void adAssertReady(String url, String eventFilePath) {
                        Message message = new Message();
                        message.what = UPDATE_IMAGE;
                        message.obj = eventFilePath;
                        refreshUiHandler.sendMessage(message);
                        AdBus.getInstance().unRegister(url);
                    }
                });
                adBusTags.add(image);
            } else {
                if (adVideo.getVisibility() != View.VISIBLE) {
                    updateImageView(path);
                }
            }
        } else {
            if (adVideo.getVisibility() != View.VISIBLE) {
                updateImageView(image);
            }
        }
    }

    /**
     * Shows a decoded local image file, or the default big-icon drawable when the file does not
     * exist.
     */
    private void updateImageView(String image) {
        // An image is not shown over a video that is already visible.
        if (adVideo.getVisibility() == View.VISIBLE) {
            return;
        }

        adImg.setVisibility(View.VISIBLE);
        adVideo.setVisibility(View.GONE);

        File file = new File(image);
        if (file.exists()) {

            AdLog.log("AdFragment", "YiBaDetectAdFragment big image file is exists true");
            Bitmap imgOptions = null;
            // Any Throwable from decoding, out-of-memory errors included, is caught, leaving the
            // image view as it was.
            try {
                imgOptions = BitmapFactory.decodeFile(image);
                adImg.setImageBitmap(imgOptions);
            } catch (Throwable e) {
            }

        }
        else
        {
            AdLog.log("AdFragment", "YiBaDetectAdFragment big image file is not exists false");
            adImg.setImageResource(R.drawable.yiba_ad_bigicon_bg);
        }
    }

    /**
     * Switches the card to video, hiding the image and progress bar, and wires the prepare,
     * completion, error, info and tap listeners that drive playback state.
     */
    private void updateVideoView(String videoUrl) {

        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        adImg.setVisibility(View.GONE);
        adProgress.setVisibility(View.GONE);
        adVideo.setVisibility(View.VISIBLE);
        // The black background covers the surface until the first frame renders; the info listener
        // below clears it.
        adVideo.setBackgroundColor(Color.BLACK);
        adVideo.getHolder().setFixedSize(-1, -1);
        adVideo.setVideoPath(videoUrl);
        adVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Detect-result mode always autoplays; detect-start mode autoplays only when
                // firstOpen is set and a playback already reached its end in this mode.
                if (AD_FLAG_DETECT_RESELT.equals(flag)) {
                    videoPlay();
                } else if (AD_FLAG_DETECT_START.equals(flag)) {
                    if (firstOpen && isCompleteToDetectStart) {
                        videoPlay();
                    } else {
                        // Start followed by pause shows the first frame with a dimmed overlay
                        // (alpha 76 of 255, about 30% black) and the play icon, waiting for a tap.
                        adVideo.start();
                        adVideo.pause();
                        adControl.setBackgroundColor(Color.argb(76, 0, 0, 0));
                        adPlay.setVisibility(View.VISIBLE);
                        mPlayStatus = PAUSE;
                        firstOpen = true;
                    }
                }
            }
        });
        adVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the overlay and play icon return and the state becomes COMPLETE, so
                // the next tap resumes instead of starting.
                adControl.setBackgroundColor(Color.argb(76, 0, 0, 0));
                adPlay.setVisibility(View.VISIBLE);
                mPlayStatus = COMPLETE;
                if (AD_FLAG_DETECT_START.equals(flag)) {
                    isCompleteToDetectStart = true;
                }
                // A completion event and the ad's completion tracker URL are uploaded on every
                // completion, so each replay that finishes reports again.
                if (getActivity() != null && adInfo != null) {
                    AdEvent imageEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "complete", 0, 0);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(imageEvent);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(adInfo.getAdTrackerComplete());
                }
            }
        });
        // Returning true marks the error as handled, so MediaPlayer shows no error dialog and does
        // not call the completion listener. The image view is shown again.
        adVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                adVideo.stopPlayback();
                adVideo.setVisibility(View.GONE);
                adImg.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // MEDIA_INFO_VIDEO_RENDERING_START exists from API 17, so the listener is only installed
        // there.
        if (Build.VERSION.SDK_INT >= 17) {
            adVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                        adVideo.setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    } else {

                        return false;
                    }
                }
            });
        }
        // Tapping the video area pauses while playing; when stopped, it starts playback unless the
        // last state is COMPLETE, in which case resume() is called.
        adControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adVideo.isPlaying()) {
                    adVideo.pause();
                    adControl.setBackgroundColor(Color.argb(76, 0, 0, 0));
                    adPlay.setVisibility(View.VISIBLE);
                    //记录用户点击时的播放状态
                    mPlayStatus = PAUSE;
                } else {
                    //播放之前"暂停"
                    if (mPlayStatus != COMPLETE) {
                        videoPlay();
                    } else {
                        //播放之后"重新播放"
                        adVideo.resume();
                        adControl.setBackgroundColor(Color.TRANSPARENT);
                        adPlay.setVisibility(View.GONE);
                        //记录用户点击时的播放状态
                        mPlayStatus = PLAY;
                    }
                }
            }
        });
    }

    /**
     * Applies a local icon file; an empty path does nothing, and a missing file leaves the
     * placeholder background.
     */
    private void updateLogo(String logo) {

        if(TextUtils.isEmpty(logo))
        {
            return;
        }

        File file = new File(logo);
        if (file.exists()) {

            AdLog.log("AdFragment", "YiBaDetectAdFragment icon file is exists true");
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(logo);
                // 0x00FFFFFF has zero alpha, so the placeholder background disappears behind the
                // decoded icon; if decoding throws, the background stays.
                adLogo.setBackgroundColor(0x00FFFFFF);
                adLogo.setImageBitmap(bitmap);
            } catch (Throwable e) {
            }

        }
        else
        {
            AdLog.log("AdFragment", "YiBaDetectAdFragment icon file is not exists flase");
            adLogo.setBackgroundColor(getResources().getColor(R.color.yiba_banner_icon_bg));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Start time of the current visible period, used by onStop to compute the view time.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing firstOpen means that, in detect-start mode, the next prepare after a stop
        // pauses on the first frame instead of autoplaying.
        firstOpen = false;
        if (getActivity() != null && adInfo != null) {
            // View time in milliseconds, cast to int: for example a start at 1000 and a stop at
            // 6500 report 5500; each start/stop cycle reports its own duration.
            AdEvent imageEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "view_time", 0, (int) (System.currentTimeMillis() - startTime));
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(imageEvent);
            AdTrace.setShowFragmentTime(adPosition, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * The map is created on first use; the runnable is stored under CLOSE_KEY, so registering
     * again from any instance replaces it for all.
     */
    public void register(Runnable runnable) {
        if (invokeMap == null) {
            invokeMap = new HashMap<>();
        }
        invokeMap.put(CLOSE_KEY, runnable);
    }

    /**
     * Takes effect only if called before onCreateView, where it is applied to the download button.
     */
    public void setAdClickListener(View.OnClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setOnAdCloseClickLiistener(OnAdCloseClickListener adCloseClickLiistener) {
        this.adCloseClickLiistener = adCloseClickLiistener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    /**
     * Lets the host pause playback; it does nothing before the views are bound or when the video
     * is not playing, and otherwise leaves the same paused state as a tap.
     */
    public void videoPause() {
        if (adVideo == null || adControl == null || adPlay == null) {
            return;
        }
        if (adVideo.isPlaying()) {
            adVideo.pause();
            adControl.setBackgroundColor(Color.argb(76, 0, 0, 0));
            adPlay.setVisibility(View.VISIBLE);
            //记录用户点击时的播放状态
            mPlayStatus = PAUSE;
        }
    }

    /**
     * Static so it holds no implicit reference to a fragment; the fragment is attached and
     * detached explicitly through setYiBaAdFragment.
     */
    private static class RefreshHandler extends Handler {

        private YiBaDetectAdFragment yiBaAdFragment;

        public void setYiBaAdFragment(YiBaDetectAdFragment yiBaAdFragment) {
            this.yiBaAdFragment = yiBaAdFragment;
        }

        public RefreshHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving while no fragment is attached are dropped.
            if (yiBaAdFragment == null) {
                return;
            }
            // Each case passes the file path from msg.obj to the matching update method on the UI
            // thread; unknown codes are ignored.
            switch (msg.what) {
                case UPDATE_IMAGE:
                    yiBaAdFragment.updateImageView(msg.obj.toString());
                    break;
                case UPDATE_VIDEO:
                    yiBaAdFragment.updateVideoView(msg.obj.toString());
                    break;
                case UPDATE_LOGO:
                    yiBaAdFragment.updateLogo(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callback type accepted by setOnAdCloseClickLiistener.
     */
    public interface OnAdCloseClickListener {
        void onClick();
    }

    /**
     * Callback type accepted by setOnDownloadClickListener.
     */
    public interface OnDownloadClickListener {
        void onClick();
    }
}
