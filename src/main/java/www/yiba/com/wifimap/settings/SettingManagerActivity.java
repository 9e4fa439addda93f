/*
 * Lists four entries, each of which opens another screen. Two open the SDK's WiFi settings and
 * shared-WiFi manager. The other two open PrivacyActivity with a which_privacy value that chooses
 * the text. Nothing is read back from the screens it opens.
 */
package www.yiba.com.wifimap.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braterix.sharewe.lite.activity.R;
import com.braterix.wifi.sdk.lib.activity.SettingActivity;
import com.braterix.wifi.sdk.lib.activity.ShareManagerActivity;

import www.yiba.com.wifimap.activity.BaseActivity;

/**
 * The app's settings, opened by the WiFi list's "more" image: the SDK's WiFi settings, the WiFi
 * the user has shared, and the privacy policy and user agreement.
 */
public class SettingManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_manager);
        setTitle(R.string.yiba_settings);
        // Opens the SDK's WiFi settings screen.
        findViewById(R.id.setting_wifi_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingManagerActivity.this, SettingActivity.class));
            }
        });
        // Opens the SDK's screen of the WiFi the user has shared.
        findViewById(R.id.setting_share_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingManagerActivity.this, ShareManagerActivity.class));
            }
        });
        findViewById(R.id.setting_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 is the value PrivacyActivity reads as the privacy policy.
                showPrivacy(1);
            }
        });
        findViewById(R.id.setting_user_items).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2 is the only value PrivacyActivity reads as the user agreement.
                showPrivacy(2);
            }
        });
    }

    /**
     * Passes the value under the same "which_privacy" key that PrivacyActivity reads.
     */
    private void showPrivacy(int whichPrivacy) {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.putExtra("which_privacy", whichPrivacy);
        startActivity(intent);
    }
}
