/*
 * Binds section header rows, where each item's object is an Integer choosing the header. Type 1
 * shows the available-networks title and a tips icon that opens a popup. Type 2 shows the
 * other-networks title and a ListMapItemLayout panel. Both types set the visibility of the icon
 * and the panel, because one holder may be reused for either kind, and the panel is refreshed only
 * when it ends up visible.
 */
package com.braterix.wifi.sdk.lib.adapter.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewAdapter;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewBinder;
import com.braterix.wifi.sdk.lib.dialog.PopupWindowUtil;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.view.ListMapItemLayout;

public class WiFiHeaderViewBinder extends RecyclerViewBinder<WiFiHeaderViewBinder.WiFiHeaderHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.yiba_header_item, parent, false);
        return new WiFiHeaderHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerViewAdapter adapter, WiFiHeaderHolder holder, int position) {
        ListItem listItem = (ListItem) adapter.getItem(position);
        // The title stays empty for any type other than 1 or 2. In that case the icon and panel
        // keep whatever visibility a previous bind left.
        String headerName = "";
        Context applicationContext = holder.header_name_tv.getContext().getApplicationContext();

        // 1: free wifi header, 2: other wifi header
        Integer type = (Integer) listItem.getObject();
        switch (type) {
            case 1:
                headerName = applicationContext.getResources().getString(R.string.yiba_listview_head_available);
                holder.yiba_section_tips.setVisibility(View.VISIBLE);
                // A new listener is attached on each bind, and the popup is anchored to the tapped
                // icon.
                holder.yiba_section_tips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PopupWindowUtil.showFreeWifiTips(applicationContext, v);
                    }
                });

                holder.line_map.setVisibility(View.GONE);
                break;
            case 2:
                holder.yiba_section_tips.setVisibility(View.GONE);
                headerName = applicationContext.getResources().getString(R.string.yiba_listview_head_other);
                holder.line_map.setVisibility(View.VISIBLE);
                holder.line_map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
        }
        holder.header_name_tv.setText(headerName);

        // This check runs after the switch, so updateUi runs for type 2 rows, or for a row still
        // visible from an earlier bind.
        if (holder.line_map.getVisibility() == View.VISIBLE) {
            holder.line_map.updateUi();
        }
    }

    public static class WiFiHeaderHolder extends RecyclerView.ViewHolder {
        TextView header_name_tv;
        ImageView yiba_section_tips;
        ListMapItemLayout line_map;

        public WiFiHeaderHolder(View itemView) {
            super(itemView);
            header_name_tv = itemView.findViewById(R.id.header_name_tv);
            yiba_section_tips = itemView.findViewById(R.id.yiba_section_tips);
            line_map = itemView.findViewById(R.id.yiba_list_map_panel);
        }
    }
}
