/*
 * Shows the summary of a finished check, reading its safety, speed and device count from static
 * fields of DetectBiz, and any tap on one of the three opens ResultDetailActivity. When an ad
 * fragment is available, onCreate schedules a delayed runnable that records view positions and
 * starts the result-area animation; the animEnd callback then opens the ad dialog, and onResume
 * reopens it on later returns. Closing by button or back key sends a "myreceiver" broadcast before
 * finishing.
 */
package com.braterix.wifi.detect.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.business.DetectBiz;
import com.braterix.wifi.detect.business.ResultAnimBiz;
import com.braterix.wifi.detect.utils.DensityUtils;
import com.braterix.wifi.detect.view.AdShowView;
import com.braterix.wifi.detect.view.DrawCheckMarkView;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;

public class DetectResultActivity extends BaseActivity implements ResultAnimBiz.OnAnimChangeListener {
    /**
     * Pixel height handed to the ad dialog; stays 0 until the initAnim runnable computes it.
     */
    private int adViewHeight;

    /**
     * Static, so all instances share it: set true in onResume and false in onPause.
     */
    public static boolean mState = false;
    /**
     * checkMarkY and resultAreaY stay -1 until the delayed runnable in initAnim records the laid-out
     * positions. -1 means "not yet known".
     */
    private int checkMarkY = -1;
    private int resultAreaY = -1;

    private TextView safe;//安全等级
    private TextView speed;//网速
    private TextView connCount;//已连接设备
    private ImageView closeIV;
    private LinearLayout rootLayout;
    private LinearLayout resultAreaLayout;
    private DrawCheckMarkView drawCheckMarkView;
    private ImageView safeStatusIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        initView();
        customBgColor();
        initEvent();
        // With a result ad, the result area moves up and the ad dialog takes the space below.
        if (shouldShowAd()) {
            initAnim();
        }
        YibaAnalysis.getInstance().event(this, "event_detect_result_page_show");
    }

    /**
     * null means no plain color was configured. The XML drawable is the fallback, and if both are
     * unset the layout's own background stays.
     */
    private void customBgColor() {
        if (WiFiSDKManager.s_bgColor != null) {
            rootLayout.setBackgroundColor(WiFiSDKManager.s_bgColor);
        } else if (WiFiSDKManager.s_bgColorXml != null) {
            rootLayout.setBackgroundDrawable(WiFiSDKManager.s_bgColorXml);
        }
    }

    private void initEvent() {
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateResult();
                finish();
            }
        });
        safe.setOnClickListener(clickListener);
        speed.setOnClickListener(clickListener);
        connCount.setOnClickListener(clickListener);
    }

    /**
     * Created as a field initializer, so it exists before initEvent attaches it. Each view logs
     * its own event, suffixed by entrance tag 1 or 2; any other tag logs nothing, but every tap
     * still opens the detail screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.safe) {
                if (WiFiSDKManager.detectEntranceTag == 1) {
                    YibaAnalysis.getInstance()
                            .event(DetectResultActivity.this, "检测完成safe按钮1");
                } else if (WiFiSDKManager.detectEntranceTag == 2) {
                    YibaAnalysis.getInstance()
                            .event(DetectResultActivity.this, "检测完成safe按钮2");
                }
            } else if (id == R.id.speed) {
                if (WiFiSDKManager.detectEntranceTag == 1) {
                    YibaAnalysis.getInstance()
                            .event(DetectResultActivity.this, "检测完成speed按钮1");
                } else if (WiFiSDKManager.detectEntranceTag == 2) {
                    YibaAnalysis.getInstance()
                            .event(DetectResultActivity.this, "检测完成speed按钮2");
                }
            } else if (id == R.id.conn_count) {
                if (WiFiSDKManager.detectEntranceTag == 1) {
                    YibaAnalysis.getInstance()
                            .event(DetectResultActivity.this, "检测完成device按钮1");
                } else if (WiFiSDKManager.detectEntranceTag == 2) {
                    YibaAnalysis.getInstance()
                            .event(DetectResultActivity.this, "检测完成device按钮2");
                }
            }

            Intent intent = new Intent(DetectResultActivity.this, ResultDetailActivity.class);
            startActivity(intent);
        }
    };

    private void initView() {
        safe = findViewById(R.id.safe);
        speed = findViewById(R.id.speed);
        connCount = findViewById(R.id.conn_count);
        closeIV = findViewById(R.id.yiba_close);
        rootLayout = findViewById(R.id.yiba_activity_result);
        resultAreaLayout = findViewById(R.id.result_area_layout);
        drawCheckMarkView = findViewById(R.id.check_mark_view);
        safeStatusIV = findViewById(R.id.yiba_safe_status);

        resizeCompundIcon(R.drawable.security, safe);
        resizeCompundIcon(R.drawable.speed, speed);
        resizeCompundIcon(R.drawable.device, connCount);

        // The ARP result wins: an ARP failure shows the unsafe text and fail icon even on an open
        // network, an ARP-safe open network shows the risk text, and only an ARP-safe closed one
        // hides the icon.
        String safeLevelText = getString(R.string.yiba_safe_level_safe);
        if (!DetectBiz.isArpSafe) {
            safeLevelText = getString(R.string.yiba_safe_level_unsafe);
            safeStatusIV.setVisibility(View.VISIBLE);
            safeStatusIV.setImageResource(R.drawable.yiba_connect_fail);
        } else {
            if (DetectBiz.isOpenWifi) {
                safeLevelText = getString(R.string.yiba_safe_level_risk);
                safeStatusIV.setVisibility(View.VISIBLE);
                safeStatusIV.setImageResource(R.drawable.yiba_danger_icon);
            } else {
                safeStatusIV.setVisibility(View.GONE);
            }
        }

        safe.setText(safeLevelText);
        speed.setText(DetectBiz.s_speedFormat);
        // Joining with an empty string selects the CharSequence overload; the bare int would be
        // taken as a string resource id.
        connCount.setText("" + DetectBiz.s_deviceCount);
    }

    private void resizeCompundIcon(int drawableId, TextView textView) {
        // setCompoundDrawables draws with the drawable's own bounds, so a 32dp square is set here;
        // the icon sits above the label.
        Drawable drawable1 = getResources().getDrawable(drawableId);
        drawable1.setBounds(0, 0, DensityUtils.dp2px(this, 32), DensityUtils.dp2px(this, 32));
        textView.setCompoundDrawables(null, drawable1, null, null);
    }

    private boolean shouldShowAd() {
        // Asked afresh on each call, so onCreate and onResume can get different answers.
        return AdViewFactory.getAdFragment(getApplicationContext(), 6) != null;
    }

    private void updateResult() {
        Intent intent = new Intent();
        intent.setAction("myreceiver");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        rootLayout.removeAllViews();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the broadcast and finishes, and the event still goes on to the superclass;
        // other keys get only the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mState = false;
    }

    @TargetApi(14)
    @Override
    protected void onResume() {
        super.onResume();
        mState = true;
        // Positions are recorded only by the initAnim runnable, which onCreate starts only when an
        // ad exists. On the first resume both are still -1 and nothing happens, since animEnd
        // opens the dialog later; on later resumes with an ad the dialog opens again.
        if ((shouldShowAd() || checkMarkY == -1 || resultAreaY == -1)) {
            if (checkMarkY != -1 && resultAreaY != -1) {
                AdShowView.showAdDialog(getSupportFragmentManager(), adViewHeight);
            }
        } else {
            // Reached only when positions were recorded earlier but no ad is available now. The
            // views go back to their recorded y, and a zero-duration animation resets translation,
            // scale and alpha.
            drawCheckMarkView.setY(checkMarkY);
            drawCheckMarkView.animate().translationY(0).scaleX(1).scaleY(1).alpha(1).setDuration(0)
                    .start();
            resultAreaLayout.setY(resultAreaY);
        }
    }

    private void initAnim() {
        // The 1500 ms delay lets the layout settle before positions are read. The result area then
        // slides up by its y plus 216dp.
        resultAreaLayout.postDelayed(new Runnable() {
            @TargetApi(14)
            @Override
            public void run() {
                // Read 1500 ms after onCreate on the main thread; these feed the restore path in
                // onResume.
                checkMarkY = (int) drawCheckMarkView.getY();
                resultAreaY = (int) resultAreaLayout.getY();

                // Target handed to the area animation, e.g. y 400 px plus 648 px (216dp at density
                // 3) gives 1048.
                float endY = resultAreaLayout.getY() + DensityUtils.dp2px(DetectResultActivity.this, 216);
                resultAnimBiz = new ResultAnimBiz(DetectResultActivity.this);
                resultAnimBiz.initResultAreaAnim(resultAreaLayout, endY);

                // This activity was passed as the OnAnimChangeListener, whose animEnd opens the ad
                // dialog.
                resultAnimBiz.startAnim(1);

                // Half the screen width plus 186dp, e.g. 1080 px wide and 558 px for 186dp gives
                // 540 + 558 = 1098.
                adViewHeight = DensityUtils.getScreenWidth(DetectResultActivity.this) / 2 + DensityUtils.dp2px(DetectResultActivity.this, 186);
            }
        }, 1500);
    }

    /**
     * Stays null when no ad was available at onCreate.
     */
    ResultAnimBiz resultAnimBiz;

    @Override
    public void animEnd(int fromStep) {
        // fromStep is not consulted, so any finished step opens the dialog with the height from
        // initAnim.
        AdShowView.showAdDialog(getSupportFragmentManager(), adViewHeight);
    }
}
