/*
 * Puts the ad view carried by a list item into a FrameLayout container row. onCreateViewHolder
 * inflates the container, and onBindViewHolder first sets top padding by view type, then moves the
 * item's ad view into the container. A null ad view hides the container.
 */
package com.braterix.wifi.sdk.lib.adapter.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewAdapter;
import com.braterix.wifi.sdk.lib.adapter.base.RecyclerViewBinder;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.util.DensityUtils;

public class AdViewBinder extends RecyclerViewBinder<AdViewBinder.AdViewHolder> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.yiba_ad_parent, parent, false);
        return new AdViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerViewAdapter adapter, AdViewHolder holder, int position) {
        adUIModify(holder, adapter, position);

        ListItem listItem = (ListItem) adapter.getItem(position);
        View adView = (View) listItem.getObject();
        if (adView == null) {
            holder.adViewParent.setVisibility(View.GONE);
        } else {
            // A view can have only one parent, so any container still holding the ad is emptied
            // first. Otherwise addView would throw IllegalStateException.
            ViewGroup adViewParent = (ViewGroup) adView.getParent();
            if (null != adViewParent) {
                adViewParent.removeAllViews();
            }
            //配置 ad 容器
            holder.adViewParent.removeAllViews();
            // The container is cleared just before this so it holds only this item's ad.
            // Visibility is reset because an earlier bind with no ad may have hidden it.
            holder.adViewParent.setVisibility(View.VISIBLE);
            holder.adViewParent.addView(adView);
        }
    }


    // view type 4 is the ad header item, 5 the ad item
    private void adUIModify(AdViewHolder holder, RecyclerViewAdapter adapter, int position) {
        // Padding changes only when s_withDetect or s_newUI is set; otherwise earlier padding
        // stays.
        if (!WiFiSDKManager.s_withDetect && !WiFiSDKManager.s_newUI) {
            return;
        }
        int itemViewType = adapter.getItemViewType(position);
        if (itemViewType == 4) {
            holder.itemView.setPadding(0, DensityUtils.dp2px(holder.itemView.getContext(), 8), 0, 0);
        } else if (itemViewType == 5) {
            // An ad gets 8dp top padding only when it is first, or second right after a type 4
            // item. For example, position 1 gets 8dp after a header, while position 2 gets 0.
            if (position == 0) {
                holder.itemView.setPadding(0, DensityUtils.dp2px(holder.itemView.getContext().getApplicationContext(), 8), 0, 0);
            } else if (position == 1 && adapter.getItemViewType(0) == 4) {
                holder.itemView.setPadding(0, DensityUtils.dp2px(holder.itemView.getContext().getApplicationContext(), 8), 0, 0);
            } else {
                holder.itemView.setPadding(0, 0, 0, 0);
            }
        }
    }


    public static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout adViewParent;

        public AdViewHolder(View itemView) {
            super(itemView);
            adViewParent = (FrameLayout) itemView.findViewById(R.id.yiba_adview_parent);
        }
    }
}
