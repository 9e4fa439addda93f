package com.braterix.ad.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braterix.ad.R;
import com.braterix.adlibrary.AdEventFactory;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.task.AdEventTask;

import java.io.File;

public class AdToWebViewAdapter implements IAdapter {
    private final LayoutInflater layoutInflater;
    private int source, position;
    private Context context;
    /**
     * Set by change and destroyed and nulled by release.
     */
    private WebView webView;

    @Override
    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public View change(AdInfo adInfo) {

        if (adInfo == null) {
            return null;
        }

        View view = layoutInflater.inflate(R.layout.yiba_ad_banner_webview, null);
        // Assigned before the path checks, so release still destroys this WebView when change
        // returns null.
        webView = view.findViewById(R.id.yiba_ad_banner_webview);

        // Here the description is read as a filesystem path, not display text; an empty value or a
        // missing file returns null and records no impression.
        String url = adInfo.getAdDesc();
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File file = new File(url);
        boolean path = file.exists();
        if (!path) {
            return null;
        }

        initWebView(url);

        impressionEvent(adInfo);

        return view;
    }

    /**
     * Sends both the adapter's own impression event and the ad's impression tracker URL.
     */
    private void impressionEvent(final AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        AdEvent event = AdEventFactory.createAdEvent(context, adInfo.getFakePackage(), adInfo.getCenterName(),
                adInfo.getAdType(), source, position, "impression", 0, 0);
        AdEventTask.getInstance(context).uploadYibaEvent(event);
        AdEventTask.getInstance(context).uploadApplovinEvent(adInfo.getAdTrackerImpression());
    }

    /**
     * JavaScript and file access are on so the local page can run and load its files. Cross access
     * from file URLs stays off on JELLY_BEAN and newer. The wide viewport with overview mode
     * scales the page to the view width.
     */
    private void initWebView(String url) {

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT > 11) {
            // Removes the JavaScript interface registered under this name on API levels above 11.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        //启用DOM存储
        webSettings.setDomStorageEnabled(true);

        //设置应用缓存最大值
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        //设置缓存路径
        String appCacheDir = context.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);

        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);

        webView.loadUrl("file://" + url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // The method returns true in every case, so the banner page never navigates; with
                // no context, the link is simply dropped.
                if (context != null) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // Clearing the component and selector leaves the target to the implicit VIEW
                    // plus BROWSABLE match.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed activity handles this link; stay on the banner page.
                    }
                }
                return true;
            }
        });
    }

    /**
     * Leaves source and position at 0, and both go into the impression event.
     */
    public AdToWebViewAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    public AdToWebViewAdapter(Context context, int source, int position) {
        this.context = context;
        this.source = source;
        this.position = position;
        layoutInflater = LayoutInflater.from(context);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
