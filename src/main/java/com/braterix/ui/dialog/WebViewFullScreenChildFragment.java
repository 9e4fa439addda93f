/*
 * Shows an ad's HTML page inside a WebView hosted by a parent DialogFragment. The page is loaded
 * from a local file path taken from the AdInfo description. Arguments stored by newInstance are
 * read back in onCreate. onCreateView then inflates the layout, sizes the WebView once the root
 * has a width, wires the retry view and the parent dialog's listeners, and starts the load. The
 * WebViewClient reports page start, page finish and link clicks through AdEventFactory and
 * AdEventTask, and records timings in AdTrace keyed by position. The error flag set during a
 * failed load is consumed when the page finishes, swapping the page for the retry layout.
 */
package com.braterix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.braterix.adlibrary.AdAssetsManager;
import com.braterix.adlibrary.AdEventFactory;
import com.braterix.adlibrary.model.AdEvent;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.model.AdLocalTrace;
import com.braterix.adlibrary.task.AdEventTask;
import com.braterix.adlibrary.util.AdTrace;
import com.braterix.ui.R;

public class WebViewFullScreenChildFragment extends DialogFragment {
    private static final String POSITION = "position";
    private WebView webView;
    /**
     * Ad slot index from the arguments; it keys every AdTrace call and is sent with each event.
     */
    private int position;
    private int source;
    private static final String SOURCE = "source", ADINFO = "AdInfo";
    private AdInfo adInfo;
    /**
     * Read by H5WebChromeClient. onDestroy sets it to null, so users
     * must null-check it.
     */
    private ProgressBar progressBar;
    /**
     * Set by onReceivedError and read then cleared in onPageFinished, so it carries a failure only
     * from one load to its own finish.
     */
    private boolean error;
    /**
     * The parent's dialog, kept so onDestroy can detach the listeners that
     * setDialogDismissListener put on it.
     */
    private Dialog dialog;
    private LinearLayout linearLayout;
    /**
     * Set in onStart; onStop subtracts it to get the visible duration in milliseconds.
     */
    private long startTime;

    /**
     * A null parent fails the instanceof test, so only a DialogFragment parent is dismissed; any
     * other host stays open.
     */
    private void dismissParentDialog() {
        if (getParentFragment() != null && getParentFragment() instanceof DialogFragment) {
            ((DialogFragment) getParentFragment()).dismiss();
        }
    }

    private void initWebView(String url) {
        // An empty description returns before any settings or clients are set, so the page stays
        // blank and the progress bar stays visible.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebSettings webStrings = webView.getSettings();
        // 设置是否需要执行JavaScript脚本
        webStrings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > 11) {
            // 移除系统内置的可能不安全的接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webStrings.setAllowFileAccess(true);
        webStrings.setDefaultTextEncodingName("UTF-8");
        // 支持内容重新布局
        webStrings.setLoadWithOverviewMode(true);
        // 是否自适应内容大小
        webStrings.setUseWideViewPort(true);
        //是否启用游览器DOM存储功能(本地存储功能)
        webStrings.setDomStorageEnabled(true);
        //设置Application的缓存大小
        webStrings.setAppCacheMaxSize(8 * 1024 * 1024);
        // getActivity is non-null here because initWebView is only reached from onCreateView while
        // attached.
        webStrings.setAppCachePath(getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        webStrings.setAllowFileAccess(true);// 设置允许访问文件数据
        // These file-URL access settings exist only from JELLY_BEAN on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webStrings.setAllowFileAccessFromFileURLs(false);
            webStrings.setAllowUniversalAccessFromFileURLs(false);
        }
        webStrings.setAppCacheEnabled(false);
        webView.loadUrl("file://" + url);

        webView.setWebChromeClient(new H5WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page is reported as "webview_impression_min", alongside the
                // "webview_impression_max" sent when it starts.
                if (getActivity() != null && adInfo != null) {
                    AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext()
                            , adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, position, "webview_impression_min", 0, 0);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
                }
                // A failed load hides the page and shows the retry layout. Clearing the flag lets
                // a successful reload from the retry button show the page again.
                if (error) {
                    webView.setVisibility(View.INVISIBLE);
                    linearLayout.setVisibility(View.VISIBLE);
                    error = false;
                } else {
                    webView.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                }
                // progressBar is null once onDestroy has run.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (getActivity() != null && adInfo != null) {
                    AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, position, "webview_impression_max", 0, 0);
                    AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);

                    // A stored trace for this position gets the impression time and moves into the
                    // in-memory AdTrace.traces map, and its temporary copy is deleted. Without
                    // one, AdTrace.setImpressionTime records the time instead.
                    AdLocalTrace adLocalTrace = AdTrace.readTrace(getActivity().getApplicationContext(), position);
                    if (adLocalTrace != null) {
                        adLocalTrace.impressionTime = System.currentTimeMillis();
                        AdTrace.traces.put(position, adLocalTrace);
                        AdTrace.deleteTempTrace(getActivity().getApplicationContext(), position);
                    } else {
                        AdTrace.setImpressionTime(position);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a flag; the visible switch to the error layout waits for onPageFinished.
                error = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                        url = "http://" + url;
                    }
                    Intent intent = new Intent();
                    // Needed because the activity is started for an external browser task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    String scheme = content_url.getScheme();
                    // Other schemes are swallowed: nothing opens, no click is reported and the
                    // dialog stays.
                    if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                        return true;
                    }
                    intent.setData(content_url);
                    // If no activity can handle the link this throws, and the catch below skips
                    // the click report and the dismissal.
                    startActivity(intent);

                    if (getActivity() != null && adInfo != null) {
                        AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext()
                                , adInfo.getFakePackage(), adInfo.getCenterName(), adInfo.getAdType(), source, position, "click", 0, 0);
                        AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
                        AdTrace.setClickTime(position);
                    }

                    dismissParentDialog();

                } catch (Throwable throwable) {
                }
                // Returning true keeps the WebView from navigating itself, so every link leaves
                // the ad page in place.
                return true;
            }
        });
    }

    /**
     * The retry layout starts hidden and is only shown by onPageFinished after an error.
     */
    private void initWebViewErrorState(View view) {
        this.linearLayout = view.findViewById(R.id.yiba_web_page);
        this.linearLayout.setVisibility(View.GONE);

        TextView textView = view.findViewById(R.id.yiba_web_page_retry);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the page, hides the error layout and shows the progress bar again, which
                // H5WebChromeClient then fades as the load advances.
                webView.reload();
                linearLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * onCreate reads these values back under the same keys. A null adInfo skips loading and every
     * event report.
     */
    public static WebViewFullScreenChildFragment newInstance(AdInfo adInfo, int source, int position) {

        WebViewFullScreenChildFragment fragment = new WebViewFullScreenChildFragment();
        Bundle args = new Bundle();
        args.putInt(SOURCE, source);
        args.putInt(POSITION, position);
        args.putParcelable(ADINFO, adInfo);
        fragment.setArguments(args);
        return fragment;
    }

    private void setDialogDismissListener() {
        // The child is expected to sit inside a DialogFragment; otherwise no listeners are set and
        // dialog stays null.
        if (getParentFragment() != null && getParentFragment() instanceof DialogFragment) {
            final DialogFragment dialogParent = (DialogFragment) getParentFragment();
            dialog = dialogParent.getDialog();
            if (dialog != null) {
                // Back or an outside touch cancels the parent's dialog, and the parent is then
                // dismissed explicitly.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogParent.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal of the parent's dialog removes this ad's info for the same
                        // source and position.
                        AdAssetsManager.getInstance().deleteAdInf(source, position);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance; without them getArguments returns null and the
        // next line throws.
        Bundle bundle = getArguments();
        position = bundle.getInt(POSITION);
        source = bundle.getInt(SOURCE);
        adInfo = bundle.getParcelable(ADINFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yiba_ad_webview_fullscreen, container, false);
        final FrameLayout root = view.findViewById(R.id.yiba_ad_webview_parent);

        getResources().getDisplayMetrics();
        progressBar = view.findViewById(R.id.yiba_ad_webview_progress);

        // Alpha is reset to full because H5WebChromeClient lowers it as the page loads.
        progressBar.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressBar.setAlpha(1.0f);
        }

        webView = view.findViewById(R.id.yiba_ad_webview);
        // The root's width is known only after layout. The WebView gets the full width and
        // five-sixths of it as height, e.g. 1080 px wide gives 900 px high. The listener removes
        // itself, so later layout passes keep that size.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = root.getWidth();// 获取宽度
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) webView.getLayoutParams();
                p.gravity = Gravity.CENTER;
                p.width = width;
                p.height = width * 5 / 6;
                webView.setLayoutParams(p);

                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        // Closing is left to the parent dialog, so this fragment's own close view is hidden.
        view.findViewById(R.id.yiba_ad_webview_dialog_close).setVisibility(View.GONE);

        initWebViewErrorState(view);
        setDialogDismissListener();

        if (adInfo != null) {
            initWebView(adInfo.getAdDesc());
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // The close time is set before the traces for this position are flushed, so the flushed
        // trace includes it.
        AdTrace.setWindowCloseTime(position);
        if (getActivity() != null) {
            AdTrace.flushTrace(getActivity().getApplicationContext(), position, AdTrace.traces);
        }

        if (webView != null) {
            webView.destroy();
        }
        progressBar = null;
        // Afterwards, cancelling or dismissing the parent dialog no longer reaches this fragment,
        // so deleteAdInf is not called from here.
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each start and stop pair sends its own "view_time" event, with the elapsed milliseconds
        // cast to int.
        if (getActivity() != null && adInfo != null) {
            AdEvent adEvent = AdEventFactory.createAdEvent(getActivity().getApplicationContext(), adInfo.getFakePackage(),
                    adInfo.getCenterName(), adInfo.getAdType(), source, position, "view_time", 0,
                    (int) (System.currentTimeMillis() - startTime));
            AdEventTask.getInstance(getActivity().getApplicationContext()).uploadYibaEvent(adEvent);
            AdTrace.setShowFragmentTime(position, (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Progress runs from 0 to 100 and alpha falls as 1 - progress/100, e.g. 40 gives 0.6. At 100
     * the bar is hidden, and the null check covers calls after onDestroy.
     */
    private class H5WebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (progressBar != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    progressBar.setAlpha(1 - (progress / 100f));
                }
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            super.onProgressChanged(view, progress);
        }

    }
}
