/*
 * Static entry points through which the host app hands over its own banner views and dialog-ad
 * callbacks, each bound to a fixed AdPosition. Banner views go to AdViewHelp, dialog callbacks go
 * to AdViewFactory, and the other-WiFi-connected callback goes to a singleton manager. Every
 * setter throws NullPointerException on a null argument before storing anything, so a rejected
 * call leaves earlier registrations untouched.
 */
package com.braterix.wifi.sdk.lib.manager;

import android.content.Context;
import android.view.View;

import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;
import com.braterix.wifi.sdk.lib.ad.DialogAdListener;
import com.braterix.wifi.sdk.lib.ad.OnLoadedBannerAdListener;
import com.braterix.wifi.sdk.lib.ad.OnLoadedBannerAdListenerManager;
import com.braterix.wifi.sdk.lib.ad.OtherWiFiConnectedAdListener;
import com.braterix.wifi.sdk.lib.ad.OtherWiFiConnectedAdListenerManager;

/**
 * manage wifi ad view
 *
 */
public class AdViewManagerCustom{
	
	/**
	 * Throwing here blocks instantiation even through reflection; all members are static.
	 */
	private AdViewManagerCustom(){
        throw new IllegalAccessError("not support");
	}
	
	
	public static void clearAllAdInfo(Context context) {
	    if (context == null) {
            throw new NullPointerException("context is null");
        }
        // This is the same call AdViewManager.clearAllAdInfo makes, so both facades clear through
        // one AdViewHelp entry point.
        AdViewHelp.clearAllAdInfo(context);
    }
    
	/**
	 * 
	 * @param context 上下文
	 * @param view   显示WiFi列表页面头部Banner广告View
	 */
	public static void setListHeadAd(Context context,View view){
	    if(context == null)
	    {
	        throw new NullPointerException("context param is null");
	    }
        if(view == null)
        {
            throw new NullPointerException("view param is null");
        }
		// Head and bottom banners are only stored; unlike setListWiFiAd, no banner-loaded listener
		// is notified.
		AdViewHelp.setView(context,AdPosition.LIST_HEAD_TO_CUSTOM, view);
	}
	
	
    /**
     * 
     * @param context 上下文
     * @param view   显示WiFi列表页面底部Banner广告View
     */
	public static void setListBottomAd(Context context,View view){
        if(context == null)
        {
            throw new NullPointerException("context param is null");
        }
        if(view == null)
        {
            throw new NullPointerException("view param is null");
        }
   		AdViewHelp.setView(context,AdPosition.LIST_BOTTON_TO_CUSTOM, view);
	}
	
	/**
	 * 
	 * @param context   上下文
	 * @param view     显示WiFi列表内广告位View
	 */
	public static void setListWiFiAd(Context context,View view){
        if(context == null)
        {
            throw new NullPointerException("context param is null");
        }
        if(view == null)
        {
            throw new NullPointerException("view param is null");
        }
   		// AdViewManager.setAdView writes this same LIST_WIFI_TO_CUSTOM slot, so both facades
   		// target one registration.
   		AdViewHelp.setView(context,AdPosition.LIST_WIFI_TO_CUSTOM, view);
        // The banner-loaded callback fires only after setView has run; with no listener
        // registered, the view is simply stored and nothing is notified.
        OnLoadedBannerAdListener onLoadedBannerAdListener = OnLoadedBannerAdListenerManager.getInstance().getOnLoadedBannerAdListener();
        if(onLoadedBannerAdListener != null){
            onLoadedBannerAdListener.onBannerAdLoaded();
        }
	}
	
	/**
	 * 
	 * @param context     上下文
	 * @param dialogAdListener    连接成功DialogAd广告事件回调
	 */
	public static void setConnectOkAd(Context context,DialogAdListener dialogAdListener){
	    if(context == null)
	    {
	        throw new NullPointerException("context param is null");
	    }
        if(dialogAdListener == null)
        {
            throw new NullPointerException("dialogAdListener param is null");
        }
		// Dialog-ad positions take a listener rather than a view, and the listener is passed to
		// AdViewFactory under CONNECT_OK_TO_CUSTOM.
		AdViewFactory.setDialogAdListener(context,AdPosition.CONNECT_OK_TO_CUSTOM, dialogAdListener);
	}
	
	/**
	 * 
	 * @param context     上下文
	 * @param dialogAdListener    检测详情页底部按钮DialogAd广告事件回调
	 */
	public static void setDetectDialogAd(Context context,DialogAdListener dialogAdListener){
        if(context == null)
        {
            throw new NullPointerException("context param is null");
        }
        if(dialogAdListener == null)
        {
            throw new NullPointerException("dialogAdListener param is null");
        }
		AdViewFactory.setDialogAdListener(context,AdPosition.DETECT_DIALOG_TO_CUSTOM, dialogAdListener);
	}
	
	//检测页跳转连接失败
    private static void setDetectStartAd(Context context,DialogAdListener dialogAdListener){
        if(context == null)
        {
            throw new NullPointerException("context param is null");
        }
        if(dialogAdListener == null)
        {
            throw new NullPointerException("dialogAdListener param is null");
        }
		AdViewFactory.setDialogAdListener(context,AdPosition.DETECT_START_TO_CUSTOM, dialogAdListener);
	}
	
	/**
	 * 
	 * @param context         上下文
	 * @param dialogAdListener        附近WiFi无WiFi蓝色按钮DialogAd广告事件回调
	 */
	public static void setGiftBoxAd(Context context,DialogAdListener dialogAdListener){
        if(context == null)
        {
            throw new NullPointerException("context param is null");
        }
        if(dialogAdListener == null)
        {
            throw new NullPointerException("dialogAdListener param is null");
        }
		// Same checks as the other dialog setters; only the AdPosition differs.
		AdViewFactory.setDialogAdListener(context,AdPosition.GIFT_BOX_TO_CUSTOM, dialogAdListener);
	}
	
	/**
	 * @param otherWiFiConnectAdListener 其它WiFi已连接Ad广告事件回调
	 */
	public static void setOtherWiFiConnectedAd(OtherWiFiConnectedAdListener otherWiFiConnectAdListener){
	    // Takes no context, because the listener goes into the OtherWiFiConnectedAdListenerManager
	    // singleton rather than being tied to a context.
	    if(otherWiFiConnectAdListener == null)
        {
            throw new NullPointerException("otherWiFiConnectedAdListener param is null");
        }
	    OtherWiFiConnectedAdListenerManager.getInstance().setOtherWiFiConnectedAdListener(otherWiFiConnectAdListener);
    }
}
