/*
 * Shows one fixed portal page in a WebView, and both the title-bar button and the back key lead to
 * YIbaWifiActivity. onCreate sets the address and then initView wires up the views, the WebView
 * settings and two clients. The WebViewClient drives an overlay: onPageStarted clears the error
 * flag and shows a spinning loading panel, and onReceivedError sets the flag and swaps in a
 * not-found panel with a retry button. onPageFinished then hides the overlay unless the flag is
 * set. The WebChromeClient separately drives a progress bar.
 */
package www.yiba.com.wifisdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import www.yiba.com.wifisdk.R;

/**
 * <p/>
 * 内部加载网页的WebView类的activity
 */
public class WebActivity extends Activity {
    private static final String TAG = "WebActivity";
    private WebView webView;
    private ProgressBar ps;
    public String url;
    private AlertDialog mobileNetDialog;
    private TextView backUp;
    /**
     * 404页面
     */
    private LinearLayout page;
    private ImageView page404Icon;
    private TextView page404Text;
    private TextView pageRetryButton;
    /**
     * loading view
     */
    private LinearLayout pageLoading;
    private TextView pageLoadingText;
    private ImageView pageLoadingIcon;
    /**
     * The error field below is set when the current load reports an error and cleared at each page
     * start, so onPageFinished leaves the not-found panel up after a failure.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")

    private boolean error;
    /**
     * loading 图标的动画
     */
    private RotateAnimation rotateAnimation;

    /**
     * 设置Webview
     */
    private void initView() {
        webView = findViewById(R.id.yiba_webview);
        ps = findViewById(R.id.yiba_ps);
        backUp = findViewById(R.id.yiba_titleLeftBtn);
        page = findViewById(R.id.yiba_web_page);
        page404Icon = findViewById(R.id.yiba_web_page_404_icon);
        page404Text = findViewById(R.id.yiba_web_page_404_text);
        pageRetryButton = findViewById(R.id.yiba_web_page_retry);
        pageLoading = findViewById(R.id.yiba_web_page_loading);
        pageLoadingText = findViewById(R.id.yiba_web_page_loading_text);
        pageLoadingIcon = findViewById(R.id.yiba_web_page_ladong_icon);
        backUp.setText(getString(R.string.yiba_web_Authentication));
        backUp.setOnClickListener(new View.OnClickListener() {
            // The title button leaves the same way as the back key: it opens YIbaWifiActivity and
            // then finishes.
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),YIbaWifiActivity.class));
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The limit is 8 MiB, since 1024 * 1024 * 8 = 8,388,608 bytes. The cache path set next is
        // an app-private directory, and the application cache itself is switched off a few lines
        // later.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {  // 网页加载完毕，隐藏进度条
                    ps.setVisibility(View.GONE);
                } else {  // 网页正在加载中，显示进度条
                    // Shows the bar again when a new load begins after an earlier one reached 100.
                    if (ps.getVisibility() == View.GONE) {
                        ps.setVisibility(View.VISIBLE);
                    }
                    ps.setProgress(newProgress);  // 设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                stopLoadingAnimation();
                if (!error) {
                    page.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                error = false;
                // Every start, including one triggered by the retry button's reload, puts the
                // loading panel back up.
                showLoadingPage();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                stopLoadingAnimation();
                error = true;
                show404Page();
            }
        });
    }

    /**
     * Turns the overlay into its not-found state by hiding the loading panel and showing the icon,
     * the text and a retry button. That button's reload restarts the cycle through onPageStarted.
     */
    private void show404Page() {
        page.setVisibility(View.VISIBLE);
        pageLoading.setVisibility(View.GONE);

        page404Icon.setVisibility(View.VISIBLE);
        page404Icon.setImageResource(R.drawable.yiba_web_page_404);

        page404Text.setVisibility(View.VISIBLE);
        page404Text.setText(R.string.yiba_web_page_no_found);

        pageRetryButton.setVisibility(View.VISIBLE);
        pageRetryButton.setText(R.string.yiba_web_page_retry);
        pageRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    private void showLoadingPage() {
        page.setVisibility(View.VISIBLE);

        page404Icon.setVisibility(View.GONE);
        page404Text.setVisibility(View.GONE);
        pageRetryButton.setVisibility(View.GONE);

        pageLoading.setVisibility(View.VISIBLE);
        pageLoadingText.setText(R.string.yiba_web_page_loading);
        // startLoadingAnimation must run first because it creates the animation that the next line
        // attaches; a new animation is built on every call.
        startLoadingAnimation();
        pageLoadingIcon.startAnimation(rotateAnimation);
    }

    /**
     * 流量网络提示
     */
    private void showTipsForMobileNet() {
        // The dialog is built once and then reused, and its positive button only dismisses it. The
        // negative button, set again on each call, closes this activity. show is skipped while the
        // dialog is already showing, so it is never stacked.
        if (mobileNetDialog == null) {
            mobileNetDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.yiba_internet_warning)).create();
            mobileNetDialog.setMessage(getString(R.string.yiba_is_continue_internet_warnning));
            mobileNetDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yiba_continue_play), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        mobileNetDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.yiba_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        if (!mobileNetDialog.isShowing()) {
            mobileNetDialog.show();
        }
    }

    private void startLoadingAnimation() {
        // Makes one full turn around the icon's centre (0.5, 0.5 of its own size) every 1000 ms at
        // constant speed, repeating without end until cleared.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.start();
    }

    private void stopLoadingAnimation() {
        // rotateAnimation stays null until the first loading panel appears, so a finish or error
        // before that simply skips the clear.
        if (pageLoadingIcon != null && rotateAnimation != null) {
            pageLoadingIcon.clearAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.yiba_activity_web);
        // Must be set before initView, which loads this address.
        url = "http://www.portal.example/index_en.html";
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView when the activity is destroyed and drops the reference to it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean control=false;
        // Only the first press is handled, so repeats from a held back key go to the default
        // handling. The handled press returns true to consume the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            startActivity(new Intent(getApplicationContext(),YIbaWifiActivity.class));
            WebActivity.this.finish();
            control=true;
        }else{
            control=super.onKeyDown(keyCode, event);
        }
        return control;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each pause stops any load in progress and then starts a reload of the current page.
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
