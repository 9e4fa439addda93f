package www.yiba.com.wifisdk.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The Wi-Fi list row for the host's native ad. When it is inflated it hands itself to the host's
 * NativeViewListener (set through WiFiSDKManager.setNativeAdListener), which fills it.
 */
public class NativeAdView extends LinearLayout {

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomerViewBuilder.getInstance().registerView(this);
    }

}
