/*
 * Shows one text, the privacy policy or the user agreement, with its title, chosen by the
 * which_privacy extra.
 */
package www.yiba.com.wifimap.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.braterix.sharewe.lite.activity.R;

import www.yiba.com.wifimap.activity.BaseActivity;

/**
 * Shows the privacy policy (which_privacy 1) or the user agreement (which_privacy 2).
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        TextView textView = findViewById(R.id.privacy_text);
        // The default is 1, and any value other than 2, such as 0 or 3, shows the privacy policy.
        if (getIntent().getIntExtra("which_privacy", 1) == 2) {
            setTitle(R.string.user_items_title);
            textView.setText(R.string.user_items_text);
        } else {
            setTitle(R.string.privacy_activity_title);
            textView.setText(R.string.privacy_policy_text);
        }
    }
}
