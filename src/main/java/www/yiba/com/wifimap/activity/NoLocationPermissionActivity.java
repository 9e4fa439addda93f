package www.yiba.com.wifimap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braterix.sharewe.lite.activity.R;
import com.braterix.wifi.sdk.lib.util.PermissionUtil;

import www.yiba.com.wifimap.util.LocationPermissionHelper;

/**
 * Shown when WiFi can't be scanned for want of the location permission or of location itself.
 * The button asks for the permission (the system page once it was refused here), or opens the
 * location settings. Once both are there it goes on: to the guide when opened from the welcome
 * screen (entrance 1), back to the WiFi list when opened from there (entrance 2).
 */
public class NoLocationPermissionActivity extends BaseActivity {
    private int entrance;
    private TextView tipView;
    private Button turnOnButton;
    private boolean permissionAsked;
    private final LocationPermissionHelper permissionHelper = LocationPermissionHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_location_permission);
        entrance = getIntent().getIntExtra("entrance", 1);
        tipView = findViewById(R.id.no_location_tip);
        turnOnButton = findViewById(R.id.no_location_turn_on);
        turnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermission()) {
                    if (permissionAsked) {
                        // The app's system page, where a refused permission can be turned on.
                        permissionHelper.requestLocationPermission(NoLocationPermissionActivity.this);
                    } else {
                        permissionAsked = true;
                        PermissionUtil.verifyLocationPermission(NoLocationPermissionActivity.this);
                    }
                } else {
                    permissionHelper.openLocationSettings(NoLocationPermissionActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLocationAccess();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtil.REQUEST_LOCATION) {
            checkLocationAccess();
        }
    }

    private boolean hasPermission() {
        boolean permission = PermissionUtil.hasLocationPermission(this);
        if (permissionHelper.needsLocationWorkaround()) {
            permission = permission && PermissionUtil.hasLocationPermissionStrong(this);
        }
        return permission;
    }

    /**
     * Called on resume and after the permission answer (both come after the system dialog), so it
     * goes on at most once.
     */
    private void checkLocationAccess() {
        if (isFinishing()) {
            return;
        }
        boolean permission = hasPermission();
        if (permission && (!permissionHelper.isMarshmallowOrLater() || permissionHelper.isLocationEnabled(this))) {
            if (entrance == 1) {
                // With the permission held this goes on to the guide and finishes.
                permissionHelper.requestLocationPermission(this);
            } else {
                finish();
            }
            return;
        }
        if (permission) {
            tipView.setText(R.string.tip_no_location_service);
            turnOnButton.setText(R.string.yiba_wifi_location_turn_on);
        } else {
            tipView.setText(R.string.tip_no_location_permission);
            turnOnButton.setText(R.string.go_to_turn_on_permission);
        }
    }
}
