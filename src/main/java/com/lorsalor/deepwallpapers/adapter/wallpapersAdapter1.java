/*
 * Extends the wallpaper grid so that one list can mix wallpaper1 entries with other objects, which
 * are shown as ad placeholders. The view type picks the path: type 0 reuses the parent's inflated
 * cell and shared bind, while AD builds a centred "Ad" TextView and binds nothing.
 */
package com.lorsalor.deepwallpapers.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsalor.deepwallpapers.models.wallpaper1;

import java.util.List;

/**
 * Grid cells for models.wallpaper1, and a plain cell for each ad that trand_caller mixes in.
 */
public class wallpapersAdapter1 extends wallpapersAdapter {
    static final int AD = 1;

    public wallpapersAdapter1(Context mCtx, List<Object> wallpaperList) {
        super(mCtx, wallpaperList);
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a wallpaper1, null included, counts as an ad, because instanceof
        // is false for null.
        return wallpaperList.get(position) instanceof wallpaper1 ? 0 : AD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != AD) return super.onCreateViewHolder(parent, viewType);
        TextView ad = new TextView(mCtx);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(ad) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Ad cells hold only fixed text, so there is nothing to bind; returning here also keeps
        // the cast below away from entries that are not wallpaper1.
        if (getItemViewType(position) == AD) return;
        wallpaper1 item = (wallpaper1) wallpaperList.get(position);
        bind(holder.itemView, item.id, item.p_color, item.url, item.curl, item.c2url, item.isFavourite);
    }
}
