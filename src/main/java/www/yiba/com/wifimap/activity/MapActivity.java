package www.yiba.com.wifimap.activity;

import android.os.Bundle;

import www.yiba.com.wifimap.map.ui.fragment.MapFragment;

/**
 * The free-WiFi map screen, opened from the map icon of the WiFi list (MapIconView): it shows
 * MapFragment.
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MapFragment())
                    .commit();
        }
    }
}
