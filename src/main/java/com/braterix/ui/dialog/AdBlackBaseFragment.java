/*
 * Shows an ad in a dialog through one child fragment in R.id.yiba_ad_fragment: a full-screen child
 * without ad info while loading, then a web view or full-screen child once an ad arrives. Each
 * resume starts a new AdManager load with this fragment as listener, and callbacks are moved to
 * the main thread before fragments change. An empty or null result makes the full-screen child
 * show its failure state, whose reload starts another load.
 */
package com.braterix.ui.dialog;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.adlibrary.AdListener;
import com.braterix.adlibrary.AdManager;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.ui.R;

public class AdBlackBaseFragment extends DialogFragment implements AdListener {
    public static final String AD_SOURCE = "source";
    public static final String AD_POSITION = "position";
    public static final String FULLSCAEEN = "fullscreen";
    private int source;
    private int position;
    private AdInfo adInfo;
    private boolean fullscreen = true;
    /**
     * The child currently in the container; a failure can be shown only while it is an
     * AdFullScreenChildFragment.
     */
    private Fragment fragment;
    private AdManager manager;

    public static AdBlackBaseFragment newInstance(Bundle bundle) {
        AdBlackBaseFragment fragment = new AdBlackBaseFragment();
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
            // If a bundle is present but lacks this key, getBoolean yields false, which overrides
            // the default of true.
            fullscreen = bundle.getBoolean(FULLSCAEEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yiba_ad_base_parent, container, false);
        fragment = AdFullScreenChildFragment.newInstance(null, source, position, fullscreen);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.yiba_ad_fragment, fragment);
        fragmentTransaction.commit();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load starts on every resume, so coming back to the foreground requests a new ad.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.destroy();
        }
    }

    private void updateAdInfo() {
        // Results that arrive while not resumed are stored in adInfo but not shown; the next
        // onResume requests a new ad instead of using them.
        if (adInfo != null && isResumed()) {
            // getAdType() must be non-null here; "webview" picks the web view child, and any other
            // type picks the full-screen child with the fullscreen argument.
            if (adInfo.getAdType().equals("webview")) {
                fragment = WebViewFullScreenChildFragment.newInstance(adInfo, source, position);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.yiba_ad_fragment, fragment);
                fragmentTransaction.commit();
            } else {
                fragment = AdFullScreenChildFragment.newInstance(adInfo, source, position, fullscreen);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.yiba_ad_fragment, fragment);
                fragmentTransaction.commit();
            }
        }
    }

    private void adFailedState() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadFailed();
        } else {
            // With no attached activity the failure is dropped, since there is nothing to post to.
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
        // If a web view child has already replaced the placeholder, the failure is not shown.
        if (fragment != null && fragment instanceof AdFullScreenChildFragment) {
            ((AdFullScreenChildFragment) fragment).loadingFailed(new AdFullScreenChildFragment.ReloadAdListener() {
                @Override
                public void onReload() {
                    // Reload goes through initData, which destroys the current manager before
                    // starting a new request.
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
}
