/*
 * Lays out one vertical row per category label, and each row holds a horizontal list of that
 * category's channels. The label is both the displayed title and the key into categoryTvMap, so
 * the map's keys must match the labels exactly, counts included. Each bind builds a new
 * ChannelGridAdapter for the row's channels and updates the shared static lastBqName.
 */
package com.android.tv.torroza.tv2smartMobile.channel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.tv.torroza.DongleCheckActivity;
import com.android.tv.torroza.R;
import com.android.tv.torroza.ui.channels.model.ChannelCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoriesTvAdapter extends RecyclerView.Adapter<CategoriesTvAdapter.ViewHolder> implements Filterable {
    /**
     * Overwritten on every bind, so it holds the name from the most recently bound row, which is
     * not necessarily the row the user is looking at.
     */
    public static String lastBqName = "TV";
    Context context;
    ArrayList<String> menu;
    ChannelGridAdapter channelGridAdapter;
    int itemLayoutId;
    /**
     * Keyed by the full label, for example "News (12)", not by the bare name.
     */
    private final Map<String, ArrayList<ChannelCard>> categoryTvMap;

    public CategoriesTvAdapter(ArrayList<String> loc, Map<String, ArrayList<ChannelCard>> categoryTvMap, int itemLayoutId, Context context) {
        this.itemLayoutId = itemLayoutId;
        this.context = context;
        this.menu = loc;
        this.categoryTvMap = categoryTvMap;
    }

    @NonNull
    @Override
    public CategoriesTvAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        return new CategoriesTvAdapter.ViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull CategoriesTvAdapter.ViewHolder holder, int position) {

        // Any exception while binding is printed and swallowed, so the row keeps whatever views it
        // last showed.
        try {
            holder.bindData(menu.get(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return menu.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtCategoryTitle;
        RecyclerView rvCategoryList;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCategoryTitle = itemView.findViewById(R.id.txtCategoryTitle);
            rvCategoryList = itemView.findViewById(R.id.rvCategoryList);

        }

        public void bindData(String str, int position) {
            // Drops the count suffix, so "News (12)" becomes "News"; the trimmed name is passed to
            // ChannelGridAdapter.
            lastBqName = str.split("\\(")[0].trim();
            channelGridAdapter = new ChannelGridAdapter((List) categoryTvMap.get(str), R.layout.mobile_channel_card, position, lastBqName);
            // The nested list is laid out with the context stored in DongleCheckActivity.dongleCtx
            // rather than the row's own context.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DongleCheckActivity.dongleCtx, RecyclerView.HORIZONTAL, false);
            rvCategoryList.setLayoutManager(linearLayoutManager);
            rvCategoryList.setAdapter(channelGridAdapter);
            txtCategoryTitle.setText(str);
        }
    }
}
