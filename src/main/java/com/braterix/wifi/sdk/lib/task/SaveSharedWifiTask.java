/*
 * Records a network the user shared, storing it in preferences under SHARE_WIFI_SP_NAME as a JSON
 * list of ShareWifiBean. A new entry replaces any earlier one with the same BSSID. Also holds a
 * comparator for ordering such lists.
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.model.ShareWifiBean;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.DateUtil;
import com.braterix.wifi.sdk.lib.util.JsonTool;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class SaveSharedWifiTask {

	public static final String SHARE_WIFI_SP_NAME = "SHARE_WIFI_SP_NAME";
	
	/**
	 * Puts shared entries before unshared ones. Within the same share state,
	 * rhs.date.compareTo(lhs.date) reverses the dates' natural order. If either date is null, the
	 * two compare equal.
	 */
	public static Comparator<ShareWifiBean> shareWifiBeanComparator = new Comparator<ShareWifiBean>() {
		@Override
		public int compare(ShareWifiBean lhs, ShareWifiBean rhs) {
			
			int result = 0;
		
			if(rhs.share && !lhs.share) {
				result = 1;
			} else if(!rhs.share && lhs.share){
				result = -1;
			}
			
			if (result == 0) {
				if(null != rhs.date && null != lhs.date)
				result = rhs.date.compareTo(lhs.date);
			}
			
			return result;
		}
	}; 
	
	
	/**
	 * Returns silently on a null wifiInfo, an empty password or a null context.
	 * wifiInfo.scanResult must be non-null.
	 */
	public static void shareWifi(Context context, WifiInfo wifiInfo, String password){

		if (wifiInfo == null || TextUtils.isEmpty(password)) {
			return;
		}
		
		if (null == context) {
			return;
		}
		
		ShareWifiBean shareWifiBean = new ShareWifiBean();
		shareWifiBean.setSsid(wifiInfo.ssid);
		shareWifiBean.setBssid(wifiInfo.bssid);
		shareWifiBean.setPassword(password);
		shareWifiBean.setCapabilities(wifiInfo.scanResult.capabilities);
		shareWifiBean.setSignal(wifiInfo.signal);
		shareWifiBean.setDate(DateUtil.getCurrentDate());
		shareWifiBean.setShare(true);
		shareWifiBean.setCancleShareIng(false);
		
	    // A missing value reads as "", which starts a new one-element list.
	    String shareWifiListString = (String) SPUtils.get(context, SHARE_WIFI_SP_NAME, "");
	    if(TextUtils.isEmpty(shareWifiListString)) {
	    	ArrayList<ShareWifiBean> shareWifiBeans = new ArrayList<ShareWifiBean>();
	    	shareWifiBeans.add(shareWifiBean);
	    	SPUtils.put(context, SHARE_WIFI_SP_NAME, JsonTool.listToJson(shareWifiBeans));
	    }else{
	    	
			JSONArray shareJsonArray = null;
			try {
				shareJsonArray = new JSONArray(shareWifiListString);
				ArrayList<ShareWifiBean> shareWifiBeans = JsonTool.parseArray(shareJsonArray, ShareWifiBean.class, null);
				// If the stored text does not parse to a list, nothing is written.
				if (shareWifiBeans!=null) {
					ShareWifiBean existWifiBean = null;
					for (ShareWifiBean wifi : shareWifiBeans) {
						// Skips null entries and matches on bssid only; the first match is
						// removed.
						if (wifi!=null&&TextUtils.equals(wifi.bssid, shareWifiBean.bssid)) {
							existWifiBean = wifi;
							break;
						}
					}
				
					if (existWifiBean!=null) {
						shareWifiBeans.remove(existWifiBean);
					}
					
					// The new entry is appended at the end. The list is not sorted here.
					shareWifiBeans.add(shareWifiBean);
					SPUtils.put(context, SHARE_WIFI_SP_NAME, JsonTool.listToJson(shareWifiBeans));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
		
	}
	
}
