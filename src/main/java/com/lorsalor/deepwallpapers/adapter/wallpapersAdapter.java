/*
 * Binds each wallpaper model to a grid cell. The cell gets a background colour, the image loaded
 * by Glide, a favourite mark and two buttons. Both buttons go through open, which passes the same
 * four extras (id, url, curl, c2url), so the download and set screens read the same keys. bind
 * takes plain fields rather than a model, which lets wallpapersAdapter1 reuse it for its own model
 * type.
 */
package com.lorsalor.deepwallpapers.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.models.wallpaper;
import com.lorsalor.deepwallpapers.poopup.downloadpop;
import com.lorsalor.deepwallpapers.poopup.setpopup;

import java.util.List;

/**
 * Grid cells for models.wallpaper: the picture on its p_color, a mark for a favourite, and the
 * download and set controls, which open downloadpop and setpopup.
 */
public class wallpapersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mCtx;
    /**
     * Typed as List<Object>, but this class's onBindViewHolder casts every entry to wallpaper, so
     * with this binding each entry must be one; a subclass that overrides binding can hold other
     * types.
     */
    List<Object> wallpaperList;

    public wallpapersAdapter(Context mCtx, List<Object> wallpaperList) {
        this.mCtx = mCtx;
        this.wallpaperList = wallpaperList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.wallpaper_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        wallpaper item = (wallpaper) wallpaperList.get(position);
        bind(holder.itemView, item.id, item.p_color, item.url, item.curl, item.c2url, item.isFavourite);
    }

    @Override
    public int getItemCount() {
        return wallpaperList.size();
    }

    /**
     * id, url, curl and c2url are final because the two click listeners capture them.
     */
    void bind(View cell, final String id, String p_color, final String url, final String curl, final String c2url, boolean isFavourite) {
        ImageView image = cell.findViewById(R.id.image);
        // A null p_color leaves the background as it is. A non-null one must be a form
        // Color.parseColor accepts, such as "#336699", or it throws IllegalArgumentException.
        if (p_color != null) image.setBackgroundColor(Color.parseColor(p_color));
        Glide.with(mCtx).load(url).into(image);
        cell.findViewById(R.id.favourite).setVisibility(isFavourite ? View.VISIBLE : View.GONE);
        cell.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(downloadpop.class, id, url, curl, c2url);
            }
        });
        cell.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(setpopup.class, id, url, curl, c2url);
            }
        });
    }

    private void open(Class<?> popup, String id, String url, String curl, String c2url) {
        Intent intent = new Intent(mCtx, popup);
        intent.putExtra("curl", curl);
        intent.putExtra("c2url", c2url);
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        mCtx.startActivity(intent);
    }
}
