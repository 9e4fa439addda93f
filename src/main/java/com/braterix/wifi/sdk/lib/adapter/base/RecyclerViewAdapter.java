package com.braterix.wifi.sdk.lib.adapter.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list adapters: binding goes to onBindViewHolders, and a tap on a row is handed to
 * the item click listener with the row's position.
 */
public abstract class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        onBindViewHolders(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    public abstract void onBindViewHolders(RecyclerView.ViewHolder holder, int position);

    public abstract Object getAdapterData();

    public abstract Object getItem(int position);
}
