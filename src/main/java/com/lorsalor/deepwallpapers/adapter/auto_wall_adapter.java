/*
 * Shows a grid of saved wallpaper files and lets the user move each one into or out of a selection
 * kept in a dbs table. Each row is a String array of id, file path and flag, and flag "0" means
 * selected and shows the check mark. A tap writes the change through dbs first, then updates the
 * row array in place and redraws only that cell. This keeps the list and the table aligned without
 * reloading either.
 */
package com.lorsalor.deepwallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorsalor.deepwallpapers.R;
import com.lorsalor.deepwallpapers.dbs;

import java.io.File;
import java.util.ArrayList;

/**
 * Cells of the auto-change screen over rows {id, path, flag}: the saved file, marked while its
 * flag is "0" (in walls2.db); a tap adds it to that set or takes it out.
 */
public class auto_wall_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mCtx;
    ArrayList<String[]> wallpaperList;
    dbs mydbs;

    public auto_wall_adapter(Context mCtx, ArrayList<String[]> wallpaperList) {
        this.mCtx = mCtx;
        this.wallpaperList = wallpaperList;
        // One dbs helper per adapter, shared by every cell's click listener.
        mydbs = new dbs(mCtx);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.auto_wall_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final String[] row = wallpaperList.get(position);
        Glide.with(mCtx).load(new File(row[1])).into((ImageView) holder.itemView.findViewById(R.id.image));
        holder.itemView.findViewById(R.id.check).setVisibility(row[2].equals("0") ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the tap happens, not when the cell was bound, so repeated
                // taps alternate: "0" deletes the row and becomes "1", and any other value inserts
                // it and becomes "0".
                if (row[2].equals("0")) {
                    mydbs.Deletdata(row[0]);
                    row[2] = "1";
                } else {
                    mydbs.insertdata(row[0], row[1]);
                    row[2] = "0";
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpaperList.size();
    }
}
