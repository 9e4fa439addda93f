/*
 * Layout that, when built from XML attributes, asks the shared CustomerViewBuilder for a
 * host-built view and adds it as its child, staying empty when none is registered.
 */
package www.yiba.com.wifisdk.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BannerAdView extends LinearLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View customerAdView = CustomerViewBuilder.getInstance().getCustomerAdView();
        if (customerAdView != null) {
            addView(customerAdView);
        }
    }

}
