/*
 * Loads one Facebook native ad, whose id comes from the arguments, and shows it in one of three
 * mutually exclusive views: loading, failed or the ad itself. onViewCreated binds the views, wires
 * the buttons and starts the first load. The ad's listener then picks the view: it fills in and
 * registers the ad when it arrives, reports clicks and impressions at position 6 through
 * AdEventReporter, and closes the hosting dialog on a click. The current NativeAd is destroyed
 * before each new load and again in onDestroyView.
 */
package www.yiba.com.wifimap.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Facebook广告检测弹窗: the native ad of the detect dialog (ad position 6), shown inside the SDK's
 * detect-result dialog. Like the gift-box ad it has a loading, a failed and a loaded state, each
 * with a close button that dismisses the hosting dialog.
 */
public class NativeAdFragment extends DialogFragment {
    /**
     * The ad of the latest load. It is replaced on every reload and is null after onDestroyView
     * until the next load.
     */
    private NativeAd nativeAd;
    /**
     * Null when the fragment was created without arguments; it is passed to NativeAd unchanged.
     */
    private String adId;
    /**
     * The container of the loaded ad; it is also the view registered with the ad for interaction.
     */
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private TextView downButton;
    private ImageView logoImage;
    private TextView titleText;
    private TextView descText;

    /**
     * The loading and failed views each have their own close button, so the dialog can be closed
     * before any ad arrives.
     */
    private FrameLayout loadingLayout;
    private RelativeLayout loadingFailedLayout;
    private ImageView loadingCloseButton;
    private ImageView loadingFailedCloseButton;
    private TextView loadingFailedReloadText;

    /**
     * Does nothing unless this fragment sits inside a DialogFragment; otherwise the close buttons
     * and an ad click leave everything open.
     */
    private void dismissParentDialog() {
        if (getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }

    private void initListener() {
        // One listener is shared by all three close buttons.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissParentDialog();
            }
        };
        loadingCloseButton.setOnClickListener(close);
        loadingFailedCloseButton.setOnClickListener(close);
        closeButton.setOnClickListener(close);
        //重新加载广告
        loadingFailedReloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the loading view first, so the failed view is hidden while the
                // new request runs.
                showLoading();
                loadAd();
            }
        });
    }

    /**
     * Each of the three show methods makes exactly one of the three layouts visible and hides the
     * other two.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingFailedLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        loadingFailedLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
    }

    private void showAdContent() {
        rootLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadingFailedLayout.setVisibility(View.GONE);
    }

    private void loadAd() {
        // With no activity the fragment is detached, so no context is available; nothing is loaded
        // and the current view stays as it is.
        if (getActivity() == null) {
            return;
        }
        // Releases the previous ad before a reload creates a new one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The ad gets the application context, not the activity.
        nativeAd = new NativeAd(getActivity().getApplicationContext(), adId);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig()
                //加载监听
                .withAdListener(new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // A null view means the views are already torn down, so the failure is dropped
                // instead of changing hidden layouts.
                if (getView() != null) {
                    showLoadFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // As in onError: a late answer after the views are gone is ignored.
                if (ad == null || getView() == null) {
                    return;
                }
                showAdContent();

                NativeAd adInfo = (NativeAd) ad;
                // Clears any earlier registration before the new views are registered below.
                adInfo.unregisterView();
                titleText.setText(adInfo.getAdHeadline());
                descText.setText(adInfo.getAdBodyText());
                downButton.setText(adInfo.getAdCallToAction());
                //注册点击事件; the close button is left out so it closes the dialog.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(downButton);
                clickViews.add(logoImage);
                clickViews.add(titleText);
                clickViews.add(descText);
                // No media view is passed; the four listed views are the ones that react to a
                // click.
                adInfo.registerViewForInteraction(rootLayout, null, clickViews);

                // The 6 in the event name matches this ad's position.
                YibaAnalysis.getInstance().event(App.getAppContext(), "facebook广告加载成功6");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // A click closes the hosting dialog first; the report needs the activity, so it is
                // skipped once the fragment is detached.
                dismissParentDialog();
                if (getActivity() != null) {
                    AdEventReporter.reportFacebookNative(getActivity().getApplicationContext(), 6, "outer_click");
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Sent each time the ad library logs an impression, again only while the fragment
                // has an activity.
                if (getActivity() != null) {
                    AdEventReporter.reportFacebookNative(getActivity().getApplicationContext(), 6, "outer_impression");
                }
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
    }

    /**
     * The ad id travels in the arguments under "facebookAdId", which onCreate reads back.
     */
    public static Fragment newInstance(String adId) {
        Fragment fragment = new NativeAdFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_nativead, container, false);
    }

    /**
     * The load starts once the views exist, in the loading state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only the root uses the app's R; the other ids come from the ad library's layout
        // resources.
        rootLayout = view.findViewById(R.id.yiba_ad_root);
        closeButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_close);
        downButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_down);
        logoImage = view.findViewById(com.braterix.ad.R.id.yiba_ad_logo);
        titleText = view.findViewById(com.braterix.ad.R.id.yiba_ad_title);
        descText = view.findViewById(com.braterix.ad.R.id.yiba_ad_desc);

        loadingLayout = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading);
        loadingCloseButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_close);

        loadingFailedLayout = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed);
        loadingFailedCloseButton = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed_close);
        loadingFailedReloadText = view.findViewById(com.braterix.ad.R.id.yiba_ad_loading_failed_reload);

        // Listeners are set and the loading view is shown before loadAd, so whichever callback
        // arrives replaces the loading view.
        initListener();
        showLoading();
        loadAd();
    }

    @Override
    public void onDestroyView() {
        // Destroyed and nulled before super, so a later loadAd starts from a fresh ad.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroyView();
    }
}
