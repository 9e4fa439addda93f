/*
 * Full-screen ad dialog that shows a connection line for the given ssid, an optional watermark
 * logo, a close button and one ad child in R.id.yiba_ad_fullscreen_fragment. A full-screen child
 * without ad info is placed as soon as the arguments are read, and each resume starts a new
 * AdManager load with this fragment as listener. On the main thread, a loaded ad replaces the
 * child with a web view or full-screen child. A null or empty result makes the full-screen child
 * show its failure state, with a reload that loads again.
 */
package com.braterix.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.adlibrary.AdListener;
import com.braterix.adlibrary.AdManager;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.ui.R;

import java.io.File;

public class AdFullScreenBaseFragment extends DialogFragment implements AdListener {
    public static final String AD_SOURCE = "source";
    public static final String AD_POSITION = "position";
    public static final String SSID = "ssid";
    public static final String LOGO_PATH = "logo_path";
    public static final String FULLSCAEEN = "fullscreen";
    private int source;
    private int position;
    /**
     * Package-private; holds the child currently in the container, which decides whether a failure
     * can be shown.
     */
    Fragment fragment = null;
    private String ssid;
    private String logoPath;
    private LinearLayout mAdWatermarkLogoParent;
    private ImageView mAdWatermarkLogo;
    private boolean fullscreen = true;
    private AdInfo adInfo;
    private AdManager manager;

    public static AdFullScreenBaseFragment newInstance(Bundle bundle) {
        AdFullScreenBaseFragment fragment = new AdFullScreenBaseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(AD_POSITION);
            source = bundle.getInt(AD_SOURCE);
            ssid = bundle.getString(SSID);
            logoPath = bundle.getString(LOGO_PATH);
            // getString yields null for a missing ssid or logo path, and getBoolean yields false
            // for a missing fullscreen key.
            fullscreen = bundle.getBoolean(FULLSCAEEN);
        }
        // The placeholder passes the fullscreen argument, unlike the loaded non-web ads below.
        fragment = AdFullScreenChildFragment.newInstance(null, source, position, fullscreen);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.yiba_ad_fullscreen_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.yiba_ad_base_fullscreen, container, false);
        TextView tvShowConnect = v.findViewById(R.id.yiba_ad_fullscreen_tv_show_connect);
        // An empty or null ssid leaves the layout's own text; otherwise the ssid fills the format
        // string.
        if (!TextUtils.isEmpty(ssid)) {
            tvShowConnect.setText(String.format(getString(R.string.yiba_ad_fullscreen_connect_info), ssid));
        }
        mAdWatermarkLogo = v.findViewById(R.id.yiba_ad_fullscreen_ad_watermark);
        mAdWatermarkLogoParent = v.findViewById(R.id.yiba_ad_fullscreen_ad_logo_slogan);
        // Must follow the two lookups above, since it sets their image and visibility.
        updateLogoSlogan(logoPath);

        v.findViewById(R.id.yiba_sdk_ad_fullscreen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button dismisses the parent fragment, not this one, and does nothing
                // without a parent.
                DialogFragment parentFragment = (DialogFragment) AdFullScreenBaseFragment.this.getParentFragment();
                if (parentFragment != null) {
                    parentFragment.dismiss();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // A previous manager is destroyed before it is replaced; the latest one is destroyed in onDestroy().
        if (manager != null) {
            manager.destroy();
        }
        manager = new AdManager(getActivity().getApplicationContext());
        manager.setListener(this);
        manager.loadAd(source, position);
    }

    private void updateAdInfo() {
        // A result that arrives while not resumed is stored but not shown; the next resume
        // requests again.
        if (adInfo != null && isResumed()) {
            if (adInfo.getAdType().equals("webview")) {
                fragment = WebViewFullScreenChildFragment.newInstance(adInfo, source, position);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.yiba_ad_fullscreen_fragment, fragment);
                fragmentTransaction.commit();
            } else {
                // Loaded non-web ads always pass true here, whatever the fullscreen argument was.
                fragment = AdFullScreenChildFragment.newInstance(adInfo, source, position, true);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.yiba_ad_fullscreen_fragment, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    private void adFailedState() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadFailed();
        } else {
            // Without an attached activity the failure is dropped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadFailed();
                }
            });
        }
    }

    private void loadFailed() {
        // Only the full-screen child can show the failure; once a web view child has replaced it,
        // nothing happens.
        if (fragment != null && fragment instanceof AdFullScreenChildFragment) {
            ((AdFullScreenChildFragment) fragment).loadingFailed(new AdFullScreenChildFragment.ReloadAdListener() {
                @Override
                public void onReload() {
                    initData();
                }
            });
        }
    }

    private void updateUI() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateAdInfo();
        } else {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAdInfo();
                }
            });
        }
    }

    @Override
    public void onAdLoaded(AdInfo info) {
        // A null ad is treated like adEmpty().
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

    private void updateLogoSlogan(String logoPath) {
        // Paths that are empty or contain "http" hide the logo row. Any other value is taken as a
        // local file: an existing file is decoded into the image, and a missing one shows the
        // bundled white logo.
        if (TextUtils.isEmpty(logoPath) || logoPath.contains("http")) {
            mAdWatermarkLogoParent.setVisibility(View.GONE);
        } else {
            mAdWatermarkLogoParent.setVisibility(View.VISIBLE);
            File objLogo = new File(logoPath);
            if (objLogo.exists()) {
                try {
                    // decodeFile returns null for an unreadable image, which leaves the ImageView
                    // without a picture; any throwable from decoding is swallowed and the row
                    // stays visible.
                    Bitmap logoBitmap = BitmapFactory.decodeFile(logoPath);
                    mAdWatermarkLogo.setImageBitmap(logoBitmap);
                } catch (Throwable t) {
                }
            } else {
                mAdWatermarkLogo.setImageResource(R.drawable.yiba_ad_logo_white);
            }
       }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last manager created by initData.
        if(manager != null){
            manager.destroy();
        }
    }
}
