package com.braterix.wifi.sdk.lib.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and binds the rows of one view type of a RecyclerViewAdapter.
 */
public abstract class RecyclerViewBinder<VH extends RecyclerView.ViewHolder> {

    public abstract RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerViewAdapter adapter, VH holder, int position);
}
