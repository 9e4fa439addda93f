/*
 * Binds one Wi-Fi network row for a WiFiAdapter. The item's WifiInfo supplies the name, a
 * signal-strength lock icon and, for FREE and MINE_FREE types, a free badge. A row whose BSSID
 * matches the adapter's header BSSID is collapsed to zero size, so the header network is not
 * listed twice. For FREE and MINE_FREE rows, an analytics event is sent once, guarded by a flag in
 * SPConfig.
 */
package com.braterix.wifi.sdk.lib.adapter.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.adapter.WiFiAdapter;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewAdapter;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewBinder;
import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.SPConfig;

public class WiFiViewBinder extends RecyclerViewBinder<WiFiViewBinder.WiFiHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.yiba_wifi_item, parent, false);
        return new WiFiHolder(view);
    }


    /**
     * The icon is strong at 70 and above, medium from 40 to 69, and weak below 40; for example, 55
     * gives medium. OTHER networks use the same thresholds and icons as all other types.
     */
    void setSignalImage(WifiInfo wifiBean, ImageView view) {
        int drawableId = R.drawable.yiba_wifi_state_lock_weak;
        if (wifiBean.wiFiType == WiFiType.OTHER) {
            if (wifiBean.signal >= 70) {
                drawableId = R.drawable.yiba_wifi_state_lock_strong;
            } else if (wifiBean.signal >= 40) {
                drawableId = R.drawable.yiba_wifi_state_lock_medium;
            }
        } else if (wifiBean.signal >= 70) {
            drawableId = R.drawable.yiba_wifi_state_lock_strong;
        } else if (wifiBean.signal >= 40) {
            drawableId = R.drawable.yiba_wifi_state_lock_medium;
        }
        view.setImageResource(drawableId);
    }

    @Override
    public void onBindViewHolder(RecyclerViewAdapter adapter, WiFiHolder holder, int position) {
        // The binder works only with a WiFiAdapter; any other adapter makes this cast throw.
        WiFiAdapter wiFiAdapter = (WiFiAdapter) adapter;
        ListItem listItem = (ListItem) adapter.getItem(position);
        WifiInfo wifiInfo = (WifiInfo) listItem.getObject();
        //the header bssid is same ,so this item should be hide
        if (wiFiAdapter.getWifiHeaderBssid().equals(wifiInfo.bssid)) {
            // Both branches set visibility because holders are recycled, and hidden rows are still
            // fully bound below.
            holder.setVisibility(false);
        } else {
            holder.setVisibility(true);
        }

        Context mContext = holder.itemView.getContext();
        Context applicationContext = mContext.getApplicationContext();

        WiFiType wiFiType = wifiInfo.wiFiType;
        setSignalImage(wifiInfo, holder.yiba_wifi_item_signal);

        // Each case sets the badge visibility explicitly, since a recycled holder may still show
        // the badge from a FREE row.
        switch (wiFiType) {
            case MINE:
                holder.yiba_freeicon_iamge.setVisibility(View.GONE);
                break;
            //my和fre共同类型的展示次数配置
            case MINE_FREE:
                holder.yiba_freeicon_iamge.setVisibility(View.VISIBLE);
                // The flag is saved before the event is sent, so the event fires once per stored
                // flag rather than on every bind.
                if (!SPConfig.getFreeMyShow(applicationContext)) {
                    SPConfig.setFreeMyShow(applicationContext, true);
                    YibaAnalysis.getInstance().event(applicationContext, "my和free共同类型的展示");
                }
                break;
            case OPEN:
                holder.yiba_freeicon_iamge.setVisibility(View.GONE);
                break;
            case FREE:
                //free展示次数配置
                if (!SPConfig.getFreeShow(applicationContext)) {
                    SPConfig.setFreeShow(applicationContext, true);
                    YibaAnalysis.getInstance().event(applicationContext, "free展示次数");
                }
                holder.yiba_freeicon_iamge.setVisibility(View.VISIBLE);
                break;
            case OTHER:
                holder.yiba_freeicon_iamge.setVisibility(View.GONE);
                break;

        }

        //wifi name
        holder.yiba_wifi_item_name.setText(wifiInfo.ssid);

    }

    public static class WiFiHolder extends RecyclerView.ViewHolder {
        private ImageView yiba_wifi_item_signal;
        private ImageView yiba_freeicon_iamge;
        private TextView yiba_wifi_item_name;

        public WiFiHolder(View itemView) {
            super(itemView);
            yiba_wifi_item_signal = itemView.findViewById(R.id.yiba_wifi_item_signal);
            yiba_wifi_item_name = itemView.findViewById(R.id.yiba_wifi_item_name);
            yiba_freeicon_iamge = itemView.findViewById(R.id.yiba_freeicon_iamge);
        }


        public void setVisibility(boolean visible) {
            // The cast works because the row was inflated against the RecyclerView parent, which
            // gives it RecyclerView.LayoutParams. Hiding sets both GONE and zero size, and showing
            // restores wrap-content height and full width.
            ViewGroup.MarginLayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                param.height = 0;
                param.width = 0;
            }
            // Setting the params again makes the row request a layout with its new size.
            itemView.setLayoutParams(param);
        }
    }
}
