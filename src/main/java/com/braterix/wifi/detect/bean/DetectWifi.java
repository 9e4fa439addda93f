/*
 * Holds one checked network (BSSID, safety level and timestamp) and converts it to and from JSON
 * text: a list of these becomes an array of [bssid, level, time] triples.
 */
package com.braterix.wifi.detect.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DetectWifi {
	public String	bssid;
	public String	safeLevel;
	public long	time;
	
	public DetectWifi(String bssid, String safeLevel, long time) {
		this.bssid = bssid;
		this.safeLevel = safeLevel;
		this.time = time;
	}
	
	public static ArrayList<DetectWifi> array2List(JSONArray array) {
		ArrayList<DetectWifi> list = new ArrayList<DetectWifi>();
		if (null != array && array.length() > 0) {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONArray pair = array.getJSONArray(i);
					list.add(new DetectWifi(pair.getString(0), pair.getString(1), pair.getLong(2)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	@Override
	public String toString() {
		// The time is written inside quotes, and org.json's getLong still parses it back as a
		// number.
		return "[\"" + bssid + "\",\"" + safeLevel + "\",\"" + time + "\"]";
	}
}
