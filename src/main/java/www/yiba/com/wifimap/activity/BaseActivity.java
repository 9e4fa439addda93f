package www.yiba.com.wifimap.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's own screens: an AppCompatActivity, so they can hide or use the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
