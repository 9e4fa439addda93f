package com.braterix.wifi.sdk.lib.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.service.CommonService;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifi.sdk.lib.util.ThreadUtil;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

/**
 * Entry point of the WiFi SDK: call {@link #init(Context)} once with a context,
 * then use {@link #getInstance()} for token and WiFi state queries.
 */
public class WiFiSDKManager{
    public static final String SDK_VERSION = "2.3.1";
    //intent extra
    public static final String YIBA_NOTIFICATION_JSON_DATA = "com.braterix.NOTIFICATION_JSON_DATA";
    //intent action
    public static final String YIBA_NOTIFICATION_ACTION = "com.braterix.action.ACTION_YIBA_WIFI_NOTIFICATION";
    
	public   static final int PAGE_WIFI = 1;//wifi tab
	public   static final int PAGE_DETECT= 2;//wifi speedTest tab  or wifi check tab
	
	public   static boolean s_newUI = false;//toggle UI style
	public   static boolean s_withDetect = false;//detect organize or check organize
    public   static int s_defaultPage = PAGE_WIFI;//set default tab
    
    private static WiFiSDKManager wiFiSDkManager;
    
    public   static int s_ic_speed = -1;//set speed icon res
    public   static int s_ic_safe = -1;//set check icon res
    
    public   static Integer s_bgColor;// set bg color on speed list, null when unset
    public   static Drawable s_bgColorXml;
    
    public   static int detectEntranceTag = 1;
	
    private WiFiSDKManager(){
    }
    
	/**
	 * The instance has no fields of its own. The token lives in SPUtils under the key yiba_token.
	 */
	public static WiFiSDKManager getInstance() {
		if (wiFiSDkManager ==null) {
			wiFiSDkManager=new WiFiSDKManager();
		}
		return wiFiSDkManager;
	}
	
	public static void init(Context context){
	    if(context==null){
            throw new NullPointerException("context param is null");
        }
	    // Starts the service from the application context, so it is not bound to the caller's
	    // Activity. The version is written with the caller's context.
	    Context relyInContext = context.getApplicationContext();
        SPUtils.put(context,"yiba_sdk_version",SDK_VERSION);
		relyInContext.startService(new Intent(relyInContext, CommonService.class));
	}
	
	/**
     * 是否有可用的WiFi连接
     */
    public boolean getAvailableWifi() {
        // True when WifiUtil reports at least one available network.
        return WifiUtil.getAvailableWifi() > 0;
    }
    
    public String getToken(Context context) {
    	// Returns the empty-string default when no token was ever stored.
    	return (String) SPUtils.get(context,"yiba_token","");
    }
    
    public void setToken(Context context,String token) {
        // Must be called on the main thread. Empty or null tokens are ignored, so this method
        // cannot clear a stored token.
        ThreadUtil.assertMainThread();
        if (TextUtils.isEmpty(token)) {
            return;
        }
    	SPUtils.put(context, "yiba_token", token);
    	
    }
}
