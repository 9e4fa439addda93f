/*
 * Turns a list of ShareWifiBean entries into rows with a network name, a date and a cancel
 * control. getView inflates each row once, keeps its views in a ViewHolder stored as the row tag,
 * and rebinds that holder on every call so a recycled row takes on the state of its new item. A
 * row is shown in one of three states: shared with a cancel button, shared with a spinner while
 * cancelling, or cancelled in a success color. Taps on cancel go, with the row position, to the
 * listener given to setOnClickCancelListener.
 */
package com.braterix.wifi.sdk.lib.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.model.ShareWifiBean;

import java.util.ArrayList;

public class ShareManagerAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<ShareWifiBean> list;
	/**
	 * Stays null until setOnClickCancelListener is called, and taps are ignored while it is null.
	 */
	private OnCilckCancelListener listener;
	private String flag;

	public ShareManagerAdapter(Context context, ArrayList<ShareWifiBean> list) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * A null list counts as empty, so no rows are shown instead of failing.
	 */
	public int getCount() {
		int count = 0;
		if (list != null && list.size() > 0) {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.yiba_item_share_manager, parent, false);
			holder.wifi_share_name = convertView.findViewById(R.id.yiba_wifi_share_name);
			holder.wifi_share_data = convertView.findViewById(R.id.yiba_wifi_share_data);
			holder.wifi_share_cancel = convertView.findViewById(R.id.yiba_wifi_share_cancel);
			// The layout's original cancel colors are saved once per inflated row, so a recycled
			// row painted in the success color can be restored when it shows a shared item again.
			holder.wifi_share_cancel_colors = holder.wifi_share_cancel.getTextColors();
			holder.wifi_unshare_loading = convertView.findViewById(R.id.yiba_wifi_unshare_loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShareWifiBean shareWifiBean = (ShareWifiBean) getItem(position);

		// The listener is set on every bind, not only on inflation, so a recycled row reports its
		// current position rather than the one it was created for.
		holder.wifi_share_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickCancel(v, position);
				}
			}
		});
		holder.wifi_share_name.setText(shareWifiBean.ssid);
		if (shareWifiBean.share) {
			holder.wifi_share_data.setText(shareWifiBean.date);
			holder.wifi_share_cancel.setText(R.string.yiba_share_cancel_share);
			holder.wifi_share_cancel.setTextColor(holder.wifi_share_cancel_colors);
			// These are ARGB black values: 0xcc alpha is about 80% opacity for the name, and 0x99
			// is about 60% for the date.
			holder.wifi_share_name.setTextColor(0xcc000000);
			holder.wifi_share_data.setTextColor(0x99000000);
			// While a cancel is in progress, the spinner replaces the button, so it cannot be
			// tapped twice.
			if (shareWifiBean.isCancleShareIng) {
				holder.wifi_unshare_loading.setVisibility(View.VISIBLE);
				holder.wifi_share_cancel.setVisibility(View.GONE);
			} else {
				holder.wifi_unshare_loading.setVisibility(View.GONE);
				holder.wifi_share_cancel.setVisibility(View.VISIBLE);
			}
		} else {
			// The cancelled state keeps the button visible with success text and colors. The
			// shared branch resets each of these settings.
			holder.wifi_unshare_loading.setVisibility(View.GONE);
			holder.wifi_share_cancel.setVisibility(View.VISIBLE);
			holder.wifi_share_cancel.setText(R.string.yiba_share_cancel_success);
			holder.wifi_share_cancel.setTextColor(context.getResources().getColor(R.color.yiba_cancle_share_wifi_success));
			holder.wifi_share_data.setText(shareWifiBean.date);
			holder.wifi_share_name.setTextColor(context.getResources().getColor(R.color.yiba_cancle_share_wifi_success));
			holder.wifi_share_data.setTextColor(context.getResources().getColor(R.color.yiba_cancle_share_wifi_success));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView wifi_share_name;
		TextView wifi_share_data;
		TextView wifi_share_cancel;
		ColorStateList wifi_share_cancel_colors;
		ProgressBar wifi_unshare_loading;
	}

	public void setOnClickCancelListener(OnCilckCancelListener listener) {
		this.listener = listener;
	}

	public interface OnCilckCancelListener {
		void onClickCancel(View view, int position);
	}
}
