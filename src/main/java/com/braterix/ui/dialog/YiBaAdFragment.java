/*
 * Shows one ad inside a parent dialog fragment, using the AdInfo, source and position that
 * newInstance stores in the arguments and onCreate reads back. onCreateView builds the views and
 * fills them in initView. Assets given as http URLs are first looked up in the AdAssetsManager
 * cache. When an asset is not cached, an AdBus listener is registered under its URL, and the ready
 * file path is sent as a message to one static main-looper handler, which calls back into
 * whichever fragment is currently bound to it. Impression, click, video completion and view time
 * are each reported to AdEventTask and AdTrace, and onDestroyView flushes the traces, unregisters
 * pending bus tags and unbinds the handler.
 */
package com.braterix.ui.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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

public class YiBaAdFragment extends Fragment {
    /**
     * Message codes for RefreshHandler, which uses each to choose the update method for the
     * delivered file path.
     */
    private static final int UPDATE_IMAGE = 0;
    private static final int UPDATE_VIDEO = 1;
    private static final int UPDATE_LOGO = 3;
    private static final String TAG = YiBaAdFragment.class.getSimpleName();
    private static final String AD_SOURCE = "source";
    private static final String AD_POSITION = "adPosition";
    /**
     * One handler is shared by every instance, so only the fragment that most recently ran
     * onCreateView receives asset-ready updates.
     */
    private static RefreshHandler refreshUiHandler = new RefreshHandler(Looper.getMainLooper());
    private static final String AD_TAG = "adInfo";
    private AdInfo adInfo;
    private long startTime; //显示的持续时间
    private int adPosition;
    private int source;
    private ImageView adImg, adLogo, adClose, adPlay;
    private TextView adTitle, adContent, adDown;
    private VideoView adVideo;
    private FrameLayout adRoot, adControl;
    private ProgressBar adProgress;
    /**
     * Values for mPlayStatus; the field starts at 0, which equals PLAY, until a listener sets it.
     */
    private final int PLAY = 0;
    private final int PAUSE = 1;
    private final int COMPLETE = 2;
    private int mPlayStatus;  //记录视频播放状态
    private View.OnClickListener adClickListener;
    /**
     * URLs this instance registered on AdBus; onDestroyView unregisters any that never delivered a
     * file.
     */
    private Set<String> adBusTags = new HashSet<String>();

    /**
     * Values go into the arguments bundle rather than fields, so the fragment still finds them
     * when the framework recreates it.
     */
    public static YiBaAdFragment newInstance(AdInfo adInfo, int source, int adPosition) {

        YiBaAdFragment yiBaAdFragment = new YiBaAdFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AD_TAG, adInfo);
        bundle.putInt(AD_SOURCE, source);
        bundle.putInt(AD_POSITION, adPosition);
        yiBaAdFragment.setArguments(bundle);
        return yiBaAdFragment;
    }

    /**
     * Takes effect only if set before onCreateView, where it replaces the built-in download button
     * handler installed by initView.
     */
    public void setAdClickListener(View.OnClickListener clickListener) {
        this.adClickListener = clickListener;
    }

    public View.OnClickListener getAdClickListener() {
        return this.adClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing source or position becomes -1; a missing AdInfo leaves adInfo null, and
        // initView then keeps the default placeholder style.
        adInfo = getArguments().getParcelable(AD_TAG);
        adPosition = getArguments().getInt(AD_POSITION, -1);
        source = getArguments().getInt(AD_SOURCE, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_ad_dialog_adview, null);
        adRoot = view.findViewById(R.id.yiba_adView1);
        adImg = view.findViewById(R.id.yiba_adView_img);
        adVideo = view.findViewById(R.id.yiba_adView_vid);
        adLogo = view.findViewById(R.id.yiba_ad_logo);
        adTitle = view.findViewById(R.id.yiba_ad_title);
        adContent = view.findViewById(R.id.yiba_ad_content);
        adDown = view.findViewById(R.id.yiba_ad_down);
        adClose = view.findViewById(R.id.yiba_sdk_ad_dialog_close);
        adControl = view.findViewById(R.id.yiba_adview_control);
        adPlay = view.findViewById(R.id.yiba_adview_play);
        adProgress = view.findViewById(R.id.yiba_adview_progress);
        adProgress.setVisibility(View.GONE);

        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the whole hosting DialogFragment, not just this child
                // fragment.
                DialogFragment dialogFragment = (DialogFragment) getParentFragment();
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            } });
        // Sizes the big image once the root has its real width, then removes itself so it runs
        // only once.
        adRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener needs API 16; on older versions the image keeps its
                // layout size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    adRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int imageWidth = adRoot.getWidth();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adImg.getLayoutParams();
                    // Keeps a 2:1 box inside the margins, e.g. root 1080 px with 24 px margins on
                    // each side gives 1032 by 516.
                    layoutParams.width = imageWidth - layoutParams.leftMargin - layoutParams.rightMargin;
                    layoutParams.height = layoutParams.width / 2;
                    adImg.setLayoutParams(layoutParams);
                }
            }
        });
        // Placeholder style first; initView switches to the normal style only when adInfo is
        // present.
        setDefaultStyle();
        initView();
        // Runs after initView so an external listener overrides the built-in click handling.
        if (adClickListener != null)
            adDown.setOnClickListener(adClickListener);
        // Binds the shared handler to this instance so asset-ready messages update these views.
        refreshUiHandler.setYiBaAdFragment(this);
        return view;
    }


    @Override
    public void onDestroyView() {

        // Stamps the close time and writes this position's in-memory traces to storage before the
        // views go away.
        AdTrace.setWindowCloseTime(adPosition);
        if (getActivity() != null) {
            AdTrace.flushTrace(getActivity().getApplicationContext(), adPosition, AdTrace.traces);
        }
        for (String tag : adBusTags) {
            AdBus.getInstance().unRegister(tag);
        }
        // Unbinds only if no newer instance has taken the handler, and drops queued updates that
        // would touch these destroyed views.
        if (refreshUiHandler.yiBaAdFragment == this) {
            refreshUiHandler.setYiBaAdFragment(null);
            refreshUiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so the view time reported in onStop covers only the latest visible
        // stretch.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null && adInfo != null) {
            // Duration is in milliseconds cast to int, e.g. started at 10000 and stopped at 14500
            // reports 4500.
            AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "view_time", 0, (int) (System.currentTimeMillis() - startTime));
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
            AdTrace.setShowFragmentTime(adPosition, System.currentTimeMillis() - startTime);
        }
    }


    private void initView() {
        if (adInfo == null) {
            return;
        }
        // Reached only with a non-null adInfo, so the placeholder style is swapped out only for
        // real content.
        setNormalStyle();
        String adImage = adInfo.getAdImage();
        String impressionCallBackUrlStr = adInfo.getAdTrackerImpression();
        String clickCallBackUrlStr = adInfo.getAdTrackerComplete();
        String appName = adInfo.getCenterName();
        String admediaTitle = adInfo.getAdTitle();
        String fakePackageStr = adInfo.getFakePackage();
        adInfo.getLevel();
        String vastVideo = adInfo.getAdVideo();
        String adBtnText = adInfo.getAdBtnText();
        String adIcon = adInfo.getAdIconImage();
        String adDesc = adInfo.getAdDesc();
        adTitle.setText(admediaTitle);
        adContent.setText(adDesc);
        if (!TextUtils.isEmpty(adBtnText)) {
            adDown.setText(adBtnText);
        } else {
            // Built-in label used when the ad gives no button text.
            adDown.setText(R.string.yiba_ad_download);
        }
        adDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action, the click does nothing: no event, no dismissal.
                if (TextUtils.isEmpty(adInfo.getAdAction())) {
                    return;
                }
                String adAction = adInfo.getAdAction();
                // isParse is true when parsing leaves the action unchanged; only a changed URL
                // later triggers the tracker upload of the raw action.
                String downloadUrl = AdClickToApplovinTask.parsePackageName(adAction);
                boolean isParse = TextUtils.equals(adAction, downloadUrl);
                // The finally block runs even when no activity can open either URL, so the click
                // is always recorded and the dialog closed; both ActivityNotFoundExceptions are
                // swallowed.
                try {
                    try {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);
                    } catch (ActivityNotFoundException e1) {
                        if (!isParse) {
                            // fall back to the original action; no tracker upload afterwards
                            isParse = true;
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adAction));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e2) {

                            }
                        }
                    }
                } finally {
                    if (getActivity() != null && adInfo != null) {
                        AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "click", 0, 0);
                        AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
                        if (!isParse) {
                            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(adInfo.getAdAction());
                        }
                        AdTrace.setClickTime(adPosition);
                    }
                    DialogFragment dialogFragment = (DialogFragment) getParentFragment();
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    // The ad for this source and position is removed after any click, whether or
                    // not a launch succeeded.
                    AdAssetsManager.getInstance().deleteAdInf(source, adPosition);
                }
            }
        });

        if (!TextUtils.isEmpty(adIcon)) {
            // A value with "http" is a remote URL to resolve through the cache; anything else is
            // treated as a local file path.
            if (adIcon.contains("http")) {
                // An empty result means the file is not cached yet, so the logo waits for the bus
                // event.
                String iconFile = AdAssetsManager.getInstance().checkAdAssertFile(adIcon);
                if (TextUtils.isEmpty(iconFile)) {
                    AdBus.getInstance().register(adIcon, new AdBus.AdBusEvent() {
                        @Override
                        public void adAssertReady(String tag, String filePath) {
                            Message message = new Message();
                            message.what = UPDATE_LOGO;
                            message.obj = filePath;
                            refreshUiHandler.sendMessage(message);
                            // Each listener unregisters itself after one delivery, so a file
                            // arrives at most once per registration.
                            AdBus.getInstance().unRegister(tag);
                        }
                    });

                    // Recorded so the registration can be removed if the view is destroyed before
                    // the file arrives.
                    adBusTags.add(adIcon);
                } else {
                    updateLogo(iconFile);
                }
            } else {
                updateLogo(adIcon);
            }
        }

        // Any type other than "image" is treated as video, with the image loaded first as a
        // placeholder.
        if (adInfo.getAdType().equals("image")) {
            initImageAd(adImage);
        } else {
            //图片先加载，视频后加载
            initImageAd(adImage);
            // On Wi-Fi the video is fetched or taken from the cache without asking.
            if (NetWorkUtils.getAPNType(getActivity()) == ConnectivityManager.TYPE_WIFI) {
                initVideoAd(vastVideo);
            } else if (!vastVideo.contains("http")) {
                updateVideoView(vastVideo);
            } else {
                // Off Wi-Fi the play button asks before the video is downloaded.
                dialogCancelState();
                adControl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTipDialog();
                    }
                });
            }
        }
        // The impression is reported once per view creation, with the Yiba event and the
        // impression tracker URL.
        if (getActivity() != null && adInfo != null) {
            AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "impression", 0, 0);
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(adInfo.getAdTrackerImpression());
            // A saved trace for this position is moved into the in-memory map with a fresh
            // impression time and its stored copy deleted; without one a new impression time is
            // set.
            AdLocalTrace adLocalTrace = AdTrace.readTrace(getActivity().getApplicationContext(), adPosition);
            if (adLocalTrace != null) {
                adLocalTrace.impressionTime = System.currentTimeMillis();
                AdTrace.traces.put(adPosition, adLocalTrace);
                AdTrace.deleteTempTrace(getActivity().getApplicationContext(), adPosition);
            } else {
                AdTrace.setImpressionTime(adPosition);
            }
        }
    }

    private void initImageAd(String adImageUrl) {
        if (TextUtils.isEmpty(adImageUrl)) {
            return;
        }
        // Same cache-or-wait logic as the logo, except the image is never shown over a visible
        // video.
        if (adImageUrl.contains("http")) {
            String iconFile = AdAssetsManager.getInstance().checkAdAssertFile(adImageUrl);
            if (TextUtils.isEmpty(iconFile)) {
                AdBus.getInstance().register(adImageUrl, new AdBus.AdBusEvent() {
                    @Override
                    public void adAssertReady(String tag, String filePath) {
                        // updateImageView hides the video, so a late image must not replace a
                        // video that is already playing.
                        if (adVideo.getVisibility() != View.VISIBLE) {
                            Message message = new Message();
                            message.what = UPDATE_IMAGE;
                            message.obj = filePath;
                            refreshUiHandler.sendMessage(message);
                        }
                        AdBus.getInstance().unRegister(tag);
                    }
                });
                adBusTags.add(adImageUrl);
            } else {
                if (adVideo.getVisibility() != View.VISIBLE) {
                    updateImageView(iconFile);
                }
            }
        } else {
            if (adVideo.getVisibility() != View.VISIBLE) {
                updateImageView(adImageUrl);
            }
        }
    }

    private void initVideoAd(String adVideoUrl) {
        if (TextUtils.isEmpty(adVideoUrl)) {
            return;
        }
        if (adVideoUrl.contains("http")) {
            // Registered before the cache lookup so the listener is in place when the lookup
            // starts a download; a cached result removes it again.
            AdBus.getInstance().register(adVideoUrl, new AdBus.AdBusEvent() {
                @Override
                public void adAssertReady(String tag, String filePath) {
                    Message message = new Message();
                    message.what = UPDATE_VIDEO;
                    message.obj = filePath;
                    refreshUiHandler.sendMessage(message);
                    AdBus.getInstance().unRegister(tag);
                }
            });
            adBusTags.add(adVideoUrl);
            // Starts the download, or gives the file when it is already cached.
            String videoFile = AdAssetsManager.getInstance().checkAdAssertFile(adVideoUrl);
            if (!TextUtils.isEmpty(videoFile)) {
                AdBus.getInstance().unRegister(adVideoUrl);
                updateVideoView(videoFile);
            }
        } else {  //从缓存文件读取
            // Local files play immediately, so no download spinner is needed.
            adProgress.setVisibility(View.GONE);
            updateVideoView(adVideoUrl);
        }
    }

    private void updateImageView(String filePath) {
        adImg.setVisibility(View.VISIBLE);
        // Image and video share one slot, and showing the image always hides the video.
        adVideo.setVisibility(View.GONE);
        File adImage = new File(filePath);
        if (adImage.exists()) {
            AdLog.log("AdFragment", "YiBaAdFragment big image file is exists true");
            try {
                // Decode failures, including out-of-memory errors, are swallowed and leave the
                // previous image in place.
                adImg.setImageBitmap(BitmapFactory.decodeFile(filePath));
            } catch (Throwable e) {

            }
        } else {
            AdLog.log("AdFragment", "YiBaAdFragment big image file is not exists false");
            // A missing file gets the built-in placeholder instead of staying blank.
            adImg.setImageResource(R.drawable.yiba_ad_bigicon_bg);
        }
    }


    private void updateLogo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File adIcon = new File(filePath);
        if (adIcon.exists()) {
            AdLog.log("AdFragment", "YiBaAdFragment icon file is exists true");
            try {
                // 0xffffff has a zero alpha byte, so this background is fully transparent behind
                // the decoded icon.
                adLogo.setBackgroundColor(0xffffff);
                adLogo.setImageBitmap(BitmapFactory.decodeFile(filePath));
            } catch (Throwable e) {

            }
        } else {
            AdLog.log("AdFragment", "YiBaAdFragment icon file is not exists false");
            // Without a file the logo keeps the placeholder color used for the default style.
            adLogo.setBackgroundColor(getResources().getColor(R.color.yiba_banner_icon_bg));
        }
    }

    private void updateVideoView(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        adImg.setVisibility(View.GONE);
        adProgress.setVisibility(View.GONE);
        adVideo.setVisibility(View.VISIBLE);
        // Black tint at alpha 76 (0.3 × 255 = 76.5, truncated); on API 17 and up it is cleared
        // when the first frame renders, otherwise it stays.
        adVideo.setBackgroundColor(Color.argb((int) (255 * 0.3), 0, 0, 0));
        adVideo.getHolder().setFixedSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adVideo.setVideoPath(filePath);

        // Playback starts automatically as soon as the file is prepared.
        adVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                adControl.setBackgroundColor(0x0);
                adPlay.setVisibility(View.GONE);
                adVideo.start();
                mPlayStatus = PLAY;
            }
        });
        // Completion restores the tinted play overlay and reports completion with the completion
        // tracker URL.
        adVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                adControl.setBackgroundColor(Color.argb((int) (255 * 0.3), 0, 0, 0));
                adPlay.setVisibility(View.VISIBLE);
                mPlayStatus = COMPLETE;
                if (getActivity() != null && adInfo != null) {
                    AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, adPosition, "complete", 0, 0);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadApplovinEvent(adInfo.getAdTrackerComplete());
                }
            }
        });
        // On error the image is shown instead, and returning true marks the error as handled so
        // VideoView shows no error dialog of its own.
        adVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                adVideo.stopPlayback();
                adVideo.setVisibility(View.GONE);
                adImg.setVisibility(View.VISIBLE);
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adVideo.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Consumes only the first-frame event; every other info code is left for the
                    // default handling.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        adVideo.setBackgroundColor(0x0);
                        return true;
                    }
                    return false;
                }
            });
        }

        // Tapping toggles play and pause; after completion resume() is used instead of start() to
        // play again.
        adControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adVideo.isPlaying()) {
                    adVideo.pause();
                    adControl.setBackgroundColor(Color.argb((int) (255 * 0.3), 0, 0, 0));
                    adPlay.setVisibility(View.VISIBLE);
                    mPlayStatus = PAUSE;
                } else {
                    if (mPlayStatus == COMPLETE) {
                        adVideo.resume();
                        adControl.setBackgroundColor(0x0);
                        adPlay.setVisibility(View.GONE);
                        mPlayStatus = PLAY;
                    } else {
                        adVideo.start();
                        adControl.setBackgroundColor(0x0);
                        adPlay.setVisibility(View.GONE);
                        mPlayStatus = PLAY;
                    }
                }
            }
        });
    }

    /**
     * Grey blocks and the default button shape shown before any ad data is filled in.
     */
    private void setDefaultStyle() {
        adTitle.setBackgroundResource(R.color.yiba_banner_icon_bg);
        adContent.setBackgroundResource(R.color.yiba_banner_icon_bg);
        adDown.setBackgroundResource(R.drawable.yiba_native_btn_style_defualt);
    }

    /**
     * Applied once real ad data is present.
     */
    private void setNormalStyle() {
        adTitle.setBackgroundColor(Color.WHITE);
        adContent.setBackgroundColor(Color.WHITE);
        adDown.setBackgroundResource(R.drawable.yiba_native_btn_style_selector);
    }

    /**
     * Asks before downloading a remote video off Wi-Fi; accepting sets the global off-Wi-Fi
     * loading flag, shows the spinner and loads the video.
     */
    private void showTipDialog() {
        TipDialog.Builder builder = new TipDialog.Builder(getActivity());
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AdAssetsManager.setIsLoadUnWifi(true);
                adProgress.setVisibility(View.VISIBLE);
                initVideoAd(adInfo.getAdVideo());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining and cancelling both return the control to its play-overlay state.
                dialogCancelState();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogCancelState();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared by the cancel paths and the off-Wi-Fi setup: tinted overlay, play icon visible,
     * spinner hidden.
     */
    private void dialogCancelState() {
        adControl.setBackgroundColor(Color.argb((int) (255 * 0.3), 0, 0, 0));
        adPlay.setVisibility(View.VISIBLE);
        if (adProgress.getVisibility() == View.VISIBLE) {
            adProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Static so it holds no implicit reference to an outer instance; the only link is the field
     * that fragments set and clear.
     */
    private static class RefreshHandler extends Handler {

        private YiBaAdFragment yiBaAdFragment;

        public RefreshHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            // Read once into a local so one message sees a single binding even if the field
            // changes.
            YiBaAdFragment yiBaAdFragment = this.yiBaAdFragment;
            if (yiBaAdFragment == null) {
                return;
            }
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

        public void setYiBaAdFragment(YiBaAdFragment yiBaAdFragment) {
            this.yiBaAdFragment = yiBaAdFragment;
        }
    }
}
