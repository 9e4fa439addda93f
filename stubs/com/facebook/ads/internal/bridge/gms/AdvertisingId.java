/*
 * Stands in for Facebook Audience Network's internal advertising-id reader
 * (com.facebook.ads.internal.bridge.gms.AdvertisingId), which asks Google Play services for the
 * device's advertising id. Play services are not here, so the stand-in gives an id of its own: a
 * random UUID made once and kept in the app's private preferences file "facebook_ads_stand_in".
 */
package com.facebook.ads.internal.bridge.gms;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingId {

    private final String id;

    private AdvertisingId(String id) {
        this.id = id;
    }

    public static synchronized AdvertisingId getAdvertisingIdInfoDirectly(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("facebook_ads_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertising_id", id).apply();
        }
        return new AdvertisingId(id);
    }

    public String getId() {
        return id;
    }
}
