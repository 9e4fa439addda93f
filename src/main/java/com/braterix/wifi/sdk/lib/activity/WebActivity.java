/*
 * Displays a web page passed in through the launch intent, with a title button that closes it, a
 * progress bar and an error overlay with a retry button. Page loads reach that overlay by two
 * paths: the WebView client shows it on a load error, and a five-second countdown started at each
 * page start shows it if progress has not reached 100 by the end. The error flag is shared between
 * these callbacks, so a page that finishes after an error keeps the overlay showing.
 */
package com.braterix.wifi.sdk.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;

public class WebActivity extends BaseActivity {
    /**
     * Intent extra keys that callers use to pass the page address and the title text.
     */
    public static final String URL_TAG = "URL_TAG";
    public static final String TITLE_TAG = "TITLE_TAG";
    private WebView webView;
    private ProgressBar ps;
    public String url;
    private String title;
    private TextView backUp;
    private LinearLayout page;
    private ImageView page404Icon;
    private TextView page404Text;
    private TextView pageRetryButton;
    /**
     * Set by onReceivedError and cleared by onPageStarted; while it is true, onPageFinished leaves
     * the overlay up and the timer running.
     */
    private boolean error;

    private void initView() {
        webView = findViewById(R.id.yiba_webview);
        ps = findViewById(R.id.yiba_ps);
        backUp = findViewById(R.id.yiba_titleLeftBtn);
        page = findViewById(R.id.yiba_web_page);
        page404Icon = findViewById(R.id.yiba_web_page_404_icon);
        page404Text = findViewById(R.id.yiba_web_page_404_text);
        pageRetryButton = findViewById(R.id.yiba_web_page_retry);
        // Concatenating with an empty string turns a missing title into the text "null" rather
        // than throwing.
        backUp.setText(title + "");
        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        webView.getSettings().setAllowFileAccess(true);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");// 设置默认编码格式
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);
        // 支持HTML5 DOM存储字段
        webView.getSettings().setDomStorageEnabled(true);

        // 设置缓存大小为8MB
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String cacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setAppCachePath(cacheDir);

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.loadUrl(url);
        // The bar is shown as the load starts; the chrome client below hides it at 100 and
        // otherwise moves it to the reported progress.
        ps.setVisibility(View.VISIBLE);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    ps.setVisibility(View.INVISIBLE);
                } else {
                    ps.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the overlay stays up and the timer keeps counting, so a page that
                // reports an error and then finishes still shows the error view.
                if (!error) {
                    page.setVisibility(View.GONE);
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                error = false;
                // Each page start restarts the five-second window; a reload from the retry button
                // also comes through here and clears the error flag.
                countDownTimer.start();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                error = true;
                show404Page();
            }
        });
    }

    /**
     * Sets visibility, image and text on every part of the overlay each time it is shown, so it
     * does not depend on their state in the layout; retry reloads the current page in place.
     */
    private void show404Page() {
        page.setVisibility(View.VISIBLE);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarColor = getResources().getColor(R.color.yiba_status_bar_color);
        if (statusBarColor != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusBarColor);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.yiba_activity_web);
        Intent intent = getIntent();
        url = intent.getStringExtra(URL_TAG);
        title = intent.getStringExtra(TITLE_TAG);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped here, and clearing webView afterwards makes the timer callbacks and
        // onPause skip the view.
        countDownTimer.cancel();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes the screen and consumes the event; repeats from a held key
        // go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops any load in progress and then reloads, which runs onPageStarted again and
        // restarts the timer.
        if (webView != null) {
            webView.stopLoading();
            webView.reload();
        }
    }

    /**
     * Runs for 5000 ms and ticks about once a second. If progress has reached 100 by a tick, that
     * tick cancels the timer and onFinish never runs. If progress is still 70 at 5 s, onFinish
     * shows the error overlay. The timer is created with the instance, so it exists before any
     * page callback.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (webView != null) {
                if (webView.getProgress() >= 100) {
                    cancel();
                }
            }
        }

        @Override
        public void onFinish() {
            if (webView != null) {
                if (webView.getProgress() < 100) {
                    show404Page();
                }
            }
        }
    };
}
