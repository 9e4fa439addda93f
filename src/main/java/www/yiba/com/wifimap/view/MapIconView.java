package www.yiba.com.wifimap.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.GoogleApiAvailability;

import www.yiba.com.wifimap.R;
import www.yiba.com.wifimap.util.TagUtils;
import www.yiba.com.wifimap.activity.MapActivity;
import www.yiba.com.wifimap.map.interactors.cache.MapCacheManager;

public class MapIconView extends RelativeLayout {

    /**
     * Static, so once one instance sets it false it stays false for every instance in the process;
     * nothing here sets it back to true.
     */
    public static boolean servicesAvailable = true;
    private Context context;

    public MapIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setTag(TagUtils.createTag(getContext()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The map's entry is showing: the nearby WiFi the map opens with, refreshed at most every
        // 30 minutes.
        MapCacheManager.loadMapNearby();
        // Google Play services availability check, 0 means available
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any nonzero result code counts as unavailable.
        if (resultCode != 0) {
            servicesAvailable = false;
        }

        if (!servicesAvailable) {
            //use non-Google maps icon here
            ImageView ImageView = findViewById(R.id.yiba_wifi_fragment_back_image);
            ImageView.setImageResource(R.mipmap.ic_weshare);
        }

        // Installed on every attach and replaces the previous listener. When services are
        // unavailable a click does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (servicesAvailable) {
                    Intent intent = new Intent(getContext(), MapActivity.class);
                    // the context may not be an Activity, so a new task is required
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            }
        });
    }
}
