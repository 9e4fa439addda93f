/*
 * Process-wide holder for ad hooks supplied by the host: a factory that builds banner views, a
 * listener told about native ad views, and a control object that records visibility in
 * preferences. BannerAdView pulls a fresh view from the factory, passing the control so the host's
 * view can flip the "nativeAdShow" flag in the ad config file. Factory and listener live only in
 * memory on the singleton, so they must be set again after the process restarts.
 */
package www.yiba.com.wifisdk.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 自定义广告view
 */

public class CustomerViewBuilder {
    public static final String AD_CONFIG_FILE="yiba_sdk_config";
    private CustomerAdView customerAdView;
    private NativeViewListener nativeViewListener;
    /**
     * Both callbacks write the same "nativeAdShow" key with commit(), which blocks until the value
     * is written, so it survives restarts.
     */
    private NativeAdControl nativeAdControl= new NativeAdControl() {
        @Override
        public void hidden(Context context) {
            SharedPreferences sp=context.getSharedPreferences(AD_CONFIG_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.putBoolean("nativeAdShow",false);
            edit.commit();
        }

        @Override
        public void show(Context context) {
            SharedPreferences sp=context.getSharedPreferences(AD_CONFIG_FILE,Context.MODE_PRIVATE);
            SharedPreferences.Editor edit=sp.edit();
            edit.putBoolean("nativeAdShow",true);
            edit.commit();
        }
    };

    private CustomerViewBuilder() {
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * guarantees a single instance without explicit locking.
     */
    private static final class SingletonHolder {
        private static final CustomerViewBuilder customerViewBuilder = new CustomerViewBuilder();
    }

    public static CustomerViewBuilder getInstance() {
        return SingletonHolder.customerViewBuilder;
    }

    public interface CustomerAdView {
        View createView(NativeAdControl nativeAdControl);
    }

    public interface NativeViewListener {
        void create(View view);
    }

    /**
     * Calls createView on every invocation, so each BannerAdView gets its own view; returns null
     * until setCustomerAdView is given a non-null factory.
     */
    View getCustomerAdView() {
        if (customerAdView != null) {
            return customerAdView.createView(nativeAdControl);
        }
        return null;
    }

    public void setNativeViewListener(NativeViewListener listener) {
        this.nativeViewListener = listener;
    }
    /**
     * Does nothing when no listener has been set.
     */
    public  void registerView(NativeAdView view) {
        if (nativeViewListener != null) {
            nativeViewListener.create(view);
        }
    }

    public void setCustomerAdView(CustomerAdView customerAdView) {
        this.customerAdView = customerAdView;
    }

    public static abstract class NativeAdControl {
        public abstract void show(Context context);

        public abstract void hidden(Context context);
    }
}
