/*
 * Binds the empty-state row. The item's object is read as a String tip and shown in the holder's
 * TextView, with a pull-to-refresh string resource used instead when the tip is missing.
 */
package com.braterix.wifi.sdk.lib.adapter.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewAdapter;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewBinder;
import com.braterix.wifi.sdk.lib.model.ListItem;

public class FreeEmptyViewBinder extends RecyclerViewBinder<FreeEmptyViewBinder.FreeEmptyHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.yiba_free_empty_item, parent, false);
        return new FreeEmptyHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerViewAdapter adapter, FreeEmptyHolder holder, int position) {
        ListItem listItem = (ListItem) adapter.getItem(position);
        Context mContext = holder.empty_tip_tv.getContext();
        // The item object must be a String or null; any other type throws ClassCastException here.
        String tips = (String) listItem.getObject();
        // TextUtils.isEmpty treats null and "" alike, so both get the default text.
        if(TextUtils.isEmpty(tips)){
            holder.empty_tip_tv.setText(mContext.getString(R.string.yiba_wifi_share_empty_pull_to_refresh));
        }else{
            holder.empty_tip_tv.setText(tips);
        }
    }



    public static class FreeEmptyHolder extends RecyclerView.ViewHolder {
        TextView empty_tip_tv;

        public FreeEmptyHolder(View itemView) {
            super(itemView);
            empty_tip_tv = itemView.findViewById(R.id.empty_tip_tv);
        }


    }

}
