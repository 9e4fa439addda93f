package com.braterix.conncountlib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braterix.conncountlib.R;
import com.braterix.conncountlib.utils.WIFIConnectCountUtil.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a device list: the device's name (its host name, or "Unknown device" when it has
 * none but its address), its IP, and its MAC with the vendor when known.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
    private final Context context;
    private final List<DeviceInfo> data = new ArrayList<>();

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows a copy of the list, so a later change to the given list does not reach the rows.
     */
    public void setData(List<DeviceInfo> devices) {
        data.clear();
        if (devices != null) {
            data.addAll(devices);
        }
        notifyDataSetChanged();
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.yiba_item_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceHolder holder, int position) {
        DeviceInfo device = data.get(position);
        String name = device.hostName;
        if (TextUtils.isEmpty(name) || TextUtils.equals(name, device.ipAddress)) {
            name = context.getString(R.string.yiba_unknown_device);
        }
        holder.name.setText(name);
        holder.ip.setText(device.ipAddress);
        if (TextUtils.isEmpty(device.vendor)) {
            holder.mac.setText(device.macAddress);
        } else {
            holder.mac.setText(device.macAddress + " (" + device.vendor + ")");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class DeviceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView ip;
        final TextView mac;

        DeviceHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.device_name);
            ip = itemView.findViewById(R.id.deivce_ip);
            mac = itemView.findViewById(R.id.deivce_mac);
        }
    }
}
